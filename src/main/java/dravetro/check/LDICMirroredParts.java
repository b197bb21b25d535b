/*
 * Reports part references whose transformation has a negative determinant, which means the
 * placement reverses orientation. The constructor skips the check for a .dat main part and skips
 * .dat sub-parts. Every other part is walked by an LDIWorker in checkPart, which groups mirrored
 * references by part name, records a per-line entry in partErrors and sets resState to ERROR. The
 * constructor then picks the short text and a solver that holds only a hint.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

// check for mirrored parts
public class LDICMirroredParts extends LDICheck {

	// number of line numbers listed per mirrored part in the message
	private static final int LINES_PER_PART = 3;
	
	/**
	 * IGN marks a skipped check; otherwise only OK or ERROR is set.
	 */
	private LDICheckState resState		= LDICheckState.OK;
	
	private String resShort;
	
	private String resLong;
	
	/**
	 * Shared by all checked parts and filled through addPartError, whose returned map replaces
	 * this field each time, so it stays null when nothing is mirrored.
	 */
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;

	private ArrayList<LDICheckSolve> solver;
	
	public LDICMirroredParts(LDIContext ctx, LDrawPart part ) {
		// do not check .dat files
		if ( isDat(part) ) {
			resState = LDICheckState.IGN;
			resShort = " ign : file ends with .dat and is therefore not checked for mirrored parts\n";
			// No solver is set on this path, so getSolver returns null.
			resLong = "";
			return;
		}
		StringBuffer lrsb = new StringBuffer();
		checkPart(ctx, part, lrsb);
		if ( part.subParts != null ) {
			for ( LDrawPart subPart : part.subParts ) {
				// skip .dat sub-parts
				if ( isDat(subPart) ) {
					continue;
				}
				checkPart(ctx, subPart, lrsb);
			}
		}
		if ( resState == LDICheckState.OK ) {
			resShort = "  ok : no mirrored parts\n";
		} else {
			resShort = "error: contains mirrored parts\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Mirrored", "Replace mirrored parts by un-mirrored ones"));
		}
		resLong = lrsb.toString();
	}

	
	@Override
	public LDICheckState getState() {
		return(resState);
	}

	
	@Override
	public String getShortResult() {
		return(resShort);
	}

	
	@Override
	public String getLongResult() {
		return(resLong);
	}

	
	@Override
	public List<LDICheckSolve> getSolver() {
		return(solver);
	}


	@Override
	public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
		return partErrors;
	}
	
	private boolean isDat(LDrawPart part) {
		// A .dat ending on either name counts, ignoring case; null names are ignored.
		if (    ( ( part.loadedFromFilename != null ) 
				  && part.loadedFromFilename.toLowerCase().endsWith(".dat") )
			 || ( ( part.givenFilename != null )
				  && part.givenFilename.toLowerCase().endsWith(".dat") ) ) {
			return(true);
		}
		return(false);
	}

	/**
	 * Checks a part for mirrored part references, i.e. references
	 * whose transformation has a negative determinant.
	 * @param ctx
	 * @param part
	 * @param lrsb
	 */
	private void checkPart(LDIContext ctx, LDrawPart part, StringBuffer lrsb ) {
		// partname -> List of mirrored line numbers
		HashMap<String, ArrayList<Integer>> mirrored = new HashMap<>();
		// work calls handlePartRef for each part reference; mirrored is local to this call, so
		// each part's report lists only its own lines.
		LDIWorker worker = new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				// determinant < 0 -> mirrored
				if ( ref.trans.det < 0 ) {
					ArrayList<Integer> list = mirrored.get(partName);
					if ( list == null ) {
						list = new ArrayList<Integer>();
						mirrored.put(partName, list);
					}
					list.add(ref.lineNr);
					partErrors = addPartError(partErrors, ref, "mirrored", LDICheckMessage.L_HARD_ERROR);
				}
				return null;
			}
		};
		worker.work(part);
		if ( mirrored.size() > 0 ) {
			resState = LDICheckState.ERROR;
			// Part names come out in HashMap order, so the order of report lines is not fixed.
			for ( String partName : mirrored.keySet() ) {
				ArrayList<Integer> list = mirrored.get(partName);
				lrsb.append("part " + partName + " reference in " 
						+ part.getBestFilename() + " is mirrored " ); 
				if ( list.size() == 1 ) {
					lrsb.append("in line " + list.get(0) + "\n");
				} else {
					list.sort((o1, o2) -> o1.compareTo(o2));
					lrsb.append("in lines: ");
					lrsb.append(list.get(0));
					for ( int i = 1; i < list.size() && i < LINES_PER_PART; i++ ) {
						lrsb.append(", " + list.get(i));
					}
					if ( list.size() > LINES_PER_PART ) {
						lrsb.append(", and another " + (list.size() - LINES_PER_PART) + " more lines\n");
					} else {
						lrsb.append("\n");
					}
				}
			}
		}
	}

	
}
