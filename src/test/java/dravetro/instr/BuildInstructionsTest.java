/*
 * Builds instructions from parsed models into ODG files, opens each file as a zip and counts
 * fragments of its content.xml: pictures, part counts such as "2x", step numbers and pages. The
 * same three-step model is built with different step and document options to show their effects on
 * layout and on what is left out.
 */
package dravetro.instr;

import static dravetro.TestModels.parse;
import static dravetro.TestModels.testContext;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildInstructionsTest {
	@TempDir
	Path dir;
	/**
	 * Messages from BuildInstructions.create; build also adds "-" before each run.
	 */
	List<String> log = new ArrayList<>();

	/**
	 * Step 1 has two 3001, step 2 one 3003 and step 3 one 3005, and "0" goes where no option is
	 * wanted. Step 3 sets newPage, skip and noPli back to 0, so options given for step 2 stop
	 * there.
	 */
	static String[] model(String step2Options, String docOptions) {
		return new String[] { "0 FILE main.ldr", "0 Model", docOptions,
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 0 0 40 1 0 0 0 1 0 0 0 1 3001.dat", "0 STEP",
				step2Options, "1 14 0 -24 0 1 0 0 0 1 0 0 0 1 3003.dat", "0 STEP",
				"0 !DRAVETRO INSTR [step/newPage=0] [step/skip=0] [step/noPli=0]",
				"1 15 0 -48 0 1 0 0 0 1 0 0 0 1 3005.dat" };
	}

	String build(String... lines) throws Exception {
		// Naming by log size gives each build in a test its own file: the first build writes
		// instr0.odg, and its first message lands at log index 1, after the "-".
		File f = dir.resolve("instr" + log.size() + ".odg").toFile();
		log.add("-");
		BuildInstructions.create(parse("m.mpd", lines), f, testContext(), log::add);
		try (ZipFile zip = new ZipFile(f)) {
			return new String(zip.getInputStream(zip.getEntry("content.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The -1 keeps trailing empty strings, so a match at the very end still counts: "a<b>a" split
	 * on "a" gives 3 parts, so 2 matches. Pattern.quote makes the text literal.
	 */
	static int count(String text, String what) {
		return text.split(java.util.regex.Pattern.quote(what), -1).length - 1;
	}

	@Test
	void writesPackageWithAPictureAndPartsPerStep() throws Exception {
		String content = build(model("0", "0"));
		File f = dir.resolve("instr0.odg").toFile();
		try (ZipFile zip = new ZipFile(f)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			// The first entry must be the uncompressed mimetype, as the OpenDocument package
			// format requires.
			ZipEntry first = entries.nextElement();
			assertEquals("mimetype", first.getName());
			assertEquals(ZipEntry.STORED, first.getMethod());
			assertEquals("application/vnd.oasis.opendocument.graphics", new String(zip.getInputStream(first).readAllBytes()));
			assertNotNull(zip.getEntry("styles.xml"));
			assertNotNull(zip.getEntry("META-INF/manifest.xml"));
			// 3 step pictures and 3 part pictures
			assertNotNull(zip.getEntry("Pictures/img6.png"));
			assertNull(zip.getEntry("Pictures/img7.png"));
		}
		// One step picture and one parts picture for each of the three steps.
		assertEquals(6, count(content, "<draw:image "));
		// Step 1's two 3001 show as 2x, and the single 3003 and 3005 show as 1x.
		assertEquals(1, count(content, ">2x</text:span>"));
		assertEquals(2, count(content, ">1x</text:span>"));
		for (String n : new String[] { "1", "2", "3" })
			assertEquals(1, count(content, ">" + n + "</text:span>"), "step number " + n);
		assertEquals(1, count(content, "<draw:page "));
		assertEquals("instructions written to " + f.getPath(), log.get(1));
		String[] named = model("0", "0 !DRAVETRO INSTR [doc/debugInfo=1]");
		named[0] = "0 FILE R&D.ldr";
		// With debugInfo on, the file name appears with the step, and & is written as &amp;.
		assertEquals(1, count(build(named), ">R&amp;D.ldr step 3</text:span>"), "the text is escaped");
	}

	@Test
	void layoutStartsNewColumnRowOrPageAsBoxesFit() throws Exception {
		String doc = "0 !DRAVETRO INSTR [doc/width=60000] [doc/height=15000] [step/maxColumns=2]";
		// two columns fit side by side, the third step goes below
		String wide = build(model("0", doc));
		assertEquals(1, count(wide, "<draw:page "));
		// a page of the height of one step: each step on its own page
		String low = build(model("0", "0 !DRAVETRO INSTR [doc/width=60000] [doc/height=9000]"));
		assertEquals(3, count(low, "<draw:page "));
		// newPage on step 2
		assertEquals(2, count(build(model("0 !DRAVETRO INSTR [step/newPage=1]", doc)), "<draw:page "));
	}

	@Test
	void skipAndNoPliLeaveOutWhatTheySay() throws Exception {
		// Skipping step 2 drops its picture and its parts picture, leaving 4 images, and no step
		// is numbered 3.
		String skipped = build(model("0 !DRAVETRO INSTR [step/skip=1]", "0"));
		assertEquals(4, count(skipped, "<draw:image "));
		assertEquals(0, count(skipped, ">3</text:span>"));
		// Without a parts list for step 2 one image goes, and only the 3005 is left as 1x.
		String noPli = build(model("0 !DRAVETRO INSTR [step/noPli=1]", "0"));
		assertEquals(5, count(noPli, "<draw:image "));
		assertEquals(1, count(noPli, ">1x</text:span>"));
	}
}
