/*
 * Immutable x/y position; the shapes treat its values as thousandths of a centimetre.
 */
package lof;

public class Point {
	public final int x;
	public final int y;

	public Point(int ix, int iy) {
		x = ix;
		y = iy;
	}
}
