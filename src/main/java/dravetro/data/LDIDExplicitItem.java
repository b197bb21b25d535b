package dravetro.data;

import dravetro.ldraw.LDrawPart;

/**
 * Wrapper for a single part.
 * Used to access LDrawPart objects with an LDIData interface.
 * */
public class LDIDExplicitItem extends LDIDSingleItem {

	public LDIDExplicitItem(String iname, LDrawPart ipart, int icolId, int iamount) {
		super(iname, icolId, iamount);
		part = ipart;
	}

	@Override
	public boolean isRenameable() {
		return false;
	}

	@Override
	public void setName(String iname) {
		// not supported
	}

	@Override
	public String getName() {
		if (name == null && part != null) {
			return part.givenFilename;
		}
		return super.getName();
	}

	@Override
	public boolean isAdjustable() {
		return false;
	}
}
