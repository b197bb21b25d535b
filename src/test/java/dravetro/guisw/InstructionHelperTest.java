/*
 * Opens the instruction helper on a small MPD file and drives it as a user would: it picks nodes
 * in its tree, reads the option panels that appear, paints the preview offscreen and presses the
 * save and load buttons, filling in their file choosers. Each GUI test stores its window in frame,
 * which close disposes after the test. The text of the saved file and the options restored after
 * loading show how options are written as meta lines and passed on to later steps.
 */
package dravetro.guisw;

import static dravetro.guisw.SwingFinder.await;
import static dravetro.guisw.SwingFinder.find;
import static dravetro.guisw.SwingFinder.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.swrender.CroppableBufferedImage;

class InstructionHelperTest {
	/**
	 * house.ldr has three steps: a 3001 of colour 4, then a 3003 and a 3005, then a reference to
	 * the sub-model wall.ldr, which holds one 3001 of colour 16.
	 */
	static final String MODEL = String.join("\n",
			"0 FILE house.ldr", "0 House", "0 Name: house.ldr",
			"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "0 STEP",
			"1 14 0 -24 0 1 0 0 0 1 0 0 0 1 3003.dat", "1 1 0 -24 40 1 0 0 0 1 0 0 0 1 3005.dat", "0 STEP",
			"1 7 0 -48 0 1 0 0 0 1 0 0 0 1 wall.ldr",
			"0 FILE wall.ldr", "0 Wall", "0 Name: wall.ldr",
			"1 16 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat");
	/**
	 * The window under test, set by open or by the preview test and disposed after each test.
	 */
	Window frame;

	@AfterEach
	void close() {
		// Still null when a test failed before any window was found.
		if (frame != null) frame.dispose();
	}

	/**
	 * After show, await polls for up to 10 s for the first showing window with a JTree, and that
	 * window becomes frame.
	 */
	JTree open(String model) throws Exception {
		InstructionHelper.show(model);
		JTree tree = await(JTree.class, t -> true);
		frame = SwingUtilities.getWindowAncestor(tree);
		return tree;
	}

