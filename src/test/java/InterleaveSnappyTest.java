import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class InterleaveSnappyTest {

	private static String hybridizationNumber(String tree, String otherTree) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			InterleaveSnappy.main(new String[]{tree, otherTree});
		} finally {
			System.setOut(out);
		}
		return printed.toString().trim();
	}

	@Test
	void printsHybridizationNumber() {
		assertEquals("1", hybridizationNumber("((A,B),C);", "((A,C),B);"));
		// A common chain and a common cluster are both reduced on the way.
		assertEquals("3", hybridizationNumber("((((((D,I),E),(A,B)),F),H),(G,C));", "(((((D,I),E),((A,H),B)),G),(C,F));"));
		// A branch's chain reduction takes in a pair made above it, which later branches still need.
		assertEquals("5", hybridizationNumber("(((((K,(((I,((G,C),J)),H),E)),D),A),B),F);", "(K,(((I,(C,(((((J,D),A),B),G),F))),H),E));"));
	}
}
