/*
 * Checks that the main part and each sub-part contain exactly one license line equal to
 * VALID_LICENSE_LINE. doCheckLicenseInHeader counts the license lines of one part and raises
 * resState to HINT for repeated valid lines, or to ERROR otherwise. The constructor then sets the
 * short text and, on any finding, offers one fix that sets the licenses across the whole part.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

public class LDICLicenses extends LDICheck {
	
	/**
	 * The whole line is compared, ignoring case only, so any extra or missing text makes a license
	 * invalid.
	 */
	private static final String VALID_LICENSE_LINE = "0 !LICENSE Redistributable under CCAL version 2.0 : see CAreadme.txt";

	private LDICheckState resState		= LDICheckState.OK;

	private String resShort;

	private String resLong;

	private List<LDICheckSolve> solver;
	
	public LDICLicenses(LDIContext ctx, LDrawPart part ) {
		StringBuffer lrsb = new StringBuffer();
		doCheckLicenseInHeader(part.content, part.givenFilename, lrsb);
		if ( part.subParts != null ) {
			for ( LDrawPart subPart : part.subParts ) {
				doCheckLicenseInHeader(subPart.content, subPart.givenFilename, lrsb);
			}
		}
		if ( resState == LDICheckState.OK ) {
			resShort = "  ok : all files contain a valid license\n";
		} else {
			if ( resState == LDICheckState.HINT ) {
				resShort = " hint: at least one license could be optimized\n";
			} else {
				resShort = "error: at least one license missing or wrong\n";
			}
			solver = new ArrayList<>();
			solver.add(new LDICheckSolveFix("License", "Set all licenses to be OMR compliant") {
				public int fix() {
					return( LDrawEdit.setLicense(part, LDrawEdit.OMR_LICENSE, true, true, true) );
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
	
	
	// check that the part has exactly one valid license line
	private void doCheckLicenseInHeader(List<LDrawLine> lines, String name, StringBuffer lrsb ) {
		int count = 0;
		boolean valid = false;
		boolean invalid = false;
		// Every line is scanned, not only the header, so a license line anywhere in the part
		// counts.
		for ( LDrawLine l : lines ) {
			String lowerSource = l.source.toLowerCase();
			if ( lowerSource.startsWith("0 !license") ) {
				count ++;
				if ( l.source.equalsIgnoreCase(VALID_LICENSE_LINE) ) {
					valid = true;
				} else {
					invalid = true;
				}
			}
		}
		// For example, two valid lines give HINT, while zero lines, one invalid line, or several
		// lines with any invalid one give ERROR.
		if ( ( count == 1 ) && valid ) {
			// has exactly a valid LICENSE
			return;
		}
		if ( count == 0 ) {
			lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr + 
					" has no license\n");
		}
		if ( ( count > 1 ) && !invalid ) {
			lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr + 
					" has multiple valid licenses\n");
			resState = resState.combine(LDICheckState.HINT);
			return;
		}
		if ( count == 1 ) {
			lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr + 
					" has invalid license\n");
		} else if ( invalid ) {
			lrsb.append("part " + name + " starting in line " + lines.get(0).lineNr + 
					" has multiple licenses, at least one of them is invalid\n");
		}
		// Assigned directly here instead of combined as in the HINT case.
		resState = LDICheckState.ERROR;
	}
}
