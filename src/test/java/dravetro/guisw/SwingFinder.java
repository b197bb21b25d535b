package dravetro.guisw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

/** test helper: finds windows and components of the running program */
public class SwingFinder {
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
			if (c instanceof Container) {
				T res = find((Container) c, type, test);
				if (res != null) return res;
			}
		}
		return null;
	}

	/** waits up to 10 s for a showing window that holds such a component */
	public static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing()) continue;
				T res = find(w, type, test);
				if (res != null) return res;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " appeared");
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
