/*
 * Looks for type-0 lines in a model and its direct subparts that start with none of a few known
 * header keywords, and offers a fix that deletes them. checkPart skips a leading 0 FILE line and
 * passes each remaining line through checkLine, which threads an allowMeta flag from line to line.
 * The first non-empty line is left alone and turns the flag on. Each line recorded after that goes
 * into the removal list used by the fix, and its number is grouped under a short keyword. The
 * constructor turns these groups into a HINT result.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineOther;
import dravetro.ldraw.LDrawPart;

/**
 * Reports meta lines of the part and its subparts that may be dispensable
 * and offers to remove them.
 */
public class LDICDispensableMeta extends LDICheck {
	// Number of line numbers listed per meta command
	private static final int LINES_PER_PART = 3;
	
	private LDICheckState resState = LDICheckState.OK;
	private String resShort, resLong;
	private ArrayList<LDICheckSolve> solver;
	
	public LDICDispensableMeta(LDIContext ctx, LDrawPart part) {
		ArrayList<LDrawLine> remove = new ArrayList<LDrawLine>(); 
		// Keyed by the shortened keyword; HashMap order makes the order of the output lines
		// unspecified.
		HashMap<String, ArrayList<Integer>> disp = new HashMap<String, ArrayList<Integer>>();
		checkPart(part, remove, disp);
		if(part.subParts != null) {
			for(LDrawPart sb : part.subParts) {
				checkPart(sb, remove, disp);				
			}
		}
		
		if(disp.size() == 0) {
			resShort = "  ok : no dispensable meta lines found\n";
		} else {
			resShort = " hint: maybe at least one meta line is dispensable\n";
			solver = new ArrayList<LDICheckSolve>();
			// The fix removes exactly the lines collected in remove and returns the count from
			// removeLines.
			solver.add(new LDICheckSolveFix("Disp.Meta", "Remove dispensable meta lines") {
				@Override
				public int fix() {
					return LDrawEdit.removeLines(part, remove);
				}
			});
		}
		
		if(disp.size() > 0) {
			/* Dispensable meta commands are actually only warnings. */
			resState = LDICheckState.HINT;
			StringBuffer lrsb = new StringBuffer();
			
			for(String meta : disp.keySet()) {
				ArrayList<Integer> list = disp.get(meta);
				lrsb.append("hint: perhaps meta " + meta + " is dispensable ");
				if(list.size() == 1) {
					lrsb.append("in line " + list.get(0) + "\n");
					continue;
				} else {
					list.sort((Integer o1, Integer o2) -> { return o1.compareTo(o2); });
					lrsb.append("in lines: ");
					lrsb.append(list.get(0));
					// With five lines [3, 7, 9, 12, 15] this prints "in lines: 3, 7, 9, and
					// another 2 more lines".
					for(int i = 1; i < list.size() && i < LINES_PER_PART; i++) {
						lrsb.append(", " + list.get(i));
					}
					if(list.size() > LINES_PER_PART) {
						lrsb.append(", and another " + (list.size() - LINES_PER_PART) + " more lines\n");
					} else {
						lrsb.append("\n");
					}
				}
			}
			resLong = lrsb.toString();
		} else {
			resLong = "";
		}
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
		return null;
	}

	private void checkPart(LDrawPart part, ArrayList<LDrawLine> remove, 
			               HashMap<String, ArrayList<Integer>> disp) 
	{
		int startIndex = 0;
		// Index 0 is checked, so only a 0 FILE line at the very start is skipped, and an empty
		// part is handled by the size guard in isFile.
		if(isFile(part, startIndex)) {
			startIndex++;
		}
		boolean allowMeta = false;
		for(int i = startIndex; i < part.content.size(); i++) {
			// The flag returned for one line is the input for the next; once true it stays true,
			// because every path after that returns true or the unchanged flag.
			allowMeta = checkLine(part.content.get(i), allowMeta, remove, disp);
		}
	}

	private boolean checkLine(LDrawLine l, boolean allowMeta, ArrayList<LDrawLine> remove, 
			                  HashMap<String, ArrayList<Integer>> disp) 
	{
		// Blank lines keep the flag unchanged, so they never count as the first line.
		if(l.source.length() == 0) return allowMeta;
		if(l.source.startsWith("0 ") == true && l instanceof LDrawLineOther) {
			String meta = l.source.substring(2).trim();
			// Before the flag is on, a meta line without "!" is taken as the title and kept, while
			// a leading "!" line falls through and is recorded.
			if(allowMeta == false) {
				if(meta.startsWith("!") == false) return true;
			} else {
				allowMeta = true;
				String lcmeta = meta.toLowerCase();
				if(lcmeta.startsWith("name: ") || lcmeta.startsWith("author: ") ||
				   lcmeta.startsWith("unofficial ") || lcmeta.startsWith("//") ||
				   lcmeta.startsWith("!") || lcmeta.startsWith("nofile"))
				{
					/* Allow following meta lines. */
					return true;
				}
			}
			// The keyword is the text up to the first space when that space lies within the first
			// 20 characters, e.g. "STEP" from "STEP x"; otherwise text longer than 20 characters
			// is cut to 20.
			int firstSpace = meta.indexOf(' ');
			if(firstSpace > 0 && firstSpace < 20) {
				meta = meta.substring(0, firstSpace);
			} else if(meta.length() > 20) {
				meta = meta.substring(0, 20);
			}
			ArrayList<Integer> list = disp.get(meta);
			if(list == null) {
				list = new ArrayList<Integer>();
				disp.put(meta, list);
			}
			list.add(l.lineNr);
			remove.add(l);
			return allowMeta;
		}
		return true;
	}
	
	private static boolean isFile(LDrawPart part, int nr) {
		if(nr < part.content.size()) {
			String loli = part.content.get(nr).source.toLowerCase();
			if(loli.startsWith("0 file ")) return true;
		}
		return false;
	}

}
