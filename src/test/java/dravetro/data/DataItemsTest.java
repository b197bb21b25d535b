/*
 * Covers the data items the tool lists: multi-part LDraw files, .pbg part lists and BrickLink XML
 * wanted lists loaded into inventories and written back out, directory listings, editing of part
 * lists, and saving items with a context and restoring them from its text. Items report problems
 * to a log consumer that tests inspect, and inventories are compared through the
 * name/colour/amount strings of TestModels.items.
 */
package dravetro.data;

import static dravetro.TestModels.items;
import static dravetro.TestModels.parse;
import static dravetro.TestModels.testContext;
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dravetro.context.LDIContext;
import dravetro.ldraw.LDrawEdit;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

class DataItemsTest {
	@TempDir
	Path dir;
	/**
	 * Collects messages logged by items; JUnit makes a new test instance, and so a new list, for
	 * each test.
	 */
	List<String> log = new ArrayList<>();

	/**
	 * main.ldr has two 3001 bricks in colour 4 and one sub.ldr in colour 7; sub.ldr holds two 3005
	 * in colour 16, which inherit 7, giving 3005.dat/7/2 in the part list. The final empty string
	 * ends the text with a newline.
	 */
	static final String MPD = String.join("\n", "0 FILE main.ldr", "0 Main", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat",
			"1 4 0 0 40 1 0 0 0 1 0 0 0 1 3001.dat", "1 7 0 -24 0 1 0 0 0 1 0 0 0 1 sub.ldr",
			"0 FILE sub.ldr", "0 Sub", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat", "1 16 0 0 0 1 0 0 0 1 0 0 0 1 3005.dat", "");

	@Test
	void filesOfEachTypeLoadAndReexport() throws Exception {
		LDIContext ctx = testContext();
		Path mpd = dir.resolve("model.mpd");
		Files.writeString(mpd, MPD);
		LDIDFile f = new LDIDFile(mpd.toString(), log::add);
		assertEquals("Main", f.getPart(ctx).description);
		assertEquals("3001.dat/4/2 3005.dat/7/2", items(f.getPartList(ctx).getSubElements(ctx)));
		Path copy = dir.resolve("copy.mpd");
		assertTrue(f.reexport(ctx, copy.toString()));
		// Reexport writes CRLF line endings; trim drops the trailing line break.
		assertEquals(MPD.replace("\n", "\r\n").trim(), Files.readString(copy).trim());

		Path pbg = dir.resolve("list.pbg");
		// Items follow the <items> line as name:[key=value] groups; bad line fits no item and must
		// not stop the item after it.
		Files.writeString(pbg, "[options]\ncaption=My list\n<items>\n3001.dat:[sourceInv=parts] [color=4] [count=2]\nbad line\n3005.dat:[color=1] [count=3]\n");
		LDIDFile p = new LDIDFile(pbg.toString(), log::add);
		// The list comes back ordered by colour, 1 before 4, not in file order.
		assertEquals("3005.dat/1/3 3001.dat/4/2", items(p.getSubElements(ctx)), "sorted by colour");
		Path pbg2 = dir.resolve("list2.pbg");
		assertTrue(p.reexport(ctx, pbg2.toString()));
		assertEquals("3005.dat/1/3 3001.dat/4/2", items(new LDIDFile(pbg2.toString(), log::add).getSubElements(ctx)));

		Path xml = dir.resolve("wanted.xml");
		Files.writeString(xml, "<INVENTORY>\n<ITEM>\n<ITEMTYPE>P</ITEMTYPE>\n<ITEMID>3001</ITEMID>\n<COLOR>5</COLOR>\n<MINQTY>2</MINQTY>\n</ITEM>\n"
				+ "<ITEM>\n<ITEMTYPE>S</ITEMTYPE>\n<ITEMID>10246-1</ITEMID>\n<COLOR>0</COLOR>\n<MINQTY>1</MINQTY>\n</ITEM>\n</INVENTORY>\n");
		LDIDFile x = new LDIDFile(xml.toString(), log::add);
		// BrickLink item 3001 maps to 3001.dat and BrickLink colour 5 to colour 4 through the
		// predefined colours' hints; the S-type set item does not become a part.
		assertEquals("3001.dat/4/2", items(x.getSubElements(ctx)), "BrickLink colour 5 is LDraw red");
		Path xml2 = dir.resolve("wanted2.xml");
		assertTrue(x.reexport(ctx, xml2.toString()));
		String written = Files.readString(xml2);
		assertTrue(written.contains("<ITEMID>3001</ITEMID>") && written.contains("<COLOR>5</COLOR>"), written);
		assertEquals("3001.dat/4/2", items(new LDIDFile(xml2.toString(), log::add).getSubElements(ctx)));
		// The skipped set item is logged with its type in lower case.
		assertTrue(log.toString().contains("unsupported or incomplete item: s 10246-1"), log.toString());
	}

	@Test
	void filesReadTheSameInATurkishLocale() throws Exception {
		Locale old = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			Path xml = dir.resolve("wanted.xml");
			Files.writeString(xml, "<INVENTORY>\n<ITEM>\n<ITEMTYPE>P</ITEMTYPE>\n<ITEMID>3001</ITEMID>\n<COLOR>5</COLOR>\n<MINQTY>2</MINQTY>\n</ITEM>\n</INVENTORY>\n");
			assertEquals("3001.dat/4/2", items(new LDIDFile(xml.toString(), log::add).getSubElements(testContext())));
			LDrawPart part = parse("m.ldr", "0 FILE m.ldr", "0 Main", "0 !LICENSE free", "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat");
			assertEquals("free", part.license);
			// 0 means no line was added because the part already has a FILE line.
			assertEquals(0, LDrawEdit.addGivenFilename(part, "m.ldr"), "it has a FILE line");
			// Likewise 0 because a license line already exists.
			assertEquals(0, LDrawEdit.setLicense(part, "other", false, false, false), "it has a licence line");
		} finally {
			Locale.setDefault(old);
		}
	}

