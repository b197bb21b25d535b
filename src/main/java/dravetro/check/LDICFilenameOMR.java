/*
 * Checks the model filename and each given subpart filename against an OMR-style pattern and
 * collects renames for subparts that lack an accepted prefix. The constructor takes the set id and
 * optional qualifier from the top-level name through LDrawPart's matcher, and grades unusual
 * values as HINT or ERROR. From these it builds two accepted prefixes, which doCheckFilenameOMR
 * checks against the main part and every subpart. Mismatching names are queued as RenameInfo
 * entries. The fix applies them through LDrawEdit.renamePart and sums the counts.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;

/**
 * Checks if the filenames of the main file and the subfiles
 * comply with the OMR naming convention of
 * <i>set-optqual - name.ext</i><br>
 * where the optqual part is optional.
 */
public class LDICFilenameOMR extends LDICheck {
	private LDICheckState resState = LDICheckState.OK;
	private String resShort, resLong; 
	private ArrayList<LDICheckSolve> solver;
	
	public LDICFilenameOMR(LDIContext ctx, LDrawPart part) {
		StringBuffer lrsb = new StringBuffer();
		String chkFilename;
		boolean plainLdr = false;
		solver = new ArrayList<LDICheckSolve>();
		// Without a loaded path the given name is tested; a loaded name ending in .mpd raises no
		// hint here.
		if(part.loadedFromFilename == null) {
			chkFilename = part.givenFilename;
		} else {
			chkFilename = getLeafFilename(part.loadedFromFilename);
			if(!chkFilename.toLowerCase().endsWith(".mpd")) {
				// Any loaded name not ending in .mpd starts at HINT before the pattern is checked.
				resState = LDICheckState.HINT;

				if(part.givenFilename == null && (part.subParts == null || part.subParts.size() <= 0)) {
					/* A plain ldr file has no sub-filenames to check. */
					if(chkFilename.toLowerCase().endsWith(".ldr")) {
						lrsb.append("filename ends with .ldr, skipping sub-filename checks\n");
						plainLdr = true;
					}
				} else {
					lrsb.append("file has sub-parts but filename does not end with .mpd\n");
				}
			}
		}
		
		// Group 1 is used as the set id, and group 2 as the optional qualifier together with its
		// one-character leading separator.
		Matcher matcher = LDrawPart.getValidFilenameMatcher(chkFilename);
		if(!matcher.matches()) {
			resShort = "error: filename does not comply with OMR naming\n";
			lrsb.append("filename \"" + chkFilename + "\" is not in OMR-format (set-optqual - name.mpd), skip further name tests\n");
			resState = LDICheckState.ERROR;
			solver.add(new LDICheckSolveHint("OMR name", "Filenames must be in format \"set-optqual - name.mpd\" like \"10246 - Detectives Office.mpd\""));
		} else {
			String setId = matcher.group(1);
			try {
				Integer.parseInt(setId);
			} catch(NumberFormatException e) {
				lrsb.append("hint: set id \"" + setId +  "\" contains non-numeric chars, which is very unlikely\n");
				
				resState = resState.combine(LDICheckState.HINT);
				int dotPos = setId.indexOf('.');
				// A second dot found after the first gives the extra hint, as in "10.2.3". "10.2"
				// passes both parseInt calls and gets only the first hint, while "10.a" gets the
				// before/after hint.
				if(dotPos >= 0 && setId.indexOf('.', dotPos + 1) > 0) {
					lrsb.append("hint: set id \"" + setId +  "\" contains more than one dot, which is very very unlikely\n");
				} else if(dotPos >= 0) {
					try {
						Integer.parseInt(setId.substring(0, dotPos));
						Integer.parseInt(setId.substring(dotPos + 1));
					} catch(NumberFormatException e2) {
						lrsb.append("hint: set id \"" + setId + 
								    "\" contains non-numeric chars before/after the dot, which is very very unlikely\n");
					}
				}
			}
			String optQualStr = matcher.group(2);
			// Length above 1 means the separator plus at least one character; substring(1) then
			// removes the separator.
			if(optQualStr != null && optQualStr.length() > 1) {
				optQualStr = optQualStr.substring(1);
				try {
					int optQual = Integer.parseInt(optQualStr);
					// With qualifiers "-0", "-1" and "-2", "-0" is ERROR, "-1" is HINT and "-2" is
					// accepted.
					if(optQual == 0) {
						lrsb.append("optional qualifier is 0 (use only if it is greater than 1)\n");
						resState = LDICheckState.ERROR;
					} else if(optQual == 1) {
						lrsb.append("hint: optional qualifier is 1 (use only if it is greater than 1)\n");
						resState = resState.combine(LDICheckState.HINT);
					}
				} catch(NumberFormatException e) {
					lrsb.append("optional qualifier \"" + optQualStr +  "\" contains non-numeric chars\n");
					resState = LDICheckState.ERROR;
				}
				setId = setId + "-" + optQualStr;
			}
			// For "10246" with qualifier 2, setPrefix is "10246 - " and parentPrefix is "10246-2 -
			// "; without a qualifier both are equal.
			String setPrefix = matcher.group(1) + " - ";
			String parentPrefix = setId + " - ";
			ArrayList<RenameInfo> rename = new ArrayList<>(); 
			
			// A plain .ldr file without subparts skips the subfile name checks, but its own name
			// was still matched above.
			if(!plainLdr) {
				doCheckFilenameOMR(part, setPrefix, parentPrefix, lrsb, rename);
				
				if(part.subParts != null) {
					for(LDrawPart sb : part.subParts) {
						doCheckFilenameOMR(sb, setPrefix, parentPrefix, lrsb, rename);
					}
				}
			}
			if(resState == LDICheckState.OK) {
				resShort = "  ok : all filenames comply with OMR naming\n";
			} else if(resState == LDICheckState.HINT) {
				resShort = " hint: maybe at least one filename could be optimized\n";
			} else {
				resShort = "error: at least one (sub)part filename does not comply with OMR naming\n";
			}
			if(rename.size() > 0) {
				solver = new ArrayList<>(); 
				// The fix renames each queued part to its proposed name and returns the sum of the
				// counts reported by renamePart.
				solver.add(new LDICheckSolveFix("Rename", "Rename " + rename.size() + " filenames") {
					@Override
					public int fix() {
						int cnt = 0;
						for(RenameInfo ri : rename) {
							cnt += LDrawEdit.renamePart(ri.part, ri.to, true);
						}
						return cnt;
					}
				});
			}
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

	private void doCheckFilenameOMR(LDrawPart sb, String setPrefix, String parentPrefix, 
			                        StringBuffer lrsb, ArrayList<RenameInfo> rename) 
	{
		String filename = sb.givenFilename;
		if(filename == null) {
			lrsb.append("missing filename\n");
			resState = LDICheckState.ERROR;
			return;
		}
		String lcf = filename.toLowerCase();
		// The extension test ignores case, and the name is still checked for prefixes afterwards.
		if(!lcf.endsWith(".ldr") && !lcf.endsWith(".dat")) {
			lrsb.append("filename " + filename + " does not end with .dat or .ldr\n");
			resState = LDICheckState.ERROR;
		}

		// normalize path separators to backslashes
		filename = filename.replace('/', '\\');
		
		/* We split the path here and check only the file name, we do not check the real paths. */
		int leadingPathEnd = filename.lastIndexOf('\\');
		// For "sub/10246 - roof.ldr" the path becomes "sub\" and only "10246 - roof.ldr" is
		// compared with the prefixes.
		String leadingPath;
		if(leadingPathEnd >= 0) {
			leadingPath = filename.substring(0, leadingPathEnd + 1);
			filename = filename.substring(leadingPathEnd + 1);
		} else {
			leadingPath = "";
		}
		// A name starting with either the set prefix or the parent prefix is accepted; otherwise
		// "roof.ldr" is guessed as "10246-2 - roof.ldr", with the path kept in front.
		if(!filename.startsWith(setPrefix)) {
			/* Perhaps it is a subfile. */
			if(!filename.startsWith(parentPrefix)) {
				lrsb.append(
						"filename " + filename + " does not start with parent OMR prefix \"" + parentPrefix + "\" (guess: \"" +
						leadingPath + parentPrefix + filename + "\")\n");
				resState = LDICheckState.ERROR;
				rename.add(new RenameInfo(sb, leadingPath + parentPrefix + filename));
			}
		}
	}
	
	private String getLeafFilename(String filename) {
		// Both separator kinds count; a name without any separator is returned unchanged.
		int lastSlash = filename.replace('\\', '/').lastIndexOf('/');
		if (lastSlash < 0) return filename;
		return filename.substring(lastSlash + 1);
	}
	
	/**
	 * Helper class for renaming things.
	 */
	private static class RenameInfo {
		/**
		 * The subpart to rename and its proposed full name, including any leading path.
		 */
		private LDrawPart part;
		private String to;
		
		private RenameInfo(LDrawPart ipart, String ito) {
			part = ipart;
			to = ito;
		}
	}
}
