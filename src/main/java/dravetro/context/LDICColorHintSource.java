/*
 * Color numbering systems; each name plus "ID" prefixes hint text.
 */
package dravetro.context;

public enum LDICColorHintSource {
	/* LDraw colors */
	LDRAW,
	/* LEGO colors */
	LEGO,
	/* Bricklink colors */
	BRICKLINK,
	/* Rebrickable colors */
	REBRICKABLE;
}
