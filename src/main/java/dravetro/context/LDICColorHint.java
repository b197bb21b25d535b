/*
 * Converts lists of color hints (source, numeric id, name) to and from one text line. Writing
 * groups hints by source in enum declaration order, builds "SOURCEID ids - names" for each source
 * with " / " between entries, and joins the groups with HINT_SEP. Reading splits on HINT_SEP and
 * parses each group back. For example, LDRAW 4 "Red" and LEGO 21 "Bright Red" give "LDRAWID 4 -
 * Red // LEGOID 21 - Bright Red".
 */
package dravetro.context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LDICColorHint {

	public final LDICColorHintSource source;
	public final int id;
	public final String name;
	
	public static final String HINT_SEP = " // ";
	
	public LDICColorHint(LDICColorHintSource isource, int iid, String iname) {
		source = isource;
		id = iid;
		name = iname;
	}

	/**
	 * Returns an empty string, never null, for a null list or one with no hints; group order
	 * follows the enum, not the list.
	 */
	public static String hintsToString(List<LDICColorHint> hints) {
		String res = "";
		if (hints != null) {
			for (LDICColorHintSource hs: LDICColorHintSource.values()) {
				String hint = LDICColorHint.hintsToString(hints, hs);
				if (hint != null && hint.length() > 0) {
					if (res.length() > 0) res += HINT_SEP;
					res += hint;
				}
			}
		}
		return res;
	}

	/**
	 * Keeps list order within one source and returns null when no hint has this source, so the
	 * caller can skip the group.
	 */
	public static String hintsToString(List<LDICColorHint> hints, LDICColorHintSource source) {
		String ids = "";
		String names = "";
		for (LDICColorHint hint: hints) {
			if (hint.source != source) continue;
			if (ids.length() > 0) {
				ids += " / ";
				names += " / ";
			}
			ids += hint.id;
			names += hint.name;
		}
		if (ids.length() == 0) return null;
		// LDRAW hints 4 "Red" and 12 "Salmon" give "LDRAWID 4 / 12 - Red / Salmon".
		return source.name() + "ID " + ids + " - " + names;
	}

	public static List<LDICColorHint> getHintsFromString(String source) {
		// Null or empty input yields null, but whitespace-only input yields an empty list.
		if (source == null || source.length() == 0) return null;
		source = source.trim();
		ArrayList<LDICColorHint> res = new ArrayList<LDICColorHint>();
		if (source != null && source.length() > 0) {
			String [] parts = source.split(Pattern.quote(HINT_SEP));
			for (String line: parts) {
				line = line.trim();
				if (line.length() == 0) continue;
				// Groups with an unknown prefix or a malformed body add nothing and are dropped
				// without notice.
				LDICColorHint.addHintsFromCompIdNameString(res, line);
			}
		}
		return res;
	}

	public static LDICColorHintSource getHintSource(String comp) {
		if (comp == null) return null;
		// Case-insensitive: "ldrawid" becomes "LDRAWID", loses its trailing "ID", and matches
		// LDRAW; null is returned when the suffix or a matching name is missing.
		comp = comp.toUpperCase().trim();
		if (!comp.endsWith("ID")) return null;
		comp = comp.substring(0, comp.length() - 2);
		for (LDICColorHintSource chk: LDICColorHintSource.values()) {
			if (chk.name().equals(comp)) return chk;
		}
		return null;
	}

	public static void addHintsFromCompIdNameString(ArrayList<LDICColorHint> list, String source) {
		int pos = source.indexOf(' ');
		// Rejects a missing space (-1) and any prefix shorter than 3 characters.
		if (pos < 3) return;
		LDICColorHintSource hs = getHintSource(source.substring(0, pos));
		if (hs == null) return;
		String hint = source.substring(pos+1).trim();
		addHintsFromIdNameString(list, hs, hint);
	}

	public static void addHintsFromIdNameString(ArrayList<LDICColorHint> list, LDICColorHintSource hs, String hint) {
		// Without " - " between the id and name lists, nothing is added.
		int pos = hint.indexOf(" - ");
		if (pos < 0) return;
		String idStr = hint.substring(0, pos).trim();
		String nameStr = hint.substring(pos+3).trim();
		String [] ids = idStr.split(Pattern.quote(" / "));
		String [] names = nameStr.split(Pattern.quote(" / "));
		// Ids and names pair by index; a non-numeric id is skipped but still uses up its name
		// slot, and missing names become empty.
		for (int i = 0; i < ids.length; i++) {
			int id = -1;
			try {
				id = Integer.parseInt(ids[i]);
			}
			catch (NumberFormatException nfex) { continue; }
			String name;
			if (i >= names.length) name = "";
			else name = names[i];
			list.add(new LDICColorHint(hs, id, name));
		}
	}

}
