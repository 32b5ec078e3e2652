/*
 * Tests ModelsetSummary's XML save and load, its lookups by UPC and version, and the ViprRule
 * conversions. A summary of two named modelsets is written to a temporary file and read back into
 * a fresh object. UPC 012345678905 appears in both sets at different versions, so every lookup
 * must take the version into account. A missing file or a wrong root makes loading return false. A
 * missing required attribute or an unparsable date instead surfaces as an exception.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

import com.calvonia.mtk.ModelsetSummary.Modelset;
import com.calvonia.mtk.ModelsetSummary.SummaryAttributes;
import com.calvonia.mtk.ModelsetSummary.SummaryItem;
import com.calvonia.mtk.ModelsetSummary.ViprRule;

public class ModelsetSummaryTest
{
	private static SummaryItem item(String upc, int version)
	{
		SummaryItem si = new SummaryItem();
		si.upc = upc;
		si.version = version;
		// The description contains & and <, so the round trip shows these characters are escaped
		// on save and restored on load.
		si.description = "Item & <" + upc + ">";
		si.packaging = "can";
		si.origin = "US";
		si.modified = new Date(1600000000000L);
		si.expires = new Date(1900000000000L);
		si.vipr_rule = ViprRule.RR_NO_EXACT;
		si.report_as = "rep";
		si.category = "drinks";
		return si;
	}

	@Test
	public void saveAndLoadRoundTrip(@TempDir Path dir) throws Exception
	{
		Modelset a = new Modelset();
		a.name = "first";
		a.items.add(item("012345678905", 1));
		Modelset b = new Modelset();
		b.name = "second";
		b.items.add(item("036000291452", 2));
		b.items.add(item("012345678905", 2));
		ArrayList<Modelset> sets = new ArrayList<Modelset>();
		sets.add(a);
		sets.add(b);
		SummaryAttributes sa = new SummaryAttributes();
		sa.version = 7;
		sa.description = "summary";
		String file = dir.resolve("summary.xml").toString();
		assertTrue(new ModelsetSummary(sa, sets).toFile(file));

		ModelsetSummary back = new ModelsetSummary();
		assertTrue(back.fromFile(file));
		assertEquals(7, back.getAttributes().version);
		assertEquals("summary", back.getAttributes().description);
		assertEquals(2, back.getModelsets().size());
		// The second modelset loads with id 1, the same value its items carry as mdl_id.
		assertEquals(1, back.getModelsets().get(1).id);
		SummaryItem si = back.get("012345678905", 2);
		assertEquals("Item & <012345678905>", si.description);
		assertEquals("can", si.packaging);
		assertEquals("US", si.origin);
		assertEquals(new Date(1600000000000L), si.modified);
		assertEquals(new Date(1900000000000L), si.expires);
		assertEquals(ViprRule.RR_NO_EXACT, si.vipr_rule);
		assertEquals("rep", si.report_as);
		assertEquals("drinks", si.category);
		assertEquals(1, si.mdl_id);
		// Each loaded item links back to its modelset both by mdl_id and by the mdl reference,
		// which is the very object held in the modelset list.
		assertSame(back.getModelsets().get(1), si.mdl);

		assertTrue(back.contains("036000291452", 2));
		assertFalse(back.contains("036000291452", 1));
		assertNull(back.get("036000291452", 1));
		// modelsetForModel returns the set's name: the UPC found in both sets resolves by version,
		// 1 to first and 2 to second, and an unknown UPC gives null.
		assertEquals("first", back.modelsetForModel("012345678905", 1));
		assertEquals("second", back.modelsetForModel("012345678905", 2));
		assertNull(back.modelsetForModel("999", 1));
	}

	@Test
	public void rejectsMissingFileWrongRootAndMissingAttribute() throws Exception
	{
		ModelsetSummary ms = new ModelsetSummary();
		assertFalse(ms.fromFile("no-such-file.xml"));
		assertFalse(ms.fromInputStream(stream("<task-list/>")));
		// A modelsets element without its description attribute ends in NullPointerException
		// rather than a false result, so callers see an exception here.
		assertThrows(NullPointerException.class, () -> ms.fromInputStream(stream(
				"<modelset-summary><modelsets version=\"1\"/></modelset-summary>")));
		// A modified value that cannot be parsed as a date is raised as SAXException.
		assertThrows(SAXException.class, () -> ms.fromInputStream(stream(
				"<modelset-summary><modelsets version=\"1\" description=\"\"><modelset name=\"m\">"
				+ "<item upc=\"1\" description=\"\" version=\"1\" packaging=\"\" origin=\"\" modified=\"today\"/>"
				+ "</modelset></modelsets></modelset-summary>")));
	}

	@Test
	public void viprRuleConvert()
	{
		// convert maps integer codes and rules in both directions: 2 gives RR_NO_EXACT, 8 gives
		// RR_ANY, and RR_DISCARD_NO_GID gives 7.
		assertEquals(ViprRule.RR_NO_EXACT, ViprRule.convert(2));
		assertEquals(ViprRule.RR_ANY, ViprRule.convert(8));
		assertEquals(7, ViprRule.convert(ViprRule.RR_DISCARD_NO_GID));
		// A null rule converts to -1.
		assertEquals(-1, ViprRule.convert((ViprRule)null));
		assertEquals(ViprRule.RR_DISABLE, ViprRule.convert("RR_DISABLE"));
		// Name lookup is case sensitive: the lower-case name is not matched and gives RR_ANY.
		assertEquals(ViprRule.RR_ANY, ViprRule.convert("rr_disable"));
	}

	private static ByteArrayInputStream stream(String xml)
	{
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
