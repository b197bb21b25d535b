/*
 * LDIContext holds the settings that resolve LDraw part names and colors: an ordered list of part
 * sources, a web cache path prefix, a default author and a color table. save writes these as
 * LDraw-style text with "!DRAVETRO" meta lines, followed by the caller's data items and numbered
 * LIST subfiles. load and getDataItems read such a file back through LDIWorker subclasses whose
 * meta-line handlers rebuild the state. The class keeps its color list non-empty, with DEFBLACK as
 * the fallback. useInternalColors marks a list taken wholesale from the predefined colors, which
 * is saved as one INT_COLORS marker instead of one line per color.
 */
package dravetro.context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.base.LDIWorkerColor;
import dravetro.data.LDIData;
import dravetro.data.LDIDataSaveable;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.ColorHelper;

public class LDIContext {
	/**
	 * Read by loadDefaultContextFile as a relative path, so it resolves against the process
	 * working directory.
	 */
	public static String defaultContextFilename = "LDInspector.ldi";
	
	/**
	 * Fallback entry that keeps the color list non-empty, which getColorById relies on when it
	 * returns colors.get(0).
	 */
	private static final LDICColor DEFBLACK = new LDICColor(0, 0xFF05131D, 0xFF595959, LDICColorProp.SOLID, "Black");
	/**
	 * Order matters: getPart asks the sources in list order and the first one that returns a part
	 * wins.
	 */
	private ArrayList<LDICPartSource> parts = new ArrayList<LDICPartSource>();
	/**
	 * Joined to cache names by plain string concatenation, so a directory prefix has to end with
	 * its own separator.
	 */
	private String webCachePrefix = null;
	private String defaultAuthor = null;
	
	/**
	 * True only while the list equals the predefined set; every add or remove method clears it.
	 */
	private boolean useInternalColors;
	private ArrayList<LDICColor> colors = new ArrayList<LDICColor>(); 
	//--------------------------------------------------------------------------------
	
	public static LDrawPart loadDefaultContextFile() {
		// Returns null on any IOException, including a missing file, so callers must treat null as
		// "no stored context".
		try {
			BufferedReader reader = new BufferedReader(new FileReader(defaultContextFilename));
			LDrawPart part = LDrawFiles.parseDef("LDInspector.ldi", reader, LDrawPartOrigin.SELF, null);
			reader.close();
			return part;
		} catch (IOException e) {
			return null;
		}		
	}
	
	public LDIContext() {
		// Every context starts with DEFBLACK, so the color list is never empty after construction.
		colors.add(DEFBLACK);
	}
	
	public LDIContext copy() {
		// The lists are new, but the source and color objects are shared, so dismissPartCache on
		// the copy also affects the original's sources.
		LDIContext c = new LDIContext();
		c.parts.addAll(parts);
		c.webCachePrefix = webCachePrefix;
		c.defaultAuthor = defaultAuthor;
		
		c.useInternalColors = useInternalColors;
		// Drops the DEFBLACK added by the constructor, so the copy's colors match this list
		// exactly.
		c.colors.clear();
		c.colors.addAll(colors);
		
		return c;
	}
	
	public void dismissPartCache() {
		for (LDICPartSource s : parts) {
			s.dismissPartCache();
		}
	}
	
	public void addSource(LDICPartSource s) {
		// Uses contains, so a source equal to one already present is ignored rather than asked
		// twice.
		if (!parts.contains(s)) parts.add(s);
	}
	
	public void removeSource(LDICPartSource s) {
		parts.remove(s);
	}
	
	public void removeAllSources() {
		parts.clear();
	}
	
	public List<LDICPartSource> getSources() { return parts; }
	
	//--------------------------------------------------------------------------------
	
