/*
 * A remedy shown for a check, labelled by acronym and info; isFix tells hints from actionable
 * fixes.
 */
package dravetro.check;

public abstract class LDICheckSolve {

	public final String acronym;
	public final String info;

	public LDICheckSolve(String iacronym, String iinfo) {
		acronym = iacronym;
		info = iinfo;
	}

	public abstract boolean isFix();

	public abstract int fix();
}
