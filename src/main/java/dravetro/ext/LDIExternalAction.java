package dravetro.ext;

/** base class for external actions */
public abstract class LDIExternalAction {

	/** gets the type of the action */
	public abstract LDIExternalActionType getType();

}
