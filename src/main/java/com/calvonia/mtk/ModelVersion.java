/*
 * Holds one versioned item model: its catalogue fields, and nested types for manufacturer, side
 * and category records. Sides are not set by either constructor; they are attached later through
 * setSides and then read by position or by name. Lookups return null rather than throwing when
 * nothing matches, and numSides reports -1 until sides are attached. Category membership is
 * decided by numeric id alone.
 */
package com.calvonia.mtk;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * This class represents a versioned item model.
 */
public class ModelVersion {
	
	public static class Manufacturer
	{
		public String mf_id = "";
		public String mf_name = "";
	}
	
	public static class ModelSide{ 
		public int db_id = -1;
		public int ver_id = -1;		
		public byte[] thumb = null;
		public byte[] image = null;
		public String coded_image="";
		public String coded_thumb="";
		public String name = "";
		public int side_id = -1;
		public double top_frac, bottom_frac, left_frac, right_frac;
		public int rotation;
		public double distance;
		public String dist_unit = "CM";
		public String hash = "";
		public double width, height;
		public double sensor_width, sensor_height;
		public Date created = new Date();
		public Date modified = new Date();
	}
	
	public static class ItemCategory
	{
		public String cat_name = "";
		public int cat_id = -1;
	}
			
	public String upc = "";
	public String description = "";
	public int version = -1;
	public int db_id = -1;
	public String rep_name = "";
	public String packaging = "";
	public String vipr_rule = "";
	public String report_as = "";
	public Date created = new Date();
	public Date modified = new Date();
	public Date expires = new Date();
	public Date effective= new Date();
	public String mf_id = "";
	public String origin = "";
	public String comment = "";
	public TaskList.TaskListItem tli;
	/**
	 * Stays null until setSides is called, including after the copy constructor.
	 */
	protected Vector<ModelSide> _sides; 
	public ArrayList<ItemCategory> categories = new ArrayList<ItemCategory>();
	public Date last_verified = null;
	
	public ModelVersion()
	{
	}
	
	/**
	 * Copy constructor
	 * 
	 * Creates a copy of a ModelVersion in a new instance.
	 * All fields will be copied except for the tli field and the _sides field,
	 * which will still need to be filled in using setSides()
	 * 
	 * @param other other ModelVersion to copy
	 */
	public ModelVersion(ModelVersion other)
	{
		// A null source leaves every field at its default, for example version and db_id at -1 and
		// empty strings.
		if (other == null)
			return;
		
		this.upc = new String(other.upc);
		this.description = new String(other.description);
		this.version = other.version;
		this.db_id = other.db_id;
		this.rep_name = new String(other.rep_name);
		// Packaging, origin and comment keep their empty default when the source holds null, and
		// last_verified stays null.
		if (other.packaging != null)
			this.packaging = new String(other.packaging);
		this.vipr_rule = new String(other.vipr_rule);
		this.report_as = new String(other.report_as);
		this.created = new Date(other.created.getTime());
		this.modified = new Date(other.modified.getTime());
		this.expires = new Date(other.expires.getTime());
		this.effective = new Date(other.effective.getTime());
		this.mf_id = new String(other.mf_id);
		if (other.origin != null)
			this.origin = new String(other.origin);
		if (other.comment != null)
			this.comment = new String(other.comment);
		// The list is new, but it holds the same ItemCategory objects, so editing an element
		// changes it in both models.
		this.categories = new ArrayList<ItemCategory>(other.categories);
		if (other.last_verified != null)
			this.last_verified = new Date(other.last_verified.getTime());
	}
	
	public int numSides()
	{
		// Returning -1 separates "never set" from an attached empty vector, which gives 0.
		if(_sides != null)
			return _sides.size();
		else 
			return -1;
	}
	public void setSides(Vector<ModelSide> sides)
	{
		// Keeps the caller's vector itself, so later changes to it by the caller show up here.
		_sides = sides;

	}
	public ModelSide getSide(int index)
	{
		if (_sides == null)
		{
			return null;
		}
		if (index < _sides.size()  && index >= 0)
		{
			return _sides.get(index);
		}
		else
		{
			return null;
		}		
	}
	public ModelSide getSide(String name)
	{
		if (_sides == null)
		{
			return null;
		}
		// Returns the first side with a matching name, so a later side with the same name is never
		// returned.
		for (int i=0; i<_sides.size(); i++)
		{
			if (_sides.get(i).name.equals(name))
				return _sides.get(i);
		}
		return null;
	}
	
	public boolean inCategory(ItemCategory cat)
	{
		for (int i=0; i<categories.size(); i++)
		{
			ItemCategory ic = categories.get(i);
			// Only cat_id is compared; a category with id 5 matches even if its cat_name differs.
			if (ic.cat_id == cat.cat_id)
				return true;
		}
		return false;
	}
}
