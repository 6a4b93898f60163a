public class InterleaveSnappy extends Hybrid {

	/************************************************************************************************************
	 *This is the beginning function - Interleave will be called after this.
	 *
	 * @param tree
	 * @param otherTree
	 * @param pairs - Pairs of taxa that are leaves in at least one of the trees and its weight.
	 * @return
	 */
	static int HybridNumberInterleave(Tree tree, Tree otherTree, int[][] pairs) {
		// Starts with no interleaves, the leaf count as the bound to beat, and last of -1, meaning
		// no leaf deleted yet.
		return HybridNumberInterleave(tree, otherTree, pairs, 0, tree.leafset.length, -1);
	}

	/************************************************************************************************************
	 *
	 * @param tree
	 * @param otherTree
	 * @param pairs - Pairs of taxa that are leaves in at least one of the trees and its weight.
	 * @param numberOfInterleaves - Keeps track of the number of interleaves.
	 * @param best - The best solution found.
	 * @param last - The last cherry that was deleted in the previous iteration.  This is used in order to make sure that
	 *               we do not choose a leaf that was already deleted.
	 * @return - The new best solution.
	 */
	static int HybridNumberInterleave(Tree tree, Tree otherTree, int[][] pairs, int numberOfInterleaves, int best, int last) {
		// Leaf count before any reduction, used to tell whether the reductions removed anything.
		int leavesBeforeReductions = tree.leafset.length;
		SubtreeReductions(tree, otherTree, pairs);
		// With two or fewer leaves left, no further interleaves are needed.
		if (tree.leafset.length <= 2) {
			return numberOfInterleaves;
		}
		pairs = ChainReduction(tree, otherTree, pairs);

		// If no leaf was removed, last is kept so leaves with smaller ids are not tried again.
		// Otherwise it is reset to -1.
		int reduced = 1;
		if (tree.leafset.length == leavesBeforeReductions)
			reduced = 0;
		Vertex v = FindCommonCluster(tree, otherTree);
		if (v != null) {
			int[] descendents = tree.getDescendents(v);
			Vertex w = otherTree.findCluster(descendents);

			//We are deleting common clusters from both trees.

			tree.deleteCluster(descendents, v);
			otherTree.deleteCluster(descendents, w);

			// The cluster is solved first. Its count then becomes the starting count for the
			// search on the remaining trees.
			Tree c1 = new Tree(tree.toString(v));
			Tree c2 = new Tree(otherTree.toString(w));
			int clusterInterleaves = Interleave(c1, c2, pairs, numberOfInterleaves, best, reduced == 1 ? -1 : last);

			return HybridNumberInterleave(tree, otherTree, pairs, clusterInterleaves, best, -1); //Perform Interleave on the tree without the cluster.
		} else {
			//This move only deletes a single vertex.  Chains and Cherries
			//have already been deleted.
			return Interleave(tree, otherTree, pairs, numberOfInterleaves, best, reduced == 1 ? -1 : last);
		}
	}

	/************************************************************************************************************
	 *
	 * @param tree
	 * @param otherTree
	 * @param pairs - Pairs of taxa that are leaves in at least one of the trees and its weight.
	 * @param numberOfInterleaves - Keeps track of the number of interleaves.
	 * @param best - The best solution found.
	 * @param last - The last cherry that was deleted in the previous iteration.  This is used in order to make sure that
	 *               we do not choose a leaf that was already deleted.
	 * @return - The new best solution.
	 */

	public static int Interleave(Tree tree, Tree otherTree, int[][] pairs, int numberOfInterleaves, int best, int last) {
		// Prune once the running count exceeds the best known; -1 means no bound yet.
		if (numberOfInterleaves > best && best != -1) {
			return numberOfInterleaves;
		}
		Vertex[] leaves = tree.leafset;
		int i = 0; //Go to the last element deleted. In the first iteration it starts at 0.

		//Go to the last leaf that was deleted, so we don't delete one that was already deleted (and have an error).
		while (i < leaves.length && leaves[i].id < last) {
			++i;
		}
		for (; i < leaves.length; i++) {
			if (leaves[i] != null) {
				int numInterleaves = 1;
				int lastId = leaves[i].id;
				// Each choice deletes leaves from copies parsed from the string forms, not from
				// tree and otherTree.
				Tree first = new Tree(tree.toString());
				Tree second = new Tree(otherTree.toString());
				first.deleteLeaf(leaves[i].id);
				second.deleteLeaf(leaves[i].id);
				//Delete the partner leaves of the pairs that contain this leaf.
				boolean pairFound = false;
				for (int j = 0; j < pairs.length; j++) {
					if (pairs[j][0] == leaves[i].id) {

						//Find the taxa to delete
						for (int k = 0; k < leaves.length; k++) {
							if ((leaves[k] != null) && (leaves[k].id == pairs[j][1]) && pairs[j][2] != -1) {
								first.deleteLeaf(leaves[k].id);
								second.deleteLeaf(leaves[k].id);
								// The smaller id of the two deleted leaves becomes last for the
								// next level.
								lastId = leaves[i].id < leaves[k].id ? leaves[i].id : leaves[k].id;
								// leaves is tree's own leafset array, so the partner is also
								// skipped in later iterations of this loop.
								leaves[k] = null;
								// Deleting both leaves of a pair costs its weight plus 2; a lone
								// leaf costs 1.
								numInterleaves = pairs[j][2] + 2;
								pairFound = true;
							}
						}
					}
					if (pairFound)
						break;
					else if (pairs[j][1] == leaves[i].id) {
						for (int k = 0; k < leaves.length; k++) {
							if ((leaves[k] != null) && pairs[j][0] == leaves[k].id && pairs[j][2] != -1) {
								lastId = leaves[i].id < leaves[k].id ? leaves[i].id : leaves[k].id;
								first.deleteLeaf(leaves[k].id);
								second.deleteLeaf(leaves[k].id);
								leaves[k] = null;
								numInterleaves = pairs[j][2] + 2;
								pairFound = true;
							}
						}
					}
				}
				int someInterleave = HybridNumberInterleave(first, second, pairs,
				                                                   numberOfInterleaves + numInterleaves, best, lastId);
				// Keep the smallest count returned by any choice.
				if (someInterleave != -1 && (best == -1 || someInterleave < best)) {
					best = someInterleave;
				}
			}
		}

		return best;
	}

	public static void main(String[] args) {
		Tree tree1 = new Tree(Tree.changeStringsToNumbers(args[0]));
		Tree tree2 = new Tree(Tree.changeStringsToNumbers(args[1]));
		int[][] pairs = new int[0][0];
		// The second argument's tree is passed first.
		int hybridNumber = HybridNumberInterleave(tree2, tree1, pairs);
		System.out.println(hybridNumber);
	}
}
