/*
 * One drawing page: its page style and the shapes on it, each of which renders itself through
 * getFileData.
 */
package lof;

import java.util.ArrayList;

public class DrawPage {
	public PageStyle style;
	public ArrayList<Shape> shapes = new ArrayList<>();
}
