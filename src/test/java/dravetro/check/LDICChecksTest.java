/*
 * Exercises each family of model checks: a model with a complete header is built, the check must
 * report a finding with the expected text, then each repair it offers is applied, the edited
 * source is parsed back and the same check is run again and must pass. A shared context combines
 * the predefined colours, the built-in official library and a temporary directory of unofficial
 * parts made to trigger moved, rubber, collision and unofficial-part findings.
 */
package dravetro.check;

import static dravetro.TestModels.items;
import static dravetro.TestModels.parse;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDICColor;
import dravetro.context.LDICPDir;
import dravetro.context.LDICPTest;
import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/** each check family: its finding, then its fix, written and read back, passes the check */
class LDICChecksTest {
	/**
	 * A license line the license check accepts; a header test adds it a second time to get a
	 * multiple-licenses finding.
	 */
	static final String LICENSE = "0 !LICENSE Redistributable under CCAL version 2.0 : see CAreadme.txt";
	/**
	 * Built once for the class; a header test copies it before setting a default author instead of
	 * changing this instance.
	 */
	static LDIContext ctx;

	@BeforeAll
	static void context(@TempDir Path dir) throws Exception {
		// The directory serves parts from its parts folder: old.dat is moved to 3001, tyre.dat is
		// described as a tyre for the rubber-colour check, sheet.dat and fence.dat are quads
		// placed to cut each other, and unoff.dat carries a Name line for the unofficial-reference
		// check.
		Files.createDirectories(dir.resolve("parts"));
		Files.writeString(dir.resolve("parts/old.dat"), "0 ~Moved to 3001\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat\n");
		Files.writeString(dir.resolve("parts/tyre.dat"), "0 Tyre 10/ 30 x 10\n3 16 0 0 0 1 0 0 0 1 0\n");
		Files.writeString(dir.resolve("parts/sheet.dat"), "0 Sheet\n4 16 0 0 0 10 0 0 10 0 10 0 0 10\n");
		Files.writeString(dir.resolve("parts/fence.dat"), "0 Fence\n4 16 2 -5 9 4 -5 9 4 5 9 2 5 9\n");
		Files.writeString(dir.resolve("parts/unoff.dat"), "0 Unofficial brick\n0 Name: unoff.dat\n3 16 0 0 0 1 0 0 0 1 0\n");
		ctx = new LDIContext();
		ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		ctx.addSource(new LDICPTest(LDrawPartOrigin.OFFICIAL));
		ctx.addSource(new LDICPDir(dir.toString(), LDrawPartOrigin.UNOFFICIAL));
	}

	static LDrawPart model(String filename, String... body) {
		String[] lines = new String[body.length + 5];
		// An .mpd filename turns into the .ldr name used inside its FILE and Name lines.
		lines[0] = "0 FILE " + filename.replace(".mpd", ".ldr");
		lines[1] = "0 Main model";
		lines[2] = "0 Name: " + filename.replace(".mpd", ".ldr");
		lines[3] = "0 Author: Tester";
		lines[4] = LICENSE;
		System.arraycopy(body, 0, lines, 5, body.length);
		return parse(filename, lines);
	}

	/** applies every fix of the check, writes and reads the model back and checks it again */
	static LDICheck fixAndRecheck(LDICheck check, LDrawPart part, BiFunction<LDIContext, LDrawPart, LDICheck> make) {
		int fixes = 0;
		// Only solvers marked as repairs are applied, in the order the check offers them.
		for (LDICheckSolve s : check.getSolver()) {
			if (s.isFix()) {
				s.fix();
				fixes++;
			}
		}
		// A finding with no applicable repair fails here instead of letting the recheck decide.
		assertTrue(fixes > 0, "no fix offered");
		// getSource is split on CRLF, the line ending it writes, and parsed again under the name
		// the part was loaded from, so the recheck sees only what the edited text holds.
		LDrawPart back = parse(part.loadedFromFilename, part.getSource().split("\r\n"));
		return make.apply(ctx, back);
	}

	static void assertFinds(LDICheck check, String text) {
		// Any state other than OK counts as a finding; the long result becomes the failure
		// message.
		assertNotEquals(LDICheckState.OK, check.getState(), check.getLongResult());
		// The expected text may appear in either the long or the short result.
		assertTrue(check.getLongResult().contains(text) || check.getShortResult().contains(text),
				check.getShortResult() + check.getLongResult());
	}

