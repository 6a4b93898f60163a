/*
 * Exercises Tree on small Newick inputs: converting labels to numbers, refusing bad input in a
 * child Java process, tagging paths with setAgreements, and isSubtree against an array copy of a
 * parsed tree.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeTest {

	@Test
	void labelsBecomeRanksAndLengthsGo() {
		// Labels are ranked in sorted order, so B, A, C become 2, 1, 3.
		assertEquals("((2,1),3);", Tree.changeStringsToNumbers("((B,A),C);"));
		assertEquals("((1,2),3);", Tree.changeStringsToNumbers("((A:1, B:2.5),C:0.1)"));
		assertEquals("((1,2),3);", Tree.changeStringsToNumbers("((A,B)95,C);"));
		assertEquals("((1,2),3);", Tree.changeStringsToNumbers("((A,B)0.95:0.1,C);"));
	}

	/**
	 * Needs compiled classes under target/classes, relative to the working directory. The child
	 * must exit with status 1 and print the message on standard error.
	 */
	private static void assertRefused(String tree, String message) throws Exception {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", "target/classes", "InterleaveSnappy", tree, "((A,C),B);").start();
		String err = new String(process.getErrorStream().readAllBytes());
		assertEquals(1, process.waitFor());
		assertTrue(err.contains(message), err);
	}

	@Test
	void refusesNonBinaryTreeAndUnlabelledLeaf() throws Exception {
		assertRefused("((A,B,C),D);", "Tree must be binary");
		assertRefused("((A,),C);", "All leaves must be labelled");
	}

	@Test
	void agreementsFailWhereAPathMeetsAnotherTag() {
		Tree tree = new Tree("(((1,2),3),(4,5));");
		assertTrue(tree.setAgreements(1, new int[]{1, 2}, false));
		assertTrue(tree.setAgreements(2, new int[]{4, 5}, false));
		// The path from 3 to 4 reaches the (4,5) vertex already tagged 2, so tagging fails until
		// the reset below.
		assertFalse(tree.setAgreements(3, new int[]{3, 4}, false));
		tree.resetAgreements(tree.root);
		assertTrue(tree.setAgreements(3, new int[]{3, 4}, false));
		assertTrue(tree.setAgreements(4, new int[]{1, 2}, false));
		assertFalse(tree.setAgreements(4, new int[]{1}, true));
	}

	/**
	 * Appends the subtree in preorder and returns the vertex's index, with each MiniVertex holding
	 * its children's indices.
	 */
	private static int mirror(Vertex v, List<MiniVertex> array) {
		MiniVertex m = new MiniVertex();
		m.v = v;
		int index = array.size();
		array.add(m);
		if (v.children != null)
			m.children = new int[]{mirror(v.children[0], array), mirror(v.children[1], array)};
		return index;
	}

	private static boolean isSubtree(Tree tree, Tree otherTree, String arrayTree) {
		List<MiniVertex> array = new ArrayList<>();
		mirror(new Tree(arrayTree).root, array);
		int[] ids = new int[array.size()];
		Arrays.fill(ids, 1);
		return tree.isSubtree(0, ids, array.toArray(new MiniVertex[0]), otherTree);
	}

	@Test
	void isSubtreeRejectsASplitNotInTheTree() {
		Tree tree = new Tree("(((1,2),3),(4,5));");
		assertTrue(isSubtree(tree, tree, "((3,(2,1)),(5,4));"));
		// Swapping children is accepted above, but the split {1,3} is not in the tree.
		assertFalse(isSubtree(tree, tree, "(((1,3),2),(4,5));"));
		assertFalse(isSubtree(tree, new Tree("(((1,3),2),(4,5));"), "(((1,2),3),(4,5));"));
	}
}
