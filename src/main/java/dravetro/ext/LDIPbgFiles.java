/*
 * Reads and writes PBG part lists. parseDef reads a caption from the header until an "<items>"
 * line, then reads each item line as a part name before a colon, followed by bracketed color and
 * count values that getInt extracts. It adds each valid item to an LDIDPartList, then calls fix on
 * the list once all lines are read. writeList writes a fixed header with a caption taken from the
 * list name by getCaption, followed by one item line per element with a positive amount, in the
 * same bracketed format that parseDef reads.
 */
package dravetro.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import dravetro.base.LDILogger;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawPartOrigin;

/** handles PBG lists */
public class LDIPbgFiles {

	/** parses a pbg list */
	public static LDIDPartList parseDef(String listname, BufferedReader br, LDILogger logger) throws IOException {
		
		// prepare
		LDIDPartList me = new LDIDPartList(listname);
		// Header lines other than caption and "<items>" are ignored.
		String line; boolean header = true;
		while ((line = br.readLine()) != null) {
			
			// check simpler lines
			line = line.trim();
			if (line.length() == 0) continue;
			if (line.equals("0")) continue;
			
			// check header
			if (header) {
				if (line.startsWith("caption=")) {
					// The offset 8 is the length of "caption=", so the rest of the line becomes
					// the description.
					me.setDescription(line.substring(8));
					continue;
				}
				if (line.equalsIgnoreCase("<items>")) { header = false; continue; }
			} else {
				
				// lists item
				int colpos = line.indexOf(':');
				// A colon at position 0, or no colon at all, leaves no part name, so the line is
				// skipped.
				if (colpos < 1) continue;
				
				// get parameters
				String name = line.substring(0, colpos);
				line = line.substring(colpos+1);
				// For "3001:[sourceInv=parts] [color=4] [count=2]" the name is "3001", the color
				// is 4 and the count is 2.
				int colId = getInt(line, "color");
				int amount = getInt(line, "count");
				
				// if part is invalid, we skip it
				if ((colId == -1) || (amount == -1)) {
					if (logger != null) logger.log("unrecognized / invalid pbg line: "+line);
					continue;
				}

				// add part
				me.addPart(name, colId, amount, LDrawPartOrigin.UNRESOLVED, false);
				
			}
		}
		
		// fix the list after loading
		me.fix();
		
		// done
		return me;
		
	}
	
	/** writes out a pbg list */
	public static void writeList(LDIDPartList pl, PrintWriter pw) throws IOException {

		// check
		if (pl == null) return;
		
		// write pbg header
		String name = getCaption(pl.getName());
		pw.print(
                "[options]\n" +
                "kind=basic\n" +
                "caption="+name+"\n" +
                "sortOn=description\n" +
                "\n" +
                "<items>\n");
		
		// write parts
		for (LDIData d : pl.getSubElements(null)) {
			
			// get amount
			int amount = d.getAmount();
			// Elements with zero or negative amounts are left out of the written list.
			if (amount < 1) continue;
			
			// print part line
			pw.printf("%s:[sourceInv=parts] [color=%d] [count=%d]\n", d.getName(), d.getColId(), amount);
			
		}
		
	}
	
	/** gets an integer parameter */
	private static int getInt(String all, String search) {

		// lookup start
		search = "["+search+"=";
		// The search looks for the text "[color=", for example, and reads the characters up to the
		// next ']'.
		int startPos = all.indexOf(search);
		if (startPos == -1) return -1;
		
		// lookup end
		startPos += search.length();
		int endPos = all.indexOf(']', startPos);
		if (endPos == -1) return -1;
		
		// parse
		try {
			return Integer.parseInt(all.substring(startPos, endPos));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/** gets a pbg caption for the list */
	private static String getCaption(String name) {
		
		// cut off suffixes
		int pos = name.indexOf('.');
		// Cuts at the first dot, so "mylist.pbg" gives "mylist" and "a.b.pbg" gives "a".
		if (pos < 0) return name.trim();
		return name.substring(0, pos).trim();
		
	}
	
}
