/*
 * Walks the part references of a part and sorts each referenced name into unresolvable, unofficial
 * or fine. One constructor pass builds a text report, per-line messages and repair actions. The
 * anonymous worker writes to the enclosing fields and to the toEmbed and toRemove lists as it
 * goes, so every result is final once w.work returns. Unofficial parts can be embedded;
 * unresolvable references add a hint plus a removal fix.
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
import dravetro.ldraw.LDrawPartOrigin;

public class LDICReferences extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors;
	private ArrayList<LDICheckSolve> solver;

	public LDICReferences(final LDIContext ctx, final LDrawPart part) {
		final StringBuffer rl = new StringBuffer();
		final ArrayList<LDrawPart> toEmbed = new ArrayList<LDrawPart>();
		final ArrayList<String> toRemove = new ArrayList<String>();
		LDIWorker w = new LDIWorker() {
			// Each name is handled once, so messages attach only to the first line that references
			// that name.
			private HashSet<String> checked = new HashSet<String>();

			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				if (checked.contains(partName)) {
					return null;
				}
				LDrawPart res = ctx.getPart(ref.owner, partName, null);
				checked.add(partName);
				if (res == null) {
					// Set directly because ERROR is the highest state; a later unofficial part
					// cannot lower it, since ERROR.combine(WARN) stays ERROR.
					resState = LDICheckState.ERROR;
					rl.append("part ").append(partName).append(" referenced in line ").append(ref.lineNr)
							.append(" could not be resolved\n");
					partErrors = addPartError(partErrors, ref, "part " + partName + " is not resolvable",
							LDICheckMessage.L_HARD_ERROR);
					toRemove.add(partName);
					return null;
				}
				if (res.origin == LDrawPartOrigin.UNOFFICIAL) {
					toEmbed.add(res);
					resState = resState.combine(LDICheckState.WARN);
					rl.append("part ").append(partName).append(" referenced in line ").append(ref.lineNr)
							.append(" is marked as unofficial\n");
					partErrors = addPartError(partErrors, ref, "part " + partName + " is unofficial",
							LDICheckMessage.L_WARNING);
				}
				// Only a result whose origin is SELF goes back to the worker; unresolved,
				// unofficial and other origins all yield null.
				if (res.origin != LDrawPartOrigin.SELF) {
					return null;
				}
				return res;
			}
		};
		w.work(part);

		if (resState == LDICheckState.OK) {
			resShort = "  ok : all referenced parts are official\n";
		} else {
			solver = new ArrayList<LDICheckSolve>();
			// The embed fix is offered in both the warning and the error case whenever an
			// unofficial part was found; the count in its label is taken at this point.
			if (toEmbed.size() > 0) {
				solver.add(new LDICheckSolveFix("Unoffical", "Embed " + toEmbed.size() + " unofficial parts") {
					@Override
					public int fix() {
						return LDrawEdit.embed(part, toEmbed, null, ctx);
					}
				});
			}
			if (resState == LDICheckState.WARN) {
				resShort = " warn: unofficial parts used\n";
			} else {
				resShort = "error: contains unresolvable references\n";
				// In the error case toRemove holds every unresolvable name found by the walk, and
				// the removal fix targets all of them.
				solver.add(new LDICheckSolveHint("Refs.", "Embed parts or remove unresolvable references"));
				solver.add(new LDICheckSolveFix("Rem.Unr.Refs.", "Remove references to all " + toRemove.size()
						+ " unresolvable parts") {
					@Override
					public int fix() {
						return LDrawEdit.removeRefs(part, toRemove, true);
					}
				});
			}
		}

		resLong = rl.toString();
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
}