	static void assertFixed(LDIContext c, LDrawPart part, BiFunction<LDIContext, LDrawPart, LDICheck> make, String text) {
		LDICheck check = make.apply(c, part);
		assertFinds(check, text);
		LDICheck again = fixAndRecheck(check, part, make);
		// States declared at or before OK in the enum pass, so OK and anything ordered ahead of it
		// is accepted after the repair.
		assertTrue(again.getState().ordinal() <= LDICheckState.OK.ordinal(), again.getShortResult() + again.getLongResult());
	}

	@Test
	void cleanOmrModelPassesAll() {
		LDrawPart p = model("10246 - House.mpd", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat",
				"1 14 0 -24 0 1 0 0 0 1 0 0 0 1 10246 - roof.ldr",
				"0 FILE 10246 - roof.ldr", "0 Roof", "0 Name: 10246 - roof.ldr", "0 Author: Tester", LICENSE,
				"1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat");
		// Marks the roof subfile as part of the model itself rather than a library part.
		p.subParts.get(0).origin = LDrawPartOrigin.SELF;
		LDICAll all = new LDICAll(ctx, p);
		// the built-in library serves its parts as the model's own, so the part list warns of them
		for (String line : all.getShortResult().split("\n"))
			assertTrue(line.startsWith("  ok :") || line.equals(" warn: has moved/unofficial parts"),
					all.getShortResult() + all.getLongResult());
	}

