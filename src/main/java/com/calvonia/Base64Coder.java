package com.calvonia;

import java.util.Base64;

/**
 * Base64 coding of image data kept as text.
 */
public class Base64Coder
{
	/**
	 * Decodes Base64 text into the bytes it stands for.
	 */
	public static byte[] decode(char[] in)
	{
		return Base64.getDecoder().decode(new String(in));
	}
}
