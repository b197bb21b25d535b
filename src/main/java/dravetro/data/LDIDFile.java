package dravetro.data;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.ext.LDIPbgFiles;
import dravetro.ext.LDIXmlFiles;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * The LDraw data access object representing a file.
 * This can be a MPD, LDR, DAT, PBG or XML file.
 * */
public class LDIDFile implements LDIDataSaveable {
	/**
	 * An enum representing all the supported file types.
	 * */
	public static enum FType {
		/** represents a MPD file */
		MPD,
		/** represents a LDR file */
		LDR,
		/** represents a DAT file */
		DAT,
		/** represents a PBG file */
		PBG,
		/** represents a XML file */
		XML,
		/**
		 * represents an invalid file.
		 * the file is either not readable or uses an unsupported extension.
		 * */
		INVALID,
		/**
		 * file is not loaded yet
		 * the type is unknown.
		 * */
		UNLOADED
	}

	private String filename;
	private FType type = FType.UNLOADED;
	private LDILogger logger;
	private LDIData target;

	/**
	 * Checks whether the given filename represents a file that
	 * can be handled by this LDIDFile class.
	 * */
	public static boolean canHandle(String filename) {
		if (getFType(filename.toLowerCase()) != FType.INVALID) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Use this constructor in combination with restoreFromSaveString.
	 * */
	public LDIDFile() {
	}

	public LDIDFile(String ifilename, LDILogger ilogger) {
		filename = ifilename;
		logger = ilogger;
	}

	/** {@inheritDoc} */
	@Override
	public String getSaveString() {
		return filename;
	}

	/** {@inheritDoc} */
	@Override
	public boolean needsSubPartSaving() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void restoreFromSaveString(int colId, int amount, String data, LDILogger ilogger) {
		filename = data;
		logger = ilogger;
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
		type = FType.UNLOADED;
		target = null;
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
		return getLeafFilename();
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription(LDIContext ctx) {
		if (type == FType.UNLOADED) {
			loadFile(ctx);
		}
		if (target != null) {
			return target.getDescription(ctx);
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenderable(LDIContext ctx) {
		if (type == FType.UNLOADED) {
			loadFile(ctx);
		}
		if (target != null) {
			return target.isRenderable(ctx);
		} else {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public LDrawPart getPart(LDIContext ctx) {
		if (type == FType.UNLOADED) {
			loadFile(ctx);
		}
		if (target != null) {
			return target.getPart(ctx);
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		if (type == FType.UNLOADED) {
			loadFile(ctx);
		}
		if (target != null) {
			if (target instanceof LDIDPartList) {
				return (LDIDPartList) target;
			} else {
				return target.getPartList(ctx);
			}
		} else {
			return null;
		}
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
		if (type == FType.UNLOADED) {
			loadFile(ctx);
		}
		if (target != null) {
			return target.getPartOrigin(ctx);
		} else {
			return null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasSubElements(LDIContext ctx) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public List<? extends LDIData> getSubElements(LDIContext ctx) {
		if (type == FType.UNLOADED) {
			loadFile(ctx);
		}
		if (target != null) {
			return target.getSubElements(ctx);
		} else {
			return null;
		}
	}

	/**
	 * Refresh the target object in this LDIDFile object.
	 *
	 * Unlike refresh(), only the target object will be refreshed,
	 * while the file is not loaded again.
	 * */
	public void rebuildWithoutRefresh() {
		target.refresh();
	}

	/**
	 * Write this file to the filesystem.
	 *
	 * @param ctx The current LDIContext
	 * @param targetFilename Alternative filename to write to.
	 * 	If null, then use the original filename.
	 * @return true if the writing succeeded, otherwise false.
	 * */
	public boolean reexport(LDIContext ctx, String targetFilename) {
		if (target == null) {
			logger.log("file to reexport was not loaded");
			return false;
		}
		if (targetFilename == null) {
			targetFilename = filename;
		}
		PrintWriter pw = null;
		try {
			switch (type) {
			case MPD:
			case LDR:
			case DAT:
				pw = new PrintWriter(new FileWriter(targetFilename));
				LDrawPart part = target.getPart(ctx);
				LDrawFiles.writePart(part, pw);
				break;
			case PBG:
				pw = new PrintWriter(new FileWriter(targetFilename));
				LDIDPartList pl = target.getPartList(ctx);
				LDIPbgFiles.writeList(pl, pw);
				break;
			case XML:
				pw = new PrintWriter(new FileWriter(targetFilename));
				pl = target.getPartList(ctx);
				LDIXmlFiles.writeList(pl, pw, ctx, logger);
				break;
			default:
				logger.log("unknown file type to reexport");
				return false;
			}
		} catch (IOException e) {
			logger.log("error reexporting file " + targetFilename + ": " + e.getClass().getName() + ": " + e.getMessage());
			return false;
		} finally {
			if (pw != null) pw.close();
		}
		return true;
	}

	private void loadFile(LDIContext ctx) {
		try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
			String lowerCaseFilename = filename.toLowerCase();
			FType tmpType = getFType(lowerCaseFilename);
			String name = getLeafFilename();

			switch (tmpType) {
			case MPD:
			case LDR:
			case DAT: {
				target = new LDIDExplicitItem(name, LDrawFiles.parseDef(filename, br, LDrawPartOrigin.SELF, logger), -1, 1);
				type = tmpType;
				break;
			}
			case PBG: {
				target = LDIPbgFiles.parseDef(name, br, logger);
				type = FType.PBG;
				break;
			}
			case XML: {
				target = LDIXmlFiles.parseDef(name, br, ctx, logger);
				type = FType.XML;
				break;
			}
			default: {
				type = FType.INVALID;
				break;
			}
			}
		} catch (IOException e) {
			logger.log("error loading file " + filename + ": " + e.getClass().getName() + ": " + e.getMessage());
			type = FType.INVALID;
		}
	}

	private String getLeafFilename() {
		int lastSlash = filename.lastIndexOf('/');
		if (lastSlash < 0) {
			return filename;
		}
		return filename.substring(lastSlash + 1);
	}

	private static FType getFType(String filename) {
		if (filename.endsWith(".mpd")) {
			return FType.MPD;
		} else if (filename.endsWith(".ldr")) {
			return FType.LDR;
		} else if (filename.endsWith(".dat")) {
			return FType.DAT;
		} else if (filename.endsWith(".pbg")) {
			return FType.PBG;
		} else if (filename.endsWith(".xml")) {
			return FType.XML;
		} else {
			return FType.INVALID;
		}
	}
}
