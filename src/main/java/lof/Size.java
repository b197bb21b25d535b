/*
 * Immutable width and height; the shapes treat its values as thousandths of a centimetre.
 */
package lof;

public class Size {
	public final int width;
	public final int height;

	public Size(int iwidth, int iheight) {
		width = iwidth;
		height = iheight;
	}
}
