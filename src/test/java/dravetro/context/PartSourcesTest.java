/*
 * Builds a part folder and a zip archive on disk, registers them with the built-in test library in
 * one context, and checks how part names are resolved: case and backslash handling, subfolder and
 * primitive lookup, caching of loaded parts, listing of part headers and following moved-part
 * chains.
 */
package dravetro.context;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class PartSourcesTest {
	@Test
	void folderZipAndBuiltInLibrariesServeParts(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("lib/parts/s"));
		Files.createDirectories(dir.resolve("lib/p"));
		// old.dat moves to new.dat, which moves on to 3001, so resolving old.dat takes two steps.
		Files.writeString(dir.resolve("lib/parts/old.dat"), "0 ~Moved to new\n");
		Files.writeString(dir.resolve("lib/parts/new.dat"), "0 ~Moved to 3001\n");
		Files.writeString(dir.resolve("lib/parts/s/sub.dat"), "0 Sub part\n");
		Files.writeString(dir.resolve("lib/p/prim.dat"), "0 Primitive\n");
		Path zip = dir.resolve("lib.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			// Entries sit under an ldraw root with parts, parts/s and p folders; the mixed-case
			// Zipped.dat tests case-insensitive lookup.
			for (String name : new String[] { "ldraw/parts/Zipped.dat", "ldraw/parts/s/zsub.dat", "ldraw/p/zprim.dat" }) {
				z.putNextEntry(new ZipEntry(name));
				z.write(("0 Desc of " + name + "\n").getBytes());
				z.closeEntry();
			}
		}
		LDIContext ctx = new LDIContext();
		ctx.addSource(new LDICPDir(dir.resolve("lib").toString(), LDrawPartOrigin.UNOFFICIAL));
		ctx.addSource(new LDICPZip(zip.toString(), LDrawPartOrigin.OFFICIAL));
		ctx.addSource(new LDICPTest(LDrawPartOrigin.OFFICIAL));

		// An uppercase name with a backslash still finds parts/s/sub.dat in the folder.
		assertEquals("Sub part", ctx.getPart(null, "S\\SUB.DAT", null).description);
		assertEquals("Primitive", ctx.getPart(null, "prim.dat", null).description);
		// prim.dat comes from the p folder and carries that source's UNOFFICIAL origin.
		assertEquals(LDrawPartOrigin.UNOFFICIAL, ctx.getPart(null, "prim.dat", null).origin);
		LDrawPart zipped = ctx.getPart(null, "zipped.dat", null);
		assertEquals("Desc of ldraw/parts/Zipped.dat", zipped.description);
		assertEquals(LDrawPartOrigin.OFFICIAL, zipped.origin);
		// A lookup in other case returns the same object, so loaded parts are cached under a
		// case-insensitive key.
		assertSame(zipped, ctx.getPart(null, "ZIPPED.DAT", null), "cached");
		assertEquals("Desc of ldraw/parts/s/zsub.dat", ctx.getPart(null, "s\\zsub.dat", null).description);
		assertNotNull(ctx.getPart(null, "zprim.dat", null));
		// The built-in library finds its subpart only by the backslash path.
		assertNotNull(ctx.getPart(null, "s\\3001s01.dat", null));
		assertNull(ctx.getPart(null, "s/3001s01.dat", null), "the built-in library keys are exact");
		assertNull(ctx.getPart(null, "none.dat", null));

		List<String> headers = new ArrayList<>();
		for (LDrawPart p : ctx.getAllPartHeaders(null)) headers.add(p.loadedFromFilename + "=" + p.description);
		// Descriptions are kept as written, ~Moved included, and the built-in 3001.dat is listed
		// with a null description.
		assertTrue(headers.containsAll(List.of("old.dat=~Moved to new", "Zipped.dat=Desc of ldraw/parts/Zipped.dat", "3001.dat=null")), headers.toString());
		// Parts in the s subfolder are left out of the header list.
		assertFalse(headers.toString().contains("sub.dat"), "only top-level parts");

		// The chain old to new to 3001 ends at the built-in 3001.dat.
		assertEquals("3001.dat", ctx.getMoveCleanedPart(ctx.getPart(null, "old.dat", null)).loadedFromFilename);
	}
}
