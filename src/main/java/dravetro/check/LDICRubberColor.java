/*
 * Flags parts described as tyre, tire or hose whose effective colour name does not contain
 * "rubber", and reports them as a hint rather than an error. The constructor runs checkPart on the
 * part and then on each embedded subpart. All these runs share one checked set and one report
 * buffer, so a part name appears in the text report at most once. Per-line messages are still kept
 * for every offending reference.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorker;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;

public class LDICRubberColor extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	private ArrayList<LDICheckSolve> solver;

	public LDICRubberColor(final LDIContext ctx, final LDrawPart part) {
		HashSet<String> checked = new HashSet<String>();
		StringBuffer lrsb = new StringBuffer();
		checkPart(ctx, part, checked, lrsb);
		// When subParts is null, only the top-level part is checked.
		if (part.subParts != null) {
			for (LDrawPart sb : part.subParts) {
				checkPart(ctx, sb, checked, lrsb);
			}
		}

		if (resState == LDICheckState.OK) {
			resShort = "  ok : all tires/hoses have rubber color\n";
		} else {
			resShort = " hint: at least one tire/hose may have non-rubber color\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Rubber", "Tires/hoses may habe rubber color"));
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

	private void checkPart(final LDIContext ctx, final LDrawPart part, final HashSet<String> checked,
			final StringBuffer lrsb) {
		LDIWorker w = new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				LDrawPart res = ctx.getPart(part, partName, null);
				if (res == null) {
					return null;
				}
				// Both the description and the colour name are compared in lower case, so "Tyre"
				// and "HOSE" match.
				if (res.description != null) {
					String lcd = res.description.toLowerCase();
					if (lcd.contains("tyre") || lcd.contains("tire") || lcd.contains("hose")) {
						// A colour id of 16 is replaced by pcol before the lookup; any other id is
						// used as given.
						LDICColor c = ctx.getColorById(colId == 16 ? pcol : colId);
						if (!c.name.toLowerCase().contains("rubber")) {
							// checked is filled only here, on a non-rubber use, so a part first
							// seen in rubber colour can still be reported later.
							if (!checked.contains(partName)) {
								lrsb.append("hint: perhaps tire/hose used with non-rubber color ").append(c.id)
										.append(" (").append(c.name).append(") for ").append(partName).append(" (")
										.append(res.description).append(") in line ").append(ref.lineNr).append("\n");
								checked.add(partName);
								resState = LDICheckState.HINT;
							}
							// This runs on every offending reference, outside the checked test:
							// the same hose in red on two lines gives one report line but two
							// messages.
							partErrors = addPartError(partErrors, ref, "perhaps rubber color is better",
									LDICheckMessage.L_HINT);
						}
					}
				}
				// Always null, so this handler never passes a part back to the worker.
				return null;
			}
		};
		w.work(part);
	}
}
