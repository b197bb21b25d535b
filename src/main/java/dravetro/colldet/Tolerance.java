/*
 * Package-wide tolerance constants; TEST_TOL is one hundred times TOL.
 */
package dravetro.colldet;

class Tolerance {
	protected static final double TOL = 0.0001;
	protected static final double TEST_TOL = 0.01;
}
