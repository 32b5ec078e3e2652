/*
 * Checks the exact HTML text Form's static builders return, including spacing, and that a null
 * enctype or value leaves that attribute out.
 */
package com.calvonia.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class FormTest
{
	@Test
	public void formPieces()
	{
		assertEquals("<form method=\"POST\"  action=\"save.jsp\">\n", Form.formHead("save.jsp", null));
		assertEquals("<form method=\"POST\" enctype=\"multipart/form-data\"  action=\"up.jsp\">\n",
				Form.formHead("up.jsp", "multipart/form-data"));
		assertEquals("<input type=\"SUBMIT\" value=\"Save\">\n", Form.submit("Save"));
		assertEquals("<input type=\"text\" name=\"city\" value=\"Rome\" id=\"c1\">\n", Form.textBox("city", "Rome", "c1"));
		assertEquals("<input type=\"text\" name=\"city\" id=\"c1\">\n", Form.textBox("city", null, "c1"));
	}
}
