/*
 * Common contract for part sources: each has a fixed origin, a type label and a destination, and
 * can load single parts or list the headers of all parts.
 */
package dravetro.context;

import java.util.ArrayList;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

public abstract class LDICPartSource {
	
	/**
	 * Passed to the parser for every part this source reads.
	 */
	public final LDrawPartOrigin origin;

	public abstract String getType();
	public abstract String getDest();
	
	public abstract void dismissPartCache();
	/* Load part for a filename into memory */
	public abstract LDrawPart lookupPart(String filename, LDILogger logger);
	/* Add headers of all (top-level) parts to the list */
	public abstract void addAllPartHeaders(ArrayList<LDrawPart> list, LDILogger logger);
	
	public LDICPartSource(LDrawPartOrigin iorigin) {
		origin = iorigin;
	}

}
