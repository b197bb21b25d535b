/*
 * Checked exception that Object3D catches; it prints a message and skips that face pair.
 */
package dravetro.colldet;

class UnexpectedCaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnexpectedCaseException(String message) {
		super(message);
	}
}
