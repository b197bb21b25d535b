/*
 * Checks that file extensions fit the model structure and works out the whole result in the
 * constructor, so the getters only return stored values. The owner's load filename sets the
 * container rule: a .mpd load needs a FILE name in the main header, while a load that is not .mpd
 * must not have or be a sub-part and must end in .ldr or .dat. The given names of the part and of
 * every sub-part must end in .ldr or .dat. Each finding adds a line to the long text and a solver
 * entry, and solver becomes null when there are none.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

public class LDICFiletype extends LDICheck {
	
	private LDICheckState resState		= LDICheckState.OK;
	
	private String resShort;
	
	private String resLong;
	
	private ArrayList<LDICheckSolve> solver;
	
	public LDICFiletype(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		// check the filetype
		solver = new ArrayList<LDICheckSolve>();
		LDrawPart owner = part.owner;
		boolean hasSubParts =	( part.subParts != null ) 
				&& ( part.subParts.size() > 0 );
		// A part counts as a sub-part when its owner is another part; only the owner carries the
		// load filename.
		boolean isSubPart = ( owner != part );
		// check the filename the owner was loaded from
		if ( owner.loadedFromFilename != null ) {
			if ( owner.loadedFromFilename.toLowerCase().endsWith(".mpd") ) {
				// it is an MPD
				// the main model needs a FILE attribute
				if ( part.givenFilename == null
						|| part.givenFilename.length() == 0 ) {
					resState = LDICheckState.WARN;
					lrsb.append("owner part filename " 
							+ owner.loadedFromFilename
							+ " ends with .mpd, but main model header has no FILE attribute\n");
					// Fix: Insert FILE
					solver.add(new LDICheckSolveFix("Insert FILE", "Insert FILE attribute in header") {
						// Derives the FILE name from the load path; for example "models\car.mpd"
						// gives the leaf "car.mpd", lastDot 3 is at least 7 minus 4, so the stem
						// "car" becomes "car.ldr".
						public int fix() {
							String targetname = getLeafFilename(owner.loadedFromFilename);
							int lastDot = targetname.lastIndexOf('.');
							// A dot at index 0, or more than four characters from the end, is
							// kept; ".mpd" becomes ".mpd.ldr".
							if ( ( lastDot > 0 )
									&& ( lastDot >= targetname.length() - 4 ) ) {
								targetname = targetname.substring(0, lastDot);
							}
							targetname += ".ldr";
							return LDrawEdit.addGivenFilename(part, targetname);
						}
					} );
				}
			} else if ( hasSubParts || isSubPart ) {
				resState = LDICheckState.ERROR;
				lrsb.append("owner part has sub parts but its filename does not ends with .mpd\n");
				solver.add(new LDICheckSolveHint("Rename file", "Please rename the file to have .mpd "
						+ "ending"));
			} else if ( !isLdrOrDat(owner.loadedFromFilename) ) { 
				resState = LDICheckState.ERROR;
				lrsb.append("filename does not end with .ldr or .dat\n");
				solver.add(new LDICheckSolveHint("Rename file", "Please rename the file to have .mpd, "
						+ ".ldr or .dat ending"));
			}
		}
		if ( part.givenFilename != null ) {
			if ( !isLdrOrDat(part.givenFilename) ) {
				resState = LDICheckState.ERROR;
				lrsb.append("given filename \"" + part.givenFilename + "\" does not end with .ldr or .dat\n");
				solver.add(new LDICheckSolveHint("Rename file", "Please rename the given filename to have "
						+ ".ldr or .dat ending"));
			}
		}
		// Each sub-part is reported on its own, so three badly named sub-parts give three messages
		// and three hints.
		if ( hasSubParts ) {
			for (LDrawPart subPart : part.subParts) {
				if ( subPart.givenFilename != null && !isLdrOrDat(subPart.givenFilename) ) {
					resState = LDICheckState.ERROR;
					lrsb.append("given filename \"" + subPart.givenFilename + "\" of sub-part" +
							" does not end with .ldr or .dat\n");
					solver.add(new LDICheckSolveHint("Rename file", "Please rename the given " +
							"sub-part filename to have .ldr or .dat ending"));
				}
			}
		}
		switch (resState) {
		case OK:
			resShort = "  ok : filetypes valid\n";
			break;
		case WARN:
			resShort = " warn: filetypes or headers may be optimized\n";
			break;
		case ERROR:
			resShort = "error: filetypes invalid\n";
			break;
		default:
			resShort = "inter: internal error in LDICFiletype\n";
			break;
		}
		// Callers get null rather than an empty list when nothing was found.
		if ( solver.size() == 0 ) {
			solver = null;
		}
		resLong = lrsb.toString();
	}

	@Override
	public LDICheckState getState() {
		return resState;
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
	
	
	// get the filename without any path
	private String getLeafFilename( String filename ) {
		// Backslashes are turned into slashes so that both separators cut off the directory;
		// "a\b/c.mpd" yields "c.mpd".
		int lastSlash = filename.replace('\\', '/').lastIndexOf('/');
		if ( lastSlash < 0 ) {
			return(filename);
		} else {
			return(filename.substring(lastSlash + 1));
		}
	}

	private boolean isLdrOrDat(String filename) {
		// The comparison ignores case, so "X.LDR" passes.
		String lower = filename.toLowerCase();
		if (    lower.endsWith(".ldr") 
			 || lower.endsWith(".dat") ) {
			return(true);
		}
		return(false);
	}

	
	
}
