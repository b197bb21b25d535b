/*
 * Checks the workers that read a parsed model for instructions. MetaWorker turns DRAVETRO meta
 * lines into typed option maps per step and per part scope, and PartStepWorker uses those maps to
 * list parts per step. PartColorWorker collects the colours used, and SizeWorker gives the box
 * centre of the model up to a step.
 */
package dravetro.instr;

import static dravetro.TestModels.parse;
import static dravetro.TestModels.testContext;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import dravetro.context.LDIContext;
import dravetro.data.LDIDLooseItem;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.ldraw.LDrawPoint;

class InstructionWorkersTest {
	/**
	 * main.ldr has doc options and a scope for 3001.dat that lists it as 3003.dat. It holds two
	 * 3001 in step 1, and in step 2 an option line with an unknown key and references to a.ldr,
	 * marked aspart, and to b.ldr.
	 */
	static final LDrawPart MODEL = parse("m.mpd",
			"0 FILE main.ldr",
			"0 !DRAVETRO INSTR [doc/dpi=300] [doc/specialStuds] [doc/bgModel=FF0000]",
			"0 !DRAVETRO INSTRSC [scope=3001.dat] [pli/rotX=10] [tg/replace=3003.dat]",
			"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "1 4 0 0 100 1 0 0 0 1 0 0 0 1 3001.dat",
			"0 STEP",
			"0 !DRAVETRO INSTR [step/newPage=1] [zoom=1.5] [bad/key=1]",
			"1 7 0 -24 0 1 0 0 0 1 0 0 0 1 a.ldr",
			"1 7 0 -48 0 1 0 0 0 1 0 0 0 1 b.ldr",
			"0 FILE a.ldr", "0 !DRAVETRO INSTR [aspart]", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat",
			"0 FILE b.ldr", "1 2 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat");

	@Test
	void metasAreTypedPerStepAndScope() {
		List<String> log = new ArrayList<>();
		MetaWorker w = new MetaWorker(log::add);
		w.rebuildMetas(MODEL);
		// One map per step, with typed values: 300 as an integer, a bare key as TRUE, a hex colour
		// as an int and 1.5 as a double.
		assertEquals(2, w.steppedMetas.size());
		assertEquals(300, w.steppedMetas.get(0).get("doc/dpi"));
		assertEquals(Boolean.TRUE, w.steppedMetas.get(0).get("doc/specialStuds"));
		assertEquals(0xFF0000, w.steppedMetas.get(0).get("doc/bgModel"));
		assertEquals(Boolean.TRUE, w.steppedMetas.get(1).get("step/newPage"));
		assertEquals(1.5, w.steppedMetas.get(1).get("zoom"));
		// The unknown key is dropped and reported once through the logger.
		assertFalse(w.steppedMetas.get(1).containsKey("bad/key"));
		assertEquals(1, log.size());
		assertEquals(10.0, w.scopedMetas.get("3001.dat").get("pli/rotX"));
		// Options of an INSTRSC line are keyed by their scope value, and scope itself is not kept
		// as an option.
		assertFalse(w.scopedMetas.get("3001.dat").containsKey("scope"));
		w.rebuildMetas(MODEL.subParts.get(0));
		assertEquals(Boolean.TRUE, w.steppedMetas.get(0).get("aspart"));
		// step/zoom ends up in the model's zoom, and the log stays at one message, so reading it
		// reports nothing.
		w.rebuildMetas(parse("z.ldr", "0 !DRAVETRO INSTR [step/zoom=3]"));
		InstructionSettings s = new InstructionSettings();
		s.getLocalFrom(w.steppedMetas.get(0), log::add);
		assertEquals(3.0, s.model.zoom);
		assertEquals(1, log.size(), log.toString());
	}

	@Test
	void inventoryPerStepCountsSubModelsOnlyAsPart() {
		MetaWorker metas = new MetaWorker(null);
		// Option maps are keyed by file name, one entry per model file.
		HashMap<String, ArrayList<HashMap<String, Object>>> options = new HashMap<>();
		metas.rebuildMetas(MODEL);
		options.put("main.ldr", metas.steppedMetas);
		// Copied before the loop, so the main model's scopes are kept while the sub-files are
		// rebuilt.
		HashMap<String, HashMap<String, Object>> scoped = new HashMap<>(metas.scopedMetas);
		for (LDrawPart sub : MODEL.subParts) {
			metas.rebuildMetas(sub);
			options.put(sub.givenFilename, metas.steppedMetas);
		}
		PartStepWorker w = new PartStepWorker(testContext(), null);
		w.rebuildInventory(MODEL, true, options, scoped);
		// Both 3001 of step 1 count as 3003.dat through tg/replace; a.ldr, marked aspart, is
		// listed once, while b.ldr is not listed.
		assertEquals(List.of("3003.dat 4 2"), names(w.steppedParts.get(0)), "3001 listed under its replacement");
		assertEquals(List.of("a.ldr 7 1"), names(w.steppedParts.get(1)), "b.ldr is no part");
		assertEquals(2, w.summedParts.size());

		ArrayList<LDIDLooseItem> sum = new ArrayList<>(w.summedParts);
		// Adding step 1's list to the totals raises the 3003 entry from 2 to 4.
		PartStepWorker.addIncList(sum, w.steppedParts.get(0));
		assertEquals("3003.dat 4 4", names(sum).get(1));
	}

	@Test
	void coloursUsedAndBoxCenterUpToAStep() {
		PartColorWorker c = new PartColorWorker();
		c.rebuildInventory(MODEL);
		// 7 comes from the two sub-file references and 2 from b.ldr's brick; colour 16 of a.ldr is
		// not listed.
		assertEquals(List.of(4, 7, 2), c.usedColors);

		SizeWorker s = new SizeWorker(testContext(), null);
		// Index 0 covers step 1 only; the bricks at z 0 and 100 are alike, so the centre lies
		// halfway, at z 50.
		LDrawPoint first = s.getBoxCenter(MODEL, 0);
		// two 2 x 4 bricks at z 0 and 100, with their studs
		assertEquals(0, first.x, 1e-9);
		assertEquals(50, first.z, 1e-9);
		assertEquals(10, first.y, 1e-9);
		// Step 2 adds parts at y -24 and -48, and since y grows downward in LDraw, the centre
		// moves up to -14.
		assertEquals(-14, s.getBoxCenter(MODEL, 1).y, 1e-9);
	}

	static List<String> names(List<LDIDLooseItem> items) {
		List<String> res = new ArrayList<>();
		// Each item as "name colour amount".
		for (LDIDLooseItem i : items) res.add(i.getName() + " " + i.getColId() + " " + i.getAmount());
		return res;
	}
}
