/*
 * Checks three reductions on two trees with numbered leaves. A cherry shared by both trees
 * collapses to one leaf in each. A shared chain shrinks to its two ends and is returned as a
 * weighted pair. The search for a common cluster yields the cluster's root vertex, or null when
 * there is none.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class HybridTest {

	@Test
	void commonCherryBecomesOneLeaf() {
		Tree tree = new Tree("(((1,2),3),4);");
		Tree otherTree = new Tree("((1,2),(3,4));");
		Hybrid.SubtreeReductions(tree, otherTree, new int[0][0]);
		// The shared cherry (1,2) survives as leaf 1 in both trees.
		assertEquals("((1,3),4)", tree.toString());
		assertEquals("(1,(3,4))", otherTree.toString());
	}

	@Test
	void commonChainBecomesOneWeightedPair() {
		Tree tree = new Tree("(((((1,2),3),4),5),6);");
		Tree otherTree = new Tree("(((((2,6),3),4),5),1);");
		int[][] pairs = Hybrid.ChainReduction(tree, otherTree, new int[0][0]);
		// The chain 2,3,4,5 keeps its ends as a pair weighted 4 - 2.
		assertArrayEquals(new int[][]{{2, 5, 2}}, pairs);
		assertEquals("(((1,2),5),6)", tree.toString());
		assertEquals("(((2,6),5),1)", otherTree.toString());
		assertEquals(4, otherTree.leafset.length);
	}

	@Test
	void findsRootOfCommonClusterOrNull() {
		Tree tree = new Tree("(((1,2),3),((4,5),6));");
		assertEquals("((1,2),3)", tree.toString(Hybrid.FindCommonCluster(tree, new Tree("(((1,3),2),((4,6),5));"))));
		assertNull(Hybrid.FindCommonCluster(new Tree("((1,2),3);"), new Tree("((1,3),2);")));
	}
}
