/*
 * Check outcomes in declaration order of severity, IGN lowest and ERROR highest, each with a
 * display name and a colour.
 */
package dravetro.check;

public enum LDICheckState {
	IGN("ign", 0xf5dcffff),
	OK("ok", 0x00af00ff),
	HINT("hint", 0x007fcfff),
	WARN("warn", 0xffcf00ff),
	ERROR("error", 0xff0000ff);

	public final String name;
	public final int argbCol;

	private LDICheckState(String iname, int icolor) {
		name = iname;
		argbCol = icolor;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Keeps the more severe of the two states: HINT.combine(WARN) gives WARN, and a null argument
	 * returns this.
	 */
	public LDICheckState combine(LDICheckState o) {
		if (o == null || ordinal() > o.ordinal()) {
			return this;
		}
		return o;
	}
}
