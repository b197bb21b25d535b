package dravetro.instr;

public class BoxContent
{
	/** text above image */
	public final String aboveText;

	/** text size above image */
	public final float aboveSize;

	/** text width above image */
	public final int aboveWidth;

	/** text height above image */
	public final int aboveHeight;

	/** image stylesheet key */
	public final String imgKey;

	/** image frame width */
	public final int imgWidth;

	/** image frame height */
	public final int imgHeight;

	/** text below image */
	public final String belowText;

	/** text size below image */
	public final float belowSize;

	/** text width below image */
	public final int belowWidth;

	/** text height below image */
	public final int belowHeight;

	/** align text below right? */
	public final boolean belowRight;

	/** minimum width needed; max(imgWidth,belowWidth,aboveWidth) */
	public final int minWidth;

	/** calculated by BoxContainer.pack() */
	public int xOffset;

	/**
	 * Creates a new entry for the image container
	 * @param aboveText    text above image
	 * @param aboveSize    text size above image
	 * @param aboveWidth   text width above image
	 * @param aboveHeight  text height above image
	 * @param imgKey      image stylesheet key
	 * @param imgWidth     image frame width
	 * @param imgHeight    image frame height
	 * @param belowText    text below image
	 * @param belowSize    text size below image
	 * @param belowWidth   text width below image
	 * @param belowHeight  text height below image
	 * @param belowRight   align below text right?
	 */
	public BoxContent(String aboveText, float aboveSize, int aboveWidth, int aboveHeight, String imgKey, int imgWidth, int imgHeight,
		String belowText, float belowSize, int belowWidth, int belowHeight, boolean belowRight)
	{
		this.aboveText = aboveText;
		this.aboveSize = aboveSize;
		this.aboveWidth = aboveWidth;
		this.aboveHeight = aboveHeight;
		this.imgKey = imgKey;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
		this.belowText = belowText;
		this.belowSize = belowSize;
		this.belowWidth = belowWidth;
		this.belowHeight = belowHeight;
		this.belowRight = belowRight;
		int tmp = 0;
		if (imgKey != null)
			tmp = imgWidth;
		if ((aboveText != null) && (tmp < aboveWidth))
			tmp = aboveWidth;
		if ((belowText != null) && (tmp < belowWidth))
			tmp = belowWidth;
		minWidth = tmp;
	}

}
