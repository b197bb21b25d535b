/*
 * Checks that every embedded subpart of a part has a given filename and that these names are
 * unique ignoring case; otherwise the part is an error. Without subparts the check reports IGN
 * with empty long text. An error adds a hint but no automatic fix.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

public class LDICSubfilesUnique extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICSubfilesUnique(final LDIContext ctx, final LDrawPart part) {
		if (part.subParts == null) {
			resState = LDICheckState.IGN;
			resShort = " ign : file does not contain subparts, so no subpart unique name check\n";
			resLong = "";
			return;
		}

		final StringBuffer lrsb = new StringBuffer();
		final HashSet<String> names = new HashSet<String>();

		for (LDrawPart sb : part.subParts) {
			String name = sb.givenFilename;
			// A missing name is reported and skipped, so it never enters the duplicate set.
			if (name == null) {
				resState = LDICheckState.ERROR;
				lrsb.append("missing given name in subpart starting in line ").append(getFirstLineNr(sb)).append("\n");
				continue;
			}
			// Names are lowercased before the set test, so "Wheel.dat" and "wheel.dat" collide;
			// the first is kept and the second is reported.
			name = name.toLowerCase();
			if (names.contains(name)) {
				resState = LDICheckState.ERROR;
				lrsb.append("duplicate name for subpart ").append(name).append(" starting in line ")
						.append(getFirstLineNr(sb)).append("\n");
				continue;
			}
			names.add(name);
		}

		if (resState == LDICheckState.OK) {
			resShort = "  ok : subfile names are unique\n";
		} else {
			resShort = "error: at least one (sub)file name is missing or not unique\n";
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Sub-name", "Subparts must have unique names"));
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
