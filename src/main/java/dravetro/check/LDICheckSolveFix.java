/*
 * An actionable remedy: isFix is always true, and subclasses supply fix.
 */
package dravetro.check;

public abstract class LDICheckSolveFix extends LDICheckSolve {

	public LDICheckSolveFix(String iacronym, String iinfo) {
		super(iacronym, iinfo);
	}

	@Override
	public boolean isFix() {
		return true;
	}
}
