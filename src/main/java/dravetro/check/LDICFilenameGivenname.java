/*
 * Checks that each part's single "0 Name:" line equals its filename, and offers a fix that syncs
 * names to filenames. A lone file is compared with the filename it was loaded from, while MPD or
 * multi-part models compare the main part and each subpart with their given filenames. check and
 * getName both write into the shared resState and long-result buffer, so any single problem makes
 * the whole result ERROR.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawPart;

/**
 * Checks that the name line of each (sub)part matches its filename.
 */
public class LDICFilenameGivenname extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort, resLong; 
	private ArrayList<LDICheckSolve> solver;
	
	public LDICFilenameGivenname(LDIContext ctx, LDrawPart part) {
		String cmp = part.loadedFromFilename;
		StringBuffer lrsb = new StringBuffer();
		if(cmp == null) {
			resState = LDICheckState.IGN;
			resShort = " ign : part is not loaded from file, therefore filename is not checked\n";
			resLong = "";
			return;
		}
		
		// The single-file branch needs no given name, no subparts and no ".mpd" suffix; that
		// suffix test is case-sensitive, so a lone "x.MPD" also takes this branch.
		if(part.givenFilename == null && part.subParts == null && cmp.endsWith(".mpd") == false) {
			/* Single file: compare with the loaded filename. */
			check(cmp, part, lrsb);
		} else {
			/* Compare with the given filenames of the part and its subparts. */
			check(part.givenFilename, part, lrsb);
			if(part.subParts != null) {
				for(LDrawPart sb : part.subParts) {
					check(sb.givenFilename, sb, lrsb);
				}
			}
		}
		if(resState == LDICheckState.OK) {
			resShort = "  ok : all files have a valid name line\n";
		} else {
			resShort = "error: at least one (sub)part name does not match the corresponding filename\n";
			solver = new ArrayList<>();
			solver.add(new LDICheckSolveFix("Names", "Sync names with filenames") {
				@Override
				public int fix() {
					return LDrawEdit.syncName(part, true);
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
	
	private void check(String filename, LDrawPart part, StringBuffer lrsb) {
		// getName already reports zero or several Name lines, so such a part also gets the
		// "missing name line" message below.
		String name = getName(part, lrsb); 
		
		if(filename == null) {
			resState = LDICheckState.ERROR;
			lrsb.append("missing filename for " + part.givenFilename + "\n");
		}
		if(name == null) {
			resState = LDICheckState.ERROR;
			lrsb.append("missing name line for " + part.givenFilename + "\n");
		}
		if(filename != null && name != null  && (filename == null || name == null || !filename.equals(name))) { 
			resState = LDICheckState.ERROR;
			lrsb.append("name \"" + name + "\" should match filename \"" + filename + "\" for " + part.givenFilename + "\n");
		}
	}
	
	private String getName(LDrawPart part, StringBuffer lrsb) {
		int count = 0;
		String res = null;
		for(LDrawLine l : part.content) {
			String lcl = l.source.toLowerCase();
			if(lcl.startsWith("0 name: ")) {
				// substring(8) drops the eight characters of "0 name: " and keeps the rest as
				// written, so case and any trailing text take part in the equals comparison.
				res = l.source.substring(8);
				count++;
			}
		}
		// Both zero and several Name lines yield null and set ERROR.
		if(count == 1) {
			return res;
		} else {
			if(count == 0) {
				lrsb.append("item has no Name field\n");
			} else {
				lrsb.append("item has multiple Name fields\n");
			}
			resState = LDICheckState.ERROR;
			return null;
		}
	}
}
