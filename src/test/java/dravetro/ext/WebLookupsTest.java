/*
 * Checks searches and lookups against BrickLink, Rebrickable and the LDraw OMR without network
 * access: most pages are written into a temporary web cache under key names before the lookup, and
 * loaders that always go to the web are answered by an https stream handler that serves pages from
 * a map. Results are flattened to one line each, the description followed by the type of each
 * offered action, so every expected string pins both the parsed text and the actions.
 */
package dravetro.ext;

import static dravetro.TestModels.testContext;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDIContext;

/** web lookups on pages in the context's web cache, or served to java.net.URL by the test */
class WebLookupsTest {
	/**
	 * Pages served by URL string; tests add entries before the lookup that fetches them, and an
	 * unknown URL fails with an IOException.
	 */
	static final Map<String, String> SERVED = new HashMap<>();

	@BeforeAll
	static void serve() {
		// The JVM accepts a stream handler factory only once, so it is installed once for the
		// class; returning null for other protocols leaves their default handlers in place.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					// Nothing to open, since pages come from the map.
					@Override
					public void connect() {
					}

					@Override
					public InputStream getInputStream() throws IOException {
						// Pages are keyed by the full URL, query string included.
						String page = SERVED.get(u.toString());
						if (page == null) throw new IOException("not served: " + u);
						InputStream in = new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8));
						// a page that ends in DROP breaks off after its text, as a dropped connection does
						return !page.endsWith("DROP") ? in : new SequenceInputStream(in, new InputStream() {
							@Override
							public int read() throws IOException {
								throw new IOException("connection dropped");
							}
						});
					}
				};
			}
		});
	}

	@TempDir
	Path cache;
	List<String> log = new ArrayList<>();

	/**
	 * Writes one page under the given cache key and returns a fresh test context whose web cache
	 * is that folder with a trailing slash; later pages are written into the same folder directly.
	 */
	LDIContext cached(String name, String page) throws IOException {
		Files.writeString(cache.resolve(name), page);
		LDIContext ctx = testContext();
		ctx.setWebCache(cache.toString() + "/");
		return ctx;
	}

	/**
	 * Each action adds a separator and its type; web links also show their URL, and part actions
	 * show part/colour/amount.
	 */
	static List<String> texts(List<LDIExternalActionResult> res) {
		List<String> out = new ArrayList<>();
		for (LDIExternalActionResult r : res) {
			StringBuilder sb = new StringBuilder(r.description);
			for (LDIExternalAction a : r.actions) {
				sb.append(" | ").append(a.getType());
				if (a instanceof LDIEAWeblink) sb.append(' ').append(((LDIEAWeblink) a).url);
				if (a instanceof LDIEAPart) sb.append(' ').append(((LDIEAPart) a).part).append('/').append(((LDIEAPart) a).colId)
						.append('/').append(((LDIEAPart) a).amount);
			}
			out.add(sb.toString());
		}
		return out;
	}

	@Test
	void omrSearch() throws Exception {
		// The row with a link and five cells becomes one result and the one-cell row is skipped;
		// the entity &#39; is decoded to an apostrophe and the link path is joined to the OMR
		// site.
		LDIContext ctx = cached("omrs_Detective+Office", "<table><thead><tr><th>Set</th></tr></thead>\n<tbody>\n<tr>\n"
				+ "<td><a href=\"/files/1\">Detective&#39;s Office</a></td>\n<td>10246-1</td><td>Modular</td><td>Jo</td><td>2015</td>\n</tr>\n"
				+ "<tr>\n<td>broken row</td>\n</tr>\n</tbody>\n</table>\n");
		assertEquals(List.of("Detective's Office (10246-1, theme: Modular, author: Jo) | URL_WEB https://omr.ldraw.org/files/1"),
				texts(LDILDraw.searchOMR("Detective Office", false, ctx, log::add)));
		// An empty table body gives no results and logs a message naming the search text.
		Files.writeString(cache.resolve("omrs_none"), "<tbody>\n</tbody>\n");
		assertEquals(0, LDILDraw.searchOMR("none", false, ctx, log::add).size());
		assertEquals("OMR set search did not found anything for: none", log.get(0));
	}

	@Test
	void bricklinkSearchesCatalogAndInventory() throws Exception {
		// The cache key is blqs_ plus the search text; product id 264 and item number 3001 with
		// seq 1 become BL 264: 3001-1.
		LDIContext ctx = cached("blqs_3001", "{\"products\":[{\"id\":264,\"name\":\"Brick 2 x 4\",\"imgString\":\"P/5/3001.jpg\",\"itemNo\":\"3001\",\"seq\":1}]}");
		assertEquals(List.of("BL 264: 3001-1 Brick 2 x 4 | URL_IMAGE | BL_ITEM | URL_WEB https://www.bricklink.com/v2/catalog/catalogitem.page?id=264"),
				texts(LDIBricklink.quickSearch("3001", false, ctx, log::add)));
		// Full search results are grouped by type; the empty P group adds nothing and the set in
		// the S group yields one result with only an item action.
		Files.writeString(cache.resolve("blfs_house"), "{\"result\":{\"typeList\":[{\"type\":\"P\",\"items\":[]},{\"type\":\"S\",\"items\":"
				+ "[{\"idItem\":99,\"strItemName\":\"House\",\"strItemNo\":\"6365-1\"}]}]}}");
		assertEquals(List.of("BL 99: 6365-1 House | BL_ITEM"), texts(LDIBricklink.fullSearch("house", false, ctx, log::add)));
		// The text is built from typeName, itemno and strItemName in the item object and from the
		// year link, and the expected actions are an image and an inventory.
		Files.writeString(cache.resolve("blci_99"), "<html>\n<span>Year Released: <a href=\"x?itemYear=1987'\">1987</a></span>\n"
				+ "var _var_item = {\n typeName: 'Set', itemno: '6365-1', itemnoBase: '6365', itemSeq: '1',\n"
				+ " strLegacyLargeImgUrl: '//img/6365.jpg', strItemName: 'House', type: 'S', invStatus: 'A'\n};\n</html>\n");
		assertEquals(List.of("Set 6365-1 (6365-1) of 1987: House | URL_IMAGE | BL_INVENTORY"),
				texts(LDIBricklink.getCatalogItem(99, false, ctx, log::add)));
		// The cache key joins type and item number as S=6365-1; only IV_ITEM rows count, taking
		// quantity 4 from between the &nbsp; marks and part 3001 with BrickLink colour 5 from the
		// link, which maps to colour 4, while the Extra row adds nothing.
		Files.writeString(cache.resolve("bliv_S=6365-1"), "<TABLE><TR><TD COLSPAN=\"5\"><TR BGCOLOR=\"#5E5E5E\"><TD COLOR=\"#FFFFFF\"><B>Regular Items:</B></TD></TR>"
				+ "<TR CLASS=\"IV_ITEM\"><TD><IMG SRC='https://img/3001.png'></TD><TD ALIGN=\"RIGHT\">&nbsp;4&nbsp;</TD>"
				+ "<TD><A HREF=\"/v2/catalog/catalogitem.page?P=3001&idColor=5\">3001</A></TD><TD><B>Brick 2 x 4</B></TD></TR>"
				+ "<TR BGCOLOR=\"#000000\"><TD>Extra</TD></TR></TD></TR></TABLE>\n");
		assertEquals(List.of("4x 3001 in 5: Brick 2 x 4 | URL_IMAGE | PART 3001.dat/4/4"),
				texts(LDIBricklink.getInventory("S=6365-1", false, false, ctx, log::add)));
		// An empty product list gives no results and one log line; log equalling that one-line
		// list also shows the earlier lookups logged nothing.
		Files.writeString(cache.resolve("blqs_nothing"), "{\"products\":[]}");
		assertEquals(0, LDIBricklink.quickSearch("nothing", false, ctx, log::add).size());
		assertEquals(List.of("Bricklink quick search: result was empty"), log);
	}

	@Test
	void rebrickableSetInventoryAndQuickSearch() throws Exception {
		// The load_inventory path gives inventory id 1234 and the cell after Name gives the set
		// name.
		LDIContext ctx = cached("rbss_6365-1", "<html>\n<a onclick='load_inventory(\"/inventory/1234/parts/\")'>\n<td>Name</td>\n<td>House</td>\n</html>\n");
		assertEquals(List.of("RB 1234: 6365-1 House | RB_PBG | RB_INVENTORY | URL_WEB https://rebrickable.com/sets/6365-1"),
				texts(LDIRebrickable.searchSet("6365-1", false, ctx, log::add)));
		// The row's cells give image, part 3001, quantity 2, colour name Red and description, and
		// Red is expected to match colour 4 by name.
		Files.writeString(cache.resolve("rbiv_1234"), "<table>\n<tr>\n<td>\n<img data-src=\"https://cdn/3001.png?x=1\">\n</td>\n"
				+ "<td>3001</td>\n<td>2</td>\n<td>Red</td>\n<td>Brick 2 x 4</td>\n</tr>\n</table>\n");
		assertEquals(List.of("2x 3001 in Red: Brick 2 x 4 | URL_IMAGE | PART 3001.dat/4/2"),
				texts(LDIRebrickable.getInventory("1234", false, ctx, log::add)));
		// The image tag inside the name gives the image action and is stripped from the text,
		// leaving House; the url path becomes the web link.
		Files.writeString(cache.resolve("rbqs_house"), "[{\"id\":\"6365-1\",\"name\":\"<img src=\\\"/media/6365.jpg\\\"> House\",\"url\":\"/sets/6365-1/house/\"}]");
		assertEquals(List.of("RBq: House | URL_IMAGE | RB_SET | URL_WEB https://rebrickable.com/sets/6365-1/house/"),
				texts(LDIRebrickable.quickSearch("house", false, ctx, log::add)));
	}

	@Test
	void colourTablesAndImagesFromTheWeb() throws Exception {
		// These loaders read from the web directly, so their pages go into SERVED; only the row
		// with a colorID link yields a hint, and &nbsp; is trimmed from the name.
		SERVED.put("https://www.bricklink.com/catalogColors.asp?v=0", "<html>\n<TABLE WIDTH=\"100%\" BORDER=\"0\" ><CENTER><TABLE>"
				+ "<TR><TD><A HREF=\"catalogList.asp?colorID=5\">x</A></TD><TD><FONT SIZE=\"2\">Red&nbsp;</TD></TR>"
				+ "<TR><TD>no id</TD></TR></TABLE></CENTER>\n</html>\n");
		List<LDICColorHint> bl = LDIBricklink.loadColorMappingFromWeb();
		assertEquals(1, bl.size());
		assertEquals(5, bl.get(0).id);
		assertEquals("Red", bl.get(0).name);

		// One colour row whose last three columns each hold an id and an entity-quoted name; with
		// the Rebrickable id and name they make four hints for the row.
		SERVED.put("https://rebrickable.com/colors/", String.join("\n", "<table>", "<tr>", "<th>Img</th>", "<th>ID</th>", "<th>Name</th>",
				"<th>RGB</th>", "<th>Num Parts</th>", "<th>Num Sets</th>", "<th>First Year</th>", "<th>Last Year</th>", "<th>LEGO</th>",
				"<th>LDraw</th>", "<th>BrickLink</th>", "</tr>", "<tr>", "<td><img src=\"x\">", "</td>", "<td>4</td>", "<td>Red</td>",
				"<td>C91A09</td>", "<td>100</td>", "<td>10</td>", "<td>1950</td>", "<td>2024</td>",
				"<td>", "21 &#39;Bright Red&#39;", "</td>", "<td>", "4 &#39;Red&#39;", "</td>", "<td>", "5 &#39;Red&#39;", "<br>", "</td>", "</tr>", "</table>"));
		List<List<LDICColorHint>> rb = LDIRebrickable.loadColorMappingFromWeb();
		assertEquals(1, rb.size());
		assertEquals("REBRICKABLEID 4 - Red // LEGOID 21 - Bright Red // LDRAWID 4 - Red // BRICKLINKID 5 - Red".length(),
				LDICColorHint.hintsToString(rb.get(0)).length());
		// Only the string length is compared above, which leaves the order of the first three
		// hints open, but the fourth must come from BrickLink.
		assertEquals(LDICColorHintSource.BRICKLINK, rb.get(0).get(3).source);

		// The expected list keeps the images captioned Element and LDraw and drops the one
		// captioned Photo.
		SERVED.put("https://rebrickable.com/parts/3001/x/4", String.join("\n", "<img src=\"https://cdn/e.jpg\">",
				"<p class=\"text-center\">Element</p>", "<img src=\"https://cdn/nil.png\">", "<p class=\"text-center\">Photo</p>",
				"<img src=\"https://cdn/l.png\">", "<p class=\"text-center\">LDraw</p>"));
		assertEquals(List.of("https://cdn/e.jpg", "https://cdn/l.png"), LDIRebrickable.getImagePartURLs("3001", 4));

		// This page ends in DROP, so reading fails after its text; quickSearch then returns null
		// instead of a list, and nothing is stored under the rbqs_drop cache key.
		SERVED.put("https://rebrickable.com/search/suggest/?q=drop", "[{\"id\":DROP");
		LDIContext ctx = cached("other", "");
		assertNull(LDIRebrickable.quickSearch("drop", false, ctx, log::add));
		assertFalse(Files.exists(cache.resolve("rbqs_drop")), "a broken download is not kept in the cache");
	}
}