	/**
	 * Walks down from the root by child index: no indices give the root, and (0, 1) gives step 2
	 * of the main model. As the tests use them, the root's children are the main model, wall.ldr,
	 * the parts by colour and the colours heading.
	 */
	static DefaultMutableTreeNode node(JTree tree, int... path) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (int i : path) n = (DefaultMutableTreeNode) n.getChildAt(i);
		return n;
	}

	/**
	 * n.getPath runs from the root down to n, which is the form TreePath needs; the selection is
	 * made on the event thread and waited for.
	 */
	static void select(JTree tree, DefaultMutableTreeNode n) throws Exception {
		onEdt(() -> tree.setSelectionPath(new TreePath(n.getPath())));
	}

	/** the preview's pixels in the highlight colour, after the render thread has finished */
	int highlighted() throws Exception {
		// The first ScrollableImage in the window is taken as the preview.
		ScrollableImage preview = find((Container) frame, ScrollableImage.class, p -> true);
		Thread.sleep(1500);
		// Painting into an image of the same size captures what the component shows. getRGB yields
		// opaque ARGB, so the mask drops the alpha byte before the compare with pure red.
		BufferedImage img = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> preview.paint(img.getGraphics()));
		int red = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) red++;
		return red;
	}

	@Test
	void showsTreeOfStepsPartsColoursAndPreview() throws Exception {
		JTree tree = open(MODEL);
		DefaultMutableTreeNode main = node(tree, 0);
		// Step 3 holds only the wall.ldr reference, and a sub-model reference gets no part node.
		assertEquals(3, main.getChildCount(), "three steps of the main model");
		assertEquals(1, main.getChildAt(0).getChildCount());
		assertEquals(2, main.getChildAt(1).getChildCount(), "the parts of step 2");
		assertEquals(0, main.getChildAt(2).getChildCount(), "a sub-model is no part");
		assertEquals(1, node(tree, 1).getChildCount(), "wall.ldr has one step");
		// The parts node covers the whole file, so the wall's 3001 of colour 16 is counted apart
		// from the main model's 3001.
		assertEquals(4, node(tree, 2).getChildCount(), "parts by colour: 3001 red, 3003, 3005 and the wall's 3001");
		assertEquals(List.of("Red", "Yellow", "Blue", "Light Grey").size(), node(tree, 3).getChildCount(), "colours");

		// Selecting step 2 should draw its new parts in the highlight colour; more than 50 red
		// pixels count as highlighted.
		select(tree, node(tree, 0, 1));
		assertTrue(highlighted() > 50, "the new parts of step 2 are highlighted");
		// Step 1 has no earlier step, so nothing in it is drawn in the highlight colour.
		select(tree, node(tree, 0, 0));
		assertEquals(0, highlighted(), "the first step is shown without highlight");
		select(tree, node(tree, 3));
		assertTrue(label("-- doc").isShowing(), "the colours heading shows the global options");
	}

	@Test
	void previewScrollsToTheDrawnAreaAtItsScale() throws Exception {
		// The image is 4000 x 4000 and holds only two black pixels, so its drawn area runs from
		// 1000 to 1500 on both axes.
		ScrollableImage preview = new ScrollableImage(Color.WHITE, Color.GRAY, Color.GREEN);
		CroppableBufferedImage img = new CroppableBufferedImage(4000, 4000, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(1000, 1000, 0xFF000000);
		img.setRGB(1500, 1500, 0xFF000000);
		// The frame is packed and shown before the first setImage, all inside one event-thread
		// task.
		onEdt(() -> {
			JFrame f = new JFrame();
			frame = f;
			f.add(preview.getScrollContainer());
			f.pack();
			f.setVisible(true);
			preview.setImage(img);
		});
		onEdt(() -> preview.setImage(img)); // now at its scaled size of 1200 x 1200
		// At scale 1200 / 4000 = 0.3 the drawn pixels fall at 300 and 450, so the viewport must
		// have scrolled to cover at least 300 to 440 on both axes.
		Rectangle seen = preview.getScrollContainer().getViewport().getViewRect();
		assertTrue(seen.contains(new Rectangle(300, 300, 140, 140)), seen.toString());
	}

	@Test
	void savedStepOptionComesBackOnLoad(@TempDir Path dir) throws Exception {
		JTree tree = open(MODEL);
		select(tree, node(tree, 0, 1));
		// The step panel is found through its step/newPage label; the pli rows used below sit in
		// this same container.
		Container panel = find((Container) frame, JLabel.class, l -> "step/newPage".equals(l.getText())).getParent();
		JCheckBox[] box = newPageBoxes(panel);
		Component[] cs = panel.getComponents();
		// lineWidth is searched from the "-- pli" heading onward, so the first lineWidth row after
		// that heading is taken, whatever rows come before it.
		int pli = List.of(cs).indexOf(find(panel, JLabel.class, l -> "-- pli".equals(l.getText())));
		int lineWidth = pli;
		while (!(cs[lineWidth] instanceof JLabel && "lineWidth".equals(((JLabel) cs[lineWidth]).getText()))) lineWidth++;
		// In a row, +2 is the overwrite box and +3 the text field for the new value, as in row.
		Component[] pliLineWidth = { cs[lineWidth + 2], cs[lineWidth + 3] };
		onEdt(() -> {
			box[1].doClick(); // overwrite
			box[2].doClick(); // new value: on
			((JTextField) pliLineWidth[1]).setText("2");
			((JCheckBox) pliLineWidth[0]).doClick();
		});

		File file = dir.resolve("saved.mpd").toFile();
		String text = save(file);
		// Both option lines are written, step option first, directly before the first part line of
		// step 2.
		assertTrue(text.contains("0 !DRAVETRO INSTR [step/newPage=1]\n0 !DRAVETRO INSTR [pli/lineWidth=2]\n1 14 0 -24 0"), text);

		// panel is the container found before loading and is read again afterwards; the sleep
		// gives the load half a second before the tree is used.
		choose("load file", file);
		Thread.sleep(500);
		select(tree, node(tree, 0, 1));
		JCheckBox[] back = newPageBoxes(panel);
		// The overwrite box and the new value both come back ticked.
		assertTrue(back[1].isSelected() && back[2].isSelected());
		select(tree, node(tree, 0, 2));
		// Step 3 has no option of its own, so its inherited-value box shows step 2's newPage.
		assertTrue(newPageBoxes(panel)[0].isSelected(), "the next step inherits it");
	}

	@Test
	void partPickShowsPliOptionsSavedAsScope(@TempDir Path dir) throws Exception {
		JTree tree = open(MODEL);
		for (DefaultMutableTreeNode n : List.of(node(tree, 0), node(tree, 1))) {
			select(tree, n);
			// Both model files show a "-- part" panel for the aspart and inline options.
			assertTrue(label("-- part").isShowing(), "the model and its sub-file take aspart / inline");
		}
		// Node (2, 0) is the first entry of the parts-by-colour list, 3001.dat as the saved scope
		// shows.
		select(tree, node(tree, 2, 0));
		// label returns null when no visible panel has that heading.
		assertNull(label("-- part"), "a library part is no sub-file");
		Container pli = label("-- pli").getParent();
		assertTrue(pli.isShowing());
		// rotX[2] is the overwrite box and rotX[3] the text field for the new value.
		Component[] rotX = row(pli, "rotX");
		onEdt(() -> {
			((JTextField) rotX[3]).setText("10");
			((JCheckBox) rotX[2]).doClick();
		});

		File file = dir.resolve("saved.mpd").toFile();
		String text = save(file);
		// A part option is saved as an INSTRSC line whose scope is the part's file name.
		assertTrue(text.contains("0 !DRAVETRO INSTRSC [scope=3001.dat] [pli/rotX=10]\n"), text);

		choose("load file", file);
		Thread.sleep(500);
		select(tree, node(tree, 2, 0));
		assertTrue(((JCheckBox) row(label("-- pli").getParent(), "rotX")[2]).isSelected(), "the option came back");
	}

	/** the heading of a visible option panel */
	JLabel label(String text) {
		// Labels in panels that are not visible are skipped, so the heading found belongs to the
		// panel shown for the current selection; null when none matches.
		return find((Container) frame, JLabel.class, l -> text.equals(l.getText()) && l.getParent().isVisible());
	}

	/** an option's label, inherited value, overwrite box and new value */
	static Component[] row(Container panel, String text) {
		// Each option is laid out as four consecutive components starting at its label, so the
		// label is returned with the three after it; a missing label fails the test.
		Component[] cs = panel.getComponents();
		for (int i = 0; i < cs.length; i++)
			if (cs[i] instanceof JLabel && text.equals(((JLabel) cs[i]).getText()))
				return new Component[] { cs[i], cs[i + 1], cs[i + 2], cs[i + 3] };
		throw new AssertionError("no option " + text);
	}

	/**
	 * For the boolean newPage option all three components after the label are check boxes:
	 * inherited value, overwrite and new value.
	 */
	static JCheckBox[] newPageBoxes(Container panel) {
		Component[] cs = panel.getComponents();
		for (int i = 0; i < cs.length; i++)
			if (cs[i] instanceof JLabel && "step/newPage".equals(((JLabel) cs[i]).getText()))
				return new JCheckBox[] { (JCheckBox) cs[i + 1], (JCheckBox) cs[i + 2], (JCheckBox) cs[i + 3] };
		throw new AssertionError("no step/newPage option");
	}

	/** saves the model with the window's button and returns the file's text once written */
	String save(File file) throws Exception {
		choose("save file", file);
		String text = "";
		// Polls every 100 ms for up to 5 s. A file that is absent or does not yet end in a line
		// break counts as unfinished, and once the time is up whatever was read, possibly empty,
		// is returned for the assertions to report.
		for (int i = 0; i < 50 && !text.endsWith("\n"); i++) {
			Thread.sleep(100);
			text = file.exists() ? Files.readString(file.toPath()) : "";
		}
		return text;
	}

	void choose(String button, File file) throws Exception {
		// The click runs through invokeLater, not onEdt, so the test thread goes on at once to
		// await the chooser while the click is handled on the event thread.
		SwingUtilities.invokeLater(() -> find((Container) frame, JButton.class, b -> b.getText().equals(button)).doClick());
		JFileChooser fc = await(JFileChooser.class, f -> true);
		// Setting the file and approving it on the event thread stands in for typing a name and
		// pressing the chooser's approve button.
		onEdt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}
}
