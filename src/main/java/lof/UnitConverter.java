/*
 * Formats integer values stored as thousandths into the unit strings used by the shape XML.
 */
package lof;

public class UnitConverter {
	public static String getCentimeter(int mcm) {
		return getFixedPointLimited(mcm)+"cm";
	}

	public static String getPoints(float points) {
		// Points are scaled by 1000 with rounding before formatting. Example: 10.5 gives 10500,
		// which prints as 10.5pt.
		return getFixedPointLimited((int)(points*1000.0+0.5))+"pt";
	}

	public static String getColor(int rgb) {
		// Prints six uppercase hex digits with a leading hash for values within 24 bits.
		return String.format("#%06X", rgb); //$NON-NLS-1$
	}

	/** Formats a value that is a floating point nr multiplied with 1000*/
	private static String getFixedPointLimited(int value) {
		// format the magnitude, the sign is put in front once
		String sign = value < 0 ? "-" : "";
		// Digits after the point stop at the last nonzero one. Examples: 2500 gives 2.5, 1234
		// gives 1.234, and -50 gives -0.05.
		value = Math.abs(value);
		String res = sign+Integer.toString(value/1000);
		if (value%1000 != 0) {
			res += ".";
			value %= 1000;
			res += Integer.toString(value/100);
			if (value%100 != 0) {
				value %= 100;
				res += Integer.toString(value/10);
				if (value%10 != 0) {
					res += Integer.toString(value%10);
				}
			}
		}
		return res;
	}
}
