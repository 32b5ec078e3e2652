/*
 * Builds HTML fragments as strings: the opening tag of a POST form, a submit button and a text
 * input.
 */
package com.calvonia.web;

public class Form
{
	public static String formHead(String action, String enctype)
	{
		String rv = "<form method=\"POST\" ";

		// Pass null to leave out the enctype attribute, or multipart/form-data for file uploads.
		if(enctype != null)
		{
			rv += "enctype=\"" + enctype + "\" "; 
		}
		rv += " action=\"" + action + "\">\n";

		return rv;
	}

	public static String submit(String value)
	{
		return "<input type=\"SUBMIT\" value=\"" + value + "\">\n";
	}

	public static String textBox(String name, String val, String id)
	{
		// A null val leaves out the value attribute: textBox("q", null, "s") yields name="q"
		// id="s".
		String value = (val != null) ? "\" value=\"" + val : "";
		return "<input type=\"text\" name=\"" + name + value + 
				"\" id=\"" + id + "\">\n";
	}
}
