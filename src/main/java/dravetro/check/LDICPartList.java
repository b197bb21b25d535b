/*
 * Checks each distinct entry of a part list against the context. Any name the context cannot
 * resolve makes the list an error; otherwise unofficial or moved parts make it a warning. All work
 * happens once in the constructor, so the getters only return stored results. getSolver stays null
 * unless a moved-part fix is offered.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class LDICPartList extends LDICheck {

	private LDICheckState resState = LDICheckState.OK;
	private String resShort;
	private String resLong;
	private ArrayList<LDICheckSolve> solver;

	public LDICPartList(final LDIContext ctx, final LDIDPartList pl) {
		final StringBuffer lrsb = new StringBuffer();
		final HashSet<String> checked = new HashSet<String>();

		boolean hasUnresolved = false;
		boolean hasUnofficial = false;
		boolean hasMoved = false;

		// Entries are deduplicated by name, so a part listed many times is looked up and reported
		// once.
		for (final LDIData data : pl.getSubElements(ctx)) {
			final String name = data.getName();
			if (checked.contains(name)) {
				continue;
			}
			checked.add(name);
			final LDrawPart part = ctx.getPart(null, name, null);
			if (part == null) {
				hasUnresolved = true;
				lrsb.append("unresolveable part " + name + "\n");
				continue;
			}
			if (part.origin != LDrawPartOrigin.OFFICIAL) {
				hasUnofficial = true;
				lrsb.append("unoffical part " + name + "\n");
			}
			String desc = part.description;
			// The test ignores case, so a description starting "~Moved to" matches, but "Moved to"
			// without the tilde does not.
			if (desc != null && desc.toLowerCase().startsWith("~moved ")) {
				hasMoved = true;
				lrsb.append("moved part " + name + "\n");
			}
		}

		// An unresolved part outranks everything else, so the error branch offers no fix even when
		// moved parts exist too.
		if (hasUnresolved) {
			resState = LDICheckState.ERROR;
			resShort = "error: has unresolved parts\n";
		} else if (hasMoved || hasUnofficial) {
			resState = LDICheckState.WARN;
			resShort = " warn: has moved/unofficial parts\n";
			// Only moved parts get a fix, and only while the list is not already fixed; a warning
			// caused only by unofficial parts has no solver.
			if (hasMoved && !pl.isFixed()) {
				solver = new ArrayList<LDICheckSolve>();
				solver.add(new LDICheckSolveFix("Moved", "Resolve moved parts") {
					@Override
					public int fix() {
						return pl.resolveMoved(ctx);
					}
				});
			}
		} else {
			resShort = "  ok : all parts are resoveable and official\n";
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
}
