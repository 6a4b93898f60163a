/**
 * Parses a binary tree string in parenthesized form into linked Vertex nodes, then answers cluster
 * queries on it and prunes it. changeStringsToNumbers first rewrites leaf names as numeric ranks,
 * and the constructor builds the vertices from that numeric string. leafset holds every leaf and
 * is kept sorted by id, so lookups scan it in order. findCluster gives the lowest common ancestor
 * of a set of ids, and getDescendents gives the sorted leaf ids below a vertex. The delete methods
 * remove entries from leafset, and most of them also splice vertices out of the structure.
 * setAgreements and resetAgreements share each vertex's isUsed field as a label, and isSubtree
 * compares clusters of this tree with another tree along an index-linked MiniVertex array.
 */
class Tree {
	Vertex root=new Vertex();
	/**
	 * Cursor used only while the constructor parses; it ends pointing past root.
	 */
	Vertex current=root;
	/**
	 * Ascending by id after construction and after each deletion.
	 */
	Vertex[] leafset;
	

	// Replaces each leaf label with its 1-based rank among the sorted labels, dropping edge lengths and spaces
	static String changeStringsToNumbers(String s){
		// Appending ';' gives the scans below a terminator, since the name scanners read one
		// character past each token.
		if(s.charAt(s.length()-1)!=';')
			s=s+';';
		int numVertexs=0;
		for(int i=0;i!=s.length();i++)
			if(s.charAt(i)=='(')
				numVertexs++;
		// used[level] counts commas seen at a nesting depth; depth never exceeds the number of '('
		// characters.
		int[] used = new int[numVertexs];
		int level=-1;
		for(int i=0;i!=s.length();i++)
			if(s.charAt(i)=='('){
				level++;
			} else if(s.charAt(i)==')'){
				used[level]=0;
				level--;
			} else if(s.charAt(i)==','){
				// A second comma at one depth means a vertex with three or more children, which
				// ends the program.
				if(used[level]!=0){
					System.err.println("Tree must be binary");
					System.exit(1);
				}
				used[level]++;
			}
		int numLeaves=0;
		for(int i=0;i!=s.length();i++)
			if(s.charAt(i)=='(' || s.charAt(i)==',')
				numLeaves++;
		// A binary tree with n leaves has n-1 '(' and n-1 ',', so (2n-2+2)/2 = n; for example
		// "((A,B),C);" has 2 of each, giving 3. A bare leaf with no brackets gives 1.
		numLeaves=(numLeaves+2)/2;
		if(numLeaves==0)
			numLeaves=1;
		String[] names = new String[numLeaves];
		int numberOfNames=0;
		// First pass collects leaf names in order, skipping interior labels and ':' lengths.
		for(int i=0;s.charAt(i)!=';';i++)
			if(s.charAt(i)=='(' || s.charAt(i)==',')
				continue;
			else if(s.charAt(i)==')'){
				while(s.charAt(i)==')')
					i++;
				if(Character.isLetterOrDigit(s.charAt(i))){
					System.err.println("Trees should not have labelled interior nodes, trying to ignore");
					while(Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i)=='.' || s.charAt(i)=='_')
						i++;
				}
				if(s.charAt(i)==':'){
					System.err.println("Tree should not have edge length, trying to ignore");
					i++;
					while(Character.isDigit(s.charAt(i))|| s.charAt(i)=='.')
						i++;
				}
				// Step back so the loop's increment lands on the character that stopped the scan.
				i--;
			} else if (Character.isLetterOrDigit(s.charAt(i))){
				names[numberOfNames]=""+s.charAt(i++);
				while(Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i)=='.' || s.charAt(i)=='_')
					names[numberOfNames]=names[numberOfNames]+""+s.charAt(i++);
				if(s.charAt(i)=='('){
					System.err.println("Malformed Tree String");
				}
				if(s.charAt(i)==':'){
					System.err.println("Tree should not have edge length, trying to ignore");
					i++;
					while(Character.isDigit(s.charAt(i))|| s.charAt(i)=='.')
						i++;
				}
				i--;
				numberOfNames++;
			}
		// An empty slot means fewer names were found than leaves were counted, as with an empty
		// leaf in "(,A)".
		for(int i=0;i!=names.length;i++){
			if(names[i]==null){
				System.err.println("All leaves must be labelled");
				System.exit(1);
			}
		}
		// A name's 1-based rank in sorted order becomes its number, so "((C,A),B)" becomes
		// "((3,1),2);".
		names=sortStringArray(names);
		int position=0;
		// Second pass edits s in place, stepping i back or forward after each change so that no
		// character is skipped.
		for(int i=0;i!=s.length();i++)
			if(s.charAt(i)=='(' || s.charAt(i)==',')
				continue;
			else if(s.charAt(i)==')')
				continue;
			else if(s.charAt(i)==' '){
				s=s.substring(0,i)+s.substring(i+1);
				i--;
			} else if(s.charAt(i)==':'){
				int j=i+1;
				while(Character.isDigit(s.charAt(j))|| s.charAt(j)=='.')
					j++;
				s=s.substring(0,i)+s.substring(j);
			} else if (Character.isLetterOrDigit(s.charAt(i))){
				int j=i+1;
				while(Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j)=='.' || s.charAt(j)=='_')
					j++;
				String st = s.substring(i, j);
				for(position=0;position!=names.length;position++)
					if(names[position].compareTo(st)==0)
						break;
				// A token that is not a collected name, such as an interior label, is deleted.
				if(position==names.length){
					s=s.substring(0,i)+s.substring(j);
					i--;
				} else {
					position++;
					s=s.substring(0,i)+position+s.substring(j);
					// Move i onto the last digit inserted; rank 12, for example, advances i by one
					// extra place.
					i=i+(""+position).length()-1;
				}
			} else if(s.charAt(i)==';'){
				// Anything after the first ';' is dropped.
				s=s.substring(0,i+1);
				return s;
			}	
		return s;
	}
	
	/**
	 * Expects the numeric form from changeStringsToNumbers. Root stands for the outermost
	 * parentheses. Digits are read as decimal, so leaf ids must be nonzero; id 0 marks an
	 * interior vertex.
	 */
	public Tree(String s){
		for(int i=0;i!=s.length();i++)
			switch(s.charAt(i)){
			// '(' opens a group whose first member is a new child of current.
			case '(' :
				addChild(current);
				current=current.children[current.children.length-1];
				break;
			case ')' :
				current=current.parent;
				break;
			// ',' ends the current member and starts its sibling under the same parent.
			case ',' :
				current=current.parent;
				addChild(current);
				current=current.children[current.children.length-1];
				break;
			default :
				// Digits build ids in decimal, so "12" sets id to 1, then to 1*10+2 = 12. A vertex
				// joins leafset only on its first digit, while its id is still 0.
				if(Character.isDigit(s.charAt(i))){
					if(current.id==0){
						if(leafset==null){
							leafset = new Vertex[1];
							leafset[0]=current;
						} else {
							Vertex[] tmp = new Vertex[leafset.length+1];
							for(int j=0;j!=leafset.length;j++)
								tmp[j]=leafset[j];
							tmp[leafset.length]=current;
							leafset=tmp;
						}
					}
					current.id=current.id*10;
					current.id+=Integer.parseInt(""+s.charAt(i));
				}
			}
		// Leaves are appended in string order, so one sort makes leafset ascending by id.
		sortLeafSet();
	}
	
	// Comb sort
	private static String[] sortStringArray(String[] s){
		// Gap shrinks by a factor of 1.3 down to 1, then passes repeat until one makes no swap.
		// Sorting is in place, and the returned array is the argument.
		int gap=s.length;
		boolean swapped=true;
		while(gap>1 || swapped){
			if(gap>1){
				gap=(int)(gap/1.3);
			}
			swapped=false;
			for(int i=0;i+gap<s.length;i++){
				if(s[i].compareTo(s[i+gap])>0){
					String hold=s[i];
					s[i]=s[i+gap];
					s[i+gap]=hold;
					swapped=true;
				}
			}
		}
		return s;
	}
	
	
	/**
	 * Same comb sort applied to leafset by id, except that a gap of 9 or 10 is raised to 11.
	 */
	private void sortLeafSet(){
		int gap=leafset.length;
		boolean swapped=true;
		while(gap>1 || swapped){
			if(gap>1){
				gap=(int)(gap/1.3);
				if(gap==10 || gap == 9)
					gap=11;
			}
			swapped=false;
			for(int i=0;i+gap<leafset.length;i++){
				if(leafset[i].id>leafset[i+gap].id){
					Vertex hold=leafset[i];
					leafset[i]=leafset[i+gap];
					leafset[i+gap]=hold;
					swapped=true;
				}
			}
		}
	}
	
	/**
	 * The new child starts with id 0, so it counts as interior until a digit is read into it.
	 */
	private void addChild(Vertex v){
		if(v.children==null){
			v.children=new Vertex[1];
			v.children[0]=new Vertex();
		} else {
			Vertex[] tmp = new Vertex[v.children.length+1];
			for(int j=0;j!=v.children.length;j++)
				tmp[j]=v.children[j];
			tmp[v.children.length]=new Vertex();
			v.children=tmp;
		}
		v.children[v.children.length-1].parent=v;
	}
	
	
	/**
	 * Puts leafset[keepAt] in v's place and removes the entry at indexInLeafSet. With no parent,
	 * leafset is cut to that single leaf.
	 */
	public void deleteVertex(Vertex v, int keepAt, int indexInLeafSet){
		Vertex parent=v.parent;
		if(parent==null){
			v.parent=leafset[keepAt];
			v.parent.parent=null;
			leafset=new Vertex[1];
			leafset[0]=v.parent;
			return;
		}
		// Only the first slot holding v is replaced.
		for(int i=0;i!=parent.children.length;i++)
			if(parent.children[i]==v){
				parent.children[i]=leafset[keepAt];
				parent.children[i].parent=parent;
				break;
			}
		// The entry dropped is the one at indexInLeafSet, whichever vertex was spliced in.
		Vertex[] newLeafSet=new Vertex[leafset.length-1];
		for(int i=0;i!=indexInLeafSet;i++)
			newLeafSet[i]=leafset[i];
		for(int i=indexInLeafSet;i!=leafset.length-1;i++)
			newLeafSet[i]=leafset[i+1];
		leafset=newLeafSet;
		sortLeafSet();
	}
	
	/**
	 * Removes the first entry with this id from leafset only; the vertex stays in the tree. After
	 * a match, every later entry shifts left by one. If the id is last or absent, the copy stops
	 * one short, so the last entry is dropped.
	 */
	public void deleteFromLeafSet(int id){
		Vertex[] newLeafSet = new Vertex[leafset.length-1];
		int shift=0;
		for(int i=0;i!=newLeafSet.length;i++){
			if(leafset[i].id==id)
				shift=1;
			newLeafSet[i]=leafset[i+shift];
		}
		leafset=newLeafSet;
	}
	
	public String toString(){
		return outputstring(root);
	}
	
	public String toString(Vertex v){
		return outputstring(v);
	}
	
	/**
	 * Leaves print their id, and interior vertices print their children comma-joined in
	 * parentheses, so the tree from "((1,2),3);" prints "((1,2),3)". An interior vertex must have
	 * children.
	 */
	private String outputstring(Vertex v){
		if(v.id!=0)
			return ""+ v.id;
		String s="(";
		for(int i=0;i!=v.children.length;i++){
			s=s+outputstring(v.children[i])+',';
		}
		return s.substring(0, s.length()-1)+")";
	}
	
	/**
	 * Concatenates each child's leaf ids left to right and then sorts them ascending; a null v
	 * gives null.
	 */
	public int[] getDescendents(Vertex v){
		if(v==null)
			return null;
		if(v.id!=0){
			int[] tmp = new int[1];
			tmp[0]=v.id;
			return tmp;
		}
		
		int[] connections= new int[0];
		for(int j=0;j!=v.children.length;j++){
			int[] holding = getDescendents(v.children[j]);
			int[] tmp = new int[connections.length+holding.length];
			int count=0;
			for(int i=0; i!=connections.length;i++){
				tmp[count++]=connections[i];
			}
			for(int i=0; i!=holding.length;i++){
				tmp[count++]=holding[i];
			}
			connections=tmp;
		}
		sort(connections);
		return connections;
	}
	
	private void sort(int[] connections) {
		if(connections==null || connections.length==0)
			return;
		// The starting gap comes from leafset.length, not connections.length. Gaps wider than the
		// array make empty passes, and gap-1 passes still run until no swap, so the result is
		// ascending.
		int gap=leafset.length;
		boolean swapped=true;
		while(gap>1 || swapped){
			if(gap>1){
				gap=(int)(gap/1.3);
				if(gap==10 || gap == 9)
					gap=11;
			}
			swapped=false;
			for(int i=0;i+gap<connections.length;i++){
				if(connections[i]>connections[i+gap]){
					int hold=connections[i];
					connections[i]=connections[i+gap];
					connections[i+gap]=hold;
					swapped=true;
				}
			}
		}
	}

	/**
	 * Lowest common ancestor of the given leaf ids: one id gives that leaf, and null or empty
	 * gives null.
	 */
	public Vertex findCluster(int[] ids){
		return findCluster(ids,null);
	}
	
	/**
	 * With start null, the first two ids seed leaf and anc; otherwise start acts as anc and only
	 * ids[0] is consumed. Each recursion folds one more leaf into the ancestor and ends by
	 * returning start once the ids run out. Every id must be in leafset.
	 */
	public Vertex findCluster(int[] ids,Vertex start){
		if(ids==null || ids.length==0)
			return start;
		Vertex leaf=null;
		Vertex anc=null;
		int[] newids=null;
		if(start==null){
			for(int i=0;i!=leafset.length;i++){
				if(leafset[i].id==ids[0]){
					leaf=leafset[i];
					if(ids.length==1)
						return leaf;
				} else if(ids.length>1 && leafset[i].id==ids[1])
					anc=leafset[i];
			}
			newids = new int[ids.length-2];
			for(int i=0;i!=newids.length;i++)
				newids[i]=ids[i+2];
		} else {
			anc=start;
			for(int i=0;i!=leafset.length;i++){
				if(leafset[i].id==ids[0])
					leaf=leafset[i];
			}
			newids = new int[ids.length-1];
			for(int i=0;i!=newids.length;i++)
				newids[i]=ids[i+1];
		}
		
		// anc is raised until leaf's path to root passes through it.
		while(true){
			Vertex v=leaf;
			while(v!=root && v!=anc)
				v=v.parent;
			// In "((1,2),3);" with ids {1,2}, leaf 1 climbs to root without meeting leaf 2, so anc
			// rises to the (1,2) vertex. Leaf 1 then reaches it, and the recursion with no ids
			// left returns it. anc always reaches root at worst, and every path meets root.
			if(v==anc){
				return findCluster(newids,v);
			} else {
				anc=anc.parent;
			}
		}
	}
	
	/**
	 * Assumes binary vertices and an id present in leafset. Losing the leaf leaves its parent with
	 * one child, so the parent is bypassed: the sibling takes the parent's slot in the
	 * grandparent, or becomes root.
	 */
	public void deleteLeaf(int id){
		int position;
		for(position=0;position!=leafset.length;position++)
			if(leafset[position].id==id)
				break;
		boolean left;
		boolean child;
		Vertex parent = leafset[position].parent;
		if(parent==root){
			if(parent.children[0]==leafset[position])
				left=true;
			else 
				left=false;
			root=root.children[left ? 1 : 0];
			root.parent=null;
		} else {
			if(parent.parent.children[0]==parent)
				left=true;
			else 
				left=false;
			if(parent.children[0]==leafset[position])
				child=true;
			else
				child=false;
			parent.parent.children[left ? 0 : 1]=parent.children[child ? 1 : 0];
			parent.children[child ? 1 : 0].parent=parent.parent;
		}		
		Vertex[] newLeafSet = new Vertex[leafset.length-1];
		int count=0;
		for(int i=0;i!=leafset.length;i++)
			if(leafset[i].id!=id){
				newLeafSet[count]=leafset[i];
				count++;
			}
		leafset=newLeafSet;
		sortLeafSet();
	}

	/**
	 * Replaces start with the leaf for constraint[0] and removes the other constraint ids from
	 * leafset. start must have a parent. The removal scan moves through constraint only on a
	 * match, so ids must be in leafset's ascending order, as getDescendents gives them.
	 */
	public void deleteCluster(int[] constraint, Vertex start) {
		int part;
		for(part=0;part!=start.parent.children.length;part++)
			if(start.parent.children[part]==start)
				break;

		Vertex left=null;
		for(int p=0;p!=leafset.length;p++)
			if (leafset[p].id==constraint[0]){
				left=leafset[p];
				break;
			}
		start.parent.children[part] = left;
		left.parent=start.parent;
		int count=0;
		for(int p=0;p!=leafset.length && count!=constraint.length;p++){
			if(leafset[p].id==constraint[count]){
				if(leafset[p].id!=left.id)
					leafset[p]=null;
				count++;
			}
		}
		// count includes the kept leaf, hence the +1; 6 leaves and a 3-id constraint leave 4
		// entries, still in sorted order.
		Vertex[] tmp=new Vertex[leafset.length-count+1];
		count=0;
		for(int p=0;p!=leafset.length;p++){
			if(leafset[p]!=null){
				tmp[count++]=leafset[p];
			}
		}
		leafset=tmp;
	}

	/**
	 * Sets isUsed to -1 on v and every vertex below it, which clears partial marks left by a
	 * failed setAgreements.
	 */
	public void resetAgreements(Vertex v) {
		v.isUsed=-1;
		if(v.children!=null){
			for(int i=0;i!=v.children.length;i++){
				resetAgreements(v.children[i]);
			}
		}
		
	}

	/**
	 * Labels vertices with i and returns false as soon as one already holds a different label;
	 * marks made before that stay. With upDown, each id's path from leaf to root is labelled;
	 * otherwise only the paths joining the ids up to their lowest common ancestor.
	 */
	public boolean setAgreements(int i, int[] ary, boolean upDown) {
		if(upDown){
			for(int j=0;j!=ary.length;j++){
				for (int p=0;p!=leafset.length;p++){
					if(ary[j]==leafset[p].id){
						Vertex cluster=leafset[p];
						while(cluster!=root){
							if(cluster.isUsed!=-1 && cluster.isUsed!=i)
								return false;
							cluster.isUsed=i;
							cluster=cluster.parent;
						}
						if(cluster.isUsed!=-1 && cluster.isUsed!=i)
							return false;
						cluster.isUsed=i;
						break;
					}	
				}	
			}
			return true;
		}
		// ancestor starts at the first id's leaf and is raised, labelling each vertex it leaves,
		// until the current leaf's climb meets it.
		Vertex ancestor=null,vertex=null;
		for (int p=0;p!=leafset.length;p++)
			if(ary[0]==leafset[p].id){
				ancestor=leafset[p];
				if(ancestor.isUsed!=-1 && ancestor.isUsed!=i)
					return false;
				ancestor.isUsed=i;
			}
				
		for (int j=1;j<ary.length;j++){
			for(int p=0;p!=leafset.length;p++){
				if(ary[j]==leafset[p].id){
					vertex=leafset[p];
					break;
				}
			}
			Vertex cluster=vertex;
			while(true){
				// climb at least one step before comparing with the ancestor
				if(cluster!=root){
					do
						cluster=cluster.parent;
					while(cluster!=root && cluster!=ancestor);
				}
				// The climb reached root, so ancestor is not on this leaf's path. In "((1,2),3);"
				// with {1,2}, leaf 2 misses leaf 1, so ancestor rises to the (1,2) vertex, which
				// the next climb meets.
				if(cluster!=ancestor){
					if(ancestor.isUsed!=-1 && ancestor.isUsed!=i)
						return false;
					ancestor.isUsed=i;
					ancestor=ancestor.parent;
					cluster=vertex;
					continue;
				}
				if(cluster==ancestor){
					// Label the leaf's path up to and including the shared ancestor.
					while(vertex!=cluster){
						if(vertex.isUsed!=-1 && vertex.isUsed!=i)
							return false;
						vertex.isUsed=i;
						vertex=vertex.parent;
					}
					if(vertex.isUsed!=-1 && vertex.isUsed!=i)
						return false;
					vertex.isUsed=i;
					break;
				}
			}		
		}
		return true;
	}

	/**
	 * Checks entry index and, recursively, its children. The leaves under an entry must meet at
	 * vertices with equal descendant sets in this tree and in tree. Children are indices into
	 * array, and 0 means none.
	 */
	public boolean isSubtree(int index, int[] ids, MiniVertex[] array, Tree tree) {
		int[] connected = new int[ids.length];
		for(int i=0;i!=ids.length;i++)
			connected[i]=ids[i];
		// getConnections zeroes flags, so it works on a copy and ids stays intact for the
		// recursive calls.
		int[] target=getConnections(index,connected,array);
		int[] treeTmp=tree.getDescendents(tree.findCluster(target));
		int[] constTmp=getDescendents(findCluster(target));
		if(treeTmp==null && constTmp==null)
			return true;
		if(treeTmp==null || constTmp==null)
			return false;
		sort(treeTmp);
		sort(constTmp);
		if(!java.util.Arrays.equals(treeTmp,constTmp))
			return false;
		int[] leftIds = new int[connected.length];
		for(int k=0;k!=leftIds.length;k++)
			leftIds[k]=ids[k];
		int[] rightIds = new int[connected.length];
		for(int k=0;k!=rightIds.length;k++)
			rightIds[k]=ids[k];
		// Past entry 0, a child whose leaves meet at the same vertex as the whole entry's leaves
		// means that vertex does not split there.
		if(target.length>2 && array[index].children!=null){
			Vertex lc=findCluster(getConnections(array[index].children[0],leftIds,array));
			Vertex ci=findCluster(target);
			if(index!=0 && lc==ci)
				return false;
			if(index!=0 && findCluster(getConnections(array[index].children[1],rightIds,array))==findCluster(target))
				return false;
		}
		// Leaf entries and entries whose first child index is 0 succeed; otherwise both children
		// must pass, and a right index of 0 is skipped.
		return (array[index].children==null) ? true : (array[index].children[0]==0) ? true : isSubtree(array[index].children[0],ids,array,tree) && (array[index].children[1]==0 || isSubtree(array[index].children[1],ids,array,tree));
	}

	/**
	 * Gathers leaf ids reachable from entry i, left before right, entering only children whose
	 * flag in ids is nonzero and zeroing each visited flag; returns null when nothing is found. An
	 * entry with two leaf children of ids 2 and 7 gives {2,7}.
	 */
	private static int[] getConnections(int i, int[] ids, MiniVertex[] array) {
		ids[i]=0;
		if(array[i].v!=null && array[i].v.id!=0)
			return new int[]{array[i].v.id};		
		int[] left=null;
		int[] right=null;
		if(ids[array[i].children[0]]!=0)
			left = getConnections(array[i].children[0],ids,array);
		if(ids[array[i].children[1]]!=0)
			right = getConnections(array[i].children[1],ids,array);
		if(left==null && right==null)
			return null;
		else if(left==null)
			return right;
		else if(right==null)
			return left;
		int[] tmp = new int[left.length+right.length];
		int count;
		for(count=0;count!=left.length;count++)
			tmp[count]=left[count];
		for(int j=0;j!=right.length;j++)
			tmp[count++]=right[j];
		return tmp;
	}


}
