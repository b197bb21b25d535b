/*
 * Checks export of models to Wavefront OBJ with an MTL material file, and to a zip holding a model
 * with the files it uses. OBJ materials are named after colour ids, and the zip is filled by
 * following references transitively.
 */
package dravetro.ext;

import static dravetro.TestModels.parse;
import static dravetro.TestModels.testContext;
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

class ExportsTest {
	List<String> log = new ArrayList<>();

	@Test
	void objectAndMaterialUseMatchingNamesAndBfcWinding() throws Exception {
		LDIContext ctx = testContext();
		LDrawPart p = parse("m.mpd", "0 FILE m.ldr", "3 4 0 0 0 1 0 0 0 1 0", "0 BFC INVERTNEXT", "1 2 0 0 0 1 0 0 0 1 0 0 0 1 tri.ldr",
				"2 24 0 0 0 1 1 1", "0 FILE tri.ldr", "3 16 0 0 0 1 0 0 0 1 0");
		StringWriter obj = new StringWriter();
		LDIObjExport.writeObject(p, new PrintWriter(obj), true, ctx, log::add);
		// Each colour gets a usemtl line and fresh vertices numbered across the whole file; the
		// triangle under INVERTNEXT is written 4 6 5, reversing its winding, and the line in edge
		// colour 24 is expected to use material LDrawEdge-1, the parent colour at top level.
		assertEquals(String.join("\n", "mtllib ldraw.mtl", "usemtl LDrawFace4", "v 0.0 0.0 0.0", "v 1.0 0.0 0.0", "v 0.0 1.0 0.0",
				"f 1 2 3", "usemtl LDrawFace2", "v 0.0 0.0 0.0", "v 1.0 0.0 0.0", "v 0.0 1.0 0.0", "f 4 6 5",
				"usemtl LDrawEdge-1", "v 0.0 0.0 0.0", "v 1.0 1.0 1.0", "l 7 8", ""), obj.toString().replace("\r", ""));

		StringWriter mtl = new StringWriter();
		LDIObjExport.writeMaterial(parse("m.ldr", "3 4 0 0 0 1 0 0 0 1 0", "1 47 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat"),
				new PrintWriter(mtl), ctx, log::add);
		String m = mtl.toString().replace("\r", "");
		// Kd is the face RGB scaled to 0..1 with six decimals, so a red channel of 180 gives
		// 180/255 = 0.705882.
		assertTrue(m.startsWith("newmtl LDrawFace4\nKd 0.705882 0.000000 0.000000\nnewmtl LDrawFace47\n"), m);
		// d 0.501961 is 128/255 and Tr 0.498039 is 1 minus d.
		assertTrue(m.contains("d 0.501961\nTr 0.498039\n"), m);
		assertEquals(3, m.split("newmtl").length - 1, "faces 4 and 47, edge 47 of the brick's edges");
	}

	@Test
	void zipHoldsTheModelAndEachUsedFileOnce(@TempDir Path dir) throws Exception {
		LDIContext ctx = testContext();
		// The two references differ only in case, 3001.dat and 3001.DAT, yet the zip must hold the
		// part once.
		LDrawPart p = parse("house.ldr", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 0 0 40 1 0 0 0 1 0 0 0 1 3001.DAT");
		Path zip = dir.resolve("out.zip");
		LDIPartExport.exportToZipTransitively(p, zip.toFile(), ctx, log::add);
		List<String> names = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip.toFile())) {
			z.stream().forEach(e -> names.add(e.getName()));
			// The model entry holds exactly the part's source text in UTF-8.
			assertEquals(p.getSource(), new String(z.getInputStream(z.getEntry("house.ldr")).readAllBytes(), "UTF-8"));
		}
		// The model itself is the first entry written.
		assertEquals("house.ldr", names.get(0));
		Collections.sort(names);
		// Backslashes in entry names are turned into slashes before comparing, so subpart paths
		// match either separator; the list is every file reached from 3001.dat in the built-in
		// library, plus the model.
		assertEquals(List.of("3001.dat", "4-4cyli.dat", "4-4disc.dat", "4-4edge.dat", "4-4ring3.dat", "box3u2p.dat", "box5.dat", "house.ldr", "s/3001s01.dat", "stud.dat", "stud4.dat"),
				names.stream().map(n -> n.replace('\\', '/')).sorted().toList());
	}
}
