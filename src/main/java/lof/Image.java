/*
 * A picture shape that renders as a draw:frame holding an embedded image, placed in thousandths of
 * a centimetre.
 */
package lof;

public class Image extends Shape {
	private String imageKey;
	private Point pos;
	private Size size;

	public Image(String iimageKey, Point ipos, Size isize) {
		imageKey = iimageKey;
		pos = ipos;
		size = isize;
	}

	@Override
	public String getFileData() {
		// The link is built as Pictures/ plus the key plus .png, so a picture with that name must
		// be stored in the document package. The graphic style is always gr2.
		return "        <draw:frame draw:style-name=\"gr2\" draw:text-style-name=\"P1\" draw:layer=\"layout\" "
				+ "svg:width=\""+UnitConverter.getCentimeter(size.width)+"\" svg:height=\""+UnitConverter.getCentimeter(size.height)+"\" svg:x=\""+UnitConverter.getCentimeter(pos.x)+"\" svg:y=\""+UnitConverter.getCentimeter(pos.y)+"\">"
				+ "          <draw:image xlink:href=\"Pictures/"+imageKey+".png\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\">"
				+ "            <text:p />"
				+ "          </draw:image>"
				+ "        </draw:frame>";
	}
}
