package dravetro.instr;

import java.util.ArrayList;

import lof.DrawPage;
import lof.Drawing;
import lof.ParagraphAlign;
import lof.Point;
import lof.Size;

public class BoxContainer
{

	// ---------------------
	// attributes
	// ---------------------

	/** space between elements, in 1/100th of mm */
	public static final int SPACE = 300;

	/** max. width; 0=use free space of parent, -1=use maximum allowed width */
	public final int maxWidth;

	/** create background rect? */
	public final boolean fillBackground;

	/** background color */
	public final int backgroundRgb;

	/** content */
	private ArrayList<BoxContent> content = new ArrayList<>();

	/** line data */
	private ArrayList<BoxLine> lines = new ArrayList<>();

	/** optional caption for overlay */
	private String overlayText;

	/** optional caption for overlay text size */
	private float overlayTextSize;

	/** optional caption for overlay text height */
	private int overlayHeight;

	/** calculated sizes */
	private int width, height;


	// ---------------------
	// construction
	// ---------------------

	/**
	 * Constructor: create empty box.
	 * @param imaxWidth         max. width; 0=use free space of parent, -1=use maximum allowed width
	 * @param ifillBackground   create background rect?
	 * @param ibackgroundRgb    background color
	 */
	public BoxContainer(int imaxWidth, boolean ifillBackground, int ibackgroundRgb)
	{
		this.maxWidth = imaxWidth;
		this.fillBackground = ifillBackground;
		this.backgroundRgb = ibackgroundRgb;
	}


	// ---------------------
	// accessors
	// ---------------------

	/**
	 * Get calculated width.
	 * @return width
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * Get calculated height.
	 * @return height
	 */
	public int getHeight()
	{
		return height;
	}


	// ---------------------
	// modification
	// ---------------------

	/**
	 * Add content to box.
	 * @param above        text above
	 * @param aboveSize    text above font size
	 * @param aboveWidth   text above width
	 * @param aboveHeight  text above height
	 * @param imgKey       image stylesheet key
	 * @param imgWidth     image frame width
	 * @param imgHeight    image frame height
	 * @param below        text below
	 * @param belowSize    text below font size
	 * @param belowWidth   text below width
	 * @param belowHeight  text below height
	 * @param belowRight   align below text right?
	 */
	public void add(String above, float aboveSize, int aboveWidth, int aboveHeight,
		String imgKey, int imgWidth, int imgHeight,
		String below, float belowSize, int belowWidth, int belowHeight, boolean belowRight)
	{
		// add parameters to content
		content.add(new BoxContent(above, aboveSize, aboveWidth, aboveHeight, imgKey, imgWidth, imgHeight,
			below, belowSize, belowWidth, belowHeight, belowRight));
	}

	/**
	 * Add text that overlays the image.
	 * @param ntext    text above image
	 * @param nsize    text height
	 * @param nheight  text frame height
	 */
	public void setOverlay(String ntext, float nsize, int nheight)
	{
		this.overlayText = ntext;
		this.overlayTextSize = nsize;
		this.overlayHeight = nheight;
	}

	/**
	 * Calculate the whole box's size. Set "width" & "height" accordingly.
	 * @param freeSpace   free space as distributed over the parent layouter, in 1/100mm
	 * @param useMax      this value must not be exceeded (in 1/100mm)
	 */
	protected void pack(int freeSpace, int useMax)
	{
		lines.clear();
		width = 0;
		height = 0;

		// iterate over images, calculate image right & bottom border; implicitly determine height
		BoxLine line = null;

		// determine maximum width
		int realContentMax;
		if (this.maxWidth == -1)
			realContentMax = useMax;
		else if (this.maxWidth == 0)
			realContentMax = freeSpace;
		else
			realContentMax = maxWidth;
		realContentMax -= 2 * SPACE;
		for (BoxContent c : content)
		{
			// too wide for this line?
			if ((line == null) || ((line.width > 0) && (line.width + SPACE + c.minWidth > realContentMax)))
			{
				line = new BoxLine();
				lines.add(line);
			}

			// add space between adjacent content
			if ((line != null) && (line.width > 0))
				line.width += SPACE;

			c.xOffset = line.width;
			line.content.add(c);

			line.width += c.minWidth;
			if (line.width > width)
				width = line.width;

			// increase line height
			if (c.aboveHeight > line.aboveHeight)
				line.aboveHeight = c.aboveHeight;
			if (c.imgHeight > line.imgHeight)
				line.imgHeight = c.imgHeight;
			if (c.belowHeight > line.belowHeight)
				line.belowHeight = c.belowHeight;
		}

		// set line offsets
		for (BoxLine l : lines)
		{
			if (height > 0)
				height += SPACE;
			l.yOffset = height;
			height += l.aboveHeight + l.imgHeight + l.belowHeight;
		}

		// increase height as needed for overlay text
		if ((overlayText != null) && (height < overlayHeight))
			height = overlayHeight;

		// add space around frame
		width += 2 * SPACE;
		height += 2 * SPACE;
	}

	/**
	 * Place elements onto a page, at the given position.
	 * @param odg      drawing to place to
	 * @param curPage  page to place to
	 * @param x        move all content of the parent +x
	 * @param y        move all content of the parent +y
	 */
	protected void place(Drawing odg, DrawPage curPage, int x, int y)
	{
		// draw frame
		int min = width;
		if (height < min)
			min = height;
		float rounding = 5400000f / min;
		String styleKey = odg.createAreaStyle(60, 0, fillBackground, backgroundRgb);
		odg.placeFrame(curPage, styleKey, rounding, new Point(x, y), new Size(width, height));

		// draw content
		for (BoxLine l : lines)
		{
			for (BoxContent c : l.content)
			{
				if (c.aboveText != null)
					odg.placeText(curPage, c.aboveText, c.aboveSize, ParagraphAlign.LEFT, new Point(x + c.xOffset + SPACE, y + l.yOffset + SPACE), new Size(c.aboveWidth, c.aboveHeight));
				if (c.imgKey != null)
					odg.placeImage(curPage, c.imgKey, new Point(x + c.xOffset + SPACE, y + l.yOffset + SPACE + l.aboveHeight + l.imgHeight - c.imgHeight), new Size(c.imgWidth, c.imgHeight));
				if (c.belowText != null)
				{
					ParagraphAlign align = ParagraphAlign.LEFT;
					int bx = x + c.xOffset + SPACE;
					if (c.belowRight)
					{
						align = ParagraphAlign.RIGHT;
						bx += c.imgWidth - c.belowWidth;
					}
					odg.placeText(curPage, c.belowText, c.belowSize, align, new Point(bx, y + l.yOffset + SPACE + l.aboveHeight + l.imgHeight), new Size(c.belowWidth, c.belowHeight));
				}
			}
		}

		// draw overlay
		if (overlayText != null)
			odg.placeText(curPage, overlayText, overlayTextSize, ParagraphAlign.LEFT, new Point(x + SPACE, y + SPACE), new Size(width, overlayHeight));
	}

}
