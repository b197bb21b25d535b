/*
 * Holds the number of a Rebrickable set as an external action of type RB_SET.
 */
package dravetro.ext;

/** Representing a Rebrickable set */
public class LDIEARebrickableSet extends LDIExternalAction {

	/** the set's number */
	public final String set;

	/** creates a representation of a RB set */
	public LDIEARebrickableSet(String set) {
		this.set = set;
	}

	@Override
	public LDIExternalActionType getType() {
		return LDIExternalActionType.RB_SET;
	}
	
}