	public LDrawPart getPart(LDrawPart forPart, String name, LDILogger logger) {
		// Subfiles embedded in forPart take precedence over the sources and are matched
		// case-insensitively, e.g. "Sub.DAT" finds "sub.dat".
		if (forPart != null && forPart.subParts != null) {
			for (LDrawPart sp : forPart.subParts) {
				if (sp.givenFilename.equalsIgnoreCase(name)) return sp;
			}
		}
		
		for (LDICPartSource s : parts) {
			LDrawPart p = s.lookupPart(name, logger);
			if (p != null) return p;
		}
		
		return null;
	}
	
	public List<LDrawPart> getAllPartHeaders(LDILogger logger) {
		ArrayList<LDrawPart> list = new ArrayList<LDrawPart>();
		for (LDICPartSource s : parts) {
			s.addAllPartHeaders(list, logger);
		}
		return list;
	}
	
	public LDrawPart getMoveCleanedPart(LDrawPart part) {
		// Follows "~Moved to" chains: a description "~Moved to 3001a" looks up "3001a.dat", since
		// substring(10) strips the ten-character prefix. The lookup passes a null forPart, so only
		// the sources are searched. If a target is not found, the last part reached is returned.
		while (part != null && part.description != null && part.description.toLowerCase().startsWith("~moved to ")) {
			LDrawPart newPart = getPart(null, part.description.substring(10).trim() + ".dat", null);
			if (newPart != null) part = newPart;
			else return part;
		}
		return part;
	}
	
	public void setWebCache(String path) {
		webCachePrefix = path;
	}
	
	public String getWebCache() { return webCachePrefix; }
	
	public void setDefaultAuthor(String author) {
		defaultAuthor = author;
	}
	
	public String getDefaultAuthor() { return defaultAuthor; }
	
	//--------------------------------------------------------------------------------
	
	public static String plainNameOfPart(String name) {
		// Lowercases before stripping, e.g. "3001.DAT" becomes "3001" and "3001" stays "3001".
		name = name.toLowerCase();
		if (name.endsWith(".dat")) return name.substring(0, name.length() - 4);
		else return name;
	}
	
	public InputStream loadCachedResource(String cacheName) throws IOException {
		// Returns null rather than fetching anything when there is no cache, no name or no cached
		// file.
		if (webCachePrefix == null || cacheName == null || cacheName.length() == 0) return null;
		
		File file = new File(webCachePrefix + cacheName);
		if (!file.exists()) return null;
		
		return new FileInputStream(file);
	}
	
	public void saveWebResource(File toFile, String webUrl) throws IOException {
		InputStream is = loadWebResource(webUrl);
		// The 1 KiB buffer copies the stream in chunks. try-with-resources closes both streams
		// even when the copy fails.
		try (is; OutputStream os = new FileOutputStream(toFile)) {
			byte[] buffer = new byte[1024];
			int curLen;
			while ((curLen = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, curLen);
			}
		} catch (IOException e) {
			// a partly written file would later be served as the whole resource
			toFile.delete();
			throw e;
		}
	}
	
	public InputStream loadCachedWebResource(String cacheName, String webUrl, boolean alwaysReload, LDILogger logger) throws IOException {
		// Without a cache prefix or name, every call goes straight to the network.
		if (webCachePrefix == null || cacheName == null || cacheName.length() == 0) return loadWebResource(webUrl);
		
		File file = new File(webCachePrefix + cacheName);
		try {
			// Deleting first forces the download below, so alwaysReload replaces any cached copy.
			if (alwaysReload && file.exists()) file.delete();
			
			if (!file.exists()) {
				saveWebResource(file, webUrl);
			}
			return new FileInputStream(file);
		} catch (IOException e) {
			// Any cache failure, whether writing or opening, is logged, and the resource is then
			// fetched directly; that fetch may still throw.
			if (logger != null) logger.log("cache access exception: " + e.getClass().getName() + ": " + e.getMessage());
			return loadWebResource(webUrl);
		}
	}
	
	public void dismissWebCache(String cacheName) {
		File file = new File(webCachePrefix + cacheName);
		if (file.exists()) file.delete();
	}
	
