package com.calvonia.mtk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is a class used to represent a modelset summary WS response
 * 
 */
public class ModelsetSummary {
	
	/**
	 * VIPR rules
	 */
	public enum ViprRule 
	{
		/**
		 * The declaration order is the numeric encoding used by convert(int) and
		 * convert(ViprRule). Reordering or inserting constants changes what stored numbers mean.
		 */
		RR_ONLY_PRODUCT,
		RR_ANY,
		RR_NO_EXACT,
		RR_ONLY_LIST,
		RR_DISCARD,
		RR_FORCED_PRODUCT,
		RR_DISABLE,
		RR_DISCARD_NO_GID;

		/**
		 * Converts a numeric VIPR rule value to ViprRule.
		 * if not found, returns RR_ANY
		 * 
		 * @param num numeric value to convert
		 * @return corresponding rule; RR_ANY if not found
		 */
		public static ViprRule convert(int num)
		{
			for (ViprRule a : ViprRule.values()) 
			{
				// For example, 2 gives RR_NO_EXACT. -1, or 8 and above, fall back to RR_ANY.
				if (num == a.ordinal())
					return a;
			}
			return RR_ANY;
		}
		
		/**
		 * Converts a VIPR rule value to numeric.
		 * if not found, returns -1
		 * 
		 * @param action value to convert
		 * @return corresponding value; -1 if not found
		 */
		public static int convert(ViprRule action)
		{
			// The returned index equals the ordinal; -1 is returned only for null.
			for (int i=0; i<ViprRule.values().length; i++)
			{
				if (action == ViprRule.values()[i])
					return i;
			}
			return -1;
		}		

		/**
		 * Converts a VIPR text value to ViprRule.
		 * if not found, returns RR_ANY
		 * 
		 * @param rule value to convert
		 * @return corresponding ViprRule; RR_ANY if not found
		 */
		public static ViprRule convert(String rule)
		{
			for (ViprRule a : ViprRule.values()) 
			{
				// This is an exact, case-sensitive match on the constant name, the form
				// toXmlString writes. Null or unknown text yields RR_ANY.
				if (a.toString().equals(rule))
					return a;
			}
			return RR_ANY;
		}
	}
	
	/**
	 * SummaryItem class - describes a single item in a model set that is returned in the ModelSet summary
	 * WS response. 
	 * Note: for most members classes, this is only a sub-set of the corresponding model item from that service
	 * list. This list is not intended to be used to replace the model list, but to augment it
	 */
	public static class SummaryItem
	{
		public String upc = "";
		public String description = "";
		public int version = 0;
		public String packaging = "";
		public String origin = "";
		public Date modified = new Date();
		public Date expires = new Date();
		public ViprRule vipr_rule = ViprRule.RR_ANY;
		public String report_as = "";
		public String category = "";

		// The index of this item within the modelset that contains it
		public int mdl_id = -1;
		/**
		 * Set by fromInputStream to the Modelset whose items list holds this item.
		 */
		public Modelset mdl = null;    // reference to modelset that has this item
	}	

	/**
	 * Modelset class - contains one modelset record
	 */
	public static class Modelset
	{
		/**
		 * fromInputStream assigns 0, 1, 2... in document order.
		 */
		public int id = -1;
		public String name = "";
		public ArrayList<SummaryItem> items = new ArrayList<SummaryItem>();
	}

	/**
	 * summary attributes class - contains attributes of the summary section
	 */
	public static class SummaryAttributes
	{
		public Date timestamp = new Date();
		public int version = 0;
		public String description = "";
		public String rep1_name = "";
		public String rep2_name = "";
		public String name = "";
		public int db_id = -1;
	}
	
	ArrayList<Modelset> _modelsets = new ArrayList<Modelset>();
	SummaryAttributes _attributes = new SummaryAttributes();
	
	public ModelsetSummary()
	{
	}
	
	public ModelsetSummary(SummaryAttributes sa)
	{
		_attributes = sa;
	}
	
	public ModelsetSummary(SummaryAttributes sa, ArrayList<Modelset> modelsets)
	{
		_attributes = sa;
		// Both arguments are kept by reference, not copied.
		_modelsets = modelsets;
	}
	
	public SummaryAttributes getAttributes()
	{
		return _attributes;
	}

	public ArrayList<Modelset> getModelsets()
	{
		// This is the live list; changes to it change this summary.
		return _modelsets;
	}
		
