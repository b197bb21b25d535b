/*
 * Edits models with LDrawEdit and checks both the return value, which counts what was changed or
 * added, and the source read back after the edit. Source lines are joined with CRLF.
 */
package dravetro.ldraw;

import static dravetro.TestModels.parse;
import static dravetro.TestModels.testContext;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** the model edits that no check's fix reaches; each edited model is written and read back */
class LDrawEditTest {
	/**
	 * main.ldr holds a 3001 in colour 4 and one in colour 1, plus references in colour 4 to
	 * sub.ldr and to gone.dat; sub.ldr holds one 3001 in colour 4.
	 */
	static LDrawPart model() {
		return parse("m.mpd", "0 FILE main.ldr", "0 Main", "0 Name: main.ldr", "0 Author: A",
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 1 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat",
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 gone.dat",
				"0 FILE sub.ldr", "0 Sub", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat");
	}

	static LDrawPart back(LDrawPart p) {
		// Re-parses getSource split at CRLF.
		return parse("m.mpd", p.getSource().split("\r\n"));
	}

	@Test
	void headerEdits() {
		LDrawPart p = model();
		LDrawEdit.setGivenName(p, "other.ldr");
		LDrawEdit.setDescription(p, "New main");
		// With these flags the author is also written into sub.ldr.
		LDrawEdit.setAuthor(p, "B", true, true, true);
		LDrawPart b = back(p);
		assertEquals("other.ldr", b.givenName);
		assertEquals("New main", b.description);
		assertEquals("B", b.author);
		assertEquals("B", b.subParts.get(0).author);
		assertEquals(1, LDrawEdit.addGivenFilename(parse("x.ldr", "0 X"), "x.ldr"));
		LDrawPart loose = new LDrawPart();
		LDrawEdit.setDescription(loose, "N");
		LDrawEdit.setGivenName(loose, "n.ldr");
		// A part with no lines gets a description line and a Name line, in that order.
		assertEquals("0 N\r\n0 Name: n.ldr\r\n", loose.getSource());

		LDrawPart plain = parse("x.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat");
		// The three added lines are the FILE line, the description and the Name line, all made
		// from main.ldr.
		assertEquals(3, LDrawEdit.insertMainHeader(plain));
		LDrawPart pb = back(plain);
		assertEquals("main.ldr", pb.givenFilename);
		assertEquals("main", pb.description);
		assertEquals("main.ldr", pb.givenName);
	}

	@Test
	void referenceEdits() {
		LDrawPart p = model();
		// true reaches into sub-files: the three colour 4 lines of main.ldr and the one in
		// sub.ldr.
		assertEquals(4, LDrawEdit.exchangeColor(p, 4, 2, true));
		// The name matches regardless of case, and false keeps the edit to main.ldr, so sub.ldr's
		// 3001 stays.
		assertEquals(2, LDrawEdit.exchangePartRef(p, "3001.DAT", "3003.dat", false));
		assertEquals(1, LDrawEdit.exchangePartRefAndColor(p, "3003.dat", "3005.dat", 1, 15, false));
		// -1 for both colours matches the 3005 in colour 15 and leaves its colour, so only the
		// part name is rewritten.
		assertEquals(1, LDrawEdit.exchangePartRefAndColor(p, "3005.dat", "3005.dat", -1, -1, false), "-1 keeps the colour");
		assertEquals(1, LDrawEdit.exchangeColor(p, 15, 15, false));
		// Only gone.dat cannot be resolved in the test context.
		assertEquals(1, LDrawEdit.removeUnresolvableRefs(p, testContext(), true));
		// The FILE line of the sub-file and the reference to it in main.ldr.
		assertEquals(2, LDrawEdit.renamePart(p.subParts.get(0), "wall.ldr", true));
		String src = back(p).getSource();
		assertEquals(String.join("\r\n", "0 FILE main.ldr", "0 Main", "0 Name: main.ldr", "0 Author: A",
				"1 2 0 0 0 1 0 0 0 1 0 0 0 1 3003.dat", "1 15 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat",
				"1 2 0 0 0 1 0 0 0 1 0 0 0 1 wall.ldr",
				"0 FILE wall.ldr", "0 Sub", "1 2 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", ""), src);
	}
}