	public static InputStream loadWebResource(String webUrl) throws IOException {
		URL url = new URL(webUrl);
		URLConnection c = url.openConnection();
		// Disables URLConnection's own caching so that each call reads from the server. The header
		// sends a fixed browser-style User-Agent.
		c.setUseCaches(false);
		c.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
		c.connect();
		
		return c.getInputStream();
	}
	
	//--------------------------------------------------------------------------------
	
	public void activateInternalColors() {
		// Replaces the whole list, including DEFBLACK, with the predefined colors in id order.
		useInternalColors = true;
		colors.clear();
		colors.addAll(LDICColor.getPredefinedColors());
		sortColors();
	}
	
	public boolean getInternalColorsState() { return useInternalColors; }
	
	public void addReplaceColor(LDICColor c) {
		// Removing by id before adding keeps at most one entry per id, so a new color replaces an
		// older one with the same id.
		useInternalColors = false;
		doRemoveColor(c.id);
		colors.add(c);
		sortColors();
	}
	
	public void addReplaceAllColors(List<LDICColor> newColors) {
		useInternalColors = false;
		for (LDICColor c : newColors) {
			doRemoveColor(c.id);
			colors.add(c);
		}
		sortColors();
	}
	
	private void doRemoveColor(int id) {
		// Walks backwards so that each removal shifts only entries that have already been checked.
		for (int i = colors.size() - 1; i >= 0; i--) {
			if (colors.get(i).id == id) colors.remove(i);
		}
	}
	
	public void removeColor(LDICColor c) {
		useInternalColors = false;
		// Removes by equals, not by id; if the list becomes empty, DEFBLACK is restored.
		colors.remove(c);
		if (colors.size() == 0) colors.add(DEFBLACK);
	}
	
	public void removeAllColors() {
		useInternalColors = false;
		colors.clear();
		colors.add(DEFBLACK);
	}
	
	public List<LDICColor> getColors() {
		return colors;
	}
	
	public LDICColor getColorById(int id) {
		// Unknown ids fall through to the checks below.
		for (LDICColor c : colors) {
			if (c.id == id) return c;
		}
		
		// direct colors carry their RGB value in the lower 24 bits
		if ((id & 0xFF000000) == 0x02000000) {
			// For example, id 0x02FF0000 gives face RGB 0xFF0000 with alpha 0xFF, named
			// "direct-2ff0000". The entry is appended unsorted so the next lookup finds it
			// directly. Any other unknown id gets colors.get(0), the lowest id after sorting.
			int argb = ColorHelper.getARgb(id & 0x00FFFFFF, 0xFF);
			LDICColor me = new LDICColor(id, argb, ColorHelper.calcEdgeForFace(argb), LDICColorProp.SOLID, "direct-"+Integer.toHexString(id));
			colors.add(me);
			return me;
		}
		else return colors.get(0);
	}
	
	public LDICColor getColorDefaultById(int id) {
		// Looks only at the predefined colors, ignoring any edits to this context's list.
		for (LDICColor c : LDICColor.getPredefinedColors()) {
			if (c.id == id) return c;
		}
		return null;
	}

	public int getARgbColorByIds(int id, int pid) {
		// Ids 24 and 16 take the parent color pid's edge or face; for example, id 16 with pid 4
		// returns color 4's face. A pid of -1 means there is no parent, so the id is used as is.
		if (pid != -1) {
			if (id == 24) return getColorById(pid).argbEdge;
			else if (id == 16) return getColorById(pid).argbFace;
		}
		
		return getColorById(id).argbFace;
	}
	
	//--------------------------------------------------------------------------------
	
	public int getColorFirstHintIdByLDrawId(int id, LDICColorHintSource source) {
		LDICColor color;
		LDICColorHint hint;
		int hintColId;
		
		// Because getColorById falls back to the first color, an unknown id can yield that color's
		// hint. The result is -1 when there is no hint for the source or its id is negative.
		if (
			(color = getColorById(id)) != null &&
			(hint = color.getFirstHint(source)) != null &&
			(hintColId = hint.id) >= 0
		) return hintColId;
		
		return -1;
	}
	
