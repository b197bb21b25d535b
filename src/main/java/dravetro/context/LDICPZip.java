/*
 * Serves parts from a ZIP archive whose entries sit under parts/ or p/, optionally beneath a
 * top-level ldraw/ folder. Each call opens the archive again and scans all of its entries. Lookup
 * parses the first entry whose lowercased name equals one of the four candidate paths; listing
 * parses every file directly inside either parts folder.
 */
package dravetro.context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class LDICPZip extends LDICFile {

	public static final String TYPE = "ZIP";
	private final String filename;

	public LDICPZip(String zipfile, LDrawPartOrigin iorigin) {
		super(iorigin);
		filename = zipfile;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getDest() {
		return filename;
	}

	@Override
	LDrawPart loadPartFromFile(String filename, LDILogger logger) throws IOException {
		LDrawPart me = null;
		String parts1 = "ldraw/parts/" + filename;
		String p1 = "ldraw/p/" + filename;
		String parts2 = "parts/" + filename;
		String p2 = "p/" + filename;
		// An IOException from opening or reading the archive propagates to LDICFile.lookupPart,
		// which logs it and returns null.
		// Closing the archive closes the entry's reader too.
		try (ZipFile zip = new ZipFile(this.filename)) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();
				if (ze.isDirectory()) continue;
				// Lowercasing matches the already-lowercased filename, so the entry
				// "LDraw/Parts/3001.dat" is found for "3001.dat".
				String key = ze.getName().toLowerCase();
				if (key.equals(parts1) || key.equals(p1) || key.equals(parts2) || key.equals(p2)) {
					BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(ze)));
					// The parser receives the entry's original-case name, not the lowercased key.
					me = LDrawFiles.parseDef(ze.getName(), br, origin, logger);
					br.close();
					break;
				}
			}
		}
		return me;
	}

	@Override
	public void addAllPartHeaders(ArrayList<LDrawPart> list, LDILogger logger) {
		LDrawPart me = null;
		String parts1 = "ldraw/parts/";
		String parts2 = "parts/";
		ZipFile zip = null;
		try {
			zip = new ZipFile(filename);
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				ZipEntry ze = en.nextElement();
				if (ze.isDirectory()) continue;
				String key = ze.getName().toLowerCase();
				// The rule that no "/" may follow the prefix keeps only top-level files:
				// "parts/3001.dat" qualifies, while "parts/s/3001s01.dat" does not.
				if ((key.startsWith(parts1) && key.indexOf('/', parts1.length()) == -1) || (key.startsWith(parts2) && key.indexOf('/', parts2.length()) == -1)) {
					BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(ze)));
					me = LDrawFiles.parseDef(ze.getName(), br, origin, logger, true);
					br.close();
					list.add(me);
				}
			}
			zip.close();
		}
		catch (IOException ioex) {
			if (logger != null) logger.log("addAll-ZIP had I/O exception: " + ioex.getClass().getName() + ": " + ioex.getMessage());
			if (zip != null) {
				try { zip.close(); }
				catch (IOException dummy) {}
			}
		}
	}
}
