/*
 * Base of the drawable shapes; getFileData returns the shape's XML fragment for a page.
 */
package lof;

public abstract class Shape {
	public abstract String getFileData();
}
