/*
 * Immutable font setting holding only a height.
 */
package lof;

/** LibreOffice Draw style for fonts. */
public class FontStyle {
	public final float height;

	public FontStyle(float iheight) {
		height = iheight;
	}

	/**
	 * Two styles are equal when their heights match exactly.
	 */
	public boolean equals(FontStyle other) {
		if (other == null) return false;
		if (height != other.height) return false;
		return true;
	}
}