	@Test
	void directoryListsFoldersThenFilesWithoutHiddenOnes() throws Exception {
		Files.createDirectories(dir.resolve("zsub"));
		// Names starting with a dot are hidden; only the zsub folder and a.ldr are expected,
		// folder first, and notes.txt is not listed.
		Files.createDirectories(dir.resolve(".hidden"));
		Files.writeString(dir.resolve("a.ldr"), "1 4 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat\n");
		Files.writeString(dir.resolve(".b.ldr"), "");
		Files.writeString(dir.resolve("notes.txt"), "");
		LDIDDirectory d = new LDIDDirectory(dir.toString(), log::add);
		List<? extends LDIData> subs = d.getSubElements(testContext());
		assertEquals(2, subs.size(), items(subs));
		assertInstanceOf(LDIDDirectory.class, subs.get(0));
		assertEquals("a.ldr", subs.get(1).getName());
	}

	@Test
	void partListOperations() throws Exception {
		LDIContext ctx = testContext();
		Files.createDirectories(dir.resolve("parts"));
		Files.writeString(dir.resolve("parts/old.dat"), "0 ~Moved to 3003\n");
		// The folder source supplies old.dat, moved to 3003, for resolveMoved.
		ctx.addSource(new dravetro.context.LDICPDir(dir.toString(), LDrawPartOrigin.UNOFFICIAL));
		LDIDPartList pl = new LDIDPartList(ctx, "main", parse("m.mpd", MPD.split("\n")));
		assertEquals("3001.dat/4/2 3005.dat/7/2", items(pl.getSubElements(ctx)));
		// addPart adds to an existing name/colour pair: 3001.dat colour 4 goes from 2 to 3, and
		// the new 3003.dat in colour 1 sorts first.
		pl.addPart("3003.dat", 1, 2, LDrawPartOrigin.UNRESOLVED, false);
		pl.addPart("3001.dat", 4, 1, LDrawPartOrigin.UNRESOLVED, false);
		assertEquals("3003.dat/1/2 3001.dat/4/3 3005.dat/7/2", items(pl.getSubElements(ctx)));
		// The expected results show true setting the amount (3003 colour 1, 2 becomes 5) and false
		// adding to it (3005 colour 7, 2 plus 1 is 3).
		pl.updatePart("3003.dat", 1, 5, true);
		pl.updatePart("3005.dat", 7, 1, false);
		assertEquals("3003.dat/1/5 3001.dat/4/3 3005.dat/7/3", items(pl.getSubElements(ctx)));
		// Index 1 of the sorted list is 3001.dat/4/3.
		assertTrue(pl.removePart(pl.getSubElements(ctx).get(1)));
		pl.addPart("old.dat", 2, 1, LDrawPartOrigin.UNRESOLVED, false);
		// One moved entry is replaced: old.dat in colour 2 becomes 3003.dat/2/1, next to 3003 in
		// colour 1.
		assertEquals(1, pl.resolveMoved(ctx));
		assertEquals("3003.dat/1/5 3003.dat/2/1 3005.dat/7/3", items(pl.getSubElements(ctx)));
		pl.fix();
		// From here the list rejects additions, addPart returns false, and nothing is left for
		// resolveMoved.
		assertFalse(pl.addPart("3001.dat", 4, 1, LDrawPartOrigin.UNRESOLVED, false));
		assertEquals(0, pl.resolveMoved(ctx));
	}

	@Test
	void contextSavesAndRestoresItems() throws Exception {
		LDIContext ctx = testContext();
		// The cache path is saved with a trailing slash and must be restored unchanged.
		ctx.setWebCache(dir.toString() + "/");
		Path mpd = dir.resolve("model.mpd");
		Files.writeString(mpd, MPD);
		List<LDIData> items = new ArrayList<>();
		items.add(new LDIDFile(mpd.toString(), log::add));
		items.add(new LDIDDirectory(dir.toString(), log::add));
		items.add(new LDIDLooseItem("3001.dat", 4, 3));
		LDIDPartList pl = new LDIDPartList("my list");
		pl.addPart("3005.dat", 1, 2, LDrawPartOrigin.UNRESOLVED, false);
		pl.addPart("3003.dat", 2, 1, LDrawPartOrigin.UNRESOLVED, true);
		items.add(pl);
		StringWriter sw = new StringWriter();
		// Items are written with the context into one text; load reads the settings and
		// getDataItems rebuilds the items from the same parsed file, in saved order.
		ctx.save(new PrintWriter(sw), items, log::add);

		var file = parse("ctx.ldi", sw.toString().split("\n"));
		LDIContext back = LDIContext.load(file, log::add);
		assertEquals(dir.toString() + "/", back.getWebCache());
		assertEquals("Test", back.getSources().get(0).getType());
		List<LDIData> restored = back.getDataItems(file, log::add);
		assertEquals(4, restored.size(), sw.toString());
		// A file item keeps the path it was saved with.
		assertEquals(mpd.toString(), ((LDIDFile) restored.get(0)).getSaveString());
		assertInstanceOf(LDIDDirectory.class, restored.get(1));
		assertEquals("3001.dat/4/3", items(restored.subList(2, 3)));
		assertEquals("my list", restored.get(3).getName());
		assertEquals("3005.dat/1/2 3003.dat/2/1", items(restored.get(3).getSubElements(back)));
	}
}
