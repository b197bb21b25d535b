/*
 * A message text with a severity level from L_OK (0) up to L_HARD_ERROR (4).
 */
package dravetro.check;

import java.util.List;

public class LDICheckMessage {

	public static final int L_HARD_ERROR = 4;
	public static final int L_SOLV_ERROR = 3;
	public static final int L_WARNING = 2;
	public static final int L_HINT = 1;
	public static final int L_OK = 0;

	public final String message;
	public final int level;

	public LDICheckMessage(String imessage, int ilevel) {
		message = imessage;
		level = ilevel;
	}

	/**
	 * Returns the highest level in the list, or L_OK for a null or empty list: levels 1 and 4 give
	 * 4.
	 */
	public static int getMaxErrorLevel(List<LDICheckMessage> list) {
		int max = L_OK;
		if (list != null) {
			for (LDICheckMessage m : list) {
				if (m.level > max) {
					max = m.level;
				}
			}
		}
		return max;
	}
}
