/*
 * Static helpers for MAC address text and for the mts-config.xml settings file. MAC addresses are
 * handled as 12 hex digits with no separators: incrementMac turns the digits into nibbles with
 * charToByte, adds one to the lower three bytes and turns them back into uppercase digits with
 * byteToChar, and colonizeMac formats the result for display. getRuntimeConfig and
 * setRuntimeConfig read and write the same XML layout in the working directory.
 */
package com.calvonia.mts;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {

	/**
	 * Expects at least 12 hex digits and reads only the first 12.
	 */
	public static String incrementMac(String mac) {
		byte nibbles[] = new byte[12];
		for (int i = 0; i < 12; i++)
			nibbles[i] =  charToByte(mac.charAt(i));
		byte macBytes[] = new byte[6];
		for(int i = 0, mi=0; i < 6; ++i, mi+=2) {
			macBytes[i] = nibbles[mi];
			macBytes[i] <<= 4;
			macBytes[i] |= nibbles[mi+1];
		}
		// increment the lower three bytes (device part) of the address
		int device = 0;
		// Packs bytes 3 to 5 into an int, high byte first, so "00112233FFFF" gives 0x33FFFF, which
		// becomes 0x340000 after the increment and "001122340000" on output; 0xFFFFFF wraps to
		// zero in these bytes and does not carry into the upper three.
		for(int i=3; i<6; ++i) {
			device <<= 8;
			// The & 0xFF stops bytes above 0x7F from being sign-extended into negative values.
			device |= macBytes[i] & 0xFF;
		}			
		device++;
		macBytes[5] = (byte)(device);
		device >>= 8;
		macBytes[4] = (byte)(device);
		device >>= 8;
		macBytes[3] = (byte)(device);

		for(int i=0, j=0; i<6; ++i, j+=2) {
			nibbles[j] = (byte)((macBytes[i] >> 4) & 0x0F);
			// Shifting left and then back with a mask keeps only the low nibble of each byte.
			nibbles[j+1] = (byte)(macBytes[i] << 4);
			nibbles[j+1] = (byte)((nibbles[j+1] >> 4) & 0x0F);				
		}
		String tmp = "";
		for (int i = 0; i < 12; i++)
			tmp = tmp + byteToChar(nibbles[i]);
		return tmp;
	}

	/**
	 * Uppercase A to F are handled here; other characters go through Character.getNumericValue,
	 * which maps digits to their value and lowercase a to f to 10 to 15.
	 */
	public static byte charToByte(char c) {
		byte n = 0;
		if (c == 'A') n = 10;
		else if (c == 'B') n = 11;
		else if (c == 'C') n = 12;
		else if (c == 'D') n = 13;
		else if (c == 'E') n = 14;
		else if (c == 'F') n = 15;
		else n = (byte)(0xFF & Character.getNumericValue(c)); 
		return n;
	}

	/**
	 * Any value outside 0 to 15 returns the NUL character.
	 */
	public static char byteToChar(byte h) {
		switch(h) {
		case 0x00: return '0';
		case 0x01: return '1';
		case 0x02: return '2';
		case 0x03: return '3';
		case 0x04: return '4';
		case 0x05: return '5';
		case 0x06: return '6';
		case 0x07: return '7';
		case 0x08: return '8';
		case 0x09: return '9';
		case 0x0A: return 'A';
		case 0x0B: return 'B';
		case 0x0C: return 'C'; 
		case 0x0D: return 'D';
		case 0x0E: return 'E';
		case 0x0F: return 'F';
		default: return '\0';
		}
	}

	/**
	 * Returns null, after printing the exception message, when the file is missing or parsing
	 * fails for any reason. Only a top-level configuration element is read, unknown child elements
	 * are ignored, and settings not present keep their RuntimeConfig defaults.
	 */
	public static DataTypes.RuntimeConfig getRuntimeConfig() {
		File f = new File("mts-config.xml");
		if (f.exists() == false)
			return null;
		try {
			DataTypes.RuntimeConfig rc = new DataTypes.RuntimeConfig();
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			// Rejects documents that contain a DOCTYPE declaration; if the parser does not support
			// this feature, setFeature throws and the method returns null.
			df.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dbl = df.newDocumentBuilder();
			Document doc = dbl.parse("mts-config.xml");
			NodeList dnodes = doc.getChildNodes();
			for (int i = 0; i < dnodes.getLength(); i++) {
				Node dnode = dnodes.item(i);
				if (dnode.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (dnode.getNodeName().equals("configuration") == false)
					continue;
				Element config = (Element)dnode;
				NodeList cnodes = config.getChildNodes();
				for (int ci = 0; ci < cnodes.getLength(); ci++) {
					Node cnode = cnodes.item(ci);
					if (cnode.getNodeType() != Node.ELEMENT_NODE)
						continue;
					if (cnode.getNodeName().equals("database") == true) {		
						Element dbase = (Element)cnode;
						NodeList dbnodes = dbase.getChildNodes();
						for (int dbi = 0; dbi < dbnodes.getLength(); dbi++) {
							Node dbnode = dbnodes.item(dbi);			
							// Children of the database element are matched by name alone, so the
							// text nodes between them match no name and are skipped.
							if (dbnode.getNodeName().equals("hostname") == true)
								rc.db.hostname = dbnode.getTextContent();
							else if (dbnode.getNodeName().equals("username") == true)
								rc.db.username = dbnode.getTextContent();
							else if (dbnode.getNodeName().equals("password") == true)
								rc.db.password = dbnode.getTextContent();
							else if (dbnode.getNodeName().equals("database") == true)
								rc.db.database = dbnode.getTextContent();				
						}						
					} else if (cnode.getNodeType() == Node.ELEMENT_NODE && 
							cnode.getNodeName().equals("tf_com_port") == true) {
						rc.tf_com = cnode.getTextContent();
					} else if (cnode.getNodeType() == Node.ELEMENT_NODE && 
							cnode.getNodeName().equals("cb_com_port") == true) {
						rc.cb_com = cnode.getTextContent();
					} else if (cnode.getNodeType() == Node.ELEMENT_NODE && 
							cnode.getNodeName().equals("service_name") == true) {
						rc.slp_svc_name = cnode.getTextContent();
					} else if (cnode.getNodeType() == Node.ELEMENT_NODE && 
							cnode.getNodeName().equals("fixture_id") == true) {
						rc.fixture_id = cnode.getTextContent();
					}					
				}
			}
			return rc;
		} catch (Throwable e) {
			System.out.println("Parsing exception: " + e.getMessage());
			return null;			
		}		
	}

	/**
	 * Overwrites mts-config.xml with the same layout that getRuntimeConfig reads back, writing
	 * each value as it stands.
	 */
	public static void setRuntimeConfig(DataTypes.RuntimeConfig rc) throws IOException {		
		try {
			FileWriter f = new FileWriter("mts-config.xml");
			f.write("<configuration>\n");
			f.write("    <database>\n");
			f.write("        <hostname>" + rc.db.hostname +"</hostname>\n");
			f.write("        <database>" + rc.db.database + "</database>\n");
			f.write("        <username>" + rc.db.username + "</username>\n");
			f.write("        <password>" + rc.db.password + "</password>\n");
			f.write("    </database>\n");
			f.write("    <tf_com_port>" + rc.tf_com + "</tf_com_port>\n");
			f.write("    <cb_com_port>" + rc.cb_com + "</cb_com_port>\n");
			f.write("    <service_name>" + rc.slp_svc_name + "</service_name>\n");
			f.write("    <fixture_id>" + rc.fixture_id + "</fixture_id>\n");
			f.write("</configuration>\n");
			f.close();
			return;
		} catch (IOException e) { throw e; }
	}

	/**
	 * Inserts a colon after each pair of digits, so "001122340000" becomes "00:11:22:34:00:00";
	 * the input must have at least 12 characters.
	 */
	public static String colonizeMac(String mac) {
		String rv = mac.substring(0, 2);
		rv += ":";
		rv += mac.substring(2, 4);
		rv += ":";
		rv += mac.substring(4, 6);
		rv += ":";
		rv += mac.substring(6, 8);
		rv += ":";
		rv += mac.substring(8, 10);
		rv += ":";
		rv += mac.substring(10, 12);
		return rv;
	}
}
