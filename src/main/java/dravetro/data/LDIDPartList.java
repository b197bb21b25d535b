package dravetro.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.base.LDIWorker;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;
import dravetro.util.StringNumberComparator;

/**
 * Contains a list of LDIDLooseItem objects.
 * */
public class LDIDPartList implements LDIDataSaveable {
	private String id;
	private String explDescription;
	private boolean fixed;
	private ArrayList<LDIDLooseItem> parts = new ArrayList<>();

	/**
	 * Use this constructor in combination with restoreFromSaveString.
	 * */
	public LDIDPartList() {
	}

	public LDIDPartList(String iid) {
		this.id = iid;
	}

	public LDIDPartList(final LDIContext ctx, String iid, LDrawPart part) {
		if (part == null) {
			throw new NullPointerException();
		}
		id = iid;
		LDIWorker w = new LDIWorker() {
			@Override
			public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol) {
				String lcn = partName.toLowerCase();
				if (!lcn.endsWith(".dat")) {
					return ctx.getPart(ref.owner, partName, null);
				} else {
					LDrawPart dest = ctx.getPart(ref.owner, partName, null);
					internAddIncPart(partName, colId != 16 ? colId : pcol, 1, dest == null ? LDrawPartOrigin.UNRESOLVED : dest.origin);
					return null;
				}
			}
		};
		w.work(part);
		sortParts();
	}

	/** {@inheritDoc} */
	@Override
	public String getSaveString() {
		return id;
	}

	/** {@inheritDoc} */
	@Override
	public boolean needsSubPartSaving() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void restoreFromSaveString(int colId, int amount, String data, LDILogger logger) {
		id = data;
		parts.clear();
	}

	/** {@inheritDoc} */
	@Override
	public boolean restoreSubElements(List<LDIData> subs, LDILogger logger) {
		boolean res = true;
		for (LDIData sub : subs) {
			if (sub instanceof LDIDLooseItem) {
				parts.add((LDIDLooseItem) sub);
			} else {
				res = false;
				logger.log("PartList.restoreSubElements accepts only LDIDLooseItem");
			}
		}
		return res;
	}

	public void setDescription(String nd) {
		explDescription = nd;
	}

	public boolean addEmptyPart() {
		if (fixed) {
			return false;
		}
		parts.add(new LDIDLooseItem("!new", 0, 1, LDrawPartOrigin.UNRESOLVED));
		sortParts();
		return true;
	}

	/**
	 * Adds the part to this list. If the same (name and colour) part already existed,
	 * then the amounts will be summed up.
	 *
	 * @param partName filename of the part
	 * @param col colour id of the part
	 * @param amount how often this part should be added
	 * @param origin the origin of the new item
	 * @param fixAfterwards decides whether "fix" should be called after modification
	 * @return whether the adding succeeded or not. If the list is fixed, then this
	 * method will always return false.
	 */
	public boolean addPart(String partName, int col, int amount, LDrawPartOrigin origin, boolean fixAfterwards) {
		if (fixed) {
			return false;
		}
		internAddIncPart(partName, col, amount, origin);
		sortParts();
		if (fixAfterwards) {
			fixed = true;
		}
		return true;
	}

	/**
	 * Adds all parts of the list given by the parameter pl to this list.
	 * Amounts of parts with the same name and colour are summed up.
	 *
	 * @param pl the list of parts to be added
	 * @param fixAfterwards decides whether "fix" should be called after modification
	 * @return whether the adding succeeded or not. If the list is fixed or pl is null,
	 * then this method will return false.
	 */
	public boolean addPartList(LDIDPartList pl, boolean fixAfterwards) {
		if (fixed) {
			return false;
		}
		if (pl == null) {
			return false;
		}
		for (LDIData p : pl.parts) {
			internAddIncPart(p.getName(), p.getColId(), p.getAmount(), LDrawPartOrigin.UNRESOLVED);
		}
		sortParts();
		if (fixAfterwards) {
			fixed = true;
		}
		return true;
	}

	/**
	 * Sets a part entry in this list to a new amount or adds that many to the current amount.
	 * 
	 * @param partName filename of the part to be updated
	 * @param col colour id of the part
	 * @param amount the new amount value to be set either hard or incrementally
	 * @param set whether the given amount value will be set hard or added incrementally
	 * @return whether the update succeeded or not. If the list is fixed, then this
	 * method will always return false.
	 */
	public boolean updatePart(String partName, int col, int amount, boolean set) {
		if (fixed) {
			return false;
		}
		if (set) {
			internUpdatePart(partName, col, amount);
		} else {
			internAddIncPart(partName, col, amount, LDrawPartOrigin.UNRESOLVED);
		}
		sortParts();
		return true;
	}

	/**
	 * Removes the given part from this list, if found.
	 * */
	public boolean removePart(LDIData item) {
		if (fixed || item == null) {
			return false;
		}
		return internRemovePart(item.getName(), item.getColId());
	}

	/**
	 * Try to resolve all moved entries in this part list.
	 * 
	 * @return the amount of entries in this list that had been updated
	 * */
	public int resolveMoved(LDIContext ctx) {
		if (fixed) {
			return 0;
		}
		int cnt = 0;
		for (LDIDLooseItem li : parts) {
			LDrawPart lip = li.getPart(ctx);
			LDrawPart lim = ctx.getMoveCleanedPart(lip);
			if (lip != lim) {
				li.setName(lim.loadedFromFilename);
				++cnt;
			}
		}
		return cnt;
	}

	/**
	 * Makes the data in this LDIDPartList object immutable.
	 * */
	public void fix() {
		fixed = true;
	}

	/**
	 * Whether this LDIDPartList is immutable.
	 * If true, then all add and remove operations
	 * are not permitted anymore.
	 * */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Sort entries based on colour and name.
	 */
	public void sortParts() {
		parts.sort(LIST_COMP);
	}

	/** {@inheritDoc} */
	@Override
	public void refresh() {
		for (LDIData d : parts) {
			d.refresh();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenderable(LDIContext ctx) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenameable() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void setName(String name) {
		this.id = name;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return id;
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription(LDIContext ctx) {
		if (explDescription != null) {
			return explDescription;
		} else {
			return "PL " + id;
		}
	}

	/** {@inheritDoc} */
	@Override
	public LDrawPart getPart(LDIContext ctx) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		return this;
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
	public List<? extends LDIData> getSubElements(LDIContext ctx) {
		return parts;
	}

	private void internAddIncPart(String partName, int col, int amount, LDrawPartOrigin origin) {
		int count = amount;
		for (LDIDLooseItem li : parts) {
			if(li.getName().equals(partName) && li.getColId() == col) {
				count += li.getAmount();
				parts.remove(li);
				break;
			}
		}
		parts.add(new LDIDLooseItem(partName, col, count, origin));
	}

	private void internUpdatePart(String partName, int col, int amount) {
		LDrawPartOrigin origin = LDrawPartOrigin.UNRESOLVED;
		for (LDIDLooseItem li : parts) {
			if(li.getName().equals(partName) && li.getColId() == col) {
				origin = li.getPartOriginWithoutResolve();
				parts.remove(li);
				break;
			}
		}
		if (amount != 0) {
			parts.add(new LDIDLooseItem(partName, col, amount, origin));
		}
	}

	private boolean internRemovePart(String partName, int col) {
		LDIData remove = null;
		for (LDIDLooseItem li : parts) {
			if(li.getName().equals(partName) && li.getColId() == col) {
				remove = li;
				break;
			}
		}
		if (remove == null) {
			return false;
		}
		parts.remove(remove);
		return true;
	}

	private static final Comparator<LDIData> LIST_COMP = new Comparator<LDIData>() {
		@Override
		public int compare(LDIData o1, LDIData o2) {
			int diff = o1.getColId() - o2.getColId();
			if (diff != 0) {
				return diff;
			}
			return StringNumberComparator.compare(o1.getName(), o2.getName());
		}
	};
}