	public LDICColor getColorByFirstHintId(int hintColId, LDICColorHintSource source) {
		// Scans in list order, so if several colors share a hint id, the lowest color id wins.
		for (LDICColor c : colors) {
			LDICColorHint hint = c.getFirstHint(source);
			if (hint != null) {
				if (hint.id == hintColId) return c;
			}
		}
		
		return null;
	}
	
	public LDICColor getColorByFirstHintName(String hintColName, LDICColorHintSource source) {
		for (LDICColor c : colors) {
			LDICColorHint hint = c.getFirstHint(source);
			if (hint != null) {
				if (hint.name.equalsIgnoreCase(hintColName)) return c;
			}
		}

		return null;
	}
	
	//--------------------------------------------------------------------------------
	
	public void save(PrintWriter w, List<LDIData> items, LDILogger logger) throws IOException {
		w.print("0 FILE LDIContext.ldi\n"
				+ "0 LDInspector context configuration\n"
				+ "0 Name: LDIContext.ldi\n"
				+ "0 Author: LDInspector\n"
				+ "\n");

		for (LDICPartSource ps : parts) {
			// One line per source; load reads type, origin and dest back from these options.
			w.printf("0 %s %s [%s=%s] [%s=%s] [%s=%s]\n", "!DRAVETRO", "PART_SOURCE", "type", ps.getType(), "origin", ps.origin.nameShort, "dest", ps.getDest());
		}

		w.println();
		
		if (webCachePrefix != null) {
			w.printf("0 %s %s [%s=%s]\n\n", "!DRAVETRO", "WEB_CACHE", "dest", webCachePrefix);
		}
		
		if (defaultAuthor != null) {
			// Escaped so that brackets in the author cannot end the option early.
			w.printf("0 %s %s [%s=%s]\n\n", "!DRAVETRO", "DEF_AUTHOR", "data", escape(defaultAuthor));
		}
		
		// Internal colors are written as one marker, which load expands back through
		// activateInternalColors.
		if (!useInternalColors) for (LDICColor c : colors) {
			c.save(w);
		}
		else {
			w.printf("0 %s %s\n", "!DRAVETRO", "INT_COLORS");
		}
		
		w.println();
		
		// Queue of list items whose contents go into subfiles; an item's 1-based position in it is
		// its LIST number.
		ArrayList<LDIDataSaveable> needsSubPartSaving = new ArrayList<LDIDataSaveable>();
		if (items != null) {
			for (LDIData item : items) {
				saveItem(w, item, needsSubPartSaving, logger);
			}
		}
		w.println();
		
		// The size is re-read on every pass, so lists nested inside a subfile are appended and
		// written later. For example, a top-level list becomes LIST1, and a list inside it becomes
		// LIST2, written after LIST1.
		for (int cnt = 0; cnt < needsSubPartSaving.size(); ) {
			LDIDataSaveable saveable = needsSubPartSaving.get(cnt);
			
			String subfilename = "LIST" + (++cnt);
			w.print("0 FILE " + subfilename + "\n"
					+ "0 LDInspector list definition\n"
					+ "0 Name: " + subfilename + "\n"
					+ "0 Author: LDInspector\n"
			);
			
			List<? extends LDIData> subs = saveable.getSubElements(this);
			for (LDIData item : subs) {
				saveItem(w, item, needsSubPartSaving, logger);
			}
			w.println();
		}
	}
	
