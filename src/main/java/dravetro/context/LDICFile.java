/*
 * Base class for file-backed part sources. lookupPart normalizes the name, serves it from a
 * per-source cache, and otherwise asks the subclass's loadPartFromFile. Only non-null results are
 * cached.
 */
package dravetro.context;

import java.io.IOException;
import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public abstract class LDICFile extends LDICPartSource {

	private static final int MAX_CACHE_ELEMS = 1000;
	/* cache for actual elements: freed on dismiss */
	private final HashMap<String,LDrawPart> elements;

	abstract LDrawPart loadPartFromFile(String filename, LDILogger logger) throws IOException;
	
	public LDICFile(LDrawPartOrigin iorigin) {
		super(iorigin);
		elements = new HashMap<String,LDrawPart>();
	}

	public void dismissPartCache() {
		elements.clear();
	}

	public LDrawPart lookupPart(String filename, LDILogger logger) {
		// Converting backslashes to slashes and lowercasing makes "S\ABC.DAT" and "s/abc.dat"
		// share one entry and match the lowercased paths that subclasses compare against.
		filename = filename.replace('\\', '/').toLowerCase();
		LDrawPart me = elements.get(filename);
		if (me != null) return me;

		// Once more than MAX_CACHE_ELEMS entries exist, the whole cache is cleared instead of
		// evicting single entries.
		if (elements.size() > MAX_CACHE_ELEMS) elements.clear();
		
		try {
			me = loadPartFromFile(filename, logger);
		}
		catch (IOException ioex) {
			if (logger != null) logger.log("lookup had I/O exception: " + ioex.getClass().getName() + ": " + ioex.getMessage());
		}
		if (me != null) elements.put(filename, me);
		return me;
	}

}
