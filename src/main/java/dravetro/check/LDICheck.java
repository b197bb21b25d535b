/*
 * Common contract for all checks: a state, a short and a long result text, an optional solver
 * list, and per-line messages that default to null.
 */
package dravetro.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dravetro.ldraw.LDrawLine;

public abstract class LDICheck {

	public abstract LDICheckState getState();

	public abstract String getShortResult();

	public abstract String getLongResult();

	public abstract List<LDICheckSolve> getSolver();

	public HashMap<LDrawLine, ArrayList<LDICheckMessage>> getPartErrors() {
		return null;
	}

	/**
	 * Creates the map and the per-line list lazily and returns the map, so callers must store the
	 * result: starting from null, one call returns a new map holding one message.
	 */
	public static HashMap<LDrawLine, ArrayList<LDICheckMessage>> addPartError(
			HashMap<LDrawLine, ArrayList<LDICheckMessage>> partErrors, LDrawLine ref, String message, int level) {
		if (partErrors == null) {
			partErrors = new HashMap<LDrawLine, ArrayList<LDICheckMessage>>();
		}
		ArrayList<LDICheckMessage> msg = partErrors.get(ref);
		if (msg == null) {
			msg = new ArrayList<LDICheckMessage>();
			partErrors.put(ref, msg);
		}
		msg.add(new LDICheckMessage(message, level));
		return partErrors;
	}
}
