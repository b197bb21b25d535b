/*
 * A part entry with name, colour and amount whose LDrawPart is looked up lazily from the context
 * by name. Each getter that needs the part calls resolveTarget while part is null. The origin is
 * cached apart from the part: getPartOrigin fills it from the resolved part's origin, or MISSING
 * when the lookup fails. Renaming or refresh drops the part and resets the origin to UNRESOLVED
 * unless it is SELF, so the next access resolves again. Only the name is saved; colour and amount
 * come back as arguments to restoreFromSaveString.
 */
package dravetro.data;

import java.util.List;

import dravetro.base.LDILogger;
import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * A single part in a part list.
 * */
public class LDIDLooseItem extends LDIDSingleItem implements LDIDataSaveable {
	/**
	 * UNRESOLVED means not computed yet; SELF is the one value refresh leaves in place.
	 */
	private LDrawPartOrigin origin;

	/**
	 * Use this constructor in combination with restoreFromSaveString.
	 * */
	public LDIDLooseItem() {
		// Name, colour and amount are overwritten by restoreFromSaveString.
		super("", -1, 0);
	}

	public LDIDLooseItem(String iname, int icolId, int iamount) {
		this(iname, icolId, iamount, LDrawPartOrigin.UNRESOLVED);
	}

	public LDIDLooseItem(String iname, int icolId, int iamount, LDrawPartOrigin iorigin) {
		super(iname, icolId, iamount);
		origin = iorigin;
	}

	/** {@inheritDoc} */
	@Override
	public String getSaveString() {
		return name;
	}

	/** {@inheritDoc} */
	@Override
	public boolean needsSubPartSaving() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void restoreFromSaveString(int icolId, int iamount, String data, LDILogger logger) {
		setName(data);
		setColId(icolId);
		setAmount(iamount);
		refresh();
	}

	/** {@inheritDoc} */
	@Override
	public boolean restoreSubElements(List<LDIData> subs, LDILogger logger) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void refresh() {
		part = null;
		if (origin != LDrawPartOrigin.SELF) {
			origin = LDrawPartOrigin.UNRESOLVED;
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenderable(LDIContext ctx) {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isRenameable() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void setName(String iname) {
		name = iname;
		// The cached part belongs to the old name, so it must be dropped.
		refresh();
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription(LDIContext ctx) {
		if (part == null) {
			resolveTarget(ctx);
		}
		return super.getDescription(ctx);
	}

	/** {@inheritDoc} */
	@Override
	public LDrawPart getPart(LDIContext ctx) {
		if (part == null) {
			resolveTarget(ctx);
		}
		return super.getPart(ctx);
	}

	/** {@inheritDoc} */
	@Override
	public LDIDPartList getPartList(LDIContext ctx) {
		if (part == null) {
			resolveTarget(ctx);
		}
		return super.getPartList(ctx);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAdjustable() {
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public LDrawPartOrigin getPartOrigin(LDIContext ctx) {
		// A null origin is treated like UNRESOLVED.
		if (origin == null || origin == LDrawPartOrigin.UNRESOLVED) {
			if (part == null) {
				resolveTarget(ctx);
			}
			// Example: a name the context cannot find leaves part null, so MISSING is stored and
			// returned without another lookup until refresh or setName.
			origin = part != null ? part.origin : LDrawPartOrigin.MISSING;
		}
		return origin;
	}

	/**
	 * Get the associated LDrawPartOrigin without causing any load actions.
	 * The result may return {@link LDrawPartOrigin#UNRESOLVED},
	 * if neither the origin, nor the part have been resolved yet.
	 * */
	public LDrawPartOrigin getPartOriginWithoutResolve() {
		return origin;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasSubElements(LDIContext ctx) {
		if (part == null) {
			resolveTarget(ctx);
		}
		return super.hasSubElements(ctx);
	}

	private void resolveTarget(LDIContext ctx) {
		// If this returns null, each later getter calls it again.
		part = ctx.getPart(null, name, null);
	}
}