	/**
	 * Gets a summary item by UPC + version key.
	 * 
	 * @param upc item UPC
	 * @param version item version
	 * @return SummaryItem, if found; null otherwise
	 */
	public SummaryItem get(String upc, int version)
	{
		// Modelsets and items are searched in list order and the first match is returned, so a
		// later duplicate is never returned.
		for (int i=0; i<_modelsets.size(); i++)
		{
			// Iterate through modelsets
			for (int ii=0; ii<_modelsets.get(i).items.size(); ii++)
			{
				// Iterate through items
				SummaryItem itm = _modelsets.get(i).items.get(ii);
				if (itm.upc.equals(upc) && itm.version == version)
				{
					return itm;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Loads ModelsetSummary from file. Note that this will clear any existing
	 * entries in any modelsets currently on the list.
	 * 
	 * @param filename file to load
	 * @return true if successful, false if an error occurred
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public boolean fromFile(String filename) throws ParserConfigurationException, SAXException, IOException
	{
		// Only a null or empty name or a missing file gives false; parse and read errors are
		// thrown to the caller.
		if(filename == null || filename.length() == 0)
			return false;
		File f = new File(filename);
		if (!f.exists())
			return false;
		
		return fromFile(f);
	}
	
	/**
	 * Loads ModelsetSummary from file. Note that this will clear any existing
	 * entries in any modelsets currently on the list.
	 * 
	 * @param f open and readable file to load
	 * @return true if successful, false if an error occurred
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public boolean fromFile(File f) throws ParserConfigurationException, SAXException, IOException
	{
		try (FileInputStream in = new FileInputStream(f))
		{
			return fromInputStream(in);
		}
	}
	
	/**
	 * Builds the item list from an open InputStream. This will clear existing items
	 * and modelsets
	 * 
	 * @param stream open and readable InputStream
	 * @return true if successful, false if an error occurred
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public boolean fromInputStream(InputStream stream) throws ParserConfigurationException, SAXException, IOException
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
		
		// The first element must be: <modelset-summary>
		Node n = d.getFirstChild();
		// Only the first child is checked, so anything ahead of the root element makes this return
		// false.
		if (!n.getNodeName().equals("modelset-summary"))
		{
			return false;
		}
		
		// Only the modelsets are cleared. _attributes keeps its other fields, and version and
		// description are overwritten by each modelsets element, so the last one wins.
		_modelsets.clear();
		
		NodeList nl = n.getChildNodes();
		for (int i=0; i<nl.getLength(); i++)
		{
			Node modelsets = nl.item(i);
			// Several modelsets elements are merged into one list in document order; whitespace
			// text nodes fail the name check.
			if(modelsets.getNodeName().equals("modelsets"))
			{
				// This is the modelsets record
				_attributes.version = Integer.valueOf(modelsets.getAttributes().getNamedItem("version").getNodeValue());
				_attributes.description = modelsets.getAttributes().getNamedItem("description").getNodeValue();
				
				NodeList modelset_list = modelsets.getChildNodes();
				// Counts only modelset elements, so ids run 0, 1, 2 regardless of whitespace
				// nodes. The count restarts at 0 for each modelsets element.
				int msindex = 0;
				for (int mi=0; mi<modelset_list.getLength(); mi++)
				{
					Node modelset = modelset_list.item(mi);
					if(modelset.getNodeName().equals("modelset"))
					{
						// This is the modelset record
						Modelset m = new Modelset();
						m.name = modelset.getAttributes().getNamedItem("name").getNodeValue();
						m.id = msindex++;
						NodeList items = modelset.getChildNodes();
						// mdl_id restarts at 0 in each modelset.
						int mindex = 0;
						for (int ii=0; ii<items.getLength(); ii++)
						{
							Node item = items.item(ii);
							if (item.getNodeName().equals("item"))
							{
								SummaryItem si = new SummaryItem();
								NamedNodeMap innm = item.getAttributes();
								si.upc = innm.getNamedItem("upc").getNodeValue();
								si.description = innm.getNamedItem("description").getNodeValue();
								si.version = Integer.valueOf(innm.getNamedItem("version").getNodeValue());
								si.packaging = innm.getNamedItem("packaging").getNodeValue();
								si.origin = innm.getNamedItem("origin").getNodeValue();
								si.modified = parseDate(innm.getNamedItem("modified").getNodeValue());
								si.expires = parseDate(innm.getNamedItem("expires").getNodeValue());
								si.vipr_rule = ViprRule.convert(innm.getNamedItem("vipr_rule").getNodeValue());
								si.report_as = innm.getNamedItem("report_as").getNodeValue();
								si.category = innm.getNamedItem("category").getNodeValue();
								
								si.mdl_id = mindex++;
								si.mdl = m;
								m.items.add(si);
								
							}
						}
						_modelsets.add(m);
					}
				}
			}
		}
		return true;
	}
		

	/**
	 * Parses a date in the form the package writes it, Date.toString(); CapturedItems reads its
	 * captured time with it too.
	 */
	static Date parseDate(String s) throws SAXException
	{
		try
		{
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s);
		}
		catch (ParseException e)
		{
			throw new SAXException(e);
		}
	}

	/**
	 * Saves the summary to a file.
	 * 
	 * @param filename file name to save to
	 * @return true if successful, false if an error occurred
	 */
	public boolean toFile(String filename)
	{
		try
		{
			String xml = toXmlString();
			// The file is overwritten, and the text is written in the platform default encoding.
			try (FileWriter fw = new FileWriter(filename))
			{
				fw.write(xml);
			}
			return true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Escapes a value for use inside a double-quoted XML attribute
	 */
	private static String xmlEscape(String s)
	{
		// "&" is replaced first, so the entities added by the later replacements are not escaped
		// again. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Null becomes the text
		// "null". Single quotes are left as they are because every attribute is double-quoted.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Returns an XML string from the modelset summary 
	 * @return XML representation of the summary
	 */
	public String toXmlString()
	{
		// The root element is emitted first, which is what the first-child check in
		// fromInputStream requires.
		String rv = "<modelset-summary timestamp=\"\">\n";
		rv += "    <modelsets version=\"" + _attributes.version + "\" description=\"" + xmlEscape(_attributes.description) + "\">\n";
		for (int i=0; i<_modelsets.size(); i++)
		{
			Modelset m = _modelsets.get(i);
			rv += "        <modelset name=\"" + xmlEscape(m.name) + "\">\n";
			for (int mi=0; mi<m.items.size(); mi++)
			{
				SummaryItem si = m.items.get(mi);
				// vipr_rule is written as the constant name, the form convert(String) reads back.
				// version is an int and needs no escaping.
				rv += 	"            <item upc=\"" + xmlEscape(si.upc) + "\" description=\"" + xmlEscape(si.description) + "\" version=\"" + si.version + 
						"\" packaging=\"" + xmlEscape(si.packaging) + "\" origin=\"" + xmlEscape(si.origin) + "\" modified=\"" + si.modified.toString() +     
						"\" expires=\"" + si.expires.toString() + "\" vipr_rule=\"" + si.vipr_rule.toString() + 
						"\" report_as=\"" + xmlEscape(si.report_as) + "\" category=\"" + xmlEscape(si.category) + "\"/>\n";
			}
			rv += "         </modelset>\n";
		}
		rv += "    </modelsets>\n";
		rv += "</modelset-summary>\n";
		return rv;
	}

	/**
	 * boolean test to see if a model (UPC and version) is in the modelset summary
	 * @param upc - UPC number of target model
	 * @param version - version number of target model
	 * @return true if the model is found
	 */
	public boolean contains(String upc, int version)
	{
		// Gives the same result as get(upc, version) != null.
		for (int i=0; i<_modelsets.size(); i++)
		{
			Modelset m = _modelsets.get(i);
			for (int mi=0; mi<m.items.size(); mi++)
			{
				SummaryItem si = m.items.get(mi);
				if (si.upc.equals(upc) && si.version == version)
				{
					return true;
				}
		
			}
		}
		return false;
	}
	

	/**
	 * retrieves the modelset name for a given model (UPC and version)  
	 * @param upc - UPC number of target model
	 * @param version - version number of target model
	 * @return a String containing the modelset name, or null if not found
	 */
	public String modelsetForModel(String upc, int version)
	{
		// Modelset names need not be unique; this returns the name of the first modelset, in list
		// order, that holds the model.
		for (int i=0; i<_modelsets.size(); i++)
		{
			Modelset m = _modelsets.get(i);
			for (int mi=0; mi<m.items.size(); mi++)
			{
				SummaryItem si = m.items.get(mi);
				if (si.upc.equals(upc) && si.version == version)
				{
					return m.name;
				}
		
			}
		}
		return null;
	}

	

}
