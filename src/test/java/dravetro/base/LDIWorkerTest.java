/*
 * Walks a multi-file model with an LDIWorker subclass and records every triangle it reaches:
 * nesting depth, transformed first vertex, colour, parent colour and whether faces are inverted.
 * The expectations show how reference matrices, the inherited colour 16 and BFC winding combine
 * through two levels of subfiles.
 */
package dravetro.base;

import static dravetro.TestModels.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

class LDIWorkerTest {
	@Test
	void walksWithMatricesInheritedColoursAndWinding() {
		LDrawPart model = parse("m.mpd",
				"0 FILE main.ldr",
				"1 4 10 0 0 1 0 0 0 1 0 0 0 1 sub.ldr",
				"0 BFC INVERTNEXT",
				"1 16 0 0 0 1 0 0 0 1 0 0 0 1 sub.ldr",
				"1 2 0 0 0 -1 0 0 0 1 0 0 0 1 sub.ldr",
				"1 5 0 0 0 1 0 0 0 1 0 0 0 1 unknown.dat",
				"0 FILE sub.ldr",
				"0 BFC CERTIFY CCW",
				"3 16 1 0 0 0 1 0 0 0 1",
				"1 16 0 100 0 2 0 0 0 2 0 0 0 2 cw.ldr",
				"0 FILE cw.ldr",
				"0 BFC CERTIFY CW",
				"3 24 1 0 0 0 1 0 0 0 1");
		List<String> seen = new ArrayList<>();
		LDIWorker w = new LDIWorker() {
			int depth;

			@Override
			public void work(LDrawPart part, dravetro.ldraw.LDrawMatrix m, int colId) {
				// depth counts nested work calls; the top call on the model is 1, so triangles in
				// sub.ldr report 2 and those in cw.ldr report 3.
				depth++;
				super.work(part, m, colId);
				depth--;
			}

			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String name, int colId, int pcol) {
				// References are looked up only among the subfiles of the referring line's owner;
				// any other name is logged with its colour and null is returned.
				for (LDrawPart sp : ref.owner.subParts)
					if (sp.givenFilename.equals(name)) return sp;
				seen.add("missing " + name + " " + colId);
				return null;
			}

			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				seen.add(depth + ":" + t1.x + "," + t1.y + " " + colId + "/" + pcol + (getFaceInvertion() ? " inv" : ""));
			}
		};
		w.work(model);
		// The first sub.ldr reference moves x by 10 with colour 4, so vertex 1,0,0 becomes 11,0
		// with colour 16 kept and parent 4; cw.ldr, scaled by 2 and moved 100 in y, gives 12,100
		// and is inverted because its CW winding meets a CCW parent. The INVERTNEXT reference and
		// the x-mirrored one (-1) both flip each result, and the colour-16 reference at top level
		// is expected to pass parent colour -1.
		assertEquals(List.of(
				"2:11.0,0.0 16/4", "3:12.0,100.0 24/4 inv",
				"2:1.0,0.0 16/-1 inv", "3:2.0,100.0 24/-1",
				"2:-1.0,0.0 16/2 inv", "3:-2.0,100.0 24/2",
				"missing unknown.dat 5"), seen);
	}
}
