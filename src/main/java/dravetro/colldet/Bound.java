/*
 * Axis-aligned box stored as per-axis min and max. It grows as vertices or other boxes are added
 * and can be tested against another box for overlap with a margin.
 */
package dravetro.colldet;

import dravetro.ldraw.LDrawPoint;

class Bound {
	private double xMax;
	private double yMax;
	private double zMax;
	private double xMin;
	private double yMin;
	private double zMin;

	/**
	 * Starts inverted, with each min above its max, so the first vertex or box added sets every
	 * extreme; until then the box overlaps nothing.
	 */
	protected Bound() {
		zMax = -Double.MAX_VALUE;
		yMax = -Double.MAX_VALUE;
		xMax = -Double.MAX_VALUE;
		zMin = Double.MAX_VALUE;
		yMin = Double.MAX_VALUE;
		xMin = Double.MAX_VALUE;
	}

	protected Bound(LDrawPoint p1, LDrawPoint p2, LDrawPoint p3) {
		xMax = xMin = p1.x;
		yMax = yMin = p1.y;
		zMax = zMin = p1.z;
		addVertex(p2);
		addVertex(p3);
	}

	protected void addBound(Bound b) {
		if (b.xMax > xMax)
			xMax = b.xMax;
		if (b.xMin < xMin)
			xMin = b.xMin;
		if (b.yMax > yMax)
			yMax = b.yMax;
		if (b.yMin < yMin)
			yMin = b.yMin;
		if (b.zMax > zMax)
			zMax = b.zMax;
		if (b.zMin < zMin)
			zMin = b.zMin;
	}

	protected void addVertex(LDrawPoint v) {
		if (v.x > xMax)
			xMax = v.x;
		if (v.x < xMin)
			xMin = v.x;
		if (v.y > yMax)
			yMax = v.y;
		if (v.y < yMin)
			yMin = v.y;
		if (v.z > zMax)
			zMax = v.z;
		if (v.z < zMin)
			zMin = v.z;
	}

	/**
	 * Each axis must overlap by more than tol. For example, x ranges [0,1] and [1,2] with tol
	 * 0.0001 fail, since 1 > 1.0001 is false.
	 */
	protected boolean overlap(Bound b, double tol) {
		if (xMin < b.xMax - tol && xMax > b.xMin + tol && yMin < b.yMax - tol
				&& yMax > b.yMin + tol && zMin < b.zMax - tol
				&& zMax > b.zMin + tol)
			return true;
		else
			return false;
	}
}
