/*
 * Finds embedded subparts that no reference walk from the part reaches, and offers to remove them.
 * The ref walker resolves each referenced name to a subpart and records it in the used set.
 * Afterwards every subpart missing from that set is reported as a warning and queued for removal.
 * A part without subparts yields IGN.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.base.LDIWorkerRefWalk;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

public class LDICSubfilesUsed extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICSubfilesUsed(final LDIContext ctx, final LDrawPart part) {
		if (part.subParts == null) {
			resState = LDICheckState.IGN;
			resShort = " ign : file does not contain subparts, so no subpart usage check\n";
			resLong = "";
			return;
		}

		final HashSet<LDrawPart> used = new HashSet<LDrawPart>();

		LDIWorkerRefWalk w = new LDIWorkerRefWalk() {
			@Override
			public LDrawPart usePart(String partName) {
				LDrawPart dest = null;
				// Picks the first subpart whose givenFilename equals the name ignoring case; a
				// name matching no subpart gives null.
				for (LDrawPart sp : part.subParts) {
					if (sp.givenFilename != null && sp.givenFilename.equalsIgnoreCase(partName)) {
						dest = sp;
						break;
					}
				}
				// A subpart is handed to the walker only on its first match, so repeated
				// references count once in the used set.
				if (dest == null || used.contains(dest)) {
					return null;
				}
				used.add(dest);
				return dest;
			}
		};
		w.work(part);

		StringBuffer lrsb = new StringBuffer();
		final ArrayList<LDrawPart> remove = new ArrayList<LDrawPart>();

		for (LDrawPart sb : part.subParts) {
			if (!used.contains(sb)) {
				resState = LDICheckState.WARN;
				// The report prints givenName, while matching above uses givenFilename.
				lrsb.append("subpart ").append(sb.givenName).append(" (").append(sb.description)
						.append(") is embedded but not used, starting in line ").append(getFirstLineNr(sb))
						.append("\n");
				remove.add(sb);
			}
		}

		if (resState == LDICheckState.OK) {
			resShort = "  ok : subfiles are all used\n";
		} else {
			resShort = " warn: at least one (sub)file is unused\n";
			solver = new ArrayList<LDICheckSolve>();
			// The removal list and the count in the label are fixed when the check is built, not
			// when fix runs.
			solver.add(new LDICheckSolveFix("Unused", "Remove all " + remove.size() + " unused subfiles") {
				@Override
				public int fix() {
					return LDrawEdit.remove(part, remove);
				}
			});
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

	private int getFirstLineNr(LDrawPart p) {
		if (p.content != null && p.content.size() > 0) {
			return p.content.get(0).lineNr;
		}
		return 0;
	}
}
