/*
 * Shared helpers for the tests: a context holding the predefined colours and the built-in test
 * library as an official part source, a parser that turns inline text lines into a part, a compact
 * name/colour/amount text of data items for comparing inventories, and a capture of what a
 * command-line main prints.
 */
package dravetro;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.Consumer;

import dravetro.context.LDICColor;
import dravetro.context.LDICPTest;
import dravetro.context.LDIContext;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/** test helpers: parses LDraw text given as lines; a context of the built-in library */
public class TestModels {
	public static LDIContext testContext() {
		LDIContext ctx = new LDIContext();
		ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		ctx.addSource(new LDICPTest(LDrawPartOrigin.OFFICIAL));
		return ctx;
	}

	public static LDrawPart parse(String filename, String... lines) {
		try {
			// The lines are joined with \n and parsed under the given filename with origin SELF;
			// an IOException is rethrown unchecked so tests need not declare it.
			return LDrawFiles.parseDef(filename, new BufferedReader(new StringReader(String.join("\n", lines))),
					LDrawPartOrigin.SELF, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** name/colour/amount of each data item */
	public static String items(List<? extends LDIData> list) {
		StringBuilder sb = new StringBuilder();
		for (LDIData d : list) sb.append(d.getName()).append('/').append(d.getColId()).append('/').append(d.getAmount()).append(' ');
		return sb.toString().trim();
	}

	/** runs a command-line tool's main and returns what it printed */
	public static String runMain(Consumer<String[]> main, String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, so whatever main has printed is already in the buffer when it returns
		// or throws, and the finally restores the previous stream in both cases.
		System.setOut(new PrintStream(out, true));
		try {
			main.accept(args);
		} finally {
			System.setOut(old);
		}
		// Carriage returns are dropped so expected output can be written with \n alone on any
		// platform.
		return out.toString().replace("\r", "");
	}
}
