/*
 * Shows the mini viewer on a three-step model and checks it by pixel counts. The render panel is
 * painted into an offscreen image, and its counts of non-background and dark pixels are compared
 * between the full model, the first step, lines-only mode and a loaded file. The PNG export is
 * checked by its size.
 */
package dravetro.guisw;

import static dravetro.guisw.SwingFinder.await;
import static dravetro.guisw.SwingFinder.find;
import static dravetro.guisw.SwingFinder.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiniViewerTest {
	static final String MODEL = String.join("\n",
			"1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat", "0 STEP",
			"1 1 0 -24 0 1 0 0 0 1 0 0 0 1 3001.dat", "0 STEP",
			"1 14 0 -48 0 1 0 0 0 1 0 0 0 1 3003.dat");

	/**
	 * drawn counts every pixel unlike the background colour, and dark counts pixels of exactly
	 * 0x333333, which the checks treat as edge lines. new Color(int) is opaque, matching the alpha
	 * of a TYPE_INT_RGB pixel, so full values can be compared.
	 */
	static int[] picture(Component panel) throws Exception {
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(() -> panel.paint(img.getGraphics()));
		int bg = new Color(13888764).getRGB(), drawn = 0, dark = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int c = img.getRGB(x, y);
				if (c != bg) drawn++;
				if ((c & 0xFFFFFF) == 0x333333) dark++;
			}
		return new int[] { drawn, dark };
	}

	@Test
	void showsStepsFormsAndExportsPng(@TempDir Path dir) throws Exception {
		MiniViewer.show(MODEL);
		JSpinner step = await(JSpinner.class, s -> true);
		Window frame = SwingUtilities.getWindowAncestor(step);
		try {
			// The render area is told apart from other panels by its preferred width of 500.
			JPanel render = find(frame, JPanel.class, p -> p.getPreferredSize().width == 500);
			int[] all = picture(render);
			assertTrue(all[0] > 1000 && all[1] > 50, "model with edges drawn");

			// Step 1 shows only the first brick, so the drawn count must drop below 80 % of the
			// full model's.
			onEdt(() -> step.setValue(1));
			int[] first = picture(render);
			assertTrue(first[0] < all[0] * 0.8, "first step shows less");

			// With lines only, fewer than half the first step's pixels remain, but some are still
			// dark edges. Switching back to all must give the same drawn count as before.
			onEdt(() -> find(frame, JRadioButton.class, b -> b.getText().equals("lines")).doClick());
			int[] lines = picture(render);
			assertTrue(lines[0] < first[0] / 2 && lines[1] > 0, "only edges");
			onEdt(() -> find(frame, JRadioButton.class, b -> b.getText().equals("all")).doClick());
			assertEquals(first[0], picture(render)[0]);

			File out = dir.resolve("model.png").toFile();
			// Export first asks a Yes/No question and then opens a chooser; both clicks use
			// invokeLater so the test thread can wait for each dialog in turn.
			SwingUtilities.invokeLater(() -> find(frame, JButton.class, b -> b.getText().equals("Export")).doClick());
			JButton yes = await(JButton.class, b -> b.getText().equals("Yes"));
			SwingUtilities.invokeLater(yes::doClick);
			JFileChooser fc = await(JFileChooser.class, f -> true);
			onEdt(() -> {
				fc.setSelectedFile(out);
				fc.approveSelection();
			});
			// Waits up to 5 s for the file to appear.
			for (int i = 0; i < 50 && !out.exists(); i++) Thread.sleep(100);
			BufferedImage png = ImageIO.read(out);
			// The export is cropped to the drawn area, so it is smaller than the panel but still
			// over 20 pixels each way.
			assertTrue(png.getWidth() < render.getWidth() && png.getHeight() < render.getHeight(), "cropped");
			assertTrue(png.getWidth() > 20 && png.getHeight() > 20);

			File other = dir.resolve("other.ldr").toFile();
			// The loaded file is a single 1 x 1 brick of colour 2, so it draws more than 100
			// pixels but less than half of the first step's brick.
			java.nio.file.Files.writeString(other.toPath(), "1 2 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat\n");
			SwingUtilities.invokeLater(() -> find(frame, JButton.class, b -> b.getText().equals("Load")).doClick());
			JFileChooser open = await(JFileChooser.class, f -> true);
			onEdt(() -> {
				open.setSelectedFile(other);
				open.approveSelection();
			});
			Thread.sleep(500);
			int[] loaded = picture(render);
			assertTrue(loaded[0] > 100 && loaded[0] < first[0] / 2, "the 1 x 1 brick of the loaded file");
		} finally {
			frame.dispose();
		}
	}
}
