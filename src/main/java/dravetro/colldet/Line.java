package dravetro.colldet;

import dravetro.ldraw.LDrawPoint;

/**
 * the line where the planes of two triangles meet, given by its direction; positions along it
 * are measured by projection onto that direction
 */
class Line {
	protected final Tri face1;
	protected final Tri face2;
	protected final LDrawPoint direction;

	protected Line(Tri face1, Tri face2) throws UnexpectedCaseException {
		this.face1 = face1;
		this.face2 = face2;
		LDrawPoint dir = face1.normal.cross(face2.normal);
		if (dir.dot(dir) < Tolerance.TOL * Tolerance.TOL) {
			throw new UnexpectedCaseException("planes of the faces are parallel");
		}
		direction = dir.normalize();
	}

	protected double distanceOf(LDrawPoint p) {
		return direction.dot(p);
	}
}
