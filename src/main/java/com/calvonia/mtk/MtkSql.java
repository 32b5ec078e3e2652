/*
 * Reads and writes item versions, their per-side images, categories and manufacturers through the
 * _db connection and _config inherited from PgSql, mapping item_version rows to ModelVersion and
 * image_version rows to ModelSide. Each method prepares its own statement, runs it, and closes the
 * result set and statement before returning. Image and thumbnail columns hold Base64 text: the
 * getCoded methods return that text, and the other getters decode it to bytes. The listing and
 * search queries skip rows whose itm_v_hidden flag is set, so hideVersion removes a version from
 * them, while lookups by id or by latest version still find it.
 */
package com.calvonia.mtk;

import com.calvonia.Base64Coder;
import com.calvonia.mtk.ModelVersion.ItemCategory;
import com.calvonia.mtk.ModelVersion.Manufacturer;
import com.calvonia.mtk.ModelVersion.ModelSide;
import com.calvonia.util.sql.PgSql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class MtkSql extends PgSql {
	
	public MtkSql() {}
	
	/**
	 * Names the repository after the configured database name; getModelVersion stamps the same
	 * value on each version it loads.
	 */
	public String getRepName() {
		return _config.database;
	}
	
	/**
	 * Expects a full item_version row, as the SELECT * queries give. A null report_as, origin or
	 * comment becomes an empty string and a null vipr_rule becomes RR_ANY, so callers need not
	 * null-check those fields.
	 */
	protected ModelVersion parseVersionResult(ResultSet rs) throws SQLException {
		
		ModelVersion ver=new ModelVersion();
		
		ver.upc=rs.getString("itm_v_upc");
		ver.description=rs.getString("itm_v_description");
		ver.version=rs.getInt("itm_v_version");
		ver.db_id=rs.getInt("itm_v_id");
		ver.packaging=rs.getString("itm_v_packaging");
		ver.report_as=rs.getString("itm_v_report_as");
		if (ver.report_as==null) ver.report_as="";
		ver.vipr_rule=rs.getString("itm_v_vipr_rule");
		if (ver.vipr_rule==null) ver.vipr_rule="RR_ANY";
		ver.effective=rs.getTimestamp("itm_v_effective");
		ver.created=rs.getTimestamp("itm_v_created");
		ver.modified=rs.getTimestamp("itm_v_modified");
		ver.expires=rs.getTimestamp("itm_v_expires");
		ver.mf_id=rs.getString("itm_v_mf_id");
		ver.origin=rs.getString("itm_v_origin");
		if (ver.origin==null)
			ver.origin="";
		
		ver.comment=rs.getString("itm_v_comment");
		if (ver.comment==null) ver.comment="";
		
		// The category column is a comma-separated list of ids, and each id costs one extra query
		// through getCategory. For "4,,9" the split gives "4", "" and "9": the empty part is
		// skipped and two categories are added. A part that is not an integer makes
		// Integer.valueOf throw NumberFormatException.
		String cats=rs.getString("itm_v_cat_id");
		if (cats!=null) {
			String[] ids=cats.split(",");
			if (ids.length>0) {
				for (int i=0; i<ids.length; i++) {
					if (!ids[i].isEmpty())
						ver.categories.add(getCategory(Integer.valueOf(ids[i])));
				}
			}
		}
		
		ver.last_verified=rs.getTimestamp("itm_v_last_verified");
		
		return ver;
	}
	
	/**
	 * Light reader used by getSides(ModelVersion, boolean). It fills only the id, name and side
	 * id, plus the decoded thumbnail when with_thumb is true. In that case the query must have
	 * selected img_v_thumbnail.
	 */
	protected ModelSide parseSideResult(ResultSet rs, boolean with_thumb) throws SQLException {
		
		ModelSide side=new ModelSide();
		
		side.db_id=rs.getInt("img_v_id");
		side.name=rs.getString("img_v_name");
		side.side_id=rs.getInt("img_v_side_id");
		if (with_thumb) {
			String thumb=rs.getString("img_v_thumbnail");
			side.thumb=Base64Coder.decode(thumb.toCharArray());
		}
		
		return side;
	}
	
	/**
	 * Looks up the thumbnail by version id and side name and returns the stored Base64 text
	 * undecoded. It returns an empty string when no row matches, and the first row returned wins
	 * when several match.
	 */
	public String getCodedThumb(int mv_id, String side_name) throws SQLException {
		String rv="";
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_thumbnail from image_version where itm_v_id=? and img_v_name=?");
		p.setInt(1, mv_id);
		p.setString(2, side_name);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv=rs.getString("img_v_thumbnail");
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Same as the name-based lookup, but keyed by the image row id.
	 */
	public String getCodedThumb(int db_id) throws SQLException {
		String rv="";
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_thumbnail from image_version where img_v_id=?");
		p.setInt(1, db_id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv=rs.getString("img_v_thumbnail");
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Returns the decoded thumbnail bytes, or null when no image row has this id.
	 */
	public byte[] getThumb(int db_id) throws SQLException {
		byte[] rv=null;
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_thumbnail from image_version where img_v_id=?");
		p.setInt(1, db_id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv=Base64Coder.decode(rs.getString("img_v_thumbnail").toCharArray());
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Returns the decoded full image, or null when the id is unknown; getCodedImage returns the
	 * same column as text.
	 */
	public byte[] getImage(int db_id) throws SQLException {
		byte[] rv=null;
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_image from image_version where img_v_id=?");
		p.setInt(1, db_id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv=Base64Coder.decode(rs.getString("img_v_image").toCharArray());
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Returns the full image as stored Base64 text, or an empty string when no row matches.
	 */
	public String getCodedImage(int db_id) throws SQLException {
		String dat="";
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_image from image_version where img_v_id=?");
		p.setInt(1, db_id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			dat=rs.getString("img_v_image");
		}
		
		rs.close();
		p.close();
		
		return dat;
	}
	
	/**
	 * Version-and-name counterpart of getThumb(int): it decodes the first matching row and returns
	 * null when none matches.
	 */
	public byte[] getThumb(int mdl_id, String side_name) throws SQLException {
		byte[] rv=null;
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_thumbnail from image_version where itm_v_id=? and img_v_name=?");
		p.setInt(1, mdl_id);
		p.setString(2, side_name);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv=Base64Coder.decode(rs.getString("img_v_thumbnail").toCharArray());
		}
		
		rs.close();
		p.close();
		
		return rv;
	}

	public byte[] getThumb(ModelSide side) throws SQLException {
		return getThumb(side.db_id);
	}
	
	/**
	 * Selects the full side column list but parses with the light parseSideResult(rs, boolean), so
	 * only the id, name, side id and optional thumbnail end up set. The thumbnail column is
	 * appended only when requested, which keeps its text out of the result otherwise. Rows come
	 * back in database order, unlike getSides(int).
	 */
	protected Vector<ModelSide> getSides(ModelVersion ver, boolean get_thumbs) throws SQLException {
		
		Vector<ModelSide> sides=new Vector<ModelSide>();
		
		String query="SELECT img_v_id, img_v_name, img_v_side_id, img_v_created, img_v_modified, img_v_crop_top, img_v_crop_bottom, img_v_crop_left, img_v_crop_right, img_v_rotation, img_v_distance, img_v_dist_unit, itm_v_id, img_v_image_hash, img_v_object_width, img_v_object_height, img_v_sensor_width, img_v_sensor_height ";
		if (get_thumbs==true)
			query+=", img_v_thumbnail ";
		query+=" from image_version where itm_v_id=?";
		
		PreparedStatement p=_db.prepareStatement(query);
		p.setInt(1, ver.db_id);
		
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ModelSide m=parseSideResult(rs, get_thumbs);
			sides.add(m);
		}
		
		rs.close();
		p.close();
		
		return sides;
	}
	
	/**
	 * Loads every visible version, in no particular order.
	 */
	public Vector<ModelVersion> getModelVersions() throws SQLException {
		Vector<ModelVersion> vers=new Vector<ModelVersion>();
		
		PreparedStatement p=_db.prepareStatement("SELECT * from item_version where itm_v_hidden=false");
		
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ModelVersion ver=parseVersionResult(rs);
			vers.add(ver);
		}
		
		rs.close();
		p.close();
		
		return vers;
	}
	
	/**
	 * Parses ids as a comma list, trimming each part and skipping empty ones, then binds each id
	 * to its own ? mark. For ids "3, 7" and a cutoff, marks is "?,?", the ids take parameters 1
	 * and 2, and the cutoff takes 3 because idx has moved past the ids. A non-integer part is
	 * rethrown as SQLException before any query runs.
	 */
	public Vector<ModelVersion> getModelsWithoutIdIn(String ids, String cutoff_date) throws SQLException {
		Vector<ModelVersion> vers=new Vector<ModelVersion>();
		
		ArrayList<Integer> idList=new ArrayList<Integer>();
		for (String part : ids.split(",")) {
			String s=part.trim();
			if (!s.isEmpty()) {
				try {
					idList.add(Integer.valueOf(s));
				} catch (NumberFormatException e) {
					throw new SQLException("Invalid id: "+s);
				}
			}
		}
		
		StringBuilder marks=new StringBuilder();
		for (int i=0; i<idList.size(); i++) {
			if (i>0) marks.append(",");
			marks.append("?");
		}
		
		String query="SELECT * from item_version where itm_v_id not in ("+marks+") and itm_v_hidden=false";
		// With no ids there is nothing to leave out, and "not in ()" is not valid SQL.
		if (idList.isEmpty())
			query="SELECT * from item_version where itm_v_hidden=false";
		// An empty cutoff_date adds no date filter. Otherwise only versions created before the
		// given time are kept, and the string is cast by the database, so it must be text
		// PostgreSQL accepts as a timestamp.
		if (!cutoff_date.isEmpty()) {
			query+=" and itm_v_created < CAST(? AS timestamp)";
		}
		
		PreparedStatement p=_db.prepareStatement(query);
		int idx=1;
		for (Integer id : idList) {
			p.setInt(idx++, id);
		}
		if (!cutoff_date.isEmpty()) {
			p.setString(idx, cutoff_date);
		}
		
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ModelVersion ver=parseVersionResult(rs);
			vers.add(ver);
		}
		
		rs.close();
		p.close();
		
		return vers;
	}
	
	/**
	 * Returns the id of a visible, not-deleted version, or -1 when none matches. A version of 0
	 * matches any version, as in TaskList.get.
	 */
	public int hasModelVersion(String upc, int version) throws SQLException {
		int rv=-1;
		// The version is bound twice: once to compare with itm_v_version, and once for the ?=0
		// test that switches that comparison off. When several rows match, the first one returned
		// supplies the id.
		String query="SELECT itm_v_id from item_version where itm_v_upc=? and (itm_v_version=? or ?=0)";
		query+=" and itm_v_hidden=false and itm_v_delete=false";
		
		PreparedStatement p=_db.prepareStatement(query);
		p.setString(1, upc);
		p.setInt(2, version);
		p.setInt(3, version);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv=rs.getInt("itm_v_id");
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Returns null when the id is unknown. Hidden versions are still returned, and among the
	 * loaders only this one sets rep_name.
	 */
	public ModelVersion getModelVersion(int id) throws SQLException {
		ModelVersion ver=null;
		
		PreparedStatement p=_db.prepareStatement("SELECT * from item_version where itm_v_id=?");
		p.setInt(1, id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			ver=parseVersionResult(rs);
			ver.rep_name=_config.database;
		}
		
		rs.close();
		p.close();
		
		return ver;
	}
	
	/**
	 * Picks the highest itm_v_version for the upc through descending order and limit 1, counting
	 * hidden and deleted rows too. Returns null when the upc has no rows.
	 */
	public ModelVersion getLastVersion(String upc) throws SQLException {
		ModelVersion ver=null;
		
		PreparedStatement p=_db.prepareStatement("SELECT * from item_version where itm_v_upc=? order by itm_v_version DESC limit 1");
		p.setString(1, upc);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			ver=parseVersionResult(rs);
		}
		
		rs.close();
		p.close();
		
		return ver;
	}
	
	/**
	 * Full reader for the side column list used by getSides(int) and getSide. The thumbnail and
	 * image are not read, so fetch them with getThumb or getImage. Numeric columns that are SQL
	 * NULL come back as 0 through getDouble and getInt.
	 */
	public ModelSide parseSideResult(ResultSet rs) throws SQLException {
		ModelSide side=new ModelSide();
		
		side.db_id=rs.getInt("img_v_id");
		side.name=rs.getString("img_v_name");
		side.side_id=rs.getInt("img_v_side_id");
		side.created=rs.getTimestamp("img_v_created");
		side.modified=rs.getTimestamp("img_v_modified");
		side.top_frac=rs.getDouble("img_v_crop_top");
		side.bottom_frac=rs.getDouble("img_v_crop_bottom");
		side.left_frac=rs.getDouble("img_v_crop_left");
		side.right_frac=rs.getDouble("img_v_crop_right");
		side.rotation=rs.getInt("img_v_rotation");
		side.distance=rs.getDouble("img_v_distance");
		side.dist_unit=rs.getString("img_v_dist_unit");
		side.ver_id=rs.getInt("itm_v_id");
		
		side.hash=rs.getString("img_v_image_hash");
		side.width=rs.getDouble("img_v_object_width");
		side.height=rs.getDouble("img_v_object_height");
		side.sensor_width=rs.getDouble("img_v_sensor_width");
		side.sensor_height=rs.getDouble("img_v_sensor_height");
		
		return side;
	}
	
	/**
	 * Sides are ordered by side id, ascending.
	 */
	public Vector<ModelSide> getSides(int mv_id) throws SQLException {
		
		Vector<ModelSide> sides=new Vector<ModelSide>();
		PreparedStatement p=_db.prepareStatement("SELECT img_v_id, img_v_name, img_v_side_id, img_v_created, img_v_modified, img_v_crop_top, img_v_crop_bottom, img_v_crop_left, img_v_crop_right, img_v_rotation, img_v_distance, img_v_dist_unit, itm_v_id, img_v_image_hash, img_v_object_width, img_v_object_height, img_v_sensor_width, img_v_sensor_height from image_version where itm_v_id=? order by img_v_side_id ASC");
		p.setInt(1, mv_id);
		
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ModelSide side=parseSideResult(rs);

			sides.add(side);
		}
		
		rs.close();
		p.close();
		
		return sides;
	}
	
	/**
	 * When no side has this name, the blank ModelSide created here is returned rather than null,
	 * so a null check cannot detect a miss.
	 */
	public ModelSide getSide(ModelVersion ver, String name) throws SQLException {
		
		ModelSide side=new ModelSide();
		
		PreparedStatement p=_db.prepareStatement("SELECT img_v_id, img_v_name, img_v_side_id, img_v_created, img_v_modified, img_v_crop_top, img_v_crop_bottom, img_v_crop_left, img_v_crop_right, img_v_rotation, img_v_distance, img_v_dist_unit, itm_v_id, img_v_image_hash, img_v_object_width, img_v_object_height, img_v_sensor_width, img_v_sensor_height from image_version where itm_v_id=? and img_v_name=?");
		p.setInt(1, ver.db_id);
		p.setString(2, name);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			side=parseSideResult(rs);
		}
		
		rs.close();
		p.close();
		
		return side;
	}
	
	/**
	 * Matches the search text case-insensitively anywhere in the upc, description or packaging,
	 * using PostgreSQL ilike with % on both sides. Results sort by upc, then by highest version
	 * number first, so each upc's latest version leads its group.
	 */
	public Vector<ModelVersion> getModelsLike(String search) throws SQLException {
		String mfid="";
		if (Upc.isUpc(search)) {
			mfid=Upc.extractMfId(search);
		}
		
		Vector<ModelVersion> models=new Vector<ModelVersion>();
		
		String query="SELECT * from item_version where itm_v_hidden=false and (itm_v_upc ilike ?";
		query+=" or itm_v_description ilike ?";
		query+=" or itm_v_packaging ilike ? ";
		
		query+=") order by itm_v_upc ASC, itm_v_version DESC";
		
		PreparedStatement p=_db.prepareStatement(query);
		p.setString(1, "%"+search+"%");
		p.setString(2, "%"+search+"%");
		p.setString(3, "%"+search+"%");
		
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ModelVersion ver=parseVersionResult(rs);
			models.add(ver);
		}
		
		rs.close();
		p.close();
		
		return models;
	}
	
	/**
	 * Lists all categories in database order.
	 */
	public ArrayList<ItemCategory> getCategories() throws SQLException {
		ArrayList<ItemCategory> rv=new ArrayList<ItemCategory>();
		
		PreparedStatement p=_db.prepareStatement("SELECT * from item_category");
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ItemCategory ic=new ItemCategory();
			ic.cat_id=rs.getInt("cat_id");
			ic.cat_name=rs.getString("cat_name");
			rv.add(ic);
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * For an unknown id, the returned ItemCategory keeps its default fields, since cat_id and
	 * cat_name are set only when a row matches.
	 */
	public ItemCategory getCategory(int id) throws SQLException {
		ItemCategory rv=new ItemCategory();
		
		PreparedStatement p=_db.prepareStatement("SELECT cat_name from item_category where cat_id=?");
		p.setInt(1, id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			rv.cat_name=rs.getString("cat_name");
			rv.cat_id=id;
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Reads the same comma list as parseVersionResult, but for one version id and without loading
	 * the rest of the row. An unknown id gives an empty list.
	 */
	public ArrayList<ItemCategory> getModelCategories(int ver_id) throws SQLException {
		ArrayList<ItemCategory> rv=new ArrayList<ItemCategory>();
		
		PreparedStatement p=_db.prepareStatement("SELECT itm_v_cat_id from item_version where itm_v_id=?");
		p.setInt(1, ver_id);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			String cats=rs.getString("itm_v_cat_id");
			if (cats!=null) {
				String[] ids=cats.split(",");
				for (int i=0; i<ids.length; i++)
					if (!ids[i].isEmpty())
						rv.add(getCategory(Integer.valueOf(ids[i])));
			}
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	/**
	 * Sets the archive flag that getArchiveVersions selects on.
	 */
	public void markArchive(int ver_id) throws SQLException {
		PreparedStatement p=_db.prepareStatement("UPDATE item_version set itm_v_archive=true where itm_v_id=?");
		p.setInt(1, ver_id);
		
		p.execute();
		p.close();
	}
	
	/**
	 * Archived versions that are also hidden are left out, and results are ordered by id.
	 */
	public Vector<ModelVersion> getArchiveVersions() throws SQLException {
		Vector<ModelVersion> vers=new Vector<ModelVersion>();
		
		PreparedStatement p=_db.prepareStatement("SELECT * from item_version where itm_v_archive=true and itm_v_hidden=false order by itm_v_id ASC");
		
		ResultSet rs=p.executeQuery();
		while (rs.next()) {
			ModelVersion ver=parseVersionResult(rs);
			vers.add(ver);
		}
		
		rs.close();
		p.close();
		
		return vers;
	}
	
	/**
	 * Writes the version row, reads back its generated id, then writes one image_version row per
	 * side under that id. Several columns get fixed values: empty strings for the manufacturer
	 * code and region, -1 for itm_v_pl_id and itm_hdr_id, and empty bytes for the category list.
	 * created, effective, expires and modified must be non-null, because each is dereferenced.
	 */
	public void addModelVersion(ModelVersion ver) throws SQLException {
		PreparedStatement p=_db.prepareStatement("INSERT INTO item_version(itm_v_version, itm_v_upc, itm_v_description, itm_v_mf_code, itm_v_created, itm_v_effective, itm_v_expires, itm_v_modified, itm_v_packaging, itm_v_pl_id, itm_v_mf_id, itm_v_region, itm_v_origin, itm_v_comment, itm_hdr_id, itm_v_cat_id, itm_v_vipr_rule, itm_v_report_as) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		p.setInt(1, ver.version);
		p.setString(2, ver.upc);
		p.setString(3, ver.description);
		p.setString(4, "");
		p.setDate(5, new java.sql.Date(ver.created.getTime()));
		p.setDate(6, new java.sql.Date(ver.effective.getTime()));
		p.setDate(7, new java.sql.Date(ver.expires.getTime()));
		p.setDate(8, new java.sql.Date(ver.modified.getTime()));
		p.setString(9, ver.packaging);
		p.setInt(10, -1);
		p.setString(11, ver.mf_id);
		p.setString(12, "");
		p.setString(13, ver.origin);
		p.setString(14, ver.comment);
		p.setInt(15, -1);
		p.setBytes(16, "".getBytes());
		p.setString(17, ver.vipr_rule);
		p.setString(18, ver.report_as);
		
		p.execute();
		p.close();
		
		// The id is found by upc and version, so that pair is expected to identify one row. If no
		// row is found, ver.db_id keeps the value it had.
		p=_db.prepareStatement("SELECT itm_v_id from item_version where itm_v_upc=? and itm_v_version=?");
		p.setString(1, ver.upc);
		p.setInt(2, ver.version);
		
		ResultSet rs=p.executeQuery();
		if (rs.next()) {
			ver.db_id=rs.getInt("itm_v_id");
		}
		
		rs.close();
		p.close();
	
		for (int i=0; i<ver.numSides(); i++) {
			ModelSide s=ver.getSide(i);
		
			// Images go in as the bytes of their Base64 text, which the getters read back as
			// strings and decode. Each side row takes the version's created and modified dates,
			// not its own, and coded_image and coded_thumb must be non-null.
			p=_db.prepareStatement("INSERT INTO image_version(itm_v_id, img_v_side_id, img_v_name, img_v_image, img_v_thumbnail, img_v_created, img_v_modified, img_v_crop_top, img_v_crop_bottom, img_v_crop_left, img_v_crop_right, img_v_rotation, img_v_distance, img_v_dist_unit, img_v_image_hash, img_v_object_width, img_v_object_height, img_v_sensor_width, img_v_sensor_height) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			p.setInt(1, ver.db_id);
			p.setInt(2, s.side_id);
			p.setString(3, s.name);
			p.setBytes(4, s.coded_image.getBytes());
			p.setBytes(5, s.coded_thumb.getBytes());
			p.setDate(6, new java.sql.Date(ver.created.getTime()));
			p.setDate(7, new java.sql.Date(ver.modified.getTime()));
			p.setDouble(8, s.top_frac);
			p.setDouble(9, s.bottom_frac);
			p.setDouble(10, s.left_frac);
			p.setDouble(11, s.right_frac);
			p.setInt(12, s.rotation);
			p.setDouble(13, s.distance);
			p.setString(14, s.dist_unit);
			
			p.setString(15, s.hash);
			p.setDouble(16, s.width);
			p.setDouble(17, s.height);
			p.setDouble(18, s.sensor_width);
			p.setDouble(19, s.sensor_height);
		
			p.execute();
			p.close();
		}
	}
	
	/**
	 * Inserts the manufacturer only when no row with this mf_id exists. An existing row keeps its
	 * name even if mf_name differs.
	 */
	public void addManufacturer(String mf_id, String mf_name) throws SQLException {
		PreparedStatement p=_db.prepareStatement("SELECT * from manufacturer where mf_id=?");
		p.setString(1, mf_id);
		
		ResultSet rs=p.executeQuery();
		boolean has=false;
		if (rs.next()) {
			has=true;
		}
		
		rs.close();
		p.close();
		
		if (has==false) {
			p=_db.prepareStatement("INSERT into manufacturer(mf_id,mf_name) values(?,?)");
			p.setString(1, mf_id);
			p.setString(2, mf_name);
			p.execute();
			p.close();
		}
		
	}
	
	/**
	 * The returned Manufacturer carries the requested mf_id whether or not a row matched. A name
	 * that is still empty after the lookup is replaced by UNKNOWN.
	 */
	public Manufacturer getManufacturer(String mf_id) throws SQLException {
		PreparedStatement p=_db.prepareStatement("SELECT mf_name from manufacturer where mf_id=?");
		p.setString(1, mf_id);
		
		ResultSet rs=p.executeQuery();
		Manufacturer mf=new Manufacturer();
		mf.mf_id=mf_id;
		
		if (rs.next()) {
			mf.mf_name=rs.getString("mf_name");
		}
		
		if (mf.mf_name.isEmpty()) {
			mf.mf_name="UNKNOWN";
		}
		
		rs.close();
		p.close();
		
		return mf;
	}
	
	/**
	 * Blanks the image and thumbnail of every side of the version but keeps the side rows and
	 * their metadata. db_id here is the version id, not an image id.
	 */
	public void deleteImages(int db_id) throws SQLException {
		PreparedStatement p=_db.prepareStatement("UPDATE image_version set img_v_image='', img_v_thumbnail='' where itm_v_id=?");
		p.setInt(1, db_id);
		
		p.execute();
		p.close();
	}
	
	/**
	 * Only sets the hidden flag; the row and its images stay.
	 */
	public void hideVersion(int db_id) throws SQLException {
		PreparedStatement p=_db.prepareStatement("UPDATE item_version set itm_v_hidden=true where itm_v_id=?");
		p.setInt(1, db_id);
		
		p.execute();
		p.close();
	}
	
	/**
	 * Stamps the version with the current time as its last verification.
	 */
	public void updateItemVerified(ModelVersion ver) throws SQLException {
		PreparedStatement p=_db.prepareStatement("UPDATE item_version set itm_v_last_verified=? where itm_v_id=?");
		p.setTimestamp(1, new java.sql.Timestamp((new java.util.Date()).getTime()));
		p.setInt(2, ver.db_id);
		
		p.execute();
		p.close();
	}
}
