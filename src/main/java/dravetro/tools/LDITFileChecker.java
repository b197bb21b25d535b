/*
 * Checks each LDraw file named on the command line without user interaction and prints the short
 * and long results of LDICAll for it. The context comes from the default context file, or else it
 * is a fresh context with the predefined colours. It is built once and reused for every file.
 */
package dravetro.tools;

import dravetro.base.LDIBase;
import dravetro.base.LDILogger;
import dravetro.check.LDICAll;
import dravetro.context.LDICColor;
import dravetro.context.LDIContext;
import dravetro.data.LDIDFile;
import dravetro.ldraw.LDrawPart;

/**
 * A simple file checker that doesn't require user interaction.
 * - This class is only designed to be called from the command line.
 */
public class LDITFileChecker implements LDILogger {
	public static void main(String[] filenames) {
		if (filenames == null || filenames.length == 0) {
			System.out.println("LDITFileChecker/LDInspector version: "+LDIBase.getVersion());
			System.out.println("LDITFileChecker: please specify file(s) to check");
			return;
		}
		LDITFileChecker me = new LDITFileChecker();
		me.doCheckFiles(filenames);
	}

	@Override
	public void log(String text) {
		System.out.println(text);
	}

	private LDIContext ctx;

	private void doCheckFiles(String[] filenames) {
		LDrawPart wsp = LDIContext.loadDefaultContextFile();
		ctx = null;
		if (wsp != null) ctx = LDIContext.load(wsp, null);
		if (ctx == null) {
			ctx = new LDIContext();
			ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		}
		for (String f : filenames) {
			// Read errors are reported through log, which prints to standard output; a file that
			// yields no part is skipped.
			LDIDFile data = new LDIDFile(f, this);
			LDrawPart part = data.getPart(ctx);
			if (part == null) continue;
			LDICAll c = new LDICAll(ctx, part);
			System.out.println(c.getShortResult());
			System.out.println(c.getLongResult());
		}
	}
}
