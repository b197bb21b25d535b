/*
 * Warns about references to parts whose description starts with "~moved to ". An LDIWorker walks
 * the main part and each sub-part and resolves each referenced name through the context. A HashSet
 * shared across all of them makes each name reported once, at the first line that uses it. Any hit
 * sets WARN and adds a partErrors entry, and the constructor then offers a fix that resolves moved
 * parts in the whole model.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

// check for references to moved parts
public class LDICMovedParts extends LDICheck {
	
	private LDICheckState resState		= LDICheckState.OK;
	
	private String resShort;
	
	private String resLong;
	
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	
	private ArrayList<LDICheckSolve> solver;
	
	public LDICMovedParts(LDIContext ctx, LDrawPart part ) {
		// Shared by the main part and all sub-parts, so a name seen in one is not reported again
		// in another.
		HashSet<String> checked = new HashSet<>();
		StringBuffer lrsb = new StringBuffer();
		checkPart(ctx, part, checked, lrsb);
		if ( part.subParts != null ) {
			for ( LDrawPart subPart : part.subParts ) {
				checkPart(ctx, subPart, checked, lrsb);
			}
		}
		if ( resState == LDICheckState.OK ) {
			resShort = "  ok : no moved parts\n";
		} else {
			resShort = " warn: contains moved parts\n";
			solver = new ArrayList<>();
			solver.add(new LDICheckSolveFix("Moved", "Resolve moved parts") {
				public int fix() {
					// The fix runs on the whole part and returns the count from resolveMoved.
					return LDrawEdit.resolveMoved(part, ctx, true);
				}
			} );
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

	
	private void checkPart(LDIContext ctx, LDrawPart part, HashSet<String> checked, StringBuffer lrsb ) {
		LDIWorker worker = new LDIWorker() {
			
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				LDrawPart res = ctx.getPart(null, partName, null);
				// Names that cannot be resolved are not added to checked, so they are looked up
				// again at every reference.
				if ( res == null ) {
					// part not found
					return null;
				}
				// each part name is checked only once
				if ( !checked.contains(partName) ) {
					checked.add(partName);
					String desc = res.description;
					// Case-insensitive prefix match; a null description counts as not moved.
					if ( ( desc != null ) && desc.toLowerCase().startsWith("~moved to ") ) {
						resState = LDICheckState.WARN;
						lrsb.append("used part " + partName + " in line " + ref.lineNr + " has description " + res.description + "\n");
						partErrors = addPartError(partErrors, ref, "part "+partName+" is moved", LDICheckMessage.L_SOLV_ERROR);
					}
				}
				return null;
			}
		};
		worker.work(part);
	}

}
