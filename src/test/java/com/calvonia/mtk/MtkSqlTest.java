/*
 * Runs MtkSql against a freshly created PostgreSQL database for each test, built by TestDb from
 * the mtk.sql schema. The tests check queries on model versions, sides, images, categories and
 * manufacturers, and on hidden, archived and verified versions. Each test inserts versions through
 * the add helper, which gives every version the same two sides, back then front, with
 * Base64-encoded image and thumbnail text. Some tests change rows directly through the shared
 * connection, setting up category ids and category rows that MtkSql is not called to write here.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calvonia.TestDb;
import com.calvonia.mtk.ModelVersion.ModelSide;

public class MtkSqlTest
{
	MtkSql sql;

	/**
	 * Each test gets a new database named calvonia_mtk_test, dropped and recreated by TestDb, so
	 * no test sees rows left by another test or an earlier run.
	 */
	@BeforeEach
	public void connect() throws Exception
	{
		sql = new MtkSql();
		sql.connect(TestDb.fresh("calvonia_mtk_test", "mtk.sql"));
	}

	@AfterEach
	public void disconnect() throws Exception
	{
		sql.disconnect();
	}

	static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static ModelSide side(String name, int id)
	{
		ModelSide s = new ModelSide();
		s.name = name;
		s.side_id = id;
		// Images and thumbnails are stored as Base64 text; the byte reads below compare the
		// decoded data with the original UTF-8 text, and the coded reads compare the text itself.
		s.coded_image = Base64.getEncoder().encodeToString(bytes("image of " + name));
		s.coded_thumb = Base64.getEncoder().encodeToString(bytes("thumb of " + name));
		s.top_frac = 0.25;
		s.rotation = 90;
		s.hash = "h-" + name;
		return s;
	}

	ModelVersion add(String upc, int version, String description, Date created) throws Exception
	{
		ModelVersion mv = new ModelVersion();
		mv.upc = upc;
		mv.version = version;
		mv.description = description;
		mv.packaging = "can";
		mv.mf_id = "12345";
		mv.vipr_rule = "RR_ANY";
		mv.created = created;
		Vector<ModelSide> sides = new Vector<ModelSide>();
		// Back is added first with the higher side_id, yet getSides by id returns front first, so
		// the reads do not follow insertion order.
		sides.add(side("back", 2));
		sides.add(side("front", 1));
		mv.setSides(sides);
		// addModelVersion fills in mv.db_id, which the tests then use to read the rows back.
		sql.addModelVersion(mv);
		return mv;
	}

	@Test
	public void versionsAndTheirSidesAndImages() throws Exception
	{
		ModelVersion v1 = add("012345678905", 1, "Cola 12 oz", new Date());
		ModelVersion v2 = add("012345678905", 2, "Cola 12 oz new", new Date());
		add("036000291452", 1, "Tissue", new Date());

		ModelVersion back = sql.getModelVersion(v1.db_id);
		assertEquals("Cola 12 oz", back.description);
		assertEquals("can", back.packaging);
		assertEquals("12345", back.mf_id);
		assertEquals(0, back.categories.size());
		// Both rep_name on a loaded version and getRepName report the name of the connected
		// database.
		assertEquals("calvonia_mtk_test", back.rep_name);
		assertEquals("calvonia_mtk_test", sql.getRepName());
		// An unknown id gives null from getModelVersion and getLastVersion, and -1 from
		// hasModelVersion.
		assertNull(sql.getModelVersion(999));
		assertEquals(v2.db_id, sql.getLastVersion("012345678905").db_id);
		assertNull(sql.getLastVersion("999"));
		assertEquals(v1.db_id, sql.hasModelVersion("012345678905", 1));
		assertEquals(-1, sql.hasModelVersion("012345678905", 3));
		assertEquals(3, sql.getModelVersions().size());
		// The description search ignores case and lists the newer version of the UPC first.
		Vector<ModelVersion> like = sql.getModelsLike("COLA");
		assertEquals(2, like.size());
		assertEquals(2, like.get(0).version);

		Vector<ModelSide> sides = sql.getSides(v1.db_id);
		assertEquals("front", sides.get(0).name);
		assertEquals("back", sides.get(1).name);
		assertEquals(0.25, sides.get(0).top_frac);
		assertEquals(90, sides.get(0).rotation);
		assertEquals("h-front", sides.get(0).hash);
		assertEquals(v1.db_id, sides.get(0).ver_id);
		ModelSide front = sql.getSide(v1, "front");
		assertEquals(sides.get(0).db_id, front.db_id);
		// A missing side name gives a side object with db_id -1 rather than null.
		assertEquals(-1, sql.getSide(v1, "top").db_id);
		// Passing true loads thumbnail bytes; here front sits at index 1, so this overload orders
		// sides differently from getSides by id.
		assertArrayEquals(bytes("thumb of front"), sql.getSides(v1, true).get(1).thumb);

		assertArrayEquals(bytes("thumb of front"), sql.getThumb(front.db_id));
		assertArrayEquals(bytes("thumb of front"), sql.getThumb(front));
		assertArrayEquals(bytes("thumb of back"), sql.getThumb(v1.db_id, "back"));
		assertEquals(v1.getSide("back").coded_thumb, sql.getCodedThumb(v1.db_id, "back"));
		assertEquals(v1.getSide("front").coded_thumb, sql.getCodedThumb(front.db_id));
		assertArrayEquals(bytes("image of front"), sql.getImage(front.db_id));
		assertEquals(v1.getSide("front").coded_image, sql.getCodedImage(front.db_id));
		// A missing side gives null for raw thumbnail bytes but an empty string for coded text.
		assertNull(sql.getThumb(999));
		assertEquals("", sql.getCodedThumb(999));

		// deleteImages clears the image data of every side of the version but keeps the side rows:
		// the images read back empty and both sides remain.
		sql.deleteImages(v1.db_id);
		assertEquals(0, sql.getImage(front.db_id).length);
		assertEquals("", sql.getCodedThumb(v1.db_id, "back"));
		assertEquals(2, sql.getSides(v1.db_id).size());
	}

	/**
	 * Eight rounds of the same two reads on one connection must keep returning the same values, so
	 * neither call may leave behind state that changes a later read.
	 */
	@Test
	public void repeatedReadsOnOneConnectionGiveTheSameResult() throws Exception
	{
		ModelVersion v = add("012345678905", 1, "Cola", new Date());
		Statement st = sql.getConnection().createStatement();
		st.execute("UPDATE item_version set itm_v_cat_id='4' where itm_v_id=" + v.db_id);
		st.close();
		int front = sql.getSide(v, "front").db_id;
		for (int i = 0; i < 8; i++)
		{
			assertEquals("Cola", sql.getModelVersion(v.db_id).description);
			assertArrayEquals(bytes("thumb of front"), sql.getThumb(front));
		}
	}

	@Test
	public void categoriesAndManufacturers() throws Exception
	{
		ModelVersion v = add("012345678905", 1, "Cola", new Date());
		Statement st = sql.getConnection().createStatement();
		st.execute("INSERT into item_category(cat_id, cat_name) values(4, 'Drinks'), (12, 'Cans')");
		// itm_v_cat_id holds a comma-separated list of category ids; getModelCategories resolves
		// it to category rows in the order listed, 4 then 12.
		st.execute("UPDATE item_version set itm_v_cat_id='4,12' where itm_v_id=" + v.db_id);
		st.close();

		assertEquals(2, sql.getCategories().size());
		assertEquals("Cans", sql.getCategory(12).cat_name);
		// An unknown category id gives a category with cat_id -1 rather than null.
		assertEquals(-1, sql.getCategory(99).cat_id);
		ArrayList<ModelVersion.ItemCategory> cats = sql.getModelCategories(v.db_id);
		assertEquals("Drinks", cats.get(0).cat_name);
		assertEquals(12, cats.get(1).cat_id);
		assertEquals(2, sql.getModelVersion(v.db_id).categories.size());

		sql.addManufacturer("12345", "Acme");
		// Adding a second name for the same manufacturer id leaves the first name in place.
		sql.addManufacturer("12345", "Other");
		assertEquals("Acme", sql.getManufacturer("12345").mf_name);
		// An unknown manufacturer id gives a record named UNKNOWN.
		assertEquals("UNKNOWN", sql.getManufacturer("99999").mf_name);
	}

	@Test
	public void hiddenArchivedAndVerifiedVersions() throws Exception
	{
		// The first version is dated ten days back so that it differs in creation date from the
		// two created now.
		ModelVersion old = add("012345678905", 1, "Cola", new Date(System.currentTimeMillis() - 10 * 24 * 3600 * 1000L));
		ModelVersion hidden = add("012345678905", 2, "Cola", new Date());
		ModelVersion kept = add("036000291452", 1, "Tissue", new Date());

		// A hidden version drops out of getModelVersions, getModelsLike and hasModelVersion, while
		// getModelVersion and getLastVersion still return it.
		sql.hideVersion(hidden.db_id);
		assertEquals(2, sql.getModelVersions().size());
		assertEquals(1, sql.getModelsLike("cola").size());
		assertEquals(-1, sql.hasModelVersion("012345678905", 2));
		// With version 0, hasModelVersion returns the one visible version left for this UPC.
		assertEquals(old.db_id, sql.hasModelVersion("012345678905", 0));
		assertEquals(hidden.db_id, sql.getModelVersion(hidden.db_id).db_id);
		assertEquals(hidden.db_id, sql.getLastVersion("012345678905").db_id);

		sql.markArchive(old.db_id);
		sql.markArchive(hidden.db_id);
		Vector<ModelVersion> archived = sql.getArchiveVersions();
		// Of the two versions marked for archive, only the one that is not hidden is listed.
		assertEquals(1, archived.size());
		assertEquals(old.db_id, archived.get(0).db_id);

		// The id list tolerates blanks and empty entries: naming old leaves only kept of the two
		// visible versions, and a list with no ids excludes nothing.
		assertEquals(1, sql.getModelsWithoutIdIn(" " + old.db_id + ",, ", "").size());
		assertEquals(2, sql.getModelsWithoutIdIn(" , ", "").size());
		assertEquals(kept.db_id, sql.getModelsWithoutIdIn(old.db_id + "", "").get(0).db_id);
		// The second argument takes a date string in yyyy-mm-dd form, the form
		// java.sql.Date.toString produces.
		String yesterday = new java.sql.Date(System.currentTimeMillis() - 24 * 3600 * 1000L).toString();
		assertEquals(old.db_id, sql.getModelsWithoutIdIn(kept.db_id + "", yesterday).get(0).db_id);
		assertEquals(0, sql.getModelsWithoutIdIn(kept.db_id + "," + old.db_id, yesterday).size());

		assertNull(sql.getModelVersion(kept.db_id).last_verified);
		// last_verified stays null until updateItemVerified sets it.
		sql.updateItemVerified(kept);
		assertNotNull(sql.getModelVersion(kept.db_id).last_verified);
	}
}
