/*
 * Orders strings such as part names for sorted listings, giving digits special treatment at the
 * first position where two strings differ in digit-ness.
 */
package dravetro.util;

/** A String comparator where the numbers in a String cause an effect similar to Windows Explorer. */
public class StringNumberComparator {
	public static boolean isAsciiDigit(char c) {
		if (c >= '0' && c <= '9') return true;
		return false;
	}

	/** works only for the following chars: 0...9a...z ABCD.. _@|*()<>/\.-, everything else returns incorrect result */
	public static int compare(String s1, String s2) {
		int pos = 0;
		int l1 = s1.length(), l2 = s2.length();
		// Any string containing a backslash sorts after every string without one, before any other
		// comparison.
		boolean s1p = s1.indexOf('\\') != -1;
		boolean s2p = s2.indexOf('\\') != -1;
		if (s1p && !s2p) return 1;
		if (!s1p && s2p) return -1;
		// Leading positions where both strings have digits are skipped. Where exactly one has a
		// digit, that string sorts later. Example: 3001 versus 300a differ at position 3, so 3001
		// comes after. Otherwise plain compareTo decides.
		while (pos < l1 && pos < l2) {
			boolean d1, d2;
			d1 = isAsciiDigit(s1.charAt(pos));
			d2 = isAsciiDigit(s2.charAt(pos));
			if (d1 && d2) {
				pos++;
				continue;
			} else if (d1) {
				return 1; // numbers always after non-numbers
			} else if (d2) {
				return -1;
			} else {
				// neither one is a digit
				break;
			}
		}
		return s1.compareTo(s2);
	}
}
