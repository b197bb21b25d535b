package dravetro.instr;

import java.util.ArrayList;

public class BoxLine
{

	/** content */
	public ArrayList<BoxContent> content = new ArrayList<>();

	/** calculated by BoxContainer.pack() */
	public int width;

	/** calculated by BoxContainer.pack() */
	public int aboveHeight;

	/** calculated by BoxContainer.pack() */
	public int imgHeight;

	/** calculated by BoxContainer.pack() */
	public int belowHeight;

	/** calculated by BoxContainer.pack() */
	public int yOffset;

	/** Constructor: empty data */
	public BoxLine()
	{
	}

}
