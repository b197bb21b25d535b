package dravetro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;

import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/** test helper: parses LDraw text given as lines */
public class TestModels {
	public static LDrawPart parse(String filename, String... lines) {
		try {
			return LDrawFiles.parseDef(filename, new BufferedReader(new StringReader(String.join("\n", lines))),
					LDrawPartOrigin.SELF, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
