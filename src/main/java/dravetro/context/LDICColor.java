/*
 * A color entry keyed by a numeric id, holding face and edge colors as ARGB ints, a material
 * property, a name and a list of hints. The constructors give an opaque alpha to any value passed
 * without one. equals and hashCode look at the id alone. getFirstHint picks the first hint from a
 * given source, and save writes the hint lines and then one color definition line to a
 * PrintWriter. A static table of built-in colors is built on the first call to getPredefinedColors
 * and kept in a static field, so every later call returns that same list.
 */
package dravetro.context;

import static dravetro.context.LDICColorHint.getHintsFromString;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields are final and public, so callers read them directly. The hints list is an ArrayList
 * created in the constructor, and its contents can still be changed through the reference.
 */
public class LDICColor {
	/**
	 * Numeric color code. It alone decides equals and hashCode. save prints it after CODE with a
	 * minimum width of three, so ids above 999 take more columns rather than being cut.
	 */
	public final int              id;
	/**
	 * Face color as ARGB with alpha in the top byte. After construction its top byte is never
	 * zero, because fixAlpha turns a zero top byte into 0xFF. save writes only the low 24 bits as
	 * VALUE and takes ALPHA from this field's top byte.
	 */
	public final int              argbFace;
	/**
	 * Edge color as ARGB, passed through fixAlpha like the face. save writes only its low 24 bits
	 * as EDGE, and its alpha byte is written nowhere in this class.
	 */
	public final int              argbEdge;
	/**
	 * Display name. save swaps each space for an underscore so the name stays one token, e.g.
	 * "Dark Turquoise" is written as Dark_Turquoise.
	 */
	public final String           name;
	/**
	 * Material property. save appends the enum constant's name unless it is SOLID, so SOLID is the
	 * case that adds nothing to the saved line.
	 */
	public final LDICColorProp    prop;
	/**
	 * Hints in the order given to the constructor. getFirstHint depends on that order, while save
	 * regroups them by source.
	 */
	public final List<LDICColorHint> hints;

	/**
	 * Builds a color with an empty hint list. Both ARGB values go through fixAlpha, so 0x1E5AA8 is
	 * stored as 0xFF1E5AA8 while 0x800020A0 keeps its alpha byte of 0x80.
	 */
	public LDICColor(int iid, int iargbFace, int iargbEdge,
			LDICColorProp iprop, String iname) {
		id = iid;
		// Face and edge are fixed separately, so each keeps its own alpha byte if it had one.
		argbFace = fixAlpha(iargbFace);
		argbEdge = fixAlpha(iargbEdge);
		name = iname;
		prop = iprop;
		// A fresh empty list, never null, so getFirstHint and save can iterate without any setup
		// call.
		hints = new ArrayList<LDICColorHint>();
	}
	/**
	 * Same as the first constructor but also takes hints. They are copied into a new list, so
	 * later changes to the caller's list do not reach this color.
	 */
	public LDICColor(int iid, int iargbFace, int iargbEdge,
			LDICColorProp iprop, String iname, List<LDICColorHint> ihints) {
		id = iid;
		argbFace = fixAlpha(iargbFace);
		argbEdge = fixAlpha(iargbEdge);
		name = iname;
		prop = iprop;
		// A new list is made even when ihints is given, so this field never shares the caller's
		// list object.
		hints = new ArrayList<LDICColorHint>();
		// A null ihints leaves the hint list empty instead of failing.
		if (ihints != null) {
			// addAll keeps the caller's order, which decides which hint getFirstHint returns when
			// one source has several.
			hints.addAll(ihints);
		}
	}

	/**
	 * Two entries with the same id but different names, values or properties count as equal. Any
	 * object that is not an LDICColor, including null, gives false because instanceof is false for
	 * null.
	 */
	@Override
	public boolean equals(Object other) {
		// Equality means having the same number.
		if (!(other instanceof LDICColor)) {
			return false;
		}
		if (id == ((LDICColor)other).id) {
			return true;
		}
		return false;
	}

	/**
	 * Returning the id keeps hashCode consistent with equals, which also looks only at the id, so
	 * hash-based collections treat same-id colors as one key.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Returns the first hint, from the specified source.
	 */
	public LDICColorHint getFirstHint(LDICColorHintSource source) {
		// An empty list gives null at once. The same null comes back when no hint matches, so a
		// caller cannot tell the two cases apart.
		if (hints == null || hints.size() == 0) {
			return null;
		}
		// Scans in list order and compares sources by reference, which is exact for enum
		// constants. The earliest match wins even if later hints have the same source.
		for (LDICColorHint hint : hints) {
			if (hint.source == source) {
				return hint;
			}
		}
		// Reached when the list has hints but none from the requested source.
		return null;
	}

	/**
	 * Writes at most one comment line per hint source, in the enum's declaration order, and then
	 * exactly one color line. The order of the output therefore follows
	 * LDICColorHintSource.values(), not the order of the hints list.
	 */
	public void save(PrintWriter w) {
		/* save hints */
		for (LDICColorHintSource s : LDICColorHintSource.values()) {
			// hintsToString gets the whole list plus the current source. A null or zero-length
			// result means no line is written for that source.
			String hint = LDICColorHint.hintsToString(hints, s);
			if (hint != null && hint.length() > 0) {
				// The line starts with 0 and a fixed run of spaces before //, so every hint text
				// starts in the same column. The hint text is written as returned.
				w.printf("0                // %s\n", hint);
			}
		}

		/* save color */
		w.printf("0 !COLOUR %-53s CODE %3d    VALUE #%06X   EDGE #%06X",
				name.replace(' ', '_'), id,
				argbFace & 0x00FFFFFF,
				argbEdge & 0x00FFFFFF);

		// At this point the color line holds the name left-aligned and padded to 53 columns, the
		// id in at least three columns, and face and edge as six uppercase hex digits of RGB only.
		// For id 33 with face 0x800020A0 and edge 0x80000B38 that gives CODE  33, VALUE #0020A0
		// and EDGE #000B38. The unsigned shift then moves the face's top byte down: 0x80 gives
		// 128. A signed shift would give a negative number for any alpha of 128 or more.
		int alpha = argbFace >>> 24;
		// Fully opaque faces get no ALPHA field. That includes every value passed without alpha
		// bits. Black, passed as 0x1B2A34 and stored as 0xFF1B2A34, gives 255 and is skipped,
		// while id 33 appends ALPHA 128.
		if (alpha != 255) {
			w.printf("   ALPHA %d", alpha);
		}

		// A non-SOLID property adds its constant name, e.g. CHROME for id 61 or RUBBER for id 65.
		// A color with both an alpha and a property, such as id 66, gets ALPHA 128 written before
		// RUBBER.
		if (prop != LDICColorProp.SOLID) {
			w.printf("   %s", prop.name());
		}

		// println closes the color line that the printf calls above built up piece by piece.
		w.println();
	}

