package dravetro.colldet;

import dravetro.ldraw.LDrawPoint;

/**
 * the interval of a Line that lies inside one of its two triangles, found from the signs of the
 * triangle's vertices against the plane of the other triangle
 */
class LineSeg {
	private final double startDistance;
	private final double endDistance;

	protected LineSeg(Line line, Tri face, int sign1, int sign2, int sign3) throws UnexpectedCaseException {
		Tri other = line.face1 == face ? line.face2 : line.face1;
		LDrawPoint[] v = { face.v1, face.v2, face.v3 };
		int[] s = { sign1, sign2, sign3 };
		double[] d = new double[3];
		for (int i = 0; i < 3; i++) {
			d[i] = other.normal.dot(v[i]) - other.normal.dot(other.v1);
		}

		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		int found = 0;
		for (int i = 0; i < 3; i++) {
			int j = (i + 1) % 3;
			LDrawPoint p = null;
			if (s[i] == 0) {
				p = v[i];
			} else if (s[i] * s[j] < 0) {
				// the edge i-j crosses the other plane
				double f = d[i] / (d[i] - d[j]);
				p = new LDrawPoint(v[i].x + f * (v[j].x - v[i].x), v[i].y + f * (v[j].y - v[i].y),
						v[i].z + f * (v[j].z - v[i].z));
			}
			if (p != null) {
				double t = line.distanceOf(p);
				min = Math.min(min, t);
				max = Math.max(max, t);
				found++;
			}
		}
		if (found != 2) {
			throw new UnexpectedCaseException("face meets the plane in " + found + " points");
		}
		startDistance = min;
		endDistance = max;
	}

	protected double getStartDistance() {
		return startDistance;
	}

	protected double getEndDistance() {
		return endDistance;
	}
}
