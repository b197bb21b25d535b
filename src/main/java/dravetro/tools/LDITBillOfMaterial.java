/*
 * Prints a bill of material for each LDraw file named on the command line: per step, for the whole
 * model, and then for each sub-model. The worker walks the model, and handlePartRef adds every
 * .dat reference to two lists keyed by name and colour. One list is for the current step and one
 * is for the whole pass. handleStep flushes the step list at each top-level step. doCheckFiles
 * resets the shared counters and lists before each pass, then prints what is left over.
 */
package dravetro.tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import dravetro.base.LDIBase;
import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.data.LDIDFile;
import dravetro.data.LDIDLooseItem;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.StringNumberComparator;

/**
 * A simple tool that lists used parts for all steps in a given LDraw DAT file.
 * - This class is only designed to be called from the command line.
 */
public class LDITBillOfMaterial extends LDIWorker implements LDILogger {
	public static void main(String[] filenames) {
		if (filenames == null || filenames.length == 0) {
			System.out.println("LDIBillOfMaterial/LDInspector version: "+LDIBase.getVersion());
			System.out.println("LDIBillOfMaterial: please specify file(s) to list");
			return;
		}
		LDITBillOfMaterial me = new LDITBillOfMaterial();
		me.doCheckFiles(filenames);
	}

	@Override
	public void log(String text) {
		System.out.println(text);
	}

	/**
	 * Colour and part lookup context shared by the walk and by printParts; set once in
	 * doCheckFiles.
	 */
	private LDIContext ctx;
	/**
	 * Running totals for the current pass; reset before the main model and before each sub-model.
	 */
	private ArrayList<LDIDLooseItem> partsAll = new ArrayList<>();
	/**
	 * Parts collected since the last top-level step; emptied by handleStep.
	 */
	private ArrayList<LDIDLooseItem> partsCurStep = new ArrayList<>();
	/** Counts how often a sub-part is used in the main model. */
	private HashMap<LDrawPart, Integer> subUseCounts = new HashMap<>();
	/**
	 * True only during the main-model pass, so walking a sub-model on its own leaves subUseCounts
	 * unchanged.
	 */
	private boolean countSubs;
	/**
	 * Number of top-level steps already printed; the trailing block after the last step is printed
	 * as curStep+1.
	 */
	private int curStep;
	/**
	 * Nesting depth of the three-argument work calls; the file passed to work is depth 1.
	 */
	private int level;

	/**
	 * The context comes from the default context file, or else it is a fresh one with the
	 * predefined colours. Files that yield no part are skipped. Example: a main model with STEP
	 * lines before its second and third blocks prints Step 1, Step 2, then Step 3 for the trailing
	 * parts, then all.
	 */
	private void doCheckFiles(String[] filenames) {
		LDrawPart wsp = LDIContext.loadDefaultContextFile();
		ctx = null;
		if (wsp != null) ctx = LDIContext.load(wsp, null);
		if (ctx == null) {
			ctx = new LDIContext();
			ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		}
		for (String f : filenames) {
			System.out.println("###---###---### "+f);
			LDIDFile data = new LDIDFile(f, this);
			LDrawPart part = data.getPart(ctx);
			if (part == null) continue;
			curStep = 0; level = 0;
			partsAll.clear();
			partsCurStep.clear();
			subUseCounts.clear();
			countSubs = true;
			work(part);
			countSubs = false;
			if (partsCurStep.size() > 0) printParts(partsCurStep, "Step "+(curStep+1));
			printParts(partsAll, "all");
			if (part.subParts != null && part.subParts.size() > 0) {
				for (LDrawPart sub : part.subParts) {
					Integer times = subUseCounts.get(sub);
					// A sub-model that the main pass never referenced has no entry in the map, so
					// it prints as unused.
					System.out.println("###---###---### "+f+" / "+sub.givenFilename+" "+(times != null ? "(used "+times.toString()+"x)" : "(unused)"));
					curStep = 0; level = 0;
					partsAll.clear();
					partsCurStep.clear();
					work(sub);
					if (partsCurStep.size() > 0) printParts(partsCurStep, "Step "+(curStep+1));
					printParts(partsAll, "sub-all");
				}
			}
		}
	}

	@Override
	public void work(LDrawPart part, LDrawMatrix matrix, int colId) {
		// Depth is raised around the inherited walk so handleStep can tell steps in the top file
		// from steps in nested sub-models.
		level++;
		super.work(part, matrix, colId);
		level--;
	}

