/*
 * Triangle that computes its bounding box and unit normal once, at construction, so later
 * collision tests reuse them.
 */
package dravetro.colldet;

import dravetro.ldraw.LDrawPoint;

class Tri {
	protected final LDrawPoint v1;
	protected final LDrawPoint v2;
	protected final LDrawPoint v3;
	protected final Bound bound;
	protected final LDrawPoint normal;

	protected Tri(LDrawPoint v1, LDrawPoint v2, LDrawPoint v3) {
		this.v1 = v1;
		this.v2 = v2;
		this.v3 = v3;
		bound = new Bound(v1, v2, v3);
		LDrawPoint side1 = v2.subtract(v1);
		LDrawPoint side2 = v3.subtract(v1);
		// The normal's direction follows the vertex order v1, v2, v3 by the right-hand rule.
		normal = side1.cross(side2).normalize();
	}
}
