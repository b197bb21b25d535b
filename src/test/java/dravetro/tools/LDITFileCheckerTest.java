/*
 * Runs LDITFileChecker's main on one file and checks the printed report. Passing checks print "
 * ok : …" lines. Overlapping parts print an error, followed by a line that names both parts with
 * their file line numbers.
 */
package dravetro.tools;

import static dravetro.TestModels.runMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LDITFileCheckerTest {
	static String run(String... args) {
		return runMain(LDITFileChecker::main, args);
	}

	@Test
	void printsShortAndLongResultsOfEachFile(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("10246 - Wall.ldr");
		Files.writeString(f, String.join("\n", "0 Wall", "0 Name: 10246 - Wall.ldr", "0 Author: Me",
				"0 !LICENSE Redistributable under CCAL version 2.0 : see CAreadme.txt",
				"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 10 -10 0 1 0 0 0 1 0 0 0 1 3001.dat"));
		String out = run(f.toString());
		assertTrue(out.startsWith("  ok : filetypes valid\n  ok : all headers complete and in order\n"), out);
		assertTrue(out.contains("error: contains colliding parts\n"), out);
		assertTrue(out.contains("part 3001.dat in line 6 collides with part 3001.dat in line 5\n"), out);
	}

	@Test
	void noArgumentPrintsVersionAndUsage() {
		// With no arguments only the version and the usage line are printed.
		assertEquals("LDITFileChecker/LDInspector version: 1.0\nLDITFileChecker: please specify file(s) to check\n", run());
	}
}