	/**
	 * Returns the built-in color table, creating it on first use.
	 */
	public static List<LDICColor> getPredefinedColors() {
		// The first call builds the list and stores it in INTERNAL. Every later call returns that
		// same ArrayList, so any change a caller makes to it is seen by all later callers.
		if (INTERNAL != null) {
			return INTERNAL;
		}

		// The field is assigned before the entries are added. The entries then follow in ascending
		// id order, and no id appears twice.
		INTERNAL = new ArrayList<LDICColor>();
		// Each entry passes an id, a face value, an edge value, a property, a name, and a hint
		// string parsed by getHintsFromString. The hint strings hold segments separated by //,
		// each with a source key, a number and a name. This face has no alpha bits, so fixAlpha
		// stores it opaque and save writes no ALPHA for it.
		INTERNAL.add(new LDICColor(  0, 0x1B2A34, 0x808080, LDICColorProp.SOLID, "Black",            getHintsFromString("LEGOID 26 - Black // BRICKLINKID 11 - Black // REBRICKABLEID 0 - Black")));
		INTERNAL.add(new LDICColor(  1, 0x1E5AA8, 0x333333, LDICColorProp.SOLID, "Blue",             getHintsFromString("LEGOID 23 - Bright Blue // BRICKLINKID 7 - Blue // REBRICKABLEID 1 - Blue")));
		INTERNAL.add(new LDICColor(  2, 0x00852B, 0x333333, LDICColorProp.SOLID, "Green",            getHintsFromString("LEGOID 28 - Dark Green // BRICKLINKID 6 - Green // REBRICKABLEID 2 - Green")));
		INTERNAL.add(new LDICColor(  3, 0x069D9F, 0x333333, LDICColorProp.SOLID, "Dark Turquoise",   getHintsFromString("LEGOID 107 - Bright Bluish Green // BRICKLINKID 39 - Dark Turquoise // REBRICKABLEID 3 - Dark Turquoise")));
		INTERNAL.add(new LDICColor(  4, 0xB40000, 0x333333, LDICColorProp.SOLID, "Red",              getHintsFromString("LEGOID 21 - Bright Red // BRICKLINKID 5 - Red // REBRICKABLEID 4 - Red")));
		INTERNAL.add(new LDICColor(  5, 0xD3359D, 0x333333, LDICColorProp.SOLID, "Dark Pink",        getHintsFromString("LEGOID 22 / 221 - Medium Reddish Violet / Bright Purple // BRICKLINKID 47 - Dark Pink // REBRICKABLEID 5 - Dark Pink")));
		INTERNAL.add(new LDICColor(  6, 0x543324, 0x1E1E1E, LDICColorProp.SOLID, "Brown",            getHintsFromString("LEGOID 25 - Earth Orange // BRICKLINKID 8 - Brown // REBRICKABLEID 6 - Brown")));
		INTERNAL.add(new LDICColor(  7, 0x8A928D, 0x333333, LDICColorProp.SOLID, "Light Grey",       getHintsFromString("LEGOID 2 - Grey // BRICKLINKID 9 - Light Gray // REBRICKABLEID 7 - Light Gray")));
		INTERNAL.add(new LDICColor(  8, 0x545955, 0x333333, LDICColorProp.SOLID, "Dark Grey",        getHintsFromString("LEGOID 27 - Dark Grey // BRICKLINKID 10 - Dark Gray // REBRICKABLEID 8 - Dark Gray")));
		INTERNAL.add(new LDICColor(  9, 0x97CBD9, 0x333333, LDICColorProp.SOLID, "Light Blue",       getHintsFromString("LEGOID 45 - Light Blue // BRICKLINKID 62 - Light Blue // REBRICKABLEID 9 - Light Blue")));
		INTERNAL.add(new LDICColor( 10, 0x58AB41, 0x333333, LDICColorProp.SOLID, "Bright Green",     getHintsFromString("LEGOID 37 - Bright Green // BRICKLINKID 36 - Bright Green // REBRICKABLEID 10 - Bright Green")));
		INTERNAL.add(new LDICColor( 11, 0x00AAA4, 0x333333, LDICColorProp.SOLID, "Light Turquoise",  getHintsFromString("LEGOID 116 - Medium Bluish Green // BRICKLINKID 40 - Light Turquoise // REBRICKABLEID 11 - Light Turquoise")));
		INTERNAL.add(new LDICColor( 12, 0xF06D61, 0x333333, LDICColorProp.SOLID, "Salmon",           getHintsFromString("LEGOID 101 - Medium Red // BRICKLINKID 25 - Salmon // REBRICKABLEID 12 - Salmon")));
		INTERNAL.add(new LDICColor( 13, 0xF6A9BB, 0x333333, LDICColorProp.SOLID, "Pink",             getHintsFromString("LEGOID 9 - Light Reddish Violet // BRICKLINKID 23 - Pink // REBRICKABLEID 13 - Pink")));
		INTERNAL.add(new LDICColor( 14, 0xFAC80A, 0x333333, LDICColorProp.SOLID, "Yellow",           getHintsFromString("LEGOID 24 - Bright Yellow // BRICKLINKID 3 - Yellow // REBRICKABLEID 14 - Yellow")));
		INTERNAL.add(new LDICColor( 15, 0xF4F4F4, 0x333333, LDICColorProp.SOLID, "White",            getHintsFromString("LEGOID 1 - White // BRICKLINKID 1 - White // REBRICKABLEID 15 - White")));
		// Some entries pass an empty hint string instead of segments. The constructor copies
		// whatever list getHintsFromString returns, or leaves the hints empty if it returns null.
		INTERNAL.add(new LDICColor( 16, 0xFFFF80, 0x333333, LDICColorProp.SOLID, "Main Colour",      getHintsFromString("")));
		INTERNAL.add(new LDICColor( 17, 0xADD9A8, 0x333333, LDICColorProp.SOLID, "Light Green",      getHintsFromString("LEGOID 6 - Light Green // BRICKLINKID 38 - Light Green // REBRICKABLEID 17 - Light Green")));
		INTERNAL.add(new LDICColor( 18, 0xFFD67F, 0x333333, LDICColorProp.SOLID, "Light Yellow",     getHintsFromString("LEGOID 3 - Light Yellow // BRICKLINKID 33 - Light Yellow // REBRICKABLEID 18 - Light Yellow")));
		INTERNAL.add(new LDICColor( 19, 0xB0A06F, 0x333333, LDICColorProp.SOLID, "Tan",              getHintsFromString("LEGOID 5 - Brick Yellow // BRICKLINKID 2 - Tan // REBRICKABLEID 19 - Tan")));
		INTERNAL.add(new LDICColor( 20, 0xAFBED6, 0x333333, LDICColorProp.SOLID, "Light Violet",     getHintsFromString("LEGOID 39 - Light Bluish Violet // BRICKLINKID 44 - Light Violet // REBRICKABLEID 20 - Light Violet")));
		// These values carry an explicit top byte of 0xF0. fixAlpha leaves them unchanged, and
		// save writes ALPHA 240 for this color.
		INTERNAL.add(new LDICColor( 21, 0xF0E0FFB0, 0xF0B8FF4D, LDICColorProp.SOLID, "Glow In Dark Opaque", getHintsFromString("LEGOID 294 - Phosphorescent Green // BRICKLINKID 46 - Glow In Dark Opaque // REBRICKABLEID 21 - Glow In Dark Opaque")));
		INTERNAL.add(new LDICColor( 22, 0x671F81, 0x333333, LDICColorProp.SOLID, "Purple",           getHintsFromString("LEGOID 104 - Bright Violet // BRICKLINKID 24 - Purple // REBRICKABLEID 22 - Purple")));
		INTERNAL.add(new LDICColor( 23, 0x0E3E9A, 0x333333, LDICColorProp.SOLID, "Dark Blue Violet", getHintsFromString("LEGOID 196 - Dark Royal Blue // BRICKLINKID 109 - Dark Blue-Violet // REBRICKABLEID 23 - Dark Blue-Violet")));
		INTERNAL.add(new LDICColor( 24, 0x7F7F7F, 0x333333, LDICColorProp.SOLID, "Edge Colour",      getHintsFromString("")));
		INTERNAL.add(new LDICColor( 25, 0xD67923, 0x333333, LDICColorProp.SOLID, "Orange",           getHintsFromString("LEGOID 106 - Bright Orange // BRICKLINKID 4 - Orange // REBRICKABLEID 25 - Orange")));
		INTERNAL.add(new LDICColor( 26, 0x901F76, 0x333333, LDICColorProp.SOLID, "Magenta",          getHintsFromString("LEGOID 124 - Bright Reddish Violet // BRICKLINKID 71 - Magenta // REBRICKABLEID 26 - Magenta")));
		INTERNAL.add(new LDICColor( 27, 0xA5CA18, 0x333333, LDICColorProp.SOLID, "Lime",             getHintsFromString("LEGOID 119 - Bright Yellowish Green // BRICKLINKID 34 - Lime // REBRICKABLEID 27 - Lime")));
		INTERNAL.add(new LDICColor( 28, 0x897D62, 0x333333, LDICColorProp.SOLID, "Dark Tan",         getHintsFromString("LEGOID 138 - Sand Yellow // BRICKLINKID 69 - Dark Tan // REBRICKABLEID 28 - Dark Tan")));
		INTERNAL.add(new LDICColor( 29, 0xFF9ECD, 0x333333, LDICColorProp.SOLID, "Bright Pink",      getHintsFromString("LEGOID 222 - Light Purple // BRICKLINKID 104 - Bright Pink // REBRICKABLEID 29 - Bright Pink")));
		INTERNAL.add(new LDICColor( 30, 0xA06EB9, 0x333333, LDICColorProp.SOLID, "Medium Lavender",  getHintsFromString("LEGOID 324 - Medium Lavender // BRICKLINKID 157 - Medium Lavender // REBRICKABLEID 30 - Medium Lavender")));
		INTERNAL.add(new LDICColor( 31, 0xCDA4DE, 0x333333, LDICColorProp.SOLID, "Lavender",         getHintsFromString("LEGOID 325 - Lavender // BRICKLINKID 154 - Lavender // REBRICKABLEID 31 - Lavender")));
		// From here the translucent entries use a top byte of 0x80 on both face and edge. save
		// writes ALPHA 128 for them, since it reads only the face alpha. Their property stays
		// SOLID, so nothing follows the alpha.
		INTERNAL.add(new LDICColor( 33, 0x800020A0, 0x80000B38, LDICColorProp.SOLID, "Trans Dark Blue",  getHintsFromString("LEGOID 43 - Transparent Blue // BRICKLINKID 14 - Trans-Dark Blue // REBRICKABLEID 33 - Trans-Dark Blue")));
		INTERNAL.add(new LDICColor( 34, 0x80237841, 0x80174F2B, LDICColorProp.SOLID, "Trans Green",      getHintsFromString("LEGOID 48 - Transparent Green // BRICKLINKID 20 - Trans-Green // REBRICKABLEID 34 - Trans-Green")));
		INTERNAL.add(new LDICColor( 35, 0x8056E646, 0x8027AF18, LDICColorProp.SOLID, "Trans Bright Green", getHintsFromString("LEGOID 311 / 227 - Transparent Bright Green / Transparent Bright Yellowish Green // BRICKLINKID 108 - Trans-Bright Green // REBRICKABLEID 35 - Trans-Bright Green")));
		INTERNAL.add(new LDICColor( 36, 0x80C91A09, 0x80660D05, LDICColorProp.SOLID, "Trans Red",        getHintsFromString("LEGOID 41 - Transparent Red // BRICKLINKID 17 - Trans-Red // REBRICKABLEID 36 - Trans-Red")));
		INTERNAL.add(new LDICColor( 37, 0x80DF6695, 0x80B9275F, LDICColorProp.SOLID, "Trans Dark Pink", getHintsFromString("LEGOID 113 - Transparent Medium Reddish Violet // BRICKLINKID 50 - Trans-Dark Pink // REBRICKABLEID 45 - Trans-Dark Pink")));
		INTERNAL.add(new LDICColor( 38, 0x80FF800D, 0x80A85100, LDICColorProp.SOLID, "Trans Neon Orange", getHintsFromString("LEGOID 47 - Transparent Fluorescent Reddish Orange // BRICKLINKID 18 - Trans-Neon Orange // REBRICKABLEID 57 - Trans-Neon Orange")));
		INTERNAL.add(new LDICColor( 39, 0x80C1DFF0, 0x806FB4DC, LDICColorProp.SOLID, "Trans Very Light Blue", getHintsFromString("LEGOID 229 - Transparent Light Bluish Green // REBRICKABLEID 43 - Trans-Very Lt Blue")));
		INTERNAL.add(new LDICColor( 40, 0x80635F52, 0x802A2823, LDICColorProp.SOLID, "Trans Black",      getHintsFromString("LEGOID 111 - Transparent Brown // BRICKLINKID 13 - Trans-Black // REBRICKABLEID 40 - Trans-Black")));
		INTERNAL.add(new LDICColor( 41, 0x80559AB7, 0x80326276, LDICColorProp.SOLID, "Trans Medium Blue", getHintsFromString("LEGOID 143 - Transparent Fluorescent Blue // BRICKLINKID 74 - Trans-Medium Blue // REBRICKABLEID 143 - Trans-Medium Blue")));
		INTERNAL.add(new LDICColor( 42, 0x80C0FF00, 0x80739900, LDICColorProp.SOLID, "Trans Neon Green", getHintsFromString("LEGOID 49 - Transparent Fluorescent Green // BRICKLINKID 16 - Trans-Neon Green // REBRICKABLEID 42 - Trans-Neon Green")));
		INTERNAL.add(new LDICColor( 43, 0x80AEE9EF, 0x8059D1DE, LDICColorProp.SOLID, "Trans Light Blue", getHintsFromString("LEGOID 42 - Transparent Light Blue // BRICKLINKID 15 - Trans-Light Blue // REBRICKABLEID 41 - Trans-Light Blue")));
		INTERNAL.add(new LDICColor( 44, 0x8096709F, 0x805F4365, LDICColorProp.SOLID, "Trans Bright Reddish Lilac", getHintsFromString("LEGOID 236 - Transparent Bright Reddish Lilac // REBRICKABLEID 236 - Trans-Light Purple")));
		INTERNAL.add(new LDICColor( 45, 0x80FC97AC, 0x80F9345B, LDICColorProp.SOLID, "Trans Pink",       getHintsFromString("LEGOID 230 - Transparent Bright Pink // BRICKLINKID 107 - Trans-Pink // REBRICKABLEID 230 - Trans-Pink")));
		INTERNAL.add(new LDICColor( 46, 0x80F5CD2F, 0x80B49208, LDICColorProp.SOLID, "Trans Yellow",     getHintsFromString("LEGOID 44 - Transparent Yellow // BRICKLINKID 19 - Trans-Yellow // REBRICKABLEID 46 - Trans-Yellow")));
		INTERNAL.add(new LDICColor( 47, 0x80FCFCFC, 0x80C9C9C9, LDICColorProp.SOLID, "Trans Clear",      getHintsFromString("LEGOID 40 - Transparent // BRICKLINKID 12 - Trans-Clear // REBRICKABLEID 47 - Trans-Clear")));
		INTERNAL.add(new LDICColor( 52, 0x80A5A5CB, 0x806464A6, LDICColorProp.SOLID, "Trans Purple",     getHintsFromString("LEGOID 126 - Transparent Bright Bluish Violet // BRICKLINKID 51 - Trans-Purple // REBRICKABLEID 52 - Trans-Purple")));
		INTERNAL.add(new LDICColor( 54, 0x80DAB000, 0x80755E00, LDICColorProp.SOLID, "Trans Neon Yellow", getHintsFromString("LEGOID 157 - Transparent Fluorescent Yellow // BRICKLINKID 121 - Trans-Neon Yellow // REBRICKABLEID 54 - Trans-Neon Yellow")));
		INTERNAL.add(new LDICColor( 57, 0x80F08F1C, 0x809E5C0A, LDICColorProp.SOLID, "Trans Orange",     getHintsFromString("LEGOID 182 - Trans Bright Orange // BRICKLINKID 98 - Trans-Orange // REBRICKABLEID 182 - Trans-Orange")));
		// The CHROME entries are opaque, so save writes no ALPHA and appends CHROME after the
		// edge.
		INTERNAL.add(new LDICColor( 60, 0x645A4C, 0x665B4D, LDICColorProp.CHROME, "Chrome Antique Brass", getHintsFromString("LEGOID 187 - Metallic Earth Orange // BRICKLINKID 57 - Chrome Antique Brass // REBRICKABLEID 60 - Chrome Antique Brass")));
		INTERNAL.add(new LDICColor( 61, 0x6C96BF, 0x3D638A, LDICColorProp.CHROME, "Chrome Blue",       getHintsFromString("LEGOID 185 - Metallic Bright Blue // BRICKLINKID 52 - Chrome Blue // REBRICKABLEID 61 - Chrome Blue")));
		INTERNAL.add(new LDICColor( 62, 0x3CB371, 0x226741, LDICColorProp.CHROME, "Chrome Green",      getHintsFromString("LEGOID 147 - Metallic Dark Green // BRICKLINKID 64 - Chrome Green // REBRICKABLEID 62 - Chrome Green")));
		INTERNAL.add(new LDICColor( 63, 0xAA4D8E, 0x632C52, LDICColorProp.CHROME, "Chrome Pink",       getHintsFromString("BRICKLINKID 82 - Chrome Pink // REBRICKABLEID 63 - Chrome Pink")));
		INTERNAL.add(new LDICColor( 64, 0x1B2A34, 0x3D5F76, LDICColorProp.CHROME, "Chrome Black",      getHintsFromString("BRICKLINKID 122 - Chrome Black // REBRICKABLEID 64 - Chrome Black")));

		// RUBBER entries reuse the face and edge values of other entries. For example, id 65 has
		// the same values as id 14, yet the two ids differ, so equals keeps them apart.
		INTERNAL.add(new LDICColor( 65, 0xFAC80A, 0x333333, LDICColorProp.RUBBER, "Rubber Yellow",   getHintsFromString("")));
		INTERNAL.add(new LDICColor( 66, 0x80F5CD2F, 0x80B49208, LDICColorProp.RUBBER, "Rubber Trans Yellow", getHintsFromString("")));
		// Translucency and a non-SOLID property can be combined. This entry saves with ALPHA 128
		// followed by RUBBER.
		INTERNAL.add(new LDICColor( 67, 0x80FCFCFC, 0x80C9C9C9, LDICColorProp.RUBBER, "Rubber Trans Clear",  getHintsFromString("")));

		INTERNAL.add(new LDICColor( 68, 0xFDC383, 0x333333, LDICColorProp.SOLID, "Very Light Orange", getHintsFromString("LEGOID 36 - Light Yellowish Orange // BRICKLINKID 96 - Very Light Orange // REBRICKABLEID 68 - Very Light Orange")));
		INTERNAL.add(new LDICColor( 69, 0x8A12A8, 0x333333, LDICColorProp.SOLID, "Bright Reddish Lilac", getHintsFromString("LEGOID 198 - Bright Reddish Lilac // REBRICKABLEID 69 - Light Purple")));
		INTERNAL.add(new LDICColor( 70, 0x5F3109, 0x808080, LDICColorProp.SOLID, "Reddish Brown",    getHintsFromString("LEGOID 192 - Reddish Brown // BRICKLINKID 88 - Reddish Brown // REBRICKABLEID 70 - Reddish Brown")));
		INTERNAL.add(new LDICColor( 71, 0x969696, 0x333333, LDICColorProp.SOLID, "Light Bluish Grey",  getHintsFromString("LEGOID 194 - Medium Stone Grey // BRICKLINKID 86 - Light Bluish Gray // REBRICKABLEID 71 - Light Bluish Gray")));
		INTERNAL.add(new LDICColor( 72, 0x646464, 0x333333, LDICColorProp.SOLID, "Dark Bluish Grey",   getHintsFromString("LEGOID 199 - Dark Stone Grey // BRICKLINKID 85 - Dark Bluish Gray // REBRICKABLEID 72 - Dark Bluish Gray")));
		INTERNAL.add(new LDICColor( 73, 0x7396C8, 0x333333, LDICColorProp.SOLID, "Medium Blue",       getHintsFromString("LEGOID 102 - Medium Blue // BRICKLINKID 42 - Medium Blue // REBRICKABLEID 73 - Medium Blue")));
		INTERNAL.add(new LDICColor( 74, 0x7FC475, 0x333333, LDICColorProp.SOLID, "Medium Green",      getHintsFromString("LEGOID 29 - Medium Green // BRICKLINKID 37 - Medium Green // REBRICKABLEID 74 - Medium Green")));
		INTERNAL.add(new LDICColor( 76, 0x635F61, 0x898788, LDICColorProp.SOLID, "Speckle Dark Bluish Grey Silver", getHintsFromString("LEGOID 132 - Black Glitter // REBRICKABLEID 76 - Speckle DBGray-Silver")));
		INTERNAL.add(new LDICColor( 77, 0xFECCCF, 0x333333, LDICColorProp.SOLID, "Light Pink",        getHintsFromString("LEGOID 223 - Light Pink // BRICKLINKID 56 - Light Pink // REBRICKABLEID 77 - Light Pink")));
		INTERNAL.add(new LDICColor( 78, 0xFFC995, 0x333333, LDICColorProp.SOLID, "Light Flesh",       getHintsFromString("LEGOID 283 - Light Nougat // BRICKLINKID 90 - Light Flesh // REBRICKABLEID 78 - Light Flesh")));
		// An explicit top byte of 0xF0 again, so save writes ALPHA 240 with no property word.
		INTERNAL.add(new LDICColor( 79, 0xF0EEEEEE, 0xF0BABABA, LDICColorProp.SOLID, "Milky White",      getHintsFromString("LEGOID 20 - Nature // BRICKLINKID 60 - Milky White // REBRICKABLEID 79 - Milky White")));
		// METAL entries are opaque, and save appends METAL after the edge.
		INTERNAL.add(new LDICColor( 80, 0x767676, 0x333333, LDICColorProp.METAL, "Metallic Silver",  getHintsFromString("LEGOID 298 / 336 - Cool Silver Drum Lacq / Silver Ink // BRICKLINKID 67 - Metallic Silver // REBRICKABLEID 80 - Metallic Silver")));
		INTERNAL.add(new LDICColor( 81, 0x6A7944, 0x333333, LDICColorProp.METAL, "Metallic Green",   getHintsFromString("LEGOID 200 - Lemon Metallic // BRICKLINKID 70 - Metallic Green // REBRICKABLEID 81 - Metallic Green")));
		INTERNAL.add(new LDICColor( 82, 0xDBAC34, 0x333333, LDICColorProp.METAL, "Metallic Gold",    getHintsFromString("LEGOID 299 / 335 - Warm Gold Drum Lacq / Gold Ink // BRICKLINKID 65 - Metallic Gold // REBRICKABLEID 82 - Metallic Gold")));
		INTERNAL.add(new LDICColor( 83, 0x0A1327, 0x333333, LDICColorProp.METAL, "Metallic Black",   getHintsFromString("LEGOID 149 - Metallic Black // REBRICKABLEID 148 - Pearl Dark Gray")));
		INTERNAL.add(new LDICColor( 84, 0xAA7D55, 0x333333, LDICColorProp.SOLID, "Medium Dark Flesh", getHintsFromString("LEGOID 312 - Medium Nougat // BRICKLINKID 150 - Medium Dark Flesh // REBRICKABLEID 84 - Medium Dark Flesh")));
		INTERNAL.add(new LDICColor( 85, 0x441A91, 0x333333, LDICColorProp.SOLID, "Medium Lilac",     getHintsFromString("LEGOID 268 - Medium Lilac // REBRICKABLEID 85 - Dark Purple")));
		INTERNAL.add(new LDICColor( 86, 0xAD6140, 0x333333, LDICColorProp.SOLID, "Dark Flesh",       getHintsFromString("LEGOID 128 - Dark Nougat // BRICKLINKID 91 - Dark Flesh // REBRICKABLEID 86 - Dark Flesh")));
		INTERNAL.add(new LDICColor( 87, 0x6D6E5C, 0x333333, LDICColorProp.METAL, "Metallic Dark Grey", getHintsFromString("LEGOID 337 - Titanium // REBRICKABLEID 148 - Pearl Dark Gray")));

		INTERNAL.add(new LDICColor( 89, 0x1C58A7, 0x333333, LDICColorProp.SOLID, "Blue Violet",      getHintsFromString("LEGOID 195 - Medium Royal Blue // BRICKLINKID 97 - Blue-Violet // REBRICKABLEID 89 - Royal Blue")));

		INTERNAL.add(new LDICColor( 92, 0xBB805A, 0x333333, LDICColorProp.SOLID, "Flesh",            getHintsFromString("LEGOID 18 - Nougat // BRICKLINKID 28 - Flesh // REBRICKABLEID 92 - Flesh")));

		INTERNAL.add(new LDICColor(100, 0xF9B7A5, 0x333333, LDICColorProp.SOLID, "Light Salmon",     getHintsFromString("LEGOID 100 - Light Red // BRICKLINKID 26 - Light Salmon // REBRICKABLEID 100 - Light Salmon")));
		INTERNAL.add(new LDICColor(110, 0x26469A, 0x333333, LDICColorProp.SOLID, "Violet",           getHintsFromString("LEGOID 110 - Bright Bluish Violet // BRICKLINKID 43 - Violet // REBRICKABLEID 110 - Violet")));
		INTERNAL.add(new LDICColor(112, 0x4861AC, 0x333333, LDICColorProp.SOLID, "Medium Violet",    getHintsFromString("LEGOID 112 - Medium Bluish Violet // BRICKLINKID 73 - Medium Violet // REBRICKABLEID 112 / 1001 - Blue-Violet / Medium Violet")));
		// This entry repeats the face and edge values of id 37 under a different id and name, so
		// only the id tells them apart for equals.
		INTERNAL.add(new LDICColor(114, 0x80DF6695, 0x80B9275F, LDICColorProp.SOLID, "Glitter Trans Dark Pink",  getHintsFromString("LEGOID 114 - Tr. Medium Reddish-Violet w. Glitter 2% // BRICKLINKID 100 - Glitter Trans-Dark Pink // REBRICKABLEID 114 - Glitter Trans-Dark Pink")));
		INTERNAL.add(new LDICColor(115, 0xB7D425, 0x333333, LDICColorProp.SOLID, "Medium Lime",      getHintsFromString("LEGOID 115 - Medium Yellowish Green // BRICKLINKID 76 - Medium Lime // REBRICKABLEID 115 - Medium Lime")));
		INTERNAL.add(new LDICColor(117, 0x80EEEEEE, 0x80BABABA, LDICColorProp.SOLID, "Glitter Trans Clear", getHintsFromString("LEGOID 117 - Transparent Glitter // BRICKLINKID 101 - Glitter Trans-Clear // REBRICKABLEID 117 - Glitter Trans-Clear")));
		INTERNAL.add(new LDICColor(118, 0x9CD6CC, 0x333333, LDICColorProp.SOLID, "Aqua",             getHintsFromString("LEGOID 118 - Light Bluish Green // BRICKLINKID 41 - Aqua // REBRICKABLEID 118 - Aqua")));
		INTERNAL.add(new LDICColor(120, 0xDEEA92, 0x333333, LDICColorProp.SOLID, "Light Lime",       getHintsFromString("LEGOID 120 - Light Yellowish Green // BRICKLINKID 35 - Light Lime // REBRICKABLEID 120 - Light Lime")));
		INTERNAL.add(new LDICColor(125, 0xF9A777, 0x333333, LDICColorProp.SOLID, "Light Orange",      getHintsFromString("LEGOID 125 - Light Orange // BRICKLINKID 32 - Light Orange // REBRICKABLEID 125 - Light Orange")));
		// Shares its face value with id 86. Like-valued entries stay distinct because equality
		// uses the id alone.
		INTERNAL.add(new LDICColor(128, 0xAD6140, 0x333333, LDICColorProp.SOLID, "Dark Nougat",     getHintsFromString("LEGOID 128 - Dark Nougat // REBRICKABLEID 366 - Earth Orange")));

		// PEARLESCENT entries are opaque, and save appends PEARLESCENT after the edge.
		INTERNAL.add(new LDICColor(134, 0x764D3B, 0x333333, LDICColorProp.PEARLESCENT, "Copper",       getHintsFromString("LEGOID 139 - Copper // BRICKLINKID 84 - Copper // REBRICKABLEID 134 - Copper")));
		INTERNAL.add(new LDICColor(135, 0xA0A0A0, 0x333333, LDICColorProp.PEARLESCENT, "Pearl Light Grey",  getHintsFromString("LEGOID 179 / 296 / 131 / 315 - Silver Flip-flop / Cool Silver / Silver / Silver Metallic // BRICKLINKID 66 - Pearl Light Gray // REBRICKABLEID 135 - Pearl Light Gray")));
		INTERNAL.add(new LDICColor(137, 0x5B7590, 0x333333, LDICColorProp.PEARLESCENT, "Metal Blue",       getHintsFromString("LEGOID 145 - Sand Blue Metallic // BRICKLINKID 78 - Metal Blue // REBRICKABLEID 137 - Metal Blue")));
		INTERNAL.add(new LDICColor(142, 0xDEAC66, 0x333333, LDICColorProp.PEARLESCENT, "Pearl Light Gold", getHintsFromString("LEGOID 127 - Gold // BRICKLINKID 61 - Pearl Light Gold // REBRICKABLEID 142 - Pearl Light Gold")));
		INTERNAL.add(new LDICColor(148, 0x484D48, 0x333333, LDICColorProp.PEARLESCENT, "Pearl Dark Grey",  getHintsFromString("LEGOID 148 - Metallic Dark Grey // BRICKLINKID 77 - Pearl Dark Gray // REBRICKABLEID 148 - Pearl Dark Gray")));
		INTERNAL.add(new LDICColor(150, 0x989B99, 0x333333, LDICColorProp.PEARLESCENT, "Pearl Very Light Grey", getHintsFromString("LEGOID 150 - Metallic Light Grey // BRICKLINKID 119 - Pearl Very Light Gray // REBRICKABLEID 150 - Pearl Very Light Gray")));
		INTERNAL.add(new LDICColor(151, 0xC8C8C8, 0x333333, LDICColorProp.SOLID,       "Very Light Bluish Grey", getHintsFromString("LEGOID 208 - Light Stone Grey // BRICKLINKID 99 - Very Light Bluish Gray // REBRICKABLEID 151 - Very Light Bluish Gray")));

		INTERNAL.add(new LDICColor(178, 0x83724F, 0x333333, LDICColorProp.PEARLESCENT, "Flat Dark Gold", getHintsFromString("LEGOID 147 - Metallic Sand Yellow // BRICKLINKID 81 - Flat Dark Gold // REBRICKABLEID 178 - Flat Dark Gold")));
		INTERNAL.add(new LDICColor(179, 0x898788, 0x333333, LDICColorProp.PEARLESCENT, "Flat Silver",    getHintsFromString("LEGOID 131 - Silver // BRICKLINKID 95 - Flat Silver // REBRICKABLEID 179 - Flat Silver")));
		INTERNAL.add(new LDICColor(183, 0xF6F2DF, 0x333333, LDICColorProp.PEARLESCENT, "Pearl White",        getHintsFromString("LEGOID 183 - Metallic White // BRICKLINKID 83 - Pearl White // REBRICKABLEID 183 - Pearl White")));
		INTERNAL.add(new LDICColor(184, 0xD60026, 0x333333, LDICColorProp.METAL, "Metallic Bright Red", getHintsFromString("LEGOID 184 - Metallic Bright Red // REBRICKABLEID 4 - Red")));
		INTERNAL.add(new LDICColor(186, 0x008E3C, 0x333333, LDICColorProp.METAL, "Metallic Dark Green", getHintsFromString("LEGOID 186 - Metallic Dark Green // REBRICKABLEID 2 - Green")));

		INTERNAL.add(new LDICColor(189, 0xAC8247, 0x333333, LDICColorProp.PEARLESCENT, "Reddish Gold", getHintsFromString("LEGOID 189 - Reddish Gold")));
		INTERNAL.add(new LDICColor(191, 0xFCAC00, 0x333333, LDICColorProp.SOLID, "Bright Light Orange", getHintsFromString("LEGOID 191 - Flame Yellowish Orange // BRICKLINKID 110 - Bright Light Orange // REBRICKABLEID 191 - Bright Light Orange")));
		INTERNAL.add(new LDICColor(212, 0x9DC3F7, 0x333333, LDICColorProp.SOLID, "Bright Light Blue",  getHintsFromString("LEGOID 212 - Light Royal Blue // BRICKLINKID 105 - Bright Light Blue // REBRICKABLEID 212 - Bright Light Blue")));
		INTERNAL.add(new LDICColor(216, 0x872B17, 0x333333, LDICColorProp.SOLID, "Rust",             getHintsFromString("LEGOID 216 - Rust // BRICKLINKID 27 - Rust // REBRICKABLEID 216 - Rust")));
		INTERNAL.add(new LDICColor(218, 0x8E5597, 0x333333, LDICColorProp.SOLID, "Reddish Lilac",    getHintsFromString("LEGOID 218 - Reddish Lilac // REBRICKABLEID 1007 - Reddish Lilac")));
		INTERNAL.add(new LDICColor(219, 0x564E9D, 0x333333, LDICColorProp.SOLID, "Lilac",            getHintsFromString("LEGOID 219 - Lilac // REBRICKABLEID 1001 - Medium Violet")));

		INTERNAL.add(new LDICColor(226, 0xFFEC6C, 0x333333, LDICColorProp.SOLID, "Bright Light Yellow", getHintsFromString("LEGOID 226 - Cool Yellow // BRICKLINKID 103 - Bright Light Yellow // REBRICKABLEID 226 - Bright Light Yellow")));
		INTERNAL.add(new LDICColor(231, 0x80FCB76D, 0x80FA860A, LDICColorProp.SOLID, "Trans Bright Light Orange", getHintsFromString("LEGOID 231 - Transparent Flame Yellowish Orange // REBRICKABLEID 1004 - Trans Flame Yellowish Orange")));
		INTERNAL.add(new LDICColor(232, 0x77C9D8, 0x333333, LDICColorProp.SOLID, "Sky Blue",        getHintsFromString("LEGOID 232 - Dove Blue // BRICKLINKID 87 - Sky Blue // REBRICKABLEID 232 - Sky Blue")));

		INTERNAL.add(new LDICColor(234, 0x80FBE890, 0x80F7D22B, LDICColorProp.SOLID, "Trans Fire Yellow", getHintsFromString("LEGOID 234 - Transparent Fire Yellow")));

		// Ids go past 255 from here. CODE's %3d sets only a minimum width, so these ids print in
		// full.
		INTERNAL.add(new LDICColor( 256, 0x1B2A34, 0x808080, LDICColorProp.RUBBER, "Rubber Black",   getHintsFromString("REBRICKABLEID 0 - Black")));
		INTERNAL.add(new LDICColor( 272, 0x19325A, 0x333333, LDICColorProp.SOLID,  "Dark Blue",  getHintsFromString("LEGOID 140 - Earth Blue // BRICKLINKID 63 - Dark Blue // REBRICKABLEID 272 - Dark Blue")));

		INTERNAL.add(new LDICColor( 273, 0x1E5AA8, 0x333333, LDICColorProp.RUBBER, "Rubber Blue",    getHintsFromString("")));

		INTERNAL.add(new LDICColor(284, 0x80C281A5, 0x80944771, LDICColorProp.SOLID, "Trans Reddish Lilac", getHintsFromString("LEGOID 284 - Transparent Reddish Lilac // REBRICKABLEID 236 - Trans-Light Purple")));
		INTERNAL.add(new LDICColor(285, 0x807DC291, 0x8046955D, LDICColorProp.SOLID, "Trans Light Green", getHintsFromString("LEGOID 285 - Transparent Light Green // BRICKLINKID 221 - Trans-Light Green")));

		INTERNAL.add(new LDICColor(288, 0x00451A, 0x808080, LDICColorProp.SOLID, "Dark Green",   getHintsFromString("LEGOID 141 - Earth Green // BRICKLINKID 80 - Dark Green // REBRICKABLEID 288 - Dark Green")));

		INTERNAL.add(new LDICColor(293, 0x806BABE4, 0x80247BC6, LDICColorProp.SOLID, "Trans Light Blue Violet", getHintsFromString("LEGOID 293 - Transparent Light Royal Blue // REBRICKABLEID 1006 - Trans Light Royal Blue")));
		// The 0xF0 top byte on face and edge means save writes ALPHA 240 for this entry.
		INTERNAL.add(new LDICColor(294, 0xF0BDC6AD, 0xF08D9D72, LDICColorProp.SOLID, "Glow In Dark Trans", getHintsFromString("LEGOID 50 - Phosphorescent White // BRICKLINKID 118 - Glow In Dark Trans // REBRICKABLEID 294 - Glow In Dark Trans")));

		INTERNAL.add(new LDICColor(295, 0xFF94C2, 0x333333, LDICColorProp.SOLID, "Flamingo Pink", getHintsFromString("LEGOID 295 - Flamingo Pink")));

		INTERNAL.add(new LDICColor(297, 0xAA7F2E, 0x333333, LDICColorProp.PEARLESCENT, "Pearl Gold", getHintsFromString("LEGOID 297 - Warm Gold // BRICKLINKID 115 - Pearl Gold // REBRICKABLEID 297 - Pearl Gold")));

		INTERNAL.add(new LDICColor(300, 0xC27F53, 0x333333, LDICColorProp.METAL, "Metallic Copper", getHintsFromString("LEGOID 300 / 334 - Copper Drum Lacq / Copper Ink")));

		INTERNAL.add(new LDICColor(302, 0x80AEE9EF, 0x8059D1DE, LDICColorProp.SOLID, "Glitter Trans Light Blue", getHintsFromString("LEGOID 129 - Tr. Bright Bluish Violet w. Glitter 2% // BRICKLINKID 162 - Glitter Trans-Light Blue // REBRICKABLEID 1003 - Glitter Trans-Light Blue")));

		INTERNAL.add(new LDICColor(308, 0x352100, 0x808080, LDICColorProp.SOLID, "Dark Brown", getHintsFromString("LEGOID 308 - Dark Brown // BRICKLINKID 120 - Dark Brown // REBRICKABLEID 308 - Dark Brown")));

		INTERNAL.add(new LDICColor(313, 0xABD9FF, 0x333333, LDICColorProp.SOLID, "Maersk Blue", getHintsFromString("LEGOID 11 - Pastel Blue // BRICKLINKID 72 - Maersk Blue // REBRICKABLEID 313 - Maersk Blue")));

		INTERNAL.add(new LDICColor(320, 0x720012, 0x333333, LDICColorProp.SOLID, "Dark Red", getHintsFromString("LEGOID 154 - New Dark Red // BRICKLINKID 59 - Dark Red // REBRICKABLEID 320 - Dark Red")));

		INTERNAL.add(new LDICColor(321, 0x469BC3, 0x333333, LDICColorProp.SOLID, "Dark Azure", getHintsFromString("LEGOID 321 - Dark Azur // BRICKLINKID 153 - Dark Azure // REBRICKABLEID 321 - Dark Azure")));
		INTERNAL.add(new LDICColor(322, 0x68C3E2, 0x333333, LDICColorProp.SOLID, "Medium Azure", getHintsFromString("LEGOID 322 - Medium Azur // BRICKLINKID 156 - Medium Azure // REBRICKABLEID 322 - Medium Azure")));
		INTERNAL.add(new LDICColor(323, 0xD3F2EA, 0x333333, LDICColorProp.SOLID, "Light Aqua",   getHintsFromString("LEGOID 323 - Aqua // BRICKLINKID 152 - Light Aqua // REBRICKABLEID 323 - Light Aqua")));

		INTERNAL.add(new LDICColor(324, 0xB40000, 0x333333, LDICColorProp.RUBBER, "Rubber Red",        getHintsFromString("")));

		INTERNAL.add(new LDICColor(326, 0xE2F99A, 0x333333, LDICColorProp.SOLID, "Yellowish Green", getHintsFromString("LEGOID 326 - Spring Yellowish Green // BRICKLINKID 158 - Yellowish Green")));
		INTERNAL.add(new LDICColor(329, 0xF0F5F3D7, 0xF0E0DA85, LDICColorProp.SOLID, "Glow In Dark White", getHintsFromString("LEGOID 329 - White Glow // BRICKLINKID 159 - Glow In Dark White // REBRICKABLEID 1000 - Glow in Dark White")));
		INTERNAL.add(new LDICColor(330, 0x77774E, 0x333333, LDICColorProp.SOLID, "Olive Green", getHintsFromString("LEGOID 330 - Olive Green // BRICKLINKID 155 - Olive Green // REBRICKABLEID 326 - Olive Green")));

		// Unlike most entries, this edge value is set per color rather than shared. save still
		// writes only its low 24 bits.
		INTERNAL.add(new LDICColor(334, 0xDFC176, 0xC2982E, LDICColorProp.CHROME,       "Chrome Gold",   getHintsFromString("LEGOID 310 - Metalized Gold // BRICKLINKID 21 - Chrome Gold // REBRICKABLEID 334 - Chrome Gold")));

		INTERNAL.add(new LDICColor(335, 0x88605E, 0x333333, LDICColorProp.SOLID,    "Sand Red",   getHintsFromString("LEGOID 153 - Sand Red // BRICKLINKID 58 - Sand Red // REBRICKABLEID 335 - Sand Red")));

		INTERNAL.add(new LDICColor(339, 0x80C0FF00, 0x80739900, LDICColorProp.SOLID,    "Glitter Trans Neon Green", getHintsFromString("BRICKLINKID 163 - Glitter Trans-Neon Green // REBRICKABLEID 1002 - Glitter Trans-Neon Green")));

		INTERNAL.add(new LDICColor(350, 0xD67923, 0x333333, LDICColorProp.RUBBER, "Rubber Orange",   getHintsFromString("")));

		INTERNAL.add(new LDICColor(351, 0xF785B1, 0x333333, LDICColorProp.SOLID, "Medium Dark Pink", getHintsFromString("LEGOID 16 - Pink // BRICKLINKID 94 - Medium Dark Pink // REBRICKABLEID 351 - Medium Dark Pink")));

		INTERNAL.add(new LDICColor(353, 0xFF6D77, 0x333333, LDICColorProp.SOLID,    "Coral",   getHintsFromString("LEGOID 353 - Vibrant Coral // BRICKLINKID 220 - Coral // REBRICKABLEID 1050 - Coral")));

		INTERNAL.add(new LDICColor(366, 0xD86D2C, 0x333333, LDICColorProp.SOLID,    "Earth Orange",   getHintsFromString("LEGOID 12 - Light Orange Brown // BRICKLINKID 29 - Earth Orange // REBRICKABLEID 366 - Earth Orange")));

		INTERNAL.add(new LDICColor(373, 0x75657D, 0x333333, LDICColorProp.SOLID,    "Sand Purple",   getHintsFromString("LEGOID 136 - Sand Violet // BRICKLINKID 54 - Sand Purple // REBRICKABLEID 373 - Sand Purple")));

		INTERNAL.add(new LDICColor(375, 0x8A928D, 0x333333, LDICColorProp.RUBBER, "Rubber Light Grey",   getHintsFromString("")));

		INTERNAL.add(new LDICColor(378, 0x708E7C, 0x333333, LDICColorProp.SOLID,    "Sand Green",   getHintsFromString("LEGOID 151 - Sand Green // BRICKLINKID 48 - Sand Green // REBRICKABLEID 378 - Sand Green")));

		INTERNAL.add(new LDICColor(379, 0x70819A, 0x333333, LDICColorProp.SOLID, "Sand Blue",       getHintsFromString("LEGOID 135 - Sand Blue // BRICKLINKID 55 - Sand Blue // REBRICKABLEID 379 - Sand Blue")));
		INTERNAL.add(new LDICColor(383, 0xCECECE, 0x9C9C9C, LDICColorProp.CHROME,   "Chrome Silver", getHintsFromString("LEGOID 309 - Metalized Silver // BRICKLINKID 22 - Chrome Silver // REBRICKABLEID 383 - Chrome Silver")));

		INTERNAL.add(new LDICColor(406, 0x19325A, 0x333333, LDICColorProp.RUBBER, "Rubber Dark Blue",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(449, 0x671F81, 0x333333, LDICColorProp.RUBBER, "Rubber Purple",   getHintsFromString("")));

		INTERNAL.add(new LDICColor(450, 0xD27744, 0x333333, LDICColorProp.SOLID, "Fabuland Brown", getHintsFromString("LEGOID 4 - Brick Red // BRICKLINKID 106 - Fabuland Brown // REBRICKABLEID 450 - Fabuland Brown")));

		INTERNAL.add(new LDICColor(462, 0xF58624, 0x333333, LDICColorProp.SOLID, "Medium Orange", getHintsFromString("LEGOID 105 - Bright Yellowish Orange // BRICKLINKID 31 - Medium Orange // REBRICKABLEID 462 - Medium Orange")));
		INTERNAL.add(new LDICColor(484, 0x91501C, 0x333333, LDICColorProp.SOLID, "Dark Orange",   getHintsFromString("LEGOID 38 - Dark Orange // BRICKLINKID 68 - Dark Orange // REBRICKABLEID 484 - Dark Orange")));

		INTERNAL.add(new LDICColor(490, 0xA5CA18, 0x333333, LDICColorProp.RUBBER, "Rubber Lime",   getHintsFromString("")));

		// These METAL entries also end with METAL in their saved line. Some have an empty hint
		// string, so save writes no hint lines for them.
		INTERNAL.add(new LDICColor( 493, 0x656761, 0x333333, LDICColorProp.METAL, "Magnet",  getHintsFromString("LEGOID 109 - Black IR")));
		INTERNAL.add(new LDICColor( 494, 0xD0D0D0, 0x333333, LDICColorProp.METAL, "Electric Contact Alloy",  getHintsFromString("")));
		INTERNAL.add(new LDICColor( 495, 0xAE7A59, 0x333333, LDICColorProp.METAL, "Electric Contact Copper",  getHintsFromString("")));

		INTERNAL.add(new LDICColor( 496, 0x969696, 0x333333, LDICColorProp.RUBBER, "Rubber Light Bluish Grey",   getHintsFromString("")));

		INTERNAL.add(new LDICColor( 503, 0xBCB4A5, 0x333333, LDICColorProp.SOLID, "Very Light Grey",        getHintsFromString("LEGOID 103 - Light Grey // BRICKLINKID 49 - Very Light Gray // REBRICKABLEID 503 - Very Light Gray")));

		INTERNAL.add(new LDICColor( 504, 0x898788, 0x333333, LDICColorProp.RUBBER, "Rubber Flat Silver",  getHintsFromString("")));

		INTERNAL.add(new LDICColor( 507, 0xFA9C1C, 0x333333, LDICColorProp.SOLID, "Light Orange Brown",  getHintsFromString("LEGOID 12 - Light Orange Brown")));
		INTERNAL.add(new LDICColor( 508, 0xFF8014, 0x333333, LDICColorProp.SOLID, "Fabuland Red",  getHintsFromString("LEGOID 13 - Red Orange")));
		INTERNAL.add(new LDICColor( 509, 0xCF8A47, 0x333333, LDICColorProp.SOLID, "Fabuland Orange",  getHintsFromString("LEGOID 19 - Light Brown // BRICKLINKID 160 - Fabuland Orange")));
		INTERNAL.add(new LDICColor( 510, 0x78FC78, 0x333333, LDICColorProp.SOLID, "Fabuland Pastel Green",  getHintsFromString("LEGOID 14 - Pastel Green")));


		// The rubber variants of other colors continue here with the same face and edge values as
		// their base entries.
		INTERNAL.add(new LDICColor( 511, 0xF4F4F4, 0x333333, LDICColorProp.RUBBER, "Rubber White",   getHintsFromString("")));
		// Five-digit ids push every column after CODE two places right in the saved output,
		// compared with three-digit ids.
		INTERNAL.add(new LDICColor(10002, 0x58AB41, 0x333333, LDICColorProp.RUBBER, "Rubber Bright Green",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10026, 0x901F76, 0x333333, LDICColorProp.RUBBER, "Rubber Magenta",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10030, 0xA06EB9, 0x333333, LDICColorProp.RUBBER, "Rubber Medium Lavender",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10031, 0xCDA4DE, 0x333333, LDICColorProp.RUBBER, "Rubber Lavender",   getHintsFromString("")));

		// The top byte of 0x10 is non-zero, so fixAlpha keeps it and save writes ALPHA 16. Only a
		// zero top byte would have been replaced with 0xFF.
		INTERNAL.add(new LDICColor(10047, 0x10FFFFFF, 0x10FFFFFF, LDICColorProp.SOLID, "Trans Sticker",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10070, 0x5F3109, 0x808080, LDICColorProp.RUBBER, "Rubber Reddish Brown",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10226, 0xFFEC6C, 0x333333, LDICColorProp.RUBBER, "Rubber Bright Light Yellow",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10308, 0x352100, 0x808080, LDICColorProp.RUBBER, "Rubber Dark Brown",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10320, 0x720012, 0x333333, LDICColorProp.RUBBER, "Rubber Dark Red",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10321, 0x469BC3, 0x333333, LDICColorProp.RUBBER, "Rubber Dark Azure",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10322, 0x68C3E2, 0x333333, LDICColorProp.RUBBER, "Rubber Medium Azure",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10323, 0xD3F2EA, 0x333333, LDICColorProp.RUBBER, "Rubber Light Aqua",   getHintsFromString("")));
		INTERNAL.add(new LDICColor(10484, 0x91501C, 0x333333, LDICColorProp.RUBBER, "Rubber Dark Orange",   getHintsFromString("")));

		// The list returned is the one now held in INTERNAL, the same object later calls will
		// return.
		return INTERNAL;
	}
	/**
	 * Holds the built table and is null until the first getPredefinedColors call.
	 */
	private static ArrayList<LDICColor> INTERNAL;

	// Values without alpha bits are treated as fully opaque.
	private static int fixAlpha(int argb) {
		// A zero top byte marks a value given as plain RGB. As a result an alpha of 0 can never be
		// stored: 0x00FFFFFF, the same int as 0xFFFFFF, becomes 0xFFFFFFFF.
		if ((argb & 0xFF000000) == 0) {
			// OR sets the alpha byte to 0xFF and keeps the RGB bits, e.g. 0xB40000 becomes
			// 0xFFB40000.
			return 0xFF000000 | argb;
		}
		// Any non-zero alpha is kept as given, however small, e.g. 0x10FFFFFF stays as it is.
		return argb;
	}
}