	private static void saveItem(PrintWriter w, LDIData item, ArrayList<LDIDataSaveable> todo, LDILogger logger) {
		// Items that cannot be saved are logged and left out of the file.
		if (!(item instanceof LDIDataSaveable)) {
			if (logger != null) logger.log("unsaveable element: " + item.getName());
			return;
		}
		
		LDIDataSaveable saveable = (LDIDataSaveable) item;
		if (saveable.needsSubPartSaving()) {
			todo.add(saveable);
			// Read after the add, so it equals the number save later uses for this item's subfile
			// name.
			int cnt = todo.size();
			w.printf("0 %s %s [%s=%s] [%s=%d] [%s=%d] [%s=LIST%d] [%s=%s]\n", "!DRAVETRO",
				"DATA_LIST",
				"type", item.getClass().getSimpleName(),
				"colId", item.getColId(),
				"amount", item.getAmount(),
				"source", cnt,
				"data", saveable.getSaveString()
			);
		}
		else {
			w.printf("0 %s %s [%s=%s] [%s=%d] [%s=%d] [%s=%s]\n", "!DRAVETRO",
				"DATA_ITEM",
				"type", item.getClass().getSimpleName(),
				"colId", item.getColId(),
				"amount", item.getAmount(),
				"data", saveable.getSaveString()
			);
		}
	}
	
	public static LDIContext load(LDrawPart from, LDILogger logger) {
		// Starting from internal colors means that a file without color lines keeps the predefined
		// set. The first color line clears it in handleWorkedColor.
		final LDIContext me = new LDIContext();
		me.activateInternalColors();
		
		LDIWorker w = new LDIWorkerColor(logger) {
			@Override
			public void handleWorkedColor(LDICColor c) {
				if (me.useInternalColors) {
					me.colors.clear();
					me.useInternalColors = false;
				}
				
				me.doRemoveColor(c.id);
				me.colors.add(c);
			}
			
			@Override
			public void handleParMeta(LDrawLineParMeta meta) {
				if (!"!DRAVETRO".equals(meta.system)) return;
				
				switch (meta.type) {
				case "PART_SOURCE": {
					String type = meta.options.get("type");
					String origin = meta.options.get("origin");
					String dest = meta.options.get("dest");
					if (type == null || origin == null || dest == null) return;
					
					LDrawPartOrigin originObj = LDrawPartOrigin.getByShortName(origin);
					// Unknown type values are silently skipped.
					switch (type) {
					case "Test":
						me.parts.add(new LDICPTest(originObj)); break;
					case "Directory":
						me.parts.add(new LDICPDir(dest, originObj)); break;
					case "ZIP":
						me.parts.add(new LDICPZip(dest, originObj)); break;
					}
				} return;
				
				case "WEB_CACHE": {
					String dest = meta.options.get("dest");
					if (dest == null) return;
					
					me.setWebCache(dest);
				} return;
				
				case "DEF_AUTHOR": {
					String data = meta.options.get("data");
					if (data == null) return;
					
					me.setDefaultAuthor(unescape(data));
				} return;
				
				case "INT_COLORS": {
					me.activateInternalColors();
				} return;
				}
			}
		};
		
		w.work(from);
		
		// Internal colors are already sorted by activateInternalColors; only a list built from
		// file lines needs sorting.
		if (!me.useInternalColors) me.sortColors();
		
		return me;
	}
	
	public List<LDIData> getDataItems(LDrawPart from, LDILogger logger) {
		return getDataItems(from, from, logger);
	}
	
