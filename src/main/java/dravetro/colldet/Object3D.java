/*
 * Counts the triangle pairs of two meshes that cross each other. Each added triangle widens the
 * mesh box. Counting narrows the candidates step by step: the two mesh boxes, then a face against
 * the other mesh box, then the two face boxes, then a plane-side test run both ways. Last, it
 * compares the two faces' segments along a shared line.
 */
package dravetro.colldet;

import java.util.ArrayList;

import dravetro.ldraw.LDrawPoint;

public class Object3D {
	private final ArrayList<Tri> faces = new ArrayList<Tri>();
	private final Bound bound = new Bound();

	public void addTri(LDrawPoint v1, LDrawPoint v2, LDrawPoint v3) {
		Tri face = new Tri(v1, v2, v3);
		faces.add(face);
		bound.addBound(face.bound);
	}

	/**
	 * Faces that only touch, or whose vertices lie within tol of the other face's plane, are not
	 * counted.
	 */
	public int countIntersectingFaces(Object3D obj, double tol) {
		int count = 0;
		if (bound.overlap(obj.bound, tol)) {
			for (Tri face1 : faces) {
				if (face1.bound.overlap(obj.bound, tol)) {
					for (Tri face2 : obj.faces) {
						if (face1.bound.overlap(face2.bound, tol)) {
							// each face must have vertices strictly on both
							// sides of the other face's plane
							double dist1Face1 = computeDistance(face1.v1, face2);
							double dist2Face1 = computeDistance(face1.v2, face2);
							double dist3Face1 = computeDistance(face1.v3, face2);
							// The sign is 0 when the vertex is within tol of the plane.
							int sign1Face1 = dist1Face1 > tol ? 1
									: dist1Face1 < -tol ? -1 : 0;
							int sign2Face1 = dist2Face1 > tol ? 1
									: dist2Face1 < -tol ? -1 : 0;
							int sign3Face1 = dist3Face1 > tol ? 1
									: dist3Face1 < -tol ? -1 : 0;
							// Only 1 ^ -1 gives -2 (1 ^ 0 is 1 and 1 ^ 1 is 0), so this holds when
							// some pair of vertices lies strictly on opposite sides.
							if ((sign1Face1 ^ sign2Face1) == -2
									|| (sign2Face1 ^ sign3Face1) == -2
									|| (sign1Face1 ^ sign3Face1) == -2) {
								double dist1Face2 = computeDistance(face2.v1,
										face1);
								double dist2Face2 = computeDistance(face2.v2,
										face1);
								double dist3Face2 = computeDistance(face2.v3,
										face1);
								int sign1Face2 = dist1Face2 > tol ? 1
										: dist1Face2 < -tol ? -1 : 0;
								int sign2Face2 = dist2Face2 > tol ? 1
										: dist2Face2 < -tol ? -1 : 0;
								int sign3Face2 = dist3Face2 > tol ? 1
										: dist3Face2 < -tol ? -1 : 0;
								if ((sign1Face2 ^ sign2Face2) == -2
										|| (sign2Face2 ^ sign3Face2) == -2
										|| (sign1Face2 ^ sign3Face2) == -2) {
									// A pair that raises UnexpectedCaseException is reported on
									// stderr and left out of the count.
									try {
										// find intersecting line segments
										Line line = new Line(face1, face2);
										LineSeg seg1 = new LineSeg(line, face1,
												sign1Face1, sign2Face1,
												sign3Face1);
										LineSeg seg2 = new LineSeg(line, face2,
												sign1Face2, sign2Face2,
												sign3Face2);
										if (intersects(seg1, seg2, tol)) {
											count++;
										}
									} catch (UnexpectedCaseException e) {
										System.err
												.println("intersectingFaces reported unexpected case");
									}
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * The normal is unit length, so this is the signed distance of v from the face's plane through
	 * v1.
	 */
	private double computeDistance(LDrawPoint v, Tri f) {
		LDrawPoint n = f.normal;
		return n.dot(v) - n.dot(f.v1);
	}

	/**
	 * The two intervals must overlap by more than tol along the line, so ends that just meet do
	 * not count.
	 */
	private boolean intersects(LineSeg s1, LineSeg s2, double tol) {
		if (s1.getEndDistance() > s2.getStartDistance() + tol
				&& s1.getStartDistance() < s2.getEndDistance() - tol)
			return true;
		else
			return false;
	}
}
