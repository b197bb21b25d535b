/*
 * Runs an OMR search through the context's web cache and turns each row of the returned HTML table
 * into a result. searchOMR escapes the key, then reads the response line by line between the tbody
 * tags, joining each row's lines. It hands each joined row to handleItem, which matches five cells
 * and builds a description, adding a weblink action when the first cell is a link. unHtml resolves
 * numeric character references in the set name. An I/O failure returns null, while a search that
 * matches no rows returns an empty list.
 */
package dravetro.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;

/** utils for managing ldraw online query tasks */
public class LDILDraw {

	/** seach the OMR. <code>alwaysReload = true</code> will trigger a retrieval from the cloud,
	 * else available online data may not be reloaded. The cloud result will be cached in any case
	 * if needed. */
	public static List<LDIExternalActionResult> searchOMR(String key, boolean alwaysReload, LDIContext ctx, LDILogger logger) {
		
		// The escaped key is used both as the query parameter and in the cache name, so repeating
		// the same search reuses the same cache entry.
		key = httpCleanup(key);
		ArrayList<LDIExternalActionResult> res = new ArrayList<>();
		// load data
		try (BufferedReader br = new BufferedReader(new InputStreamReader(ctx.loadCachedWebResource(
					"omrs_"+key,
					"https://omr.ldraw.org/files/ajax/table?search="+key,
					alwaysReload,
					logger)))) {
			
			// parse data line by line, collecting the cells of each table row
			String item = "";
			// Lines before the opening tbody tag, such as the table header, are skipped, and
			// reading stops at the closing tag.
			boolean inBody = false;
			String line;
			while ((line = br.readLine()) != null) {
				String loli = line.toLowerCase();
				if (!inBody) {
					if (loli.contains("<tbody>")) inBody = true;
					continue;
				}
				if (loli.contains("</tbody>")) { inBody = false; break; }
				
				if (loli.contains("<tr>")) {
					continue;
				}
				// A row's cells can span several lines, so they are concatenated until the row
				// closes; rows that do not parse are dropped.
				if (loli.contains("</tr>")) {
					LDIExternalActionResult set = handleItem(item);
					if (set != null) res.add(set);
					item = "";
					continue;
				}
				item += line.trim();
			}
			
			// done
			if ((logger != null) && (res.size() == 0)) {
				logger.log(String.format("OMR set search did not found anything for: %s", key));
			}
			return res;
			
		} catch (IOException e) {
			if (logger != null) {
				logger.log("OMR set search: exception: "+e.getClass().getName()+": "+e.getMessage());
			}
			// Null, unlike an empty list, signals that loading failed.
			return null;
		}
		
	}
	
	/** cleanup OMR html search data */
	private static String httpCleanup(String data) {
		// the key as a query value: spaces become '+', all that would break the query is
		// percent-encoded (UTF-8)
		return URLEncoder.encode(data, StandardCharsets.UTF_8);
	}
	
	/** items matcher */
	private static final Pattern VALID_ITEM = Pattern.compile("<td>(.*)</td><td>(.*)</td><td>(.*)</td><td>(.*)</td><td>(.*)</td>", Pattern.CASE_INSENSITIVE);
	private static final Pattern LINK       = Pattern.compile("<a href=\"(.*)\">(.*)</a>", Pattern.CASE_INSENSITIVE);
	
	/** handles a single table row */
	private static LDIExternalActionResult handleItem(String item) {

		// prepare
		Matcher matcher = VALID_ITEM.matcher(item);
		// The joined row must consist of exactly five cell pairs in order, otherwise the row
		// yields no result.
		if (!matcher.matches()) return null;
		String set = matcher.group(1);
		
		// handle set link
		Matcher link = LINK.matcher(set); String url = null;
		if (link.matches()) {
			set = link.group(2);
			// The link target is treated as a path on the OMR host.
			url = "https://omr.ldraw.org"+link.group(1);
		}
		
		// construct result
		String description = String.format("%s (%s, theme: %s, author: %s)",
				unHtml(set),
				matcher.group(2),
				matcher.group(3),
				matcher.group(4));
		LDIExternalActionResult res = new LDIExternalActionResult(description);
		
		// add action
		if (url != null) res.actions.add(new LDIEAWeblink(url));
		
		// done
		return res;
		
	}

	/** resolves numeric character references in a page name */
	private static String unHtml(String s) {
		
		// check
		if (!s.contains("&")) return s;
		
		// walk through all entries
		StringBuilder sb = new StringBuilder(s); int pos = 0;
		while ((pos = sb.indexOf("&#", pos)) >= 0) {

			// check syntax
			int end = sb.indexOf(";", pos+1);
			// References with no semicolon, or with more than four characters between '&#' and
			// ';', are left as they are and skipped.
			if ((end < 0) || (end > pos+6)) { pos+=2; continue; }

			// handle
			try {
				// Non-decimal forms, such as hexadecimal ones, fail to parse and are skipped up to
				// the semicolon.
				int c = Integer.parseInt(sb.substring(pos+2, end));
				sb.delete(pos, end+1);
				// For example, "&#233;" is replaced by the single character with code 233, and
				// scanning resumes right after it.
				sb.insert(pos, (char)c);
				pos++;
				continue;
			} catch (NumberFormatException e) {}
			
			// done
			pos = end+1;
			
		}
		return sb.toString();
		
	}
	
}
