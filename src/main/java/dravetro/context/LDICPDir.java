/*
 * Serves parts from an LDraw-style folder. Because base always ends with "/", paths can be built
 * by plain concatenation. Loading tries parts/, then p/, then base itself, and parses the first
 * regular file found. Header listing reads every plain file in the first of those folders that
 * exists, without going into subfolders.
 */
package dravetro.context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public class LDICPDir extends LDICFile {

	public static final String TYPE = "Directory";
	private final String base;

	public LDICPDir(String ibase, LDrawPartOrigin iorigin) {
		super(iorigin);
		if (ibase.endsWith("/")) {
			base = ibase;
		}
		else {
			base = ibase + "/";
		}
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getDest() {
		return base;
	}

	@Override
	LDrawPart loadPartFromFile(String filename, LDILogger logger) throws IOException {
		// With base "/lib/" and filename "s/x.dat", the paths tried are "/lib/parts/s/x.dat", then
		// "/lib/p/s/x.dat", then "/lib/s/x.dat".
		File file = new File(base + "parts/" + filename);
		if (!file.isFile()) {
			file = new File(base + "p/" + filename);
			if (!file.isFile()) {
				file = new File(base + filename);
				if (!file.isFile()) {
					return null;
				}
			}
		}
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			return LDrawFiles.parseDef(file.getName(), br, origin, logger);
		}
	}

	@Override
	public void addAllPartHeaders(ArrayList<LDrawPart> list, LDILogger logger) {
		// Only one directory is listed: if parts/ exists, p/ is never read.
		File dir = new File(base + "parts/");
		if (!dir.isDirectory()) {
			dir = new File(base + "p/");
			if (!dir.isDirectory()) {
				dir = new File(base);
				if (!dir.isDirectory()) {
					return;
				}
			}
		}
		File[] files = dir.listFiles();
		for (File file: files) {
			if (file.isDirectory()) {
				continue;
			}
			// An I/O failure on one file is logged and skipped, and the listing continues with the
			// rest.
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				LDrawPart me = LDrawFiles.parseDef(file.getName(), br, origin, logger, true);
				list.add(me);
			}
			catch (IOException ioex) {
				if (logger != null) logger.log("addAll-Dir had I/O exception: " + ioex.getClass().getName() + ": " + ioex.getMessage());
			}
		}
	}

}
