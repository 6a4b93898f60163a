public class Hybrid {

	/**
	 * If a cluster is found which exists in both trees, its root will be returned.  Otherwise,
	 * null is returned.
	 *
	 * @param vertex
	 * @param tree
	 * @param otherTree
	 * @return The vertex that is the root of the common cluster.
	 */
	private static Vertex FindCommonCluster(Vertex vertex, Tree tree, Tree otherTree) {
		// The root is never returned; only clusters strictly below it are searched.
		if (vertex == tree.root) {
			for (int i = 0; i < vertex.children.length; i++) {
				Vertex v = FindCommonCluster(vertex.children[i], tree, otherTree);
				if (v != null)
					return v;
			}
			return null;
		}
		// A nonzero id marks a leaf, and a single leaf is never reported as a cluster.
		if (vertex.id != 0) return null;
		int[] descendents = tree.getDescendents(vertex);
		Vertex v = otherTree.findCluster(descendents);

		int[] otherDescendents = otherTree.getDescendents(v);
		// The lists are compared element by element, so a match needs the same ids in the same
		// order in both trees.
		if (descendents.length == otherDescendents.length) {
			for (int i = 0; i < descendents.length; i++) {
				if (descendents[i] != otherDescendents[i]) {
					v = null;
					break;
				}
			}
		}
		else v = null;


		// Children are searched before this vertex is accepted, so the deepest common cluster on
		// the first matching path wins.
		for (int i = 0; i < vertex.children.length; i++) {
			Vertex w = FindCommonCluster(vertex.children[i], tree, otherTree);
			if (w != null)
				return w;
		}
		if (v == null) return null;
		return vertex;
	}

	/**
	 * If a cluster is found which exists in both trees, its root will be returned.  Otherwise,
	 * null is returned.
	 *
	 * @param tree
	 * @param otherTree
	 * @return The vertex that is the root of the common cluster.
	 */
	protected static Vertex FindCommonCluster(Tree tree, Tree otherTree) {
		return FindCommonCluster(tree.root, tree, otherTree);
	}

	/**
	 * Replaces any two leaves within a cherry with a single leaf.
	 *
	 * @param tree
	 * @param pairs
	 */
	protected static void SubtreeReductions(Tree tree, Tree otherTree, int[][] pairs) {
		// Leafsets are compared by index, so leafset[i] must be the same taxon in both trees.
		for (int i = 0; i < tree.leafset.length; i++) {
			for (int j = i + 1; j < tree.leafset.length; j++) {
				if (tree.leafset[i].parent == tree.leafset[j].parent &&
				    otherTree.leafset[i].parent == otherTree.leafset[j].parent) {
					tree.deleteVertex(tree.leafset[j].parent, i, j);
					otherTree.deleteVertex(otherTree.leafset[j].parent, i, j);
					// A deletion changes both leafsets, so the scan restarts at 0 after the
					// increment. The loop ends only when no two leaves share a parent in both
					// trees.
					i = -1;
					break;
				}
			}
		}
	}

	/**
	 * Replaces chains within trees with single leaves.
	 *
	 * @param tree
	 * @param pairs - A pair of 3 numbers.  The first 2 are leaves and the third is the weight of the chain.
	 * @return The new pairs array.
	 */
	protected static int[][] ChainReduction(Tree tree, Tree otherTree, int[][] pairs) {
		int weight;
		for (int i = 0; i < tree.leafset.length; i++) {
			/*We start from below until we find a vertex that is the parent of a sibling that
			  shares a common parent leaf.
			 */
			Vertex vertex = tree.leafset[i].parent;
			Vertex otherVertex = otherTree.leafset[i].parent;
			int numberOfRemovedLeaves = 1;
			Vertex last = tree.leafset[i].parent;
			Vertex otherLast = otherTree.leafset[i].parent;
			// Climb while the leaf sibling at each level has the same id in both trees. Testing
			// children[0].id == 0 picks the leaf child and assumes exactly two children.
			while (last != tree.root && otherLast != otherTree.root) {
				Vertex sibling = last.parent.children[0].id == 0 ? last.parent.children[1] : last.parent.children[0];
				Vertex otherSibling = otherLast.parent.children[0].id == 0 ? otherLast.parent.children[1] : otherLast.parent.children[0];
				if (sibling.id != otherSibling.id || sibling.id == 0) break;
				++numberOfRemovedLeaves;
				last = last.parent;
				otherLast = otherLast.parent;
			}
			while (true) { //Try to extend the chain downwards through the inner children.
				// Pick the internal child (id 0). The chain grows downward only if both trees have
				// one and their leaf children match.
				Vertex child = vertex.children[1].id == 0 ? vertex.children[1] : vertex.children[0];
				Vertex otherChild = otherVertex.children[1].id == 0 ? otherVertex.children[1] : otherVertex.children[0];
				if (child.id != 0 || otherChild.id != 0) break;
				child = child.children[0].id == 0 ? child.children[1] : child.children[0];
				otherChild = otherChild.children[0].id == 0 ? otherChild.children[1] : otherChild.children[0];
				if (child.id != otherChild.id || child.id == 0) break;
				++numberOfRemovedLeaves;
				vertex = child.parent;
				otherVertex = otherChild.parent;
			}
			// Chains of fewer than three leaves are left as they are.
			if (numberOfRemovedLeaves >= 3) {
				int[] removedLeaves = new int[numberOfRemovedLeaves];
				weight = 0;
				int pairsIndex = 0;
				// Consumed pairs are marked on a copy, as Interleave hands the same array to every
				// branch.
				int[][] copied = new int[pairs.length][];
				for (int j = 0; j < pairs.length; j++)
					copied[j] = pairs[j].clone();
				pairs = copied;
				removedLeaves[0] = (vertex.children[0].id == otherVertex.children[0].id||vertex.children[0].id == otherVertex.children[1].id) &&
							vertex.children[0].id != 0 ? vertex.children[0].id : vertex.children[1].id;
				int bottomPairToSearch = vertex.parent.children[0].id == 0 ? vertex.parent.children[1].id : vertex.parent.children[0].id;
				for (int j = 0; j < pairs.length; j++) {
					if ((pairs[j][0] == removedLeaves[0] && pairs[j][1] == bottomPairToSearch) || (pairs[j][1] == removedLeaves[0] && pairs[j][0] == bottomPairToSearch)) {
						weight += pairs[j][2];
						// A weight of -1 marks the pair as consumed; such entries are dropped when
						// newPairs is built.
						pairs[j][2] = -1;
						++pairsIndex;
						break;
					}
				}
				int k = 1;
				Vertex second = vertex.parent;
				while (second != last) {
					removedLeaves[k] = second.children[0].id == 0 ? second.children[1].id : second.children[0].id;
					int pairToSearch = second.parent.children[0].id == 0 ? second.parent.children[1].id : second.parent.children[0].id;
					for (int j = 0; j < pairs.length; j++) {
						if ((pairs[j][0] == removedLeaves[k] && pairs[j][1] == pairToSearch) || (pairs[j][1] == removedLeaves[k] && pairs[j][0] == pairToSearch)) {
							weight += pairs[j][2];
							pairs[j][2] = -1;
							++pairsIndex;
							break;
						}
					}
					// Leaves between the bottom leaf and last's leaf leave both leafsets; those
					// two ends survive as the new pair.
					tree.deleteFromLeafSet(removedLeaves[k]);
					otherTree.deleteFromLeafSet(removedLeaves[k]);
					second = second.parent;
					++k;
				}

				// One slot for each pair not marked -1, plus one for the new chain pair.
				int[][] newPairs = new int[pairs.length - pairsIndex + 1][3]; //Make new pairs array
				pairsIndex = 0;
				for (int j = 0; j < pairs.length; j++) {
					if (pairs[j][2] != -1) {
						newPairs[pairsIndex][0] = pairs[j][0];
						newPairs[pairsIndex][1] = pairs[j][1];
						newPairs[pairsIndex][2] = pairs[j][2];
						++pairsIndex;
					}
				}

				//Now, put in last element.
				newPairs[pairsIndex][0] = removedLeaves[0];
				newPairs[pairsIndex][1] = last.children[0].id == 0 ? last.children[1].id : last.children[0].id;
				// Example: a chain of 4 leaves with no existing pairs inside gets weight 0 + (4 -
				// 2) = 2.
				newPairs[pairsIndex][2] = weight + (numberOfRemovedLeaves - 2);
				// The bottom vertex takes the place of last's internal child, cutting out the
				// vertices between them in both trees.
				if (last.children[0].id == 0)
					last.children[0] = vertex;
				else
					last.children[1] = vertex;
				vertex.parent = last;

				if (otherLast.children[0].id == 0)
					otherLast.children[0] = otherVertex;
				else
					otherLast.children[1] = otherVertex;
				otherVertex.parent = otherLast;

				pairs = newPairs;
				// Trees and pairs have changed, so the scan restarts from leaf 0.
				i = -1;
			}
		}
		return pairs;
	}
}
