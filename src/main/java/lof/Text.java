/*
 * A text box shape that renders as a draw:rect with one paragraph holding a single span. It uses
 * graphic style gr1, the alignment key as the text style, and styleKey for the span. Its position
 * and size are in thousandths of a centimetre.
 */
package lof;

public class Text extends Shape {
	public final String text;
	public final String styleKey;
	public final ParagraphAlign align;
	public final Point pos;
	public final Size size;

	public Text(String itext, String istyleKey, ParagraphAlign ialign, Point ipos, Size isize) {
		text = itext;
		styleKey = istyleKey;
		align = ialign;
		pos = ipos;
		size = isize;
	}

	@Override
	public String getFileData() {
		// The text is escaped for XML. Only alignments with alignment text,
		// that is CENTER and RIGHT, add a paragraph style attribute.
		return "        <draw:rect draw:style-name=\"gr1\" draw:text-style-name=\""+align.key+"\""
				+ "          draw:layer=\"layout\" svg:width=\""+UnitConverter.getCentimeter(size.width)+"\" svg:height=\""+UnitConverter.getCentimeter(size.height)+"\" svg:x=\""+UnitConverter.getCentimeter(pos.x)+"\" svg:y=\""+UnitConverter.getCentimeter(pos.y)+"\">"
				+ "          <text:p"+(align.fotext != null ? " text:style-name=\""+align.key+"\"" : "")+">"
				+ "            <text:span text:style-name=\""+styleKey+"\">"+text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")+"</text:span>"
				+ "          </text:p>"
				+ "        </draw:rect>";
	}
}
