package com.calvonia.mtk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains a list of task list items.
 * 
 * Several properties describe each item and what action needs 
 * to be taken (verification, image capture, correction, etc.).
 * 
 */
public class TaskList 
{
	/**
	 * Filter used with task list items.  
	 */
	public enum ItemFilter
	{
		/**
		 * NEWER_ITEMS and NOT_FOUND_ITEMS have no branch in getItems, so they yield an empty list.
		 */
		ALL_ITEMS,
		COMPLETE_ITEMS,
		VERIFY_ITEMS,
		NEWER_ITEMS,
		NOT_FOUND_ITEMS
	}
	
	/**
	 * Action to take when processing the item.
	 * 
	 * This attribute is used to tell an app what 
	 * sort of action needs to be performed when examining an items
	 * details.
	 */
	public enum CaptureAction
	{		
		/**
		 * Ordinals are written to and read from the XML "action" attribute, so reordering or
		 * inserting constants changes the meaning of saved files.
		 */
		ACTION_NONE,
		
		/** Image of item could not be verified, capture on 
		 * next audit.  */
		ACTION_CAPTURE,		
		/** Item has images already that are 
		 * adequate for corrections to be made  */
		ACTION_USE_EXISTING,		
		/** New image capture required for data 
		 * corrections  */
		ACTION_NEW_CAPTURE,		
		/** Item has not been verified, and needs to be 
		 * verified for data issues  */
		ACTION_NEED_VERIFY,		
		/** Item is not carried by site  */
		ACTION_NOT_CARRIED,		
	    /** Item is not available (from vendor)  */
		ACTION_NOT_AVAILABLE, 
		/** User marked item complete */
		ACTION_COMPLETE, 
		/** Item could not be found or was never stuffed */
		ACTION_INCOMPLETE,
		/** Item not found in the database */
		ACTION_NOT_IN_DB;
		
		/**
		 * Unknown or negative numbers fall back to ACTION_NONE, so a bad stored value still loads.
		 */
		public static CaptureAction convert(int num)
		{
			for (CaptureAction a : CaptureAction.values())
				if (num == a.ordinal())
					return a;
			
			return ACTION_NONE;
		}
		
		/**
		 * Returns the ordinal, or -1 for null; -1 reads back as ACTION_NONE.
		 */
		public static int convert(CaptureAction action)
		{
			for (int i=0;i<CaptureAction.values().length;i++)
				if (action == CaptureAction.values()[i])
					return i;

			return -1;
		}
	};
	
	/**
	 * Task list item.
	 * 
	 * Contains an item that can be part of a task list.
	 *
	 */
	public static class TaskListItem implements Comparable
	{
		public String upc = "";
		public String description = "";
		public int version = -1;
		public String report_as = "";
		public String vipr_rule = "DEFAULT";
		public boolean verify = false;
		public CaptureAction action = CaptureAction.ACTION_NONE;		
		public boolean complete = false;
		public int rep_id = -1;
		public String rep_name = "";
		public String notes = "";
		public int tl_itm_id = -1;
		public ArrayList<ModelVersion.ItemCategory> categories = new ArrayList<ModelVersion.ItemCategory>();		
		public Date last_verified = null; // last time item was verified 
		public Date created = new Date(); // time item was imported
		
		public boolean inCategory(int cat_id)
		{
			for (int i=0; i < categories.size(); i++)
				if (cat_id == categories.get(i).cat_id)
					return true;
			
			return false;
		}
		
		public boolean inCategory(String cat_name)
		{
			for (int i=0; i < categories.size(); i++)
				if (cat_name.equals(categories.get(i).cat_name))
					return true;
			
			return false;			
		}

		/**
		 * Orders by creation time, oldest first. The argument must be a TaskListItem with a
		 * non-null created date.
		 */
		@Override
		public int compareTo(Object other) 
		{
			TaskListItem tli = (TaskListItem)other;			
			if (tli.created.getTime() < created.getTime())
				return 1;
			
			if (tli.created.getTime() > created.getTime())
				return -1;
			
			return 0;
		}
	}
	
	/**
	 * Attributes that describe a task list.
	 * 
	 * Each task list contains TaskListAttributes, which describe who the task 
	 * list is for, and what products it contains.  Additional comments 
	 * may be made on the task list.
	 */
	public static class TaskListAttributes
	{		
		public String tl_name = "";
		public String description = "";
		public Date created = null;		
		public int db_id = -1;   // unique identifier for task list
		public String rep1_name = ""; // selected rep 1
		public String rep2_name = ""; // selected rep 2
		public boolean active = false; 
		public String assignee = "";	// assigned by
	}
	
	/**
	 * Array of task list items
	 */
	protected ArrayList<TaskListItem> _items = new ArrayList<TaskListItem>();
	protected TaskListAttributes _attributes = new TaskListAttributes();	
	protected String _comment = ""; // comment in task list file
	
