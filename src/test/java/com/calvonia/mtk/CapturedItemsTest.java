/*
 * Checks that CapturedItems reads a captured-items XML document, from a file or from a stream,
 * into an indexed list of items, and that it reports failure by returning false. The first test
 * writes a two-item file into a JUnit temporary directory and reads it back. The second test feeds
 * strings through stream and shows two outcomes. A load rejected for its root element keeps the
 * items loaded earlier. A load rejected for a bad item clears the list.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CapturedItemsTest
{
	@Test
	public void loadsItemsWithOptionalVersionAndCaptured(@TempDir Path dir) throws Exception
	{
		// The captured attribute is written with Date.toString, which drops milliseconds; this
		// value is a whole number of seconds, so it can read back equal to the original.
		Date when = new Date(1700000000000L);
		Path f = dir.resolve("captured.xml");
		Files.writeString(f, "<captured-items>\n"
				+ "  <item upc=\"012345678905\" description=\"Cola\" version=\"3\" captured=\"" + when + "\"/>\n"
				+ "  <item upc=\"036000291452\" description=\"Tissue\"/>\n"
				+ "</captured-items>\n");

		CapturedItems ci = new CapturedItems();
		assertTrue(ci.fromFile(f.toString()));
		assertEquals(2, ci.size());
		assertEquals("012345678905", ci.get(0).upc);
		assertEquals("Cola", ci.get(0).description);
		assertEquals(3, ci.get(0).version);
		assertEquals(when, ci.get(0).captured);
		// The second item has no version attribute, so its loaded version falls back to 0.
		assertEquals(0, ci.get(1).version);
		// Index 2 is past the end of the two-item list, and get answers null rather than throwing.
		assertNull(ci.get(2));
	}

	@Test
	public void rejectsMissingFileWrongRootAndMissingAttribute()
	{
		CapturedItems ci = new CapturedItems();
		assertTrue(ci.fromInputStream(stream("<captured-items><item upc=\"1\" description=\"a\"/></captured-items>")));
		assertFalse(ci.fromFile("no-such-file.xml"));
		// A wrong root element makes the load return false, but the size check that follows shows
		// the one item from the first successful load is kept.
		assertFalse(ci.fromInputStream(stream("<task-list/>")));
		assertEquals(1, ci.size());
		// An item without its description attribute fails the whole load and leaves the list
		// empty.
		assertFalse(ci.fromInputStream(stream("<captured-items><item upc=\"1\"/></captured-items>")));
		assertEquals(0, ci.size());
		// A captured value that cannot be parsed as a date also fails the load.
		assertFalse(ci.fromInputStream(stream("<captured-items><item upc=\"1\" description=\"a\" captured=\"yesterday\"/></captured-items>")));
	}

	private static ByteArrayInputStream stream(String xml)
	{
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}
}
