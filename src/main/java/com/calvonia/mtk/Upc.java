package com.calvonia.mtk;

public class Upc 
{
	public static boolean isUpc(String upc)
	{
		// Accepts 8 to 14 characters. Only characters before the last one are tested as digits.
		if (upc.length() > 14 || upc.length() < 8)
			return false;
		
		for (int i=0; i < upc.length()-1; i++)
		{
			try {
				Integer.valueOf(upc.substring(i,i+1));
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * extractMfId
	 * 
	 * Returns the manufacturer id prefix.  If the UPC is 12
	 * characters, it returns the 5 characters after the first
	 * character.  If the UPC is 14 characters, it returns 
	 * the 5 characters after the first two characters.  For all other 
	 * strings the input is returned unchanged.
	 */
	public static String extractMfId(String upc)
	{
		// For example, "012345678905" gives "12345".
		if (upc.length() == 12)
			return upc.substring(1,6);
		else if (upc.length() == 14)		
			return upc.substring(2,7);		
		else 
			return upc;		
	}
	
	/**
	 * expandUpc
	 * 
	 * Returns a full UPC from a truncated UPC. 
	 * 
	 * @param upc
	 * @return upc
	 */
	public static String expandUpc(String upc)
	{		
		String input = upc;
		String rv = upc;
		
		if (input.length() == 8 || input.length() == 7 
			|| input.length() == 6)
		{
			// A 6-character code is padded to 7 with a leading "0".
			if (input.length() == 6)
				input = "0" + input;
			
			rv = input.substring(0,1);
			// This is the character code of the seventh character; 48 to 57 are '0' to '9'. Any
			// other value matches no case, and rv stays one character long.
			int type = input.getBytes()[6];
			
	
			// Expand the UPC-E based upon the last field.
			// Returns only 11 digits.
			switch (type)
			{
			case (48):
			case (49):
			case (50):
				// For example, "123450" becomes "0123450" and expands to "01200000345".
				rv += input.substring(1,3);
				rv += input.substring(6,7);
				rv += "0000";
				rv += input.substring(3,6);
				break;
			case (51):
				// For example, "0123453" gives "01230000045".
				rv += input.substring(1,4);
				rv += "00000";
				rv += input.substring(4,6);
				break;
			case (52):	
				rv += input.substring(1,5);
				rv += "00000";
				rv += input.substring(5,6);
				break;
			case (53):
			case (54):
			case (55):
			case (56):
			case (57):
				// For example, "0123455" gives "01234500005".
				rv += input.substring(1,6);
				rv += "0000";
				rv += input.substring(6,7);
				break;				
			}
		}
		else if (input.length() == 10)
		{
			input = "0" + input;
			rv = input;
		}
		
		return rv;
	}
	
	
}
