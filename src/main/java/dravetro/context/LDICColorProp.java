/*
 * Classifies a color's surface finish, such as solid, chrome or rubber.
 */
package dravetro.context;

public enum LDICColorProp {
	/* Regular solid colors */
	SOLID,
	/* Chrome colors: silver and gold */
	CHROME,
	/* Metallic colors: coppery, steel */
	METAL,
	/* Rubber colors */
	RUBBER,
	/* Pearlescent colors: (mostly LEGO) */
	PEARLESCENT;
}
