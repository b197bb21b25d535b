/*
 * Pairs a readable description with a list of actions; the list starts empty and callers add to it
 * after construction.
 */
package dravetro.ext;

import java.util.ArrayList;

/** result from external data */
public class LDIExternalActionResult {

	/** the description */
	public final String description;

	/** possible actions */
	public final ArrayList<LDIExternalAction> actions = new ArrayList<>();

	/** creates a new result */
	public LDIExternalActionResult(String description) {
		this.description = description;
	}

}
