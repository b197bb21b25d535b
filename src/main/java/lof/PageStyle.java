/*
 * Immutable page background setting holding one fill colour.
 */
package lof;

public class PageStyle {
	public final int fillColor;

	public PageStyle(int ifillColor) {
		fillColor = ifillColor;
	}

	/**
	 * Equal when the fill colours match exactly.
	 */
	public boolean equals(PageStyle other) {
		if (other == null) return false;
		if (fillColor != other.fillColor) return false;
		return true;
	}
}
