/*
 * Shows a CroppableBufferedImage scaled by a factor inside its own scroll pane with centimetre
 * rulers as headers, and frames the image's bound box. Callers place getScrollContainer() in the
 * UI, not this component. setDpiScale keeps ruler spacing in step with the scale, and setImage
 * resizes and scrolls to the used area.
 */
package dravetro.guisw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import dravetro.swrender.CoordBox;
import dravetro.swrender.CroppableBufferedImage;

public class ScrollableImage extends JComponent implements Scrollable {
	private static final long serialVersionUID = 1L;
	
	private JScrollPane scrollPane;
	private Color background;
	private Color frame;
	private CroppableBufferedImage img;
	/**
	 * Applied to painting, preferred size and the scroll target; the rulers keep their own default
	 * until setDpiScale is called.
	 */
	private double scale = 0.3;
	private Ruler horz;
	private Ruler vert;

	public ScrollableImage(Color imageBackground, Color scrollBackground, Color frameColor) {
		background = imageBackground;
		frame = frameColor;

		scrollPane = new JScrollPane(this);
		horz = new Ruler(SwingConstants.HORIZONTAL, scrollBackground);
		vert = new Ruler(SwingConstants.VERTICAL, scrollBackground);
		scrollPane.setColumnHeaderView(horz);
		scrollPane.setRowHeaderView(vert);
		scrollPane.setPreferredSize(new Dimension(300, 250));
		scrollPane.setBackground(scrollBackground);
		scrollPane.getViewport().setBackground(scrollBackground);
	}

	public JScrollPane getScrollContainer() {
		return scrollPane;
	}

	/**
	 * Does not repaint; the colour is used at the next paint.
	 */
	public void setImageBackground(Color nimageBackground) {
		background = nimageBackground;
	}
	
	/**
	 * revalidate picks up the new preferred size. The scroll target is the bound box grown by one
	 * pixel per side and scaled: x1=100, x2=199 at 0.3 gives x 29 and width 30.
	 */
	public void setImage(CroppableBufferedImage nimg) {
		img = nimg;
		revalidate();
		scrollPane.revalidate();
		scrollPane.repaint();
		
		if (img != null) {
			CoordBox box = img.getBoundBox();
			scrollRectToVisible(new Rectangle((int) ((box.x1 - 1) * scale), (int) ((box.y1 - 1) * scale),
					(int) ((box.x2 - box.x1 + 2) * scale), (int) ((box.y2 - box.y1 + 2) * scale)));
		}
	}
		
	public void setDpiScale(int dpi, double iscale) {
		scale = iscale;
		// Pixels per centimetre on screen, so 300 dpi at scale 0.3 gives about 35.43.
		horz.setUnits(dpi * scale / 2.54);
		vert.setUnits(dpi * scale / 2.54);
	}

	/**
	 * Image size times scale, truncated; 10x10 while there is no image.
	 */
	public Dimension getPreferredSize() {
		if (img == null)
			return new Dimension(10, 10);
		else
			return new Dimension((int) (img.getWidth() * scale), (int) (img.getHeight() * scale));
	}
	
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(background);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		// Scaled after the background fill, so the fill covers the whole component while image and
		// frame use image coordinates.
		g2d.scale(scale, scale);		
		if (img != null) {
			g2d.drawImage(img, 0, 0, null);
			g2d.setColor(frame);
			CoordBox box = img.getBoundBox();
			// The frame lies one pixel outside the bound box so it does not cover used pixels.
			int x1 = box.x1 - 1;
			int y1 = box.y1 - 1;
			int x2 = box.x2 + 1;
			int y2 = box.y2 + 1;
			g2d.drawLine(x1, y1, x1, y2);
			g2d.drawLine(x1, y1, x2, y1);
			g2d.drawLine(x1, y2, x2, y2);
			g2d.drawLine(x2, y1, x2, y2);
		}
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}
	
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 1;
	}
	
	/**
	 * One pixel less than the visible extent, so a block scroll keeps one pixel of overlap.
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			return visibleRect.width - 1;
		} else {
			return visibleRect.height - 1;
		}
	}
	
	/**
	 * The component keeps its scaled size and scrolls instead of stretching to the viewport.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}
	
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