	/**
	 * root stays the outer file across recursion, so every LIST subfile, even a nested one, is
	 * looked up among root's subParts.
	 */
	private List<LDIData> getDataItems(LDrawPart from, final LDrawPart root, final LDILogger logger) {
		final ArrayList<LDIData> res = new ArrayList<LDIData>();
		
		LDIWorker w = new LDIWorker() {
			private LDrawPart getNamedPart(String name) {
				if (name == null || root == null || root.subParts == null) return null;
				for (LDrawPart sub : root.subParts) {
					if (name.equals(sub.givenFilename)) return sub;
				}
				
				return null;
			}
			
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				// Part references resolve only to root's subfiles, never to the context's sources.
				return getNamedPart(partName);
			}
			
			@Override
			public void handleParMeta(LDrawLineParMeta meta) {
				if (!"!DRAVETRO".equals(meta.system)) return;
				
				try {
					boolean list;
					String listName = null;
					switch (meta.type) {
					case "DATA_ITEM": list = false; break;
					case "DATA_LIST":
						list = true;
						listName = meta.options.get("source");
						if (listName == null) throw new IllegalArgumentException("missing source listName");
						break;
					default: return;
					}
					
					String className = meta.options.get("type");
					String colIdStr = meta.options.get("colId");
					String amountStr = meta.options.get("amount");
					
					// Missing options default to colId -1 and amount 0. A malformed number throws
					// NumberFormatException, a subclass of IllegalArgumentException, so it is
					// caught and logged below.
					int colId = (colIdStr != null) ? Integer.parseInt(colIdStr) : -1;
					int amount = (amountStr != null) ? Integer.parseInt(amountStr) : 0;
					String saveString = meta.options.get("data");
					
					if (className == null || saveString == null) throw new IllegalArgumentException("missing type clssName / data saveString");
					
					// The simple class name written by saveItem is resolved inside dravetro.data
					// and needs a no-argument constructor.
					Class<?> clazz = Class.forName("dravetro.data." + className);
					
					Object obj = clazz.getDeclaredConstructor().newInstance();
					if (!(obj instanceof LDIDataSaveable)) throw new IllegalArgumentException("class does not implement LDIDataSaveable");
					LDIDataSaveable item = (LDIDataSaveable) obj;
					item.restoreFromSaveString(colId, amount, saveString, logger);
					
					// The item is kept even if its subfile is missing or fails to restore; those
					// cases are only logged.
					res.add(item);
					
					if (list) {
						LDrawPart sub = getNamedPart(listName);
						if (sub == null) {
							if (logger != null) logger.log("missing subfile " + listName);
						}
						else {
							List<LDIData> subs = LDIContext.this.getDataItems(sub, root, logger);
							if (subs == null) {
								if (logger != null) logger.log("error restoring subfile " + listName);
							}
							else {
								if (!item.restoreSubElements(subs, logger)) {
									if (logger != null) logger.log("internal error in subfile " + listName);
								}
							}
						}
					}
				} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
					if (logger != null) {
						logger.log("error during instantiation of LDIData: " + e.getClass().getName() + ": " + e.getMessage());
					}
				}
			}
		};
		
		w.work(from);
		
		return res;
	}
	
	private void sortColors() {
		colors.sort(new Comparator<LDICColor>() {
			@Override
			public int compare(LDICColor o1, LDICColor o2) {
				// Sorts colors into ascending id order.
				return o1.id - o2.id;
			}
		});
	}
	
	//--------------------------------------------------------------------------------
	
	// '&' -> "&&", '[' -> "&(", ']' -> "&)"
	private static String escape(String s) {
		if (s == null) return null;
		// Fast path: strings with nothing to escape are returned unchanged.
		if (!s.contains("&") && !s.contains("[") && !s.contains("]")) return s;
		
		StringBuilder sb = new StringBuilder(s);
		for (int i = 0; i < sb.length(); i++) {
			switch (sb.charAt(i)) {
			// After the insert, i++ moves onto the original character, and the loop's i++ then
			// steps past it. For example, "a[b" becomes "a&(b".
			case '&': sb.insert(i++, '&'); break;
			case '[': sb.insert(i++, '&'); sb.setCharAt(i, '('); break;
			case ']': sb.insert(i++, '&'); sb.setCharAt(i, ')'); break;
			}
		}
		return sb.toString();
	}
	
	private static String unescape(String s) {
		if (s == null) return null;
		if (!s.contains("&")) return s;
		
		StringBuilder sb = new StringBuilder(s);
		// Each '&' is deleted and the character after it is decoded; an escaped '&' is left as
		// '&', and the loop's i++ steps over it. For example, "&&&(" becomes "&[". A lone trailing
		// '&' is kept because of the i + 1 bound.
		for (int i = 0; i + 1 < sb.length(); i++) {
			if (sb.charAt(i) == '&') {
				sb.deleteCharAt(i);
				switch (sb.charAt(i)) {
				case '(': sb.setCharAt(i, '['); break;
				case ')': sb.setCharAt(i, ']'); break;
				}
			}
		}
		return sb.toString();
	}
}