	/**
	 * Constructor.
	 */
	public TaskList() { }
	
	/**
	 * The attributes object is kept as given, so later changes to it show through.
	 */
	public TaskList(TaskListAttributes attributes)
	{
		_attributes = attributes;
	}
	
	/**
	 * Both arguments are stored as given, not copied.
	 */
	public TaskList(TaskListAttributes attributes, ArrayList<TaskListItem> items)
	{
		_attributes = attributes;
		_items = items;
	}
	
	public void setAttributes(TaskListAttributes a)
	{
		_attributes = a;
	}
	
	public TaskListAttributes getAttributes()
	{
		return _attributes;
	}
	
	public void setItems(ArrayList<TaskListItem> items)
	{
		_items = items;
	}
	
	public ArrayList<TaskListItem> getItems()
	{
		return _items;
	}
	
	/**
	 * count
	 * 
	 * Returns number of items in task list.
	 * @return int
	 */
	public int count() { return _items.size(); }
	
	/**
	 * get
	 * 
	 * Returns the task list item with the given item id, or null.
	 * @return TaskListItem
	 */
	public TaskListItem get(int id) 
	{ 
		for (int i=0;i < _items.size(); i++)
			if (_items.get(i).tl_itm_id == id)
				return _items.get(i); 
	
		return null;
	}
	
	/**
	 * get
	 * 
	 * Returns the task list item which matches a UPC and version
	 * (a version of 0 matches any version).
	 * @return TaskListItem
	 */
	public TaskListItem get(String upc, int version) 
	{ 
		for (int i=0;i < _items.size(); i++)
		{
			TaskListItem itm = _items.get(i);
			
			// The first match in list order wins; a requested version of 0 matches any version.
			if (itm.upc.equals(upc) &&
			    (itm.version == version || version == 0))
			{
					return itm;
			}
		}
	
		return null;
	}
	
	/**
	 * getAll
	 * 
	 * Returns all items in task list.
	 * @return ArrayList<TaskListItem>
	 */
	public ArrayList<TaskListItem> getAll() { return _items; }
	
	/**
	 * getAll
	 * 
	 * Returns all items in task list which match the provided UPC.
	 * @return ArrayList<TaskListItem>
	 */
	public ArrayList<TaskListItem> getAll(String upc) 
	{
		ArrayList<TaskListItem> tl = new ArrayList<TaskListItem>();
		for (int i=0; i < _items.size(); i++)
		{
			TaskListItem itm = _items.get(i);
			if (itm.upc.equals(upc))
				tl.add(itm);
		}

		return tl;
	}
	
	public ArrayList<TaskListItem> getMatching(String text)
	{
		// The UPC is compared against the lowercased text without lowercasing it. Empty text
		// matches every item.
		text = text.toLowerCase();
		ArrayList<TaskListItem> items = new ArrayList<TaskListItem>();
	
		for (int i=0; i < _items.size(); i++)
		{
			TaskListItem item = _items.get(i);
			
			boolean upcMatch = item.upc.contains(text);
			boolean descriptionMatch = item.description.toLowerCase().contains(text);
			boolean reportAsMatch = item.report_as.toLowerCase().contains(text);
			boolean exactUpcMatch = Upc.isUpc(text) && item.upc.equals(text);
			
			if (upcMatch || descriptionMatch || reportAsMatch || exactUpcMatch)
				items.add(item);
		}
					
		return items;
	}
	
	/**
	 * erase
	 * 
	 * Erases the item at index.
	 */
	public void erase(int index)
	{ 
		_items.remove(index);
	}
	
	/**
	 * Removes only the first exact match; unlike get, version 0 is not a wildcard here.
	 */
	public void removeItem(String upc, int ver)
	{
		for (int i=0;i<_items.size();i++)
		{
			TaskListItem tli = _items.get(i);
			if (tli.upc.equals(upc) && tli.version == ver)
			{
				_items.remove(i);
				break;
			}
		}
	}
	
	/**
	 * addItem
	 * 
	 * Adds a new item to the task list.  The only 
	 * required field is the UPC.  If additional fields are needed,
	 * set them before adding to the task list.
	 */
	public void addItem(TaskListItem tli)
	{		
		// The id is the object's hash code and is never written by toXmlString, so ids differ
		// after every load and any id the caller set is overwritten.
		tli.tl_itm_id = tli.hashCode();
		_items.add(tli);		 
	}
	
	/** 
	 * fromFile
	 * 
	 * Loads a task list from an XML task list file. 
	 */
	public boolean fromFile(String filename) 
	{
		// Null, empty or missing names return false without trying to open a file.
		if (filename == null || filename.length() == 0)
			return false;
		
		File f = new File(filename);
		if (!f.exists())
			return false;
		
		return fromFile(f);
	}
	
