/*
 * Paragraph alignments, each with its paragraph style key and its alignment text; LEFT has no
 * alignment text.
 */
package lof;

public enum ParagraphAlign {
	LEFT("P1", null),
	CENTER("P2", "center"),
	RIGHT("P3", "end");

	public final String key;
	public final String fotext;

	private ParagraphAlign(String ikey, String ifotext) {
		key = ikey;
		fotext = ifotext;
	}
}
