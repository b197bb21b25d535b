/*
 * Decides whether any two placed .dat parts of a model overlap in space. The constructor first
 * walks the model with an LDIWorker that gathers the triangles of each outermost .dat reference
 * into its own Object3D, mapped back to its reference line. It then tests every unordered pair of
 * objects for intersecting faces. All results are computed once in the constructor and stored in
 * fields that the getters only return. An input that is itself a .dat file is skipped with state
 * IGN.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.colldet.Object3D;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

/**
 * Collisions are tested by converting every referenced .dat part to triangles
 * and checking the resulting objects pairwise for intersecting faces.
 */
public class LDICCollidingParts extends LDICheck {
	public static final double TEST_TOLERANCE = 0.1;
	
	/**
	 * Starts at OK and becomes ERROR on the first collision; stays IGN for .dat inputs.
	 */
	private LDICheckState resState = LDICheckState.OK;
	private String resShort, resLong; 
	/**
	 * Stays null when nothing collides; otherwise addPartError maps each colliding reference line
	 * to its messages.
	 */
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICCollidingParts(LDIContext ctx, LDrawPart part) {
		if(isDat(part)) {
			resState = LDICheckState.IGN;
			resShort = " ign : file ends with .dat and is therefore not checked for colliding parts\n";
			resLong = "";
			return;
		}
		
		StringBuffer lrsb = new StringBuffer();
		// The same buffer also receives the worker's missing-part notes, so those notes come
		// before any collision lines in the long result.
		HashMap<Object3D, LDrawLinePartRef> objMap = buildObjects(ctx, part, lrsb); 
		ArrayList<Object3D> objs = new ArrayList<Object3D>(objMap.keySet());
		// Pairs with j < i cover each unordered pair once: 4 objects give 3+2+1 = 6 tests, and
		// fewer than two objects give none.
		for(int i = 1; i < objs.size(); i++) {
			Object3D o1 = objs.get(i);
			for(int j = 0; j < i; j++) {
				Object3D o2 = objs.get(j);
				if(o1.countIntersectingFaces(o2, TEST_TOLERANCE) > 0) {
					/* Report the part with the higher line number first. */
					LDrawLinePartRef r1 = objMap.get(o1), r2 = objMap.get(o2);
					if(r1.lineNr < r2.lineNr) {
						LDrawLinePartRef tmp = r1;
						r1 = r2;
						r2 = tmp;
					}
					resState = LDICheckState.ERROR;
					lrsb.append("part " + r1.refname + " in line " + r1.lineNr + " collides with part " + r2.refname + " in line " + r2.lineNr + "\n");
					partErrors = addPartError(partErrors, r1, "collides", LDICheckMessage.L_HARD_ERROR);
					partErrors = addPartError(partErrors, r2, "collides", LDICheckMessage.L_HARD_ERROR);
				}
			}
		}
		
		if(resState == LDICheckState.OK) {
			resShort = "  ok : no colliding parts\n";
		} else {
			resShort = "error: contains colliding parts\n";
			// The solver list exists only in the error case, so getSolver returns null for a clean
			// model.
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Collision", "Check part placement"));
		}
		resLong = lrsb.toString();
	}

	@Override
	public LDICheckState getState() {
		return resState;
	}

	@Override
	public String getShortResult() {
		return resShort;
	}

	@Override
	public String getLongResult() {
		return resLong;
	}

	@Override
	public List<LDICheckSolve> getSolver() {
		return solver;
	}

	@Override
	public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}
	
	private boolean isDat(LDrawPart part) {
		// Either the loaded path or the given name ending in .dat counts, case-insensitively, so
		// "Brick.DAT" matches.
		if(part.loadedFromFilename != null && part.loadedFromFilename.toLowerCase().endsWith(".dat")) return true;
		if(part.givenFilename != null && part.givenFilename.toLowerCase().endsWith(".dat")) return true;
		return false;
	}

	private HashMap<Object3D, LDrawLinePartRef> buildObjects(LDIContext ctx, LDrawPart part, StringBuffer lrsb) {
		HashMap<Object3D, LDrawLinePartRef> objMap = new HashMap<Object3D, LDrawLinePartRef>();
		
		// The worker keeps obj, curInDat and nextRef across its nested work calls: handlePartRef
		// records the last resolved reference, and work reads it on entry to attribute the
		// finished object.
		LDIWorker w = new LDIWorker() {
			private Object3D obj = new Object3D(); 
			private HashSet<String> missing = new HashSet<String>();
			private boolean curInDat;
			private LDrawLinePartRef nextRef;
			
			@Override
			public void work(LDrawPart wpart, LDrawMatrix m, int colId) {
				// oldDat is false only when the caller is outside any .dat part, so triangles of
				// nested .dat subparts go into the same object as their outermost .dat part.
				boolean oldDat = curInDat;
				LDrawLinePartRef ref = nextRef;
				curInDat = isDat(wpart);
				super.work(wpart, m, colId);
				/* Leaving the outermost .dat part completes one object. */
				if(oldDat == false && curInDat == true) {
					// The object, including nested triangles, is stored under the reference
					// captured on entry, and a fresh Object3D collects the next part.
					objMap.put(obj, ref);
					obj = new Object3D();
				}
				// Restoring the flag on return keeps the nesting level right for sibling
				// references.
				curInDat = oldDat; 
			}
			
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				/* We use owner of ref here, so we search relative to the calling submodel/file. */
				LDrawPart res = ctx.getPart(ref.owner, partName, null);
				if(res == null) {
				    // Each missing name is reported only once, however often it is referenced;
				    // returning null leaves that reference out of the geometry.
				    if(missing.contains(partName) == false) {
				    	lrsb.append("part " + partName + " is missing, missing content not checked\n");
				    	missing.add(partName); 
				    }
				    return null;
				}
				nextRef = ref;
				return res;
			}
			
			@Override
			public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol) {
				if(getFaceInvertion()) {
					obj.addTri(t3, t1, t2);
				} else {
					obj.addTri(t1, t2, t3);
				}
			}
			
			@Override
			public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol) {
				if(getFaceInvertion()) {
					obj.addTri(t1, t3, t2);
					obj.addTri(t3, t1, t4);
				} else {
					// Without inversion the quad is split along its t1–t3 diagonal into two
					// triangles.
					obj.addTri(t1, t2, t3);
					obj.addTri(t3, t4, t1);
				}
			}			
		};
		// objMap is filled by the worker callbacks during this call.
		w.work(part);
		return objMap;
	}

}