	public boolean fromFile(File f)
	{
		try (FileInputStream in = new FileInputStream(f))
		{
			return fromInputStream(in);
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean fromInputStream(InputStream stream) 
	{
		try
		{
			DocumentBuilderFactory dbf = 
					DocumentBuilderFactory.newInstance();
			
			// Do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document d = db.parse(stream);
			
			// The root must be the document's first child, so a leading XML comment or processing
			// instruction makes this return false.
			Node n = d.getFirstChild();
			
			if (!n.getNodeName().equals("task-list"))
				return false;
			
			// Items are cleared only after the root check. A failure later leaves a partial list
			// behind while returning false.
			_items.clear();
			
			NodeList nl = n.getChildNodes();
			for (int i=0;i<nl.getLength();i++)
			{
				Node in = nl.item(i);
				
				if (in == null)
					continue;
				
				// Whitespace text nodes and unknown elements are skipped by this name test.
				if (in.getNodeName().equals("item"))
				{
					TaskListItem ti = new TaskListItem();
					NamedNodeMap nnm = in.getAttributes();
					
					// Every attribute read below is required; a missing one throws, and the load
					// returns false.
					ti.upc = nnm.getNamedItem("upc").getNodeValue();
					ti.description = nnm.getNamedItem("description").getNodeValue();
					ti.report_as = nnm.getNamedItem("report_as").getNodeValue();
					ti.verify = Boolean.parseBoolean(
							nnm.getNamedItem("verify").getNodeValue());
					
					ti.action = CaptureAction.convert(Integer.valueOf(nnm.getNamedItem("action").getNodeValue()));
					ti.version = Integer.valueOf(nnm.getNamedItem("version").getNodeValue());
					ti.vipr_rule = nnm.getNamedItem("vipr_rule").getNodeValue();
					ti.complete = Boolean.parseBoolean(nnm.getNamedItem("completed").getNodeValue());
					ti.notes = nnm.getNamedItem("notes").getNodeValue();
					// Fields not stored in the file (created, categories, rep data, last_verified)
					// keep their defaults, so created is the load time.
					ti.tl_itm_id = ti.hashCode(); 
					_items.add(ti);
				}
				else if (in.getNodeName().equals("comment"))
				{
					// The last comment element wins. With none, the previous _comment is kept.
					_comment = in.getTextContent();
				}
			}
		}
		catch (Throwable er)
		{
			er.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * toFile
	 * 
	 * Writes out the task list to the filename provided.
	 */
	public boolean toFile(String filename)
	{
		try
		{
			String xml = toXmlString();
			try (FileWriter fw = new FileWriter(filename))
			{
				fw.write(xml);
			}
			
			return true;
		}
		catch (Throwable er)
		{
			er.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Escapes characters that are not allowed in XML text or attribute values.
	 */
	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		
		return s.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
	
	/**
	 * toXmlString
	 * 
	 * Returns an XML string with the entire task list.
	 */
	public String toXmlString()
	{ 
		String rv = "<task-list>\n";
		
		// The comment is written first, so it precedes all items in the file.
		rv += "<comment>" + escapeXml(_comment) + "</comment>\n";
		for (int i=0; i < _items.size(); i++)
		{
			TaskListItem item = _items.get(i);
			rv += "    <item upc=\"" + escapeXml(item.upc) +
				"\" description=\"" + escapeXml(item.description) +
				"\" version=\"" + item.version +
				"\" completed=\"" + item.complete +
				"\" action=\"" + CaptureAction.convert(item.action) +
				"\" report_as=\"" + escapeXml(item.report_as) +
				"\" vipr_rule=\"" + escapeXml(item.vipr_rule) +
				"\" verify=\"" + item.verify + 
				"\" notes=\"" + escapeXml(item.notes) + 
				"\"/>\n";
		}
		
		rv += "</task-list>\n";

		return rv;
	}
	
	/**
	 * getItems
	 * 
	 * Returns a list of filtered task list items.
	 * 
	 * @param filter
	 * @return
	 */
	public ArrayList<TaskListItem> getItems(ItemFilter filter)
	{
		// Returns the live list, so changes made by the caller alter this task list.
		if (filter == ItemFilter.ALL_ITEMS)
			return _items;
		
		ArrayList<TaskListItem> items =
				new ArrayList<TaskListItem>();		

		for (int i=0; i<_items.size(); i++)
		{
			TaskListItem item = _items.get(i);
			if (filter == ItemFilter.COMPLETE_ITEMS && item.complete)
				 items.add(item);
			else if (filter == ItemFilter.VERIFY_ITEMS && item.verify && !item.complete)
				items.add(item);
		}
		
		return items;
	}

	public void sort()
	{
		// Sorts in place by creation time. Collections.sort is stable, so items with equal times
		// keep file order.
		Collections.sort(_items);
	}
	
	public String getComment()
	{
		return _comment;
	}
}
