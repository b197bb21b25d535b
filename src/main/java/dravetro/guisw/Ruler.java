/*
 * Draws a centimetre scale along one edge of a scroll pane, a tick and number per centimetre,
 * painting only the clip area. units is pixels per centimetre and sets tick spacing.
 */
package dravetro.guisw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class Ruler extends JComponent {
    private static final long serialVersionUID = 1L;
    /**
     * SIZE is the ruler's thickness and TICKLEN each tick's length, both in pixels.
     */
    public static final int SIZE = 35;
    public static final int TICKLEN = 10;

    private int orientation;
	private Color background;
	private double units;
	
	public Ruler(int iorientation, Color ibackground) {
		orientation = iorientation;
		background = ibackground;
		// 150/2.54 is about 59.06 pixels per centimetre, i.e. 150 dpi.
		setUnits(150 / 2.54);
		if (orientation == SwingConstants.HORIZONTAL) {
			setPreferredSize(new Dimension(4000, SIZE));
		} else {
			setPreferredSize(new Dimension(SIZE, 4000));
		}
	}
	
	public void setUnits(double ndpi) {
		units = ndpi;
		repaint();
	}
	
	/**
	 * Truncates units, so 59.06 gives 59.
	 */
	public int getIncrement() {
		return (int)units;
	}
	
	protected void paintComponent(Graphics g) {
		String text;
		int first, last, pos, i;
		Rectangle drawHere = g.getClipBounds();
		g.setColor(background);
		g.fillRect(drawHere.x,drawHere.y,drawHere.width,drawHere.height);
		g.setFont(new Font("SansSerif", Font.PLAIN, 10));
		g.setColor(Color.BLACK);
		text = null;

		if (orientation == SwingConstants.HORIZONTAL) {
			// Clip x=200 and width=300 with units 59.06 give first 3 and last 3+5+1=9.
			first = (int) (drawHere.x / units);
			last = first + (int) (drawHere.width / units) + 1;
		} else {
			first = (int) (drawHere.y / units);
			last = first + (int) (drawHere.height / units) + 1;
		}

		// Tick 0 gets the "0 cm" label, so the loop then starts at 1.
		if (first == 0) {
			text = "0 cm";
			if (orientation == SwingConstants.HORIZONTAL) {
				g.drawLine(0, SIZE - 1, 0, SIZE - 1 - TICKLEN);
				g.drawString(text, 2, 21);
			} else {
				g.drawLine(SIZE - 1, 0, SIZE - 1 - TICKLEN, 0);
				g.drawString(text, 9, 10);
			}
			first = 1;
		}

		for (i = first; i <= last; i++) {
			pos = (int) (i * units);
			text = Integer.toString(i);
			if (orientation == SwingConstants.HORIZONTAL) {
				g.drawLine(pos, SIZE - 1, pos, SIZE - 1 - TICKLEN);
				g.drawString(text, pos - 3, 21);
			} else {
				g.drawLine(SIZE - 1, pos, SIZE - 1 - TICKLEN, pos);
				g.drawString(text, 9, pos + 3);
			}
		}
	}
}
