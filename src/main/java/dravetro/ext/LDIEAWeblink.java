/*
 * Holds a target URL as an external action of type URL_WEB.
 */
package dravetro.ext;

/** Representing a web link */
public class LDIEAWeblink extends LDIExternalAction {

	/** the target url */
	public final String url;

	/** creates a weblink */
	public LDIEAWeblink(String url) {
		this.url = url;
	}

	@Override
	public LDIExternalActionType getType() {
		return LDIExternalActionType.URL_WEB;
	}

}
