/*
 * Builds every check once when constructed and concatenates their short or long results, keeping
 * the order in which they were added. Both result methods walk the same list, so the two reports
 * list the checks in matching order.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.ldraw.LDrawPart;

/**
 * runs every check of the package on a part and joins their results in one fixed order
 */
public class LDICAll {
	/**
	 * The order of this list is the order of both joined results.
	 */
	private final List<LDICheck> checks = new ArrayList<LDICheck>();

	public LDICAll(LDIContext ctx, LDrawPart part) {
		checks.add(new LDICFiletype(ctx, part));
		checks.add(new LDICHeader(ctx, part));
		checks.add(new LDICLicenses(ctx, part));
		checks.add(new LDICFilenameOMR(ctx, part));
		checks.add(new LDICFilenameGivenname(ctx, part));
		checks.add(new LDICSubfilesUnique(ctx, part));
		checks.add(new LDICSubfilesUsed(ctx, part));
		checks.add(new LDICReferences(ctx, part));
		checks.add(new LDICMovedParts(ctx, part));
		checks.add(new LDICMirroredParts(ctx, part));
		checks.add(new LDICRubberColor(ctx, part));
		checks.add(new LDICDispensableMeta(ctx, part));
		checks.add(new LDICCollidingParts(ctx, part));
		// This check receives a part list built from the part under its best filename, not the
		// part itself.
		checks.add(new LDICPartList(ctx, new LDIDPartList(ctx, part.getBestFilename(), part)));
	}

	public String getShortResult() {
		StringBuilder sb = new StringBuilder();
		for (LDICheck c : checks) {
			sb.append(c.getShortResult());
		}
		return sb.toString();
	}

	public String getLongResult() {
		StringBuilder sb = new StringBuilder();
		for (LDICheck c : checks) {
			sb.append(c.getLongResult());
		}
		return sb.toString();
	}
}
