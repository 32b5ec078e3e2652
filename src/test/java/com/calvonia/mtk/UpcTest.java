/*
 * Checks Upc's format test, its manufacturer id extraction and its UPC-E expansion against fixed
 * examples.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class UpcTest
{
	@Test
	public void isUpcAndExtractMfId()
	{
		assertTrue(Upc.isUpc("012345678905"));
		// Eight characters pass, including one with a trailing X, while seven or fifteen
		// characters, or a letter inside the code, fail.
		assertTrue(Upc.isUpc("0123456X"));
		assertFalse(Upc.isUpc("0123456"));
		assertFalse(Upc.isUpc("012345678901234"));
		assertFalse(Upc.isUpc("01234A678905"));

		// From 12 and 14 digit codes, the five digits after the first one or two are taken; a
		// seven-digit input comes back unchanged.
		assertEquals("12345", Upc.extractMfId("012345678905"));
		assertEquals("23456", Upc.extractMfId("01234567890123"));
		assertEquals("0123456", Upc.extractMfId("0123456"));
	}

	@Test
	public void expandUpcE()
	{
		// Six-, seven- and eight-digit inputs expand to eleven digits, while a twelve-digit code
		// is returned as it is.
		assertEquals("01230000045", Upc.expandUpc("0123453"));
		assertEquals("01234500005", Upc.expandUpc("0123455"));
		assertEquals("01234000005", Upc.expandUpc("0123454"));
		assertEquals("01200000345", Upc.expandUpc("123450"));
		assertEquals("01230000045", Upc.expandUpc("01234531"));
		assertEquals("012345678905", Upc.expandUpc("012345678905"));
	}
}
