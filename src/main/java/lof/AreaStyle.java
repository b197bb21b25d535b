/*
 * Immutable frame and fill settings for a drawn area, with a comparison that ignores colours that
 * would not be visible.
 */
package lof;

/** LibreOffice Draw graphic style for areas. */
public class AreaStyle {
	public final int frameThickness;
	public final int frameColor;
	public final boolean hasFilling;
	public final int fillColor;

	public AreaStyle(int iframeThickness, int iframeColor, boolean ihasFilling, int ifillColor) {
		frameThickness = iframeThickness;
		frameColor = iframeColor;
		hasFilling = ihasFilling;
		fillColor = ifillColor;
	}

	/**
	 * Overloads rather than overrides equals(Object). Frame colour matters only when the thickness
	 * is above zero, and fill colour only when filling is on.
	 */
	public boolean equals(AreaStyle other) {
		if (other == null) return false;
		if (frameThickness != other.frameThickness) return false;
		if (frameThickness > 0) {
			if (frameColor != other.frameColor) return false;
		}
		if (hasFilling != other.hasFilling) return false;
		if (hasFilling) {
			if (fillColor != other.fillColor) return false;
		}
		return true;
	}
}