	@Override
	public void handleStep(LDrawLineStep step) {
		// Only depth-1 steps count; steps inside sub-models fold into the enclosing step.
		if (level != 1) return; // steps in main file only
		curStep++;
		if (partsCurStep.size() > 0) printParts(partsCurStep, "Step "+curStep);
		partsCurStep.clear();
	}

	@Override
	public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
		// A name that does not end in .dat is treated as a sub-model reference; the check is
		// case-insensitive.
		String lcn = partName.toLowerCase();
		if (!lcn.endsWith(".dat")) {
			if (countSubs) {
				// count usages as sub-part
				LDrawPart dest = null;
				// The owner's sub-parts are matched by file name, ignoring case; a name found
				// there raises that sub-part's use count.
				if (ref.owner.subParts != null) for (LDrawPart sp : ref.owner.subParts) {
					if (sp.givenFilename.equalsIgnoreCase(partName)) {
						dest = sp;
						break;
					}
				}
				// not a sub-part of the owner: walked, but not counted
				if (dest == null) return ctx.getPart(ref.owner, partName, null);
				Integer cnt = subUseCounts.get(dest);
				if (cnt == null) subUseCounts.put(dest, 1);
				else subUseCounts.put(dest, cnt+1);
			}
			// For a sub-model, the part found in the context is returned. A .dat reference returns
			// null after being counted in both lists.
			return ctx.getPart(ref.owner, partName, null);
		} else {
			// normal part
			LDrawPart dest = ctx.getPart(ref.owner, partName, null);
			// Colour 16 is the LDraw inherit colour, so the pcol passed in is recorded instead. An
			// unresolved part is recorded with the UNRESOLVED origin.
			internAddIncPart(partsAll, partName, (colId != 16 ? colId : pcol), 1, (dest == null ? LDrawPartOrigin.UNRESOLVED : dest.origin));
			internAddIncPart(partsCurStep, partName, (colId != 16 ? colId : pcol), 1, (dest == null ? LDrawPartOrigin.UNRESOLVED : dest.origin));
			return null;
		}
	}

	/**
	 * Sorts by colour id ascending, then by name using the digit-aware comparison.
	 */
	private final static Comparator<LDIData> LIST_COMP = new Comparator<LDIData>() {
		@Override
		public int compare(LDIData o1, LDIData o2) {
			int diff = o1.getColId()-o2.getColId();
			if (diff != 0) return diff;
			return StringNumberComparator.compare(o1.getName(), o2.getName());
		}
	};

	/**
	 * Sorts the list in place and prints one semicolon-separated line per entry: colour id, name
	 * without a lowercase .dat, amount, colour name, part description. A colour or part missing
	 * from the context leaves its field empty.
	 */
	private void printParts(ArrayList<LDIDLooseItem> parts, String msg) {
		parts.sort(LIST_COMP);
		System.out.println("###---### "+msg);
		for (LDIDLooseItem item : parts) {
			String name = item.getName();
			String nameDesc;
			LDrawPart dest = ctx.getPart(null, name, null);
			if (dest != null) nameDesc = dest.description;
			else nameDesc = "";
			int colId = item.getColId();
			String colDesc;
			LDICColor col = ctx.getColorById(colId);
			if (col != null) colDesc = col.name;
			else colDesc = "";
			if (name.endsWith(".dat")) name = name.substring(0, name.length()-4);
			System.out.println(colId+";"+name+";"+item.getAmount()+";"+colDesc+";"+nameDesc);
		}
	}

	/**
	 * Merges by exact name and colour. A matching entry is removed and re-added with the summed
	 * amount, so it moves to the list end. The loop breaks right after remove, so iteration never
	 * continues over the changed list. Example: adding 3001.dat in colour 4 twice gives one entry
	 * with amount 2.
	 */
	private void internAddIncPart(ArrayList<LDIDLooseItem> parts, String partName, int col, int amount, LDrawPartOrigin origin) {
		int count = amount;
		for (LDIDLooseItem item : parts) {
			if (item.getName().equals(partName) && item.getColId() == col) {
				// found this part => inc count, "erase" item
				count += item.getAmount();
				parts.remove(item);
				break;
			}
		}
		parts.add(new LDIDLooseItem(partName, col, count, origin));
	}
}
