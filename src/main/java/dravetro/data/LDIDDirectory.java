/*
 * Presents a filesystem directory as a tree node whose children are built lazily: getSubElements
 * calls loadDir only while the cached targets list is null, and refresh or restoreFromSaveString
 * clear that cache so the next call reads the disk again. The listing puts subdirectories first,
 * then the files LDIDFile accepts, each group sorted by SORT_ALPHA, and skips dot-prefixed
 * entries. The saved form is only the directory path, with no sub-elements stored. Both name and
 * description come from getReducedDirname.
 */
package dravetro.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.StringNumberComparator;

/**
 * The directory-based LDraw data access object.
 * Represents a directory in the filesystem.
 * With its subdirectories and files representing children of the current node.
 * */
public class LDIDDirectory implements LDIDataSaveable {
	private String dirname;
	private LDILogger logger;
	/**
	 * Null until the first getSubElements call; refresh sets it back to null so the directory is
	 * listed again.
	 */
	private ArrayList<LDIData> targets;

	/**
	 * Use this constructor in combination with restoreFromSaveString.
	 * */
	public LDIDDirectory() {
	}

	public LDIDDirectory(String idirname, LDILogger ilogger) {
		dirname = idirname;
		logger = ilogger;
	}

	/** {@inheritDoc} */
	@Override
	public String getSaveString() {
		return dirname;
	}

	/** {@inheritDoc} */
	@Override
	public boolean needsSubPartSaving() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void restoreFromSaveString(int colId, int amount, String data, LDILogger ilogger) {
		dirname = data;
		logger = ilogger;
		// The path may have changed, so any cached listing is dropped.
		refresh();
	}

	/** {@inheritDoc} */
	@Override
	public boolean restoreSubElements(List<LDIData> subs, LDILogger ilogger) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void refresh() {
		targets = null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenameable() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void setName(String name) {
		// not supported
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return getReducedDirname();
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription(LDIContext ctx) {
		return getReducedDirname();
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenderable(LDIContext ctx) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public LDrawPart getPart(LDIContext ctx) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAdjustable() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void setColId(int col) {
		// not supported
	}

	/** {@inheritDoc} */
	@Override
	public int getColId() {
		return -1;
	}

	/** {@inheritDoc} */
	@Override
	public void setAmount(int amount) {
		// not supported
	}

	/** {@inheritDoc} */
	@Override
	public int getAmount() {
		return 0;
	}

	/** {@inheritDoc} */
	@Override
	public LDrawPartOrigin getPartOrigin(LDIContext ctx) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasSubElements(LDIContext ctx) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public List<LDIData> getSubElements(LDIContext ctx) {
		if (targets == null) {
			loadDir();
		}
		return targets;
	}

	private void loadDir() {
		if (targets != null) {
			return;
		}

		// Assigned before listing, so a missing or unreadable directory yields an empty list
		// rather than null, and it is not listed again until refresh.
		targets = new ArrayList<>();
		File f = new File(dirname);
		ArrayList<LDIData> dta = new ArrayList<>();
		ArrayList<LDIData> fta = new ArrayList<>();

		if (f.isDirectory()) {
			// listFiles returns null on an I/O error, hence the check below.
			File[] files = f.listFiles();
			if (files != null) {
				for (File c : files) {
					String fn = c.getAbsolutePath();
					if (c.getName().startsWith(".")) {
						// ignore hidden files and directories
					} else if (c.isFile()) {
						if (LDIDFile.canHandle(fn)) {
							fta.add(new LDIDFile(fn, logger));
						}
					} else if (c.isDirectory()) {
						// Each child directory gets the same logger; its own contents are read
						// only when its sub-elements are requested.
						dta.add(new LDIDDirectory(fn, logger));
					}
				}
			}
		}
		dta.sort(SORT_ALPHA);
		fta.sort(SORT_ALPHA);
		// Directories always precede files, whatever their names.
		targets.addAll(dta);
		targets.addAll(fta);
	}

	// the sort implementation used for LDraw files and directories
	private static final Comparator<LDIData> SORT_ALPHA = new Comparator<LDIData>() {
		@Override
		public int compare(LDIData o1, LDIData o2) {
			String cufn1 = o1.getName();
			String cufn2 = o2.getName();
			int pos;
			// Only the text after the last '/' is compared, so ".../parts" compares as "parts";
			// the test is > 0, so a name whose only slash is at index 0, like "/x", stays whole.
			if ((pos = cufn1.lastIndexOf('/')) > 0) {
				cufn1 = cufn1.substring(pos + 1);
			}
			if ((pos = cufn2.lastIndexOf('/')) > 0) {
				cufn2 = cufn2.substring(pos + 1);
			}
			return StringNumberComparator.compare(cufn1, cufn2);
		}
	};

	private String getReducedDirname() {
		// Paths under 20 characters are shown whole; longer ones keep only the last segment with
		// its slash, e.g. "/home/user/ldraw/parts" becomes ".../parts".
		if (dirname.length() < 20) {
			return dirname;
		}
		int lastSlash = dirname.lastIndexOf('/');
		if (lastSlash < 0) {
			return dirname;
		}
		return "..." + dirname.substring(lastSlash);
	}
}
