/*
 * Checks that the part and each sub-part start with description, name and author header lines, in
 * that order, before any other line. Each part goes through doCheckKeyHeaderLines, which combines
 * its findings into the shared resState, adds messages and collects the parts that need a header
 * rewrite. Once all parts are done, the constructor picks the short text. Only when something was
 * found does it offer a hint, plus a fix that rewrites every collected part if the context has a
 * default author.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineHeaderKey;
import dravetro.ldraw.LDrawPart;

// check the header lines for completeness and order:
//   description, name, author
public class LDICHeader extends LDICheck {
	
	private LDICheckState resState	= LDICheckState.OK;
	
	private String resShort;
	
	private String resLong;
	
	private ArrayList<LDICheckSolve> solver;
	
	public LDICHeader(LDIContext ctx, LDrawPart part ) {
		StringBuffer lrsb = new StringBuffer();
		// Filled during the scans and read later by the fix, so the fix works on the parts
		// collected at construction time.
		ArrayList<LDrawPart> rewrite = new ArrayList<LDrawPart>();
		doCheckKeyHeaderLines(part, rewrite, lrsb);
		if ( part.subParts != null ) {
			for ( LDrawPart subPart : part.subParts ) {
				doCheckKeyHeaderLines(subPart, rewrite, lrsb);
			}
		}
		if ( resState == LDICheckState.OK ) {
			resShort = "  ok : all headers complete and in order\n";
		} else {
			if ( resState == LDICheckState.WARN ) {
				resShort = " warn: at least one (sub)part could have other header line order\n";
			} else {
				resShort = "error: at least one (sub)part has not all, invalid or out-of-order header lines\n";
			}
			solver = new ArrayList<LDICheckSolve>();
			solver.add(new LDICheckSolveHint("Header", "Fix header lines"));
			// The rewrite fix is offered only when the context supplies a default author;
			// otherwise the hint is the only solver.
			if ( ctx.getDefaultAuthor() != null ) {
				solver.add(new LDICheckSolveFix("Header", "Rewrite header lines") {
					public int fix() {
						int cnt = 0;
						for ( int i = 0; i < rewrite.size(); i ++ ) {
							// Sums the counts from each rewrite; the second argument is true only
							// for the last entry in rewrite.
							cnt += LDrawEdit.rewriteHeader(rewrite.get(i), (i + 1) == rewrite.size() );
						}
						return(cnt);
					}
				});
			}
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

	
	// check that the part has description, name and author header lines in order
	private void doCheckKeyHeaderLines(LDrawPart part, ArrayList<LDrawPart> rewrite, StringBuffer lrsb ) {
		// DESCRIPTION, NAME, AUTHOR -> all required
		boolean hadDescription = false;
		boolean hadName = false;
		boolean hadAuthor = false;
		boolean needsRewrite = false;
		boolean alreadyPrintedNonHeader = false;
		// Lines are scanned until description, name and author have all been seen; later lines are
		// not examined.
		for ( LDrawLine line : part.content ) {
			// Lines with a null or empty source are skipped and do not count as non-header lines.
			if ( line.source == null
					|| line.source.length() == 0 ) {
				continue;
			}
			if ( line.headerKey == null ) {
				// A non-header line after the description is a WARN and one before it is an ERROR.
				// Only the first such line per part is reported, and the part is added to rewrite
				// once.
				if ( hadDescription ) {
					resState = resState.combine(LDICheckState.WARN);
					if ( !alreadyPrintedNonHeader ) {
						lrsb.append("warn: " + part.getBestFilename() + " in line " 
								+ line.lineNr + " has non-header line before header is complete\n"); 
						alreadyPrintedNonHeader = true;
					}
				} else {
					resState = resState.combine(LDICheckState.ERROR);
					if ( !alreadyPrintedNonHeader ) {
						lrsb.append(part.getBestFilename() + " in line " 
								+ line.lineNr + " has non-header line before description\n"); 
						alreadyPrintedNonHeader = true;
					}
				}
				// always mark this part for rewrite
				needsRewrite = true;
				continue;
			}
			switch (line.headerKey) {
			// FILE lines may appear anywhere and do not affect the order.
			case FILE:
				break;
			case DESCRIPTION:
				// Order is checked only backwards: a description after name or author, or a name
				// after author, warns and marks the part for rewrite.
				if ( hadName || hadAuthor ) {
					resState = resState.combine(LDICheckState.WARN);
					needsRewrite = true;
					lrsb.append("warn: " + part.getBestFilename() + " has description in line " 
							+ line.lineNr + " after name/author\n"); 
				}
				hadDescription = true;
				break;
			case NAME:
				if ( hadAuthor ) {
					resState = resState.combine(LDICheckState.WARN);
					needsRewrite = true;
					lrsb.append("warn: " + part.getBestFilename() + " has name in line " 
							+ line.lineNr + " after author\n"); 
				}
				hadName = true;
				break;
			case AUTHOR:
				hadAuthor = true;
				break;
			default:
				lrsb.append("internal error in LDICHeader check\n");
				// An unhandled header key ends this part's scan without changing resState or
				// adding the part to rewrite.
				return;
			}
			if ( ( hadDescription && hadName && hadAuthor ) ) {
				// done
				break;
			}
		}
		// Missing any of the three lines is an ERROR; for example, a part with description and
		// name but no author ends up here.
		if ( !( hadDescription && hadName && hadAuthor ) ) {
			resState = resState.combine(LDICheckState.ERROR);
			lrsb.append(part.getBestFilename() + " has not all description, name,"
				+ " author meta lines in header\n"); 
			needsRewrite = true;
		}
		if ( needsRewrite ) {
			rewrite.add(part);
		}
	}

}
