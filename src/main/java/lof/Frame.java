/*
 * A rectangle or rounded rectangle shape that renders as an ODF draw:custom-shape element for a
 * Draw page. Position and size are in thousandths of a centimetre and are turned into cm strings
 * by UnitConverter. Constructors without a style key use gr3. The boolean constructors map rounded
 * to a corner value of 3600, and false to 0.
 */
package lof;

public class Frame extends Shape {
	private final String styleKey;
	private final float rounding;
	private final Point pos;
	private final Size size;

	public Frame(float irounding, Point ipos, Size isize) {
		styleKey = "gr3";
		rounding = irounding;
		pos = ipos;
		size = isize;
	}

	public Frame(boolean rounded, Point ipos, Size isize) {
		styleKey = "gr3";
		// 3600 is in the 21600-unit view box that getFileData writes.
		rounding = (rounded ? 3600 : 0);
		pos = ipos;
		size = isize;
	}

	public Frame(String istyleKey, float irounding, Point ipos, Size isize) {
		styleKey = istyleKey;
		rounding = irounding;
		pos = ipos;
		size = isize;
	}

	public Frame(String istyleKey, boolean rounded, Point ipos, Size isize) {
		styleKey = istyleKey;
		rounding = (rounded ? 3600 : 0);
		pos = ipos;
		size = isize;
	}

	@Override
	public String getFileData() {
		// A rounding of zero or less writes a plain four-corner rectangle path. Otherwise a
		// round-rectangle is written with draw:modifiers set to the rounding, which the equations
		// use as $0 for the corner offset, and the handle is limited to 0..10800. The float is
		// concatenated as is, so 3600 prints as 3600.0.
		return "        <draw:custom-shape draw:style-name=\""+styleKey+"\" draw:text-style-name=\"P1\""
				+ "          draw:layer=\"layout\" svg:width=\""+UnitConverter.getCentimeter(size.width)+"\" svg:height=\""+UnitConverter.getCentimeter(size.height)+"\" svg:x=\""+UnitConverter.getCentimeter(pos.x)+"\" svg:y=\""+UnitConverter.getCentimeter(pos.y)+"\">"
				+ "          <text:p/>"
				+ (rounding <= 0 ? "  <draw:enhanced-geometry svg:viewBox=\"0 0 21600 21600\" draw:type=\"rectangle\" draw:enhanced-path=\"M 0 0 L 21600 0 21600 21600 0 21600 0 0 Z N\"/>\n" :
					(	"  <draw:enhanced-geometry svg:viewBox=\"0 0 21600 21600\" draw:path-stretchpoint-x=\"10800\" draw:path-stretchpoint-y=\"10800\" draw:text-areas=\"?f3 ?f4 ?f5 ?f6\" draw:type=\"round-rectangle\" draw:modifiers=\""+rounding+"\" draw:enhanced-path=\"M ?f7 0 X 0 ?f8 L 0 ?f9 Y ?f7 21600 L ?f10 21600 X 21600 ?f9 L 21600 ?f8 Y ?f10 0 Z N\">\n"
					+	"    <draw:equation draw:name=\"f0\" draw:formula=\"45\"/>\n"
					+	"    <draw:equation draw:name=\"f1\" draw:formula=\"$0 *sin(?f0 *(pi/180))\"/>\n"
					+	"    <draw:equation draw:name=\"f2\" draw:formula=\"?f1 *3163/7636\"/>\n"
					+	"    <draw:equation draw:name=\"f3\" draw:formula=\"left+?f2 \"/>\n"
					+	"    <draw:equation draw:name=\"f4\" draw:formula=\"top+?f2 \"/>\n"
					+	"    <draw:equation draw:name=\"f5\" draw:formula=\"right-?f2 \"/>\n"
					+	"    <draw:equation draw:name=\"f6\" draw:formula=\"bottom-?f2 \"/>\n"
					+	"    <draw:equation draw:name=\"f7\" draw:formula=\"left+$0 \"/>\n"
					+	"    <draw:equation draw:name=\"f8\" draw:formula=\"top+$0 \"/>\n"
					+	"    <draw:equation draw:name=\"f9\" draw:formula=\"bottom-$0 \"/>\n"
					+	"    <draw:equation draw:name=\"f10\" draw:formula=\"right-$0 \"/>\n"
					+	"    <draw:handle draw:handle-position=\"$0 top\" draw:handle-switched=\"true\" draw:handle-range-x-minimum=\"0\" draw:handle-range-x-maximum=\"10800\"/>\n"
					+	"  </draw:enhanced-geometry>\n"
				)) +
				"        </draw:custom-shape>";
	}
}