	@Test
	void collisionsAreFoundBetweenCuttingBricksOnly() {
		LDICheck overlap = new LDICCollidingParts(ctx, model("m.ldr",
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 10 -10 0 1 0 0 0 1 0 0 0 1 3001.dat"));
		assertFinds(overlap, "in line 7 collides with part 3001.dat in line 6");
		// model1.ldr comes from the built-in library; the test expects it to pass with no
		// collision.
		LDICheck touching = new LDICCollidingParts(ctx, ctx.getPart(null, "model1.ldr", null));
		assertEquals(LDICheckState.OK, touching.getState(), touching.getLongResult());
		// A z offset of 100 puts the second brick well apart from the first.
		LDICheck apart = new LDICCollidingParts(ctx, model("m.ldr",
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 0 0 100 1 0 0 0 1 0 0 0 1 3001.dat"));
		assertEquals(LDICheckState.OK, apart.getState());
		// the fence cuts the sheet's quad only in its second triangle; the sheet is mirrored
		LDICheck mirrored = new LDICCollidingParts(ctx, model("m.ldr",
				"1 4 0 0 0 1 0 0 0 -1 0 0 0 1 sheet.dat", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 fence.dat"));
		assertFinds(mirrored, "fence.dat in line 7 collides with part sheet.dat in line 6");
	}

	@Test
	void referencesMirroredMovedAndRubber() {
		// The -1 in the first matrix entry mirrors the reference in x.
		assertFinds(new LDICMirroredParts(ctx, model("m.ldr", "1 4 0 0 0 -1 0 0 0 1 0 0 0 1 3001.dat")), "is mirrored in line 6");
		// Colour 4 on the tyre part is reported, while the test accepts colour 65 on the same
		// part.
		assertFinds(new LDICRubberColor(ctx, model("m.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 tyre.dat")), "non-rubber color 4");
		assertEquals(LDICheckState.OK, new LDICRubberColor(ctx, model("m.ldr", "1 65 0 0 0 1 0 0 0 1 0 0 0 1 tyre.dat")).getState());
		// old.dat is a moved part, so its reference is reported, and after the repair the
		// moved-parts check passes on the reparsed model.
		assertFixed(ctx, model("m.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 old.dat"), LDICMovedParts::new, "old.dat");
		assertFixed(ctx, model("m.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 nothere.dat"),
				LDICReferences::new, "nothere.dat referenced in line 7 could not be resolved");
		// unoff.dat resolves only from the unofficial directory; the references check reports it
		// by name and must offer a repair.
		assertFixed(ctx, model("m.mpd", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 unoff.dat"), LDICReferences::new, "unoff.dat");
	}

	@Test
	void subFilesUsedAndUnique() {
		String[] sub = { "0 FILE sub.ldr", "0 Sub", "0 Name: sub.ldr", "0 Author: Tester", LICENSE };
		// sub.ldr is never referenced from the main file, so the used-subfiles check reports it.
		assertFixed(ctx, model("m.mpd", concat(new String[] { "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat" }, sub)),
				LDICSubfilesUsed::new, "sub.ldr");
		LDICheckSolve remove = new LDICSubfilesUsed(ctx, model("m.mpd", concat(new String[] { "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat" }, sub))).getSolver().get(0);
		// The first solver removes the unused subfile and returns the count of removed lines, here
		// the five lines of sub.
		assertEquals(sub.length, remove.fix(), "the lines removed");
		// The same subfile appearing twice is reported as not unique.
		assertFinds(new LDICSubfilesUnique(ctx, model("m.mpd", concat(new String[] { "1 4 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr" }, sub, sub))), "sub.ldr");
	}

	@Test
	void headerLicenseAndMetaLines() {
		// A default author lets header repairs fill in a missing Author line.
		LDIContext withAuthor = ctx.copy();
		withAuthor.setDefaultAuthor("Tester");
		// The Name line comes before the description, which the header check reports with text
		// containing after name.
		assertFixed(withAuthor, parse("main.ldr", "0 Name: main.ldr", "0 Main", "0 Author: Tester", LICENSE), LDICHeader::new, "after name");
		LDrawPart mpd = model("m.mpd", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 wall.ldr", "1 4 0 -24 0 1 0 0 0 1 0 0 0 1 wall.ldr",
				"0 FILE wall.ldr", "0 Wall", "0 Name: wall.ldr", LICENSE,
				"1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 16 0 -24 0 1 0 0 0 1 0 0 0 1 3003.dat");
		// The inventory is taken before the repair and compared after it, so the repair must keep
		// every part, colour and amount of the wall references.
		String partList = items(new LDIDPartList(ctx, "m", mpd).getSubElements(ctx));
		LDICheck header = new LDICHeader(withAuthor, mpd);
		assertFinds(header, "wall.ldr has not all description, name, author");
		// The second solver is picked by position, so a change in the order of header solvers
		// changes which repair this test applies.
		header.getSolver().get(1).fix();
		LDrawPart back = parse("m.mpd", mpd.getSource().split("\r\n"));
		assertEquals(1, back.subParts.size(), back.getSource());
		assertEquals(LDICheckState.OK, new LDICHeader(ctx, back).getState(), back.getSource());
		assertEquals(partList, items(new LDIDPartList(ctx, "m", back).getSubElements(ctx)));
		// No license line at all.
		assertFixed(ctx, parse("main.ldr", "0 Main", "0 Name: main.ldr", "0 Author: Tester"), LDICLicenses::new, "has no license");
		// model already adds LICENSE, so passing it again gives two.
		assertFixed(ctx, model("main.ldr", LICENSE), LDICLicenses::new, "multiple valid licenses");
		assertFixed(ctx, model("main.ldr", "0 just a remark", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat"), LDICDispensableMeta::new, "meta just is dispensable in line 6");
	}

	@Test
	void filenamesTypesAndNames() {
		// Only .mpd is replaced in model, so main.txt stays as given and its extension is
		// reported.
		assertFinds(new LDICFiletype(ctx, model("main.txt", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat")), "does not end with .ldr");
		// The Name line names other.ldr while the file is main.ldr.
		assertFixed(ctx, parse("main.ldr", "0 Main", "0 Name: other.ldr", "0 Author: Tester", LICENSE),
				LDICFilenameGivenname::new, "other.ldr");
		// house.mpd lacks the number - name form used by the model that passes every check above.
		assertFinds(new LDICFilenameOMR(ctx, model("house.mpd")), "not in OMR-format");
		LDrawPart unnamed = model("m.mpd", "0 FILE sub.ldr", "0 Sub");
		// With the subfile's given name cleared, the filetype check must still return OK rather
		// than fail.
		unnamed.subParts.get(0).givenFilename = null;
		assertEquals(LDICheckState.OK, new LDICFiletype(ctx, unnamed).getState());
		LDrawPart omr = model("10246 - House.mpd", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 roof.ldr",
				"0 FILE roof.ldr", "0 Roof", "0 Name: roof.ldr", "0 Author: Tester", LICENSE);
		// roof.ldr inside an OMR-named model is reported, and its repair must make the OMR name
		// check pass.
		assertFixed(ctx, omr, LDICFilenameOMR::new, "roof.ldr");
	}

	static String[] concat(String[]... parts) {
		// Arrays are flattened in argument order, so passing one array twice repeats its lines.
		return java.util.Arrays.stream(parts).flatMap(java.util.Arrays::stream).toArray(String[]::new);
	}
}
