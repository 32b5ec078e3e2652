package com.calvonia.mtk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a class used to represent a list of captured
 * items read from a "captured-items" XML document.
 * 
 * This class comprises a list of items, each
 * containing:
 * 
 * upc: the UPC code of the item
 * description: a description
 * version: (optional) 0
 * captured: (optional) timestamp when item was captured
 */
public class CapturedItems{
	
	/**
	 * Class representing an item in the captured item list
	 */
	public static class CapturedItem
	{
		public String upc = "";
		public String description = "";
		public int version = 0;
		public Date captured = new Date();
	}
	
	ArrayList<CapturedItem> _items = new ArrayList<CapturedItem>();
	
	/**
	 * Returns the count of captured items in the list
	 * 
	 * @return number of captured items
	 */
	public int size()
	{
		return _items.size();
	}
	
	/**
	 * Returns a captured item specified by its index (first = 0)
	 * 
	 * @param index item index (0 for first item)
	 * @return CapturedItem at index if index valid, null if invalid
	 */
	public CapturedItem get(int index)
	{
		if (index < _items.size() && index >= 0)
		{
			return _items.get(index);
		}
		return null;
	}

	/**
	 * Loads the items list from a file.
	 * Note that this clears all existing items from the list.
	 * 
	 * @param filename file name to load
	 * @return true if successful, false if error occurred
	 */
	public boolean fromFile(String filename)
	{
		// A null or empty name, or a missing file, returns false without touching the current
		// items.
		if(filename == null || filename.length() == 0)
			return false;
		File f = new File(filename);
		if (!f.exists())
			return false;
		
		return fromFile(f);
	}

	/**
	 * Loads the items list from a file.
	 * Note that this clears all existing items from the list.
	 * 
	 * @param f open and readable File to load
	 * @return true if successful, false if error occurred
	 */
	public boolean fromFile(File f)
	{
		try (FileInputStream in = new FileInputStream(f))
		{
			// An unreadable file makes FileInputStream throw; the catch below turns that into
			// false.
			return fromInputStream(in);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Builds the items list from an open file stream.
	 * This will clear any previous items from the list.
	 * 
	 * @param stream open input stream to read
	 * @return true if successful, false if an error occurred
	 */
	public boolean fromInputStream(InputStream stream)
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities; ignored if the parser lacks these features
			try
			{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException e)
			{
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document d = db.parse(stream);
			
			// The first element must be: <captured-items>
			Node n = d.getFirstChild();
			// Only the document's first child is checked, so a comment or processing instruction
			// ahead of the root makes the load return false.
			if (!n.getNodeName().equals("captured-items"))
			{
				return false;
			}

			// Items are cleared only after the root check passes, so a rejected document leaves
			// the previous list intact.
			_items.clear();
			
			NodeList nl = n.getChildNodes();
			for (int i=0; i<nl.getLength(); i++)
			{
				Node in = nl.item(i);
				// Whitespace text nodes and elements other than item are skipped.
				if (in != null && in.getNodeName().equals("item"))
				{
					CapturedItem ci = new CapturedItem();
					NamedNodeMap nnm = in.getAttributes();
					// A missing upc or description attribute throws here and ends in the catch
					// below, leaving the items read so far in the list.
					ci.upc = nnm.getNamedItem("upc").getNodeValue();
					ci.description = nnm.getNamedItem("description").getNodeValue();
					// version and captured are optional; captured is in the form Date.toString() writes.
					Node vn = nnm.getNamedItem("version");
					if (vn != null)
						ci.version = Integer.valueOf(vn.getNodeValue());
					Node cn = nnm.getNamedItem("captured");
					if (cn != null)
						ci.captured = ModelsetSummary.parseDate(cn.getNodeValue());

					_items.add(ci);
				}
			}
			return true;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}

	
}
