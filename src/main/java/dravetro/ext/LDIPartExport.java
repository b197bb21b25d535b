/*
 * Writes a part and every subfile it references into a zip archive. The main part is stored under
 * its loaded name, its given name, or a default name, and then an LDIWorkerRefWalk visits its
 * references. Each newly seen name is loaded through the context and stored as its own entry. A
 * lowercase name set shared across the walk keeps each subfile from being written more than once.
 */
package dravetro.ext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorkerRefWalk;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;

/** export parts to files */
public class LDIPartExport {

	/** exports a part transitively as a zip archive (including all loaded subfiles) */
	public static void exportToZipTransitively(LDrawPart part, File f, LDIContext ctx, LDILogger logger) throws IOException {
		
		// check params
		if ((part == null) || (f == null)) return;

		// get main file
		String mainFile = part.loadedFromFilename;
		if (mainFile == null) mainFile = part.givenFilename;
		// Without a known name, a part with no subparts is stored as "part.ldr" and one with
		// subparts as "part.mpd".
		if (mainFile == null) mainFile = "part."+((part.subParts == null) || (part.subParts.size() == 0) ? "ldr" : "mpd");
		
		// init target
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
			// work on set
			addPartToZip(zip, part, mainFile);
			// The main entry must be written first and closed before the walk starts, because the
			// walk adds further entries to the same stream.
			workPart(part, zip, ctx, logger);
		}
		
	}
	
	/**
	 * Stores the part's source text as UTF-8 under the given entry name; the zip stream allows
	 * only one open entry at a time.
	 */
	private static void addPartToZip(ZipOutputStream zip, LDrawPart part, String name) throws IOException {
		ZipEntry e = new ZipEntry(name);
		zip.putNextEntry(e);
		zip.write(part.getSource().getBytes("UTF-8"));
		zip.closeEntry();
	}
	
	private static void workPart(LDrawPart part, ZipOutputStream zip, LDIContext ctx, LDILogger logger) {
		
		// need to keep track of done files
		HashSet<String> done = new HashSet<>();
		
		// seach for subparts
		LDIWorkerRefWalk w = new LDIWorkerRefWalk() {

			@Override
			public LDrawPart usePart(String partName) {

				// prepare
				partName = partName.toLowerCase();
				// Names are compared in lowercase, so "3001.dat" and "3001.DAT" count as one file
				// and are written once.
				if (done.contains(partName)) return null;
				done.add(partName);
				
				// load
				LDrawPart res = ctx.getPart(part.owner, partName, logger);
				if (res == null) {
					if (logger != null) logger.log("could not find named part "+partName);
					return null;
				}
				try {
					// A failed write is only logged; the part is still returned, so the walk
					// continues through its references.
					addPartToZip(zip, res, partName);
				} catch (IOException e) {
					if (logger != null) logger.log("write failed: "+e.getClass().getName()+": "+e.getMessage());
				}

				// continue
				return res;
			}
			
		};
		w.work(part);
		
	}
	
}
