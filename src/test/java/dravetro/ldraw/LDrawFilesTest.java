/*
 * Parses LDraw text line by line into typed line objects, header fields, steps and meta options.
 * Splits an MPD into sub-parts and writes it back unchanged, and copies a part as a named
 * sub-file.
 */
package dravetro.ldraw;

import static dravetro.TestModels.parse;
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class LDrawFilesTest {
	@Test
	void parsesEachLineType() {
		LDrawPart p = parse("a.dat",
				"0 Brick 1 x 1", "0 Name: a.dat", "0 Author: Me", "0 !LICENSE free", "0 BFC CERTIFY CW",
				"1 0x2FF0000 1 2 3 1 0 0 0 1 0 0 0 1 s\\sub.dat",
				"2 24 0 0 0 1 1 1", "3 16 0 0 0 1 0 0 0 1 0", "4 16 0 0 0 1 0 0 1 1 0 0 1 0",
				"5 24 0 0 0 1 0 0 0 1 0 0 0 1", "0 ROTSTEP 10 20 30 ABS", "0 STEP",
				"0 !DRAVETRO INSTR [step/skip] [model/zoom=2]", "0 some comment");
		assertEquals("Brick 1 x 1", p.description);
		assertEquals("a.dat", p.givenName);
		assertEquals("Me", p.author);
		assertEquals("free", p.license);
		assertTrue(p.isCw);
		assertSame(p, p.owner);
		assertEquals(LDrawLineHeaderKey.DESCRIPTION, p.content.get(0).headerKey);

		LDrawLinePartRef ref = (LDrawLinePartRef) p.content.get(5);
		// The direct colour written in hex is kept as its int value.
		assertEquals(0x2FF0000, ref.colId);
		assertEquals("s\\sub.dat", ref.refname);
		assertEquals("1 2 3 1 0 0 0 1 0 0 0 1", ref.transSource);
		// The translation 1 2 3 moves the origin to x 1.
		assertEquals(new LDrawPoint(1, 2, 3).x, ref.trans.apply(new LDrawPoint(0, 0, 0)).x);
		// The source is rebuilt from transSource, so only the colour and the file name change; -1
		// and null keep the originals.
		assertEquals("1 5 1 2 3 1 0 0 0 1 0 0 0 1 other.dat", ref.getSourceForReplacedColRef(5, "other.dat"));
		assertEquals("1 0x2FF0000 1 2 3 1 0 0 0 1 0 0 0 1 s\\sub.dat", ref.getSourceForReplacedColRef(-1, null));

		assertInstanceOf(LDrawLineLine.class, p.content.get(6));
		assertInstanceOf(LDrawLineTri.class, p.content.get(7));
		assertInstanceOf(LDrawLineQuad.class, p.content.get(8));
		assertInstanceOf(LDrawLineAuxLine.class, p.content.get(9));
		assertEquals(2, p.steps.size());
		// ROTSTEP with ABS gives ROT_ABS with its angles; a plain STEP gives NORMAL.
		assertEquals(LDrawLineStep.StepType.ROT_ABS, p.steps.get(0).type);
		assertEquals(30, p.steps.get(0).rotation.z);
		assertEquals(LDrawLineStep.StepType.NORMAL, p.steps.get(1).type);

		LDrawLineParMeta meta = (LDrawLineParMeta) p.content.get(12);
		assertEquals("!DRAVETRO", meta.system);
		assertEquals("INSTR", meta.type);
		// A key without = is present with a null value, and values stay strings at this stage.
		assertTrue(meta.options.containsKey("step/skip"));
		assertNull(meta.options.get("step/skip"));
		assertEquals("2", meta.options.get("model/zoom"));
		assertInstanceOf(LDrawLineOther.class, p.content.get(13));
	}

	@Test
	void splitsMpdIntoSubPartsAndWritesItBack() throws Exception {
		String[] lines = { "0 FILE main.ldr", "0 Main", "0 Name: main.ldr", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr",
				"0 FILE sub.ldr", "0 Sub", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat" };
		LDrawPart p = parse("x/y/model.mpd", lines);
		// The path is cut off the loaded name, and the best name is the main part's FILE name.
		assertEquals("model.mpd", p.loadedFromFilename);
		assertEquals("main.ldr", p.getBestFilename());
		assertEquals(1, p.subParts.size());
		LDrawPart sub = p.subParts.get(0);
		assertSame(p, sub.owner);
		// A sub-part's lines are owned by the main part, not by the sub-part.
		assertSame(p, sub.content.get(0).owner);
		assertEquals("sub.ldr", sub.givenFilename);
		assertEquals("Sub", sub.description);
		assertEquals(LDrawPartOrigin.SELF, sub.origin);

		StringWriter sw = new StringWriter();
		LDrawFiles.writePart(p, new PrintWriter(sw));
		// Writing back gives the input lines with CRLF after each one, the last included.
		assertEquals(String.join("\r\n", lines) + "\r\n", sw.toString());
		assertEquals(sw.toString(), p.getSource());
	}

	@Test
	void copiesAPartAsNamedSubFile() {
		LDrawPart main = parse("m.ldr", "0 Main");
		LDrawPart lib = parse("3001.dat", "0 Brick", "0 STEP", "3 16 0 0 0 1 0 0 0 1 0");
		// The copy is owned by main and starts with a FILE line of the new name.
		LDrawPart copy = lib.copyWithoutSubs(main, "x - 3001.dat", 7);
		assertEquals("0 FILE x - 3001.dat", copy.content.get(0).source);
		// Line numbers are offset by the 7 passed in.
		assertEquals(10, copy.content.get(3).lineNr);
		assertSame(main, copy.content.get(3).owner);
		assertEquals(1, copy.steps.size());
		// The FILE line plus the three source lines, with the STEP line making the single step.
		assertEquals(4, copy.content.size());
	}
}
