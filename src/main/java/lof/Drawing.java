/*
 * An OpenDocument drawing (.odg): pages of shapes, the graphic, paragraph and text styles that the
 * shapes name, and the pictures they show. save writes the zip package: mimetype (first, stored),
 * content.xml, styles.xml, META-INF/manifest.xml and Pictures/KEY.png.
 */
package lof;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Shapes name styles by key: gr1 to gr3 are fixed, area styles take gr4 upward by list index, text
 * styles T1 upward, page i its automatic style dp i, and pictures img1 upward by count.
 * areaStyles, fontStyles and pictures are only appended to, so a key once returned stays valid.
 */
public class Drawing {
	private static final String MIMETYPE = "application/vnd.oasis.opendocument.graphics";
	/**
	 * Root-element attributes shared by content.xml and styles.xml: the prefixes the generated XML
	 * uses and the format version.
	 */
	private static final String NAMESPACES = " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
			+ " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
			+ " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
			+ " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
			+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\""
			+ " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\" office:version=\"1.2\"";

	/** page size in thousandths of a centimetre */
	public final int pageWidth, pageHeight;
	public final ArrayList<DrawPage> pages = new ArrayList<>();
	/**
	 * Distinct area styles; index i is written as gr(i+4).
	 */
	private final ArrayList<AreaStyle> areaStyles = new ArrayList<>();
	/**
	 * Distinct font sizes; index i is written as T(i+1).
	 */
	private final ArrayList<FontStyle> fontStyles = new ArrayList<>();
	/**
	 * Insertion order keeps the manifest lines and picture entries in the order the pictures were
	 * added.
	 */
	private final LinkedHashMap<String, byte[]> pictures = new LinkedHashMap<>();

	public Drawing(int ipageWidth, int ipageHeight) {
		pageWidth = ipageWidth;
		pageHeight = ipageHeight;
	}

	public DrawPage addPage(PageStyle style) {
		DrawPage page = new DrawPage();
		page.style = style;
		pages.add(page);
		return page;
	}

	/** stores the image as Pictures/KEY.png and returns its key */
	public String addPicture(BufferedImage img) throws IOException {
		// Key from the count before adding: first picture img1, second img2.
		String key = "img" + (pictures.size() + 1);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encoded once to PNG in memory; the bytes are held until save.
		ImageIO.write(img, "png", png);
		pictures.put(key, png.toByteArray());
		return key;
	}

	/** @return the key of the graphic style with these frame and fill settings */
	public String createAreaStyle(int frameThickness, int frameColor, boolean hasFilling, int fillColor) {
		AreaStyle style = new AreaStyle(frameThickness, frameColor, hasFilling, fillColor);
		// Reuse an equal style: the first distinct style gets gr4, the second gr5, and a repeat of
		// the first gets gr4 again.
		for (int i = 0; i < areaStyles.size(); i++)
			if (areaStyles.get(i).equals(style)) return "gr" + (i + 4);
		areaStyles.add(style);
		// The new style sits at index size-1, so its key is size-1+4.
		return "gr" + (areaStyles.size() + 3);
	}

	public void placeFrame(DrawPage page, String styleKey, float rounding, Point pos, Size size) {
		page.shapes.add(new Frame(styleKey, rounding, pos, size));
	}

	/** places the text in the text style of its font size in points */
	public void placeText(DrawPage page, String text, float fontSize, ParagraphAlign align, Point pos, Size size) {
		FontStyle font = new FontStyle(fontSize);
		int index = -1;
		// Entries are added only when no equal one exists, so at most one index matches.
		for (int i = 0; i < fontStyles.size(); i++)
			if (fontStyles.get(i).equals(font)) index = i;
		if (index < 0) {
			fontStyles.add(font);
			index = fontStyles.size() - 1;
		}
		// Text style key from the font index; the alignment goes with the shape.
		page.shapes.add(new Text(text, "T" + (index + 1), align, pos, size));
	}

	public void placeImage(DrawPage page, String imageKey, Point pos, Size size) {
		page.shapes.add(new Image(imageKey, pos, size));
	}

	public void save(File file) throws IOException {
		// Try-with-resources closes the zip and its file stream even when a write fails.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			byte[] mime = MIMETYPE.getBytes(StandardCharsets.US_ASCII);
			ZipEntry entry = new ZipEntry("mimetype");
			// The mimetype entry goes first and uncompressed; a STORED entry needs size and CRC
			// set before putNextEntry, else ZipOutputStream refuses it.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mime.length);
			CRC32 crc = new CRC32();
			crc.update(mime);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mime);
			zip.closeEntry();

