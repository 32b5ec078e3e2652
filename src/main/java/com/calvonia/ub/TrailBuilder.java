package com.calvonia.ub;

import com.calvonia.ub.Types.Customer;
import com.calvonia.ub.Types.Division;
import com.calvonia.ub.Types.HardwarePool;
import com.calvonia.ub.Types.UberStore;

/**
 * This class is used to build a trail element
 * that can be used in error messages and
 * such.
 * 
 *
 */
public class TrailBuilder {
	
	/**
	 * Builds a basic trail and links based on the provided strings
	 * and types.
	 * 
	 * @param baseurl - This is everything up to the query parameters
	 * @param c - The customer representing the customer part of the trail
	 * @param d - The division for the division part of the trail
	 * @param s - The store for the store part of the trail
	 * @param p - The hardware pool appended to the end of the trail
	 * 
	 * @return - A string element that represents a trail.
	 */
	static public String buildTrail(String baseurl, Customer c, Division d, UberStore s,HardwarePool p) {
		String rv = "";

		// Arrows are placed only between parts that are both present, so any null part is skipped
		// without leaving a stray arrow; the pool link always begins with its own arrow.
		if(c != null) {
			// Ids are ints and go in as is; only the display names pass through escapeHtml.
			rv += "<a href='" + baseurl + "?func=customer&cid=" + c.id + "'>" + escapeHtml(c.name) + "</a>";
			if(d != null)
				rv += "->";
		}
		if(d != null) {
			rv += "<a href='" + baseurl + "?func=division&did=" + d.id + "'>" + escapeHtml(d.name) + "</a>";
			if(s != null)
				rv += "->";
		}
		if(s != null) {
			rv += "<a href='" + baseurl + "?func=store&sid=" + s.id + "'>" + escapeHtml(s.name) + "</a>";
		}
		if(p != null) {
			rv += "-><a href='" + baseurl + "?func=viewpool&pid=" + p.id + "'>[" + escapeHtml(p.name) + "]</a>";
		}
		return rv;
	}

	/**
	 * Null becomes an empty string. Both quote characters are escaped as well as &, < and >, so a
	 * name like O'Brien & Co becomes O&#39;Brien &amp; Co.
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
