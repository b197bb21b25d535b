/*
 * Runs LDITBillOfMaterial's main through runMain and compares the captured output. The tool prints
 * a section for each file, part counts for each step and an "all" total. Each submodel then gets
 * its own section, marked with its use count or as unused. A file that cannot be read gets an
 * error line, and the tool goes on to the next file.
 */
package dravetro.tools;

import static dravetro.TestModels.runMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDITBillOfMaterialTest {
	/**
	 * house.ldr places wall.ldr twice, in colours 7 and 2. Wall gives its 3795 colour 16, which
	 * takes the colour of the line that places it. unused.ldr is never placed.
	 */
	static final String HOUSE = String.join("\n",
			"0 FILE house.ldr", "0 Little house", "0 Name: house.ldr",
			"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat",
			"1 4 0 0 40 1 0 0 0 1 0 0 0 1 3001.dat",
			"1 14 0 -24 0 1 0 0 0 1 0 0 0 1 3003.dat",
			"0 STEP",
			"1 7 0 -48 0 1 0 0 0 1 0 0 0 1 wall.ldr",
			"1 2 0 -96 0 1 0 0 0 1 0 0 0 1 wall.ldr",
			"0 STEP",
			"1 15 0 -150 0 1 0 0 0 1 0 0 0 1 3005.dat",
			"0 FILE wall.ldr", "0 Wall", "0 Name: wall.ldr",
			"1 16 0 0 0 1 0 0 0 1 0 0 0 1 3795.dat",
			"1 1 0 -8 0 1 0 0 0 1 0 0 0 1 3005.dat",
			"0 FILE unused.ldr", "0 Unused",
			"1 0 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat");

	static String run(String... args) {
		return runMain(LDITBillOfMaterial::main, args);
	}

	@Test
	void listsStepsAllAndSubModels(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("house.mpd");
		Files.writeString(f, HOUSE);
		String missing = dir.resolve("none.ldr").toString();
		// The missing file comes first, which checks that its error does not stop the tool from
		// listing the second file.
		String out = run(missing, f.toString());

		assertTrue(out.contains("###---###---### " + missing + "\nerror loading file"), out);
		// Rows read colour;part;count;colour name;null and are sorted by colour, then part. Step 2
		// expands both walls: each wall contributes one blue 3005, giving 2, and its 3795 appears
		// once in 7 and once in 2. In the wall's own section, colour 16 shows as -1 Black.
		String expected = String.join("\n",
				"###---###---### " + f,
				"###---### Step 1",
				"4;3001;2;Red;null",
				"14;3003;1;Yellow;null",
				"###---### Step 2",
				"1;3005;2;Blue;null",
				"2;3795;1;Green;null",
				"7;3795;1;Light Grey;null",
				"###---### Step 3",
				"15;3005;1;White;null",
				"###---### all",
				"1;3005;2;Blue;null",
				"2;3795;1;Green;null",
				"4;3001;2;Red;null",
				"7;3795;1;Light Grey;null",
				"14;3003;1;Yellow;null",
				"15;3005;1;White;null",
				"###---###---### " + f + " / wall.ldr (used 2x)",
				"###---### Step 1",
				"-1;3795;1;Black;null",
				"1;3005;1;Blue;null",
				"###---### sub-all",
				"-1;3795;1;Black;null",
				"1;3005;1;Blue;null",
				"###---###---### " + f + " / unused.ldr (unused)",
				"###---### Step 1",
				"0;3001;1;Black;null",
				"###---### sub-all",
				"0;3001;1;Black;null", "");
		assertTrue(out.endsWith(expected), out);
	}

	@Test
	void walksLibraryModelsTheFileReferences(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("shelf.ldr");
		// model2.ldr is not written to dir, yet the expected totals include 79 dark blue 3001
		// bricks taken from that referenced model.
		Files.writeString(f, "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat\n1 16 0 0 0 1 0 0 0 1 0 0 0 1 model2.ldr\n");
		String out = run(f.toString());
		assertTrue(out.endsWith("###---### all\n4;3001;1;Red;null\n272;3001;79;Dark Blue;null\n"), out);
	}

	@Test
	void noArgumentPrintsVersionAndUsage() {
		// With no arguments only the version and the usage line are printed.
		assertEquals("LDIBillOfMaterial/LDInspector version: 1.0\nLDIBillOfMaterial: please specify file(s) to list\n", run());
	}
}