			// Later entries use the default method, deflated.
			put(zip, "content.xml", getContent());
			put(zip, "styles.xml", getStyles());
			StringBuilder manifest = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">\n"
					+ " <manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\"" + MIMETYPE + "\"/>\n"
					+ " <manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>\n"
					+ " <manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/>\n");
			// One manifest line per picture, using the same keys as the picture entries.
			for (String key : pictures.keySet())
				manifest.append(" <manifest:file-entry manifest:full-path=\"Pictures/" + key + ".png\" manifest:media-type=\"image/png\"/>\n");
			manifest.append("</manifest:manifest>\n");
			put(zip, "META-INF/manifest.xml", manifest.toString());
			for (String key : pictures.keySet()) {
				zip.putNextEntry(new ZipEntry("Pictures/" + key + ".png"));
				zip.write(pictures.get(key));
				zip.closeEntry();
			}
		}
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/**
	 * Writes one automatic drawing-page style per page with its fill colour, then the pages, each
	 * naming its dp style and the Default master page defined in styles.xml.
	 */
	private String getContent() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-content" + NAMESPACES + ">\n");
		sb.append(" <office:automatic-styles>\n");
		// Page styles are numbered from 1 to match the page numbering below.
		for (int i = 0; i < pages.size(); i++) {
			sb.append("  <style:style style:name=\"dp" + (i + 1) + "\" style:family=\"drawing-page\">"
					+ "<style:drawing-page-properties draw:background-size=\"full\" draw:fill=\"solid\" draw:fill-color=\""
					+ UnitConverter.getColor(pages.get(i).style.fillColor) + "\"/></style:style>\n");
		}
		sb.append(" </office:automatic-styles>\n <office:body>\n  <office:drawing>\n");
		for (int i = 0; i < pages.size(); i++) {
			sb.append("   <draw:page draw:name=\"page" + (i + 1) + "\" draw:style-name=\"dp" + (i + 1) + "\" draw:master-page-name=\"Default\">\n");
			// Each shape writes its own XML element.
			for (Shape s : pages.get(i).shapes) sb.append(s.getFileData()).append("\n");
			sb.append("   </draw:page>\n");
		}
		sb.append("  </office:drawing>\n </office:body>\n</office:document-content>\n");
		return sb.toString();
	}

	/**
	 * Writes gr1 to gr3, then the area styles, one paragraph style per ParagraphAlign and the text
	 * styles, then the zero-margin page layout PM1 at the page size, which master page Default
	 * uses.
	 */
	private String getStyles() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-styles" + NAMESPACES + ">\n");
		sb.append(" <office:styles>\n"
				+ "  <style:style style:name=\"gr1\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"none\" draw:fill=\"none\""
				+ " draw:textarea-vertical-align=\"top\" draw:auto-grow-height=\"false\" fo:padding=\"0cm\"/></style:style>\n"
				+ "  <style:style style:name=\"gr2\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"none\" draw:fill=\"none\"/></style:style>\n"
				+ "  <style:style style:name=\"gr3\" style:family=\"graphic\"><style:graphic-properties draw:stroke=\"solid\" svg:stroke-color=\"#000000\" draw:fill=\"none\"/></style:style>\n");
		for (int i = 0; i < areaStyles.size(); i++) {
			AreaStyle a = areaStyles.get(i);
			// A frame thickness of 0 or less writes no stroke; no filling writes fill none.
			sb.append("  <style:style style:name=\"gr" + (i + 4) + "\" style:family=\"graphic\"><style:graphic-properties"
					+ (a.frameThickness > 0 ? " draw:stroke=\"solid\" svg:stroke-width=\"" + UnitConverter.getCentimeter(a.frameThickness)
							+ "\" svg:stroke-color=\"" + UnitConverter.getColor(a.frameColor) + "\"" : " draw:stroke=\"none\"")
					+ (a.hasFilling ? " draw:fill=\"solid\" draw:fill-color=\"" + UnitConverter.getColor(a.fillColor) + "\"" : " draw:fill=\"none\"")
					+ "/></style:style>\n");
		}
		for (ParagraphAlign p : ParagraphAlign.values()) {
			// A ParagraphAlign without fotext gets start alignment.
			sb.append("  <style:style style:name=\"" + p.key + "\" style:family=\"paragraph\"><style:paragraph-properties fo:text-align=\""
					+ (p.fotext != null ? p.fotext : "start") + "\"/></style:style>\n");
		}
		for (int i = 0; i < fontStyles.size(); i++) {
			sb.append("  <style:style style:name=\"T" + (i + 1) + "\" style:family=\"text\"><style:text-properties fo:font-size=\""
					+ UnitConverter.getPoints(fontStyles.get(i).height) + "\"/></style:style>\n");
		}
		sb.append(" </office:styles>\n <office:automatic-styles>\n"
				+ "  <style:page-layout style:name=\"PM1\"><style:page-layout-properties fo:margin-top=\"0cm\" fo:margin-bottom=\"0cm\""
				+ " fo:margin-left=\"0cm\" fo:margin-right=\"0cm\" fo:page-width=\"" + UnitConverter.getCentimeter(pageWidth)
				+ "\" fo:page-height=\"" + UnitConverter.getCentimeter(pageHeight) + "\"/></style:page-layout>\n"
				+ " </office:automatic-styles>\n <office:master-styles>\n"
				+ "  <style:master-page style:name=\"Default\" style:page-layout-name=\"PM1\"/>\n"
				+ " </office:master-styles>\n</office:document-styles>\n");
		return sb.toString();
	}
}
