/*
 * Tests TaskList as an in-memory list of task items and as an XML document. sample builds three
 * items with different verify and complete flags, one with a description full of XML special
 * characters. The tests save and reload the list, look items up by UPC, version, id and text, and
 * filter by flag. They also sort by creation date and remove items by UPC and version or by index.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calvonia.mtk.TaskList.CaptureAction;
import com.calvonia.mtk.TaskList.ItemFilter;
import com.calvonia.mtk.TaskList.TaskListItem;

public class TaskListTest
{
	private static TaskListItem item(String upc, int version, String description, boolean verify, boolean complete)
	{
		TaskListItem tli = new TaskListItem();
		tli.upc = upc;
		tli.version = version;
		tli.description = description;
		tli.verify = verify;
		tli.complete = complete;
		return tli;
	}

	private static TaskList sample()
	{
		TaskList tl = new TaskList();
		tl.addItem(item("012345678905", 1, "Cola <12 oz> & \"diet\"", true, false));
		tl.addItem(item("036000291452", 2, "Tissue", true, true));
		tl.addItem(item("070847811169", 1, "Energy drink", false, false));
		return tl;
	}

	@Test
	public void saveAndLoadRoundTrip(@TempDir Path dir)
	{
		TaskList tl = sample();
		TaskListItem first = tl.getAll().get(0);
		first.action = CaptureAction.ACTION_NEW_CAPTURE;
		first.report_as = "Cola";
		first.vipr_rule = "RR_ANY";
		first.notes = "front & back";

		String file = dir.resolve("tl.xml").toString();
		// toFile writes XML; the reload must return every field, and comparing the XML text of
		// both lists at the end shows that nothing is lost.
		assertTrue(tl.toFile(file));

		TaskList back = new TaskList();
		assertTrue(back.fromFile(file));
		assertEquals(3, back.count());
		// A list saved without a comment reads back with an empty comment, not null.
		assertEquals("", back.getComment());
		TaskListItem b = back.getAll().get(0);
		assertEquals("012345678905", b.upc);
		assertEquals("Cola <12 oz> & \"diet\"", b.description);
		assertEquals(1, b.version);
		assertEquals(CaptureAction.ACTION_NEW_CAPTURE, b.action);
		assertEquals("Cola", b.report_as);
		assertEquals("RR_ANY", b.vipr_rule);
		assertTrue(b.verify);
		assertFalse(b.complete);
		assertEquals("front & back", b.notes);
		assertTrue(back.getAll().get(1).complete);
		assertEquals(tl.toXmlString(), back.toXmlString());
	}

	@Test
	public void loadRejectsMissingFileWrongRootAndMissingAttribute()
	{
		TaskList tl = sample();
		assertFalse(tl.fromFile("no-such-file.xml"));
		// An empty file name is rejected just as a missing file is.
		assertFalse(tl.fromFile(""));
		assertFalse(tl.fromInputStream(stream("<captured-items/>")));
		// A load that fails on a missing file or a wrong root leaves the existing three items in
		// place.
		assertEquals(3, tl.count());

		assertFalse(tl.fromInputStream(stream("<task-list><item upc=\"1\"/></task-list>")));
		// A malformed item, by contrast, clears the list.
		assertEquals(0, tl.count());
	}

	@Test
	public void lookupsAndFilters()
	{
		TaskList tl = sample();
		tl.addItem(item("012345678905", 2, "Cola new", false, false));

		// Version 0 returns the first item for the UPC, here version 1; any other version must
		// match exactly.
		assertEquals(1, tl.get("012345678905", 0).version);
		assertEquals(2, tl.get("012345678905", 2).version);
		assertNull(tl.get("012345678905", 3));
		TaskListItem energy = tl.getAll().get(2);
		// tl_itm_id is set when an item is added, so get by that id finds the same object.
		assertSame(energy, tl.get(energy.tl_itm_id));
		assertEquals(2, tl.getAll("012345678905").size());

		// getMatching ignores case, searches UPCs as well as descriptions, and an empty pattern
		// matches all four items.
		assertEquals(2, tl.getMatching("COLA").size());
		assertEquals(1, tl.getMatching("0708478").size());
		assertEquals(4, tl.getMatching("").size());

		// ALL_ITEMS returns the list object itself, not a copy.
		assertSame(tl.getAll(), tl.getItems(ItemFilter.ALL_ITEMS));
		assertEquals("036000291452", tl.getItems(ItemFilter.COMPLETE_ITEMS).get(0).upc);
		assertEquals(1, tl.getItems(ItemFilter.COMPLETE_ITEMS).size());
		// VERIFY_ITEMS leaves out the verify item that is already complete, so only the first item
		// remains.
		assertEquals(1, tl.getItems(ItemFilter.VERIFY_ITEMS).size());
		assertEquals("012345678905", tl.getItems(ItemFilter.VERIFY_ITEMS).get(0).upc);
		// None of these items qualifies for NEWER_ITEMS.
		assertEquals(0, tl.getItems(ItemFilter.NEWER_ITEMS).size());
	}

	@Test
	public void editAndSort()
	{
		TaskList tl = sample();
		tl.getAll().get(0).created = new Date(3000);
		tl.getAll().get(1).created = new Date(1000);
		tl.getAll().get(2).created = new Date(2000);
		// sort orders items by created ascending: the times 1000, 2000 and 3000 put Tissue, Energy
		// drink and Cola in that order.
		tl.sort();
		assertEquals("036000291452", tl.getAll().get(0).upc);
		assertEquals("070847811169", tl.getAll().get(1).upc);
		assertEquals("012345678905", tl.getAll().get(2).upc);

		// removeItem needs the exact version: version 0 removes nothing, whereas get treats 0 as
		// matching the first version.
		tl.removeItem("070847811169", 0);
		assertEquals(3, tl.count());
		tl.removeItem("070847811169", 1);
		// erase takes a list index; after the sort, index 0 is the Tissue item.
		tl.erase(0);
		assertEquals(1, tl.count());
		assertEquals("012345678905", tl.getAll().get(0).upc);
	}

	@Test
	public void captureActionConvert()
	{
		// Unknown codes, including -1, convert to ACTION_NONE, while a null action converts to -1.
		assertEquals(CaptureAction.ACTION_NONE, CaptureAction.convert(42));
		assertEquals(CaptureAction.ACTION_NONE, CaptureAction.convert(-1));
		assertEquals(CaptureAction.ACTION_NOT_IN_DB, CaptureAction.convert(9));
		assertEquals(7, CaptureAction.convert(CaptureAction.ACTION_COMPLETE));
		assertEquals(-1, CaptureAction.convert((CaptureAction)null));
	}

	private static ByteArrayInputStream stream(String xml)
	{
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
