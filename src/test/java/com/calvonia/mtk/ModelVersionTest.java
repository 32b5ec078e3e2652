/*
 * Exercises ModelVersion's copy constructor and its lookups of sides and categories. The copy test
 * shows three things. Scalar fields and dates are carried over, each date as a new object. The
 * category list is a separate list with the same membership. Sides are not carried over, so a copy
 * reports no sides even when the original had a side list set.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.calvonia.mtk.ModelVersion.ItemCategory;
import com.calvonia.mtk.ModelVersion.ModelSide;

public class ModelVersionTest
{
	@Test
	public void copyConstructorCopiesFieldsButNotSides()
	{
		ModelVersion mv = new ModelVersion();
		mv.upc = "012345678905";
		mv.version = 4;
		mv.db_id = 9;
		// A null packaging comes back as the empty string in the copy.
		mv.packaging = null;
		mv.comment = "note";
		mv.created = new Date(1000);
		mv.last_verified = new Date(2000);
		ItemCategory cat = new ItemCategory();
		cat.cat_id = 4;
		mv.categories.add(cat);
		mv.setSides(new Vector<ModelSide>());

		ModelVersion copy = new ModelVersion(mv);
		assertEquals("012345678905", copy.upc);
		assertEquals(4, copy.version);
		assertEquals(9, copy.db_id);
		assertEquals("", copy.packaging);
		assertEquals("note", copy.comment);
		assertEquals(mv.created, copy.created);
		// The copy holds its own Date instance, so changing one version's date object does not
		// change the other's.
		assertNotSame(mv.created, copy.created);
		assertEquals(mv.last_verified, copy.last_verified);
		assertNotSame(mv.categories, copy.categories);
		assertTrue(copy.inCategory(cat));
		// numSides gives -1 when no side list is set; the original had an empty list, which is
		// zero sides, so the copy has no side list at all.
		assertEquals(-1, copy.numSides());
		// Copying from null gives a version with default values, here an empty upc.
		assertEquals("", new ModelVersion(null).upc);
	}

	@Test
	public void sidesAndCategories()
	{
		ModelVersion mv = new ModelVersion();
		assertEquals(-1, mv.numSides());
		assertNull(mv.getSide(0));
		assertNull(mv.getSide("front"));

		Vector<ModelSide> sides = new Vector<ModelSide>();
		ModelSide front = new ModelSide();
		front.name = "front";
		ModelSide back = new ModelSide();
		back.name = "back";
		sides.add(front);
		sides.add(back);
		mv.setSides(sides);
		assertEquals(2, mv.numSides());
		assertSame(back, mv.getSide(1));
		// An index past the end or below zero gives null, just as an unknown side name does.
		assertNull(mv.getSide(2));
		assertNull(mv.getSide(-1));
		assertSame(front, mv.getSide("front"));
		assertNull(mv.getSide("top"));

		ItemCategory other = new ItemCategory();
		other.cat_id = 12;
		// A version whose category list is empty reports false for this category.
		assertFalse(mv.inCategory(other));
	}
}
