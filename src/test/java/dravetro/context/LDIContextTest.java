/*
 * Loads a context from settings lines in an LDraw-style file and checks part sources, web cache,
 * default author and colour definitions, then saves a context holding the predefined colours and
 * reads it back to compare each colour field by field.
 */
package dravetro.context;

import static dravetro.TestModels.parse;
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class LDIContextTest {
	@Test
	void loadsSourcesCacheAuthorAndColours() {
		LDrawPart file = parse("ctx.ldi",
				"0 FILE LDIContext.ldi",
				"0 !DRAVETRO PART_SOURCE [type=Test] [origin=ofc] [dest=internal]",
				"0 !DRAVETRO PART_SOURCE [type=Directory] [origin=uno] [dest=/lib/ldraw]",
				"0 !DRAVETRO WEB_CACHE [dest=/tmp/cache/]",
				"0 !DRAVETRO DEF_AUTHOR [data=Jo &(x&) &&]",
				"0                // BRICKLINKID 5 - Red",
				"0                // REBRICKABLEID 4 / 40 - Red / Other",
				"0 !COLOUR Bright_Red CODE 4 VALUE #C91A09 EDGE #333333",
				"0 !COLOUR Glass CODE 47  VALUE #FCFCFC   EDGE #C9C9C9   ALPHA 128   CHROME");
		LDIContext ctx = LDIContext.load(file, null);

		assertEquals(2, ctx.getSources().size());
		assertEquals("Test", ctx.getSources().get(0).getType());
		assertEquals(LDrawPartOrigin.OFFICIAL, ctx.getSources().get(0).origin);
		assertEquals(LDrawPartOrigin.UNOFFICIAL, ctx.getSources().get(1).origin);
		// A trailing slash is added to the directory destination.
		assertEquals("/lib/ldraw/", ctx.getSources().get(1).getDest());
		assertNotNull(ctx.getPart(null, "3001.dat", null));
		assertEquals("/tmp/cache/", ctx.getWebCache());
		// In the data value &( and &) stand for square brackets and && for a single ampersand, so
		// Jo &(x&) && reads back as Jo [x] &.
		assertEquals("Jo [x] &", ctx.getDefaultAuthor());

		// Only the two !COLOUR lines define colours; the hint lines before them attach to Bright
		// Red, one BrickLink id plus two slash-separated Rebrickable ids giving three hints.
		assertEquals(2, ctx.getColors().size());
		LDICColor red = ctx.getColorById(4);
		// Underscores in the colour name become spaces.
		assertEquals("Bright Red", red.name);
		// Without ALPHA the colour is fully opaque, FF in front of its hex value; Glass's ALPHA
		// 128 gives 0x80 instead.
		assertEquals(0xFFC91A09, red.argbFace);
		assertEquals(0xFF333333, red.argbEdge);
		assertEquals(5, red.getFirstHint(LDICColorHintSource.BRICKLINK).id);
		assertEquals(3, red.hints.size());
		LDICColor glass = ctx.getColorById(47);
		assertEquals(0x80FCFCFC, glass.argbFace);
		assertEquals(LDICColorProp.CHROME, glass.prop);
		assertTrue(glass.hints.isEmpty());
		// Colour 24 resolves to the edge colour of parent colour 4 and colour 16 to its face
		// colour.
		assertEquals(0xFF333333, ctx.getARgbColorByIds(24, 4));
		assertEquals(0xFFC91A09, ctx.getARgbColorByIds(16, 4));
	}

	@Test
	void savedColoursReadBack() throws Exception {
		LDIContext ctx = new LDIContext();
		ctx.addReplaceAllColors(LDICColor.getPredefinedColors());
		ctx.setDefaultAuthor("A [b]");
		StringWriter sw = new StringWriter();
		ctx.save(new PrintWriter(sw), null, null);

		LDIContext back = LDIContext.load(parse("c.ldi", sw.toString().split("\n")), null);
		assertEquals("A [b]", back.getDefaultAuthor());
		assertEquals(ctx.getColors().size(), back.getColors().size());
		for (LDICColor c : ctx.getColors()) {
			LDICColor b = back.getColorById(c.id);
			assertEquals(c.name, b.name);
			assertEquals(c.argbFace, b.argbFace, c.name);
			// Only the RGB bits of the edge colour must survive the round trip; its alpha byte is
			// masked off.
			assertEquals(c.argbEdge & 0xFFFFFF, b.argbEdge & 0xFFFFFF, c.name);
			assertEquals(c.prop, b.prop);
			assertEquals(LDICColorHint.hintsToString(c.hints), LDICColorHint.hintsToString(b.hints));
		}
	}
}
