/*
 * Maps result-set rows into SubAssembly objects, with or without a MAC column, and system rows
 * into SystemAssembly, using _db from PgSql. parseChassis reuses the parseLight mapping, and
 * parseSystem looks up a system's MAC address with a second query on camera_board keyed by its
 * cb_id.
 */
package com.calvonia.mts;

import com.calvonia.mts.DataTypes.SubAssembly;
import com.calvonia.mts.DataTypes.SystemAssembly;
import com.calvonia.util.sql.PgSql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MtsWebSql extends PgSql {
	
	SubAssembly parseCamera (ResultSet rs) throws SQLException {
		SubAssembly rv = new SubAssembly();
		rv.db_id = rs.getInt("id");		
		rv.serial_no = rs.getString("serial_no");
		rv.mac_addr = rs.getString("mac_addr");		
		// getTimestamp keeps the time of day and returns null for a NULL column, which replaces
		// the default date.
		rv.assy_date = rs.getTimestamp("assy_date");
		return rv;
	}
	
	SubAssembly parseLight(ResultSet rs) throws SQLException {
		SubAssembly rv = new SubAssembly();
		rv.db_id = rs.getInt("id");		
		rv.serial_no = rs.getString("serial_no");
		rv.assy_date = rs.getTimestamp("assy_date");
		return rv;
	}
	
	SubAssembly parseChassis(ResultSet rs) throws SQLException {
		return parseLight(rs);
	}

	SystemAssembly parseSystem (ResultSet rs) throws SQLException {
		SystemAssembly rv = new SystemAssembly();
		rv.serial_no = rs.getString("serial_no");
		rv.cb_id = rs.getInt("cb_id");
		rv.lb_id = rs.getInt("lb_id");
		rv.ch_id = rs.getInt("ch_id");
		rv.db_id = rs.getInt("id");
		// Runs one extra query for each system row while the caller's result set is still open.
		rv.mac_addr = getMac(rv.cb_id);
		return rv;
	}
	
	/**
	 * Returns an empty string when no camera_board row has this id, for example the default -1.
	 */
	public String getMac(int cb_id) throws SQLException {
		String rv = "";
		PreparedStatement p;
		p = _db.prepareStatement("SELECT mac_addr from camera_board where id=?");
		p.setInt(1, cb_id);
		ResultSet rs = p.executeQuery();
		if (rs.next()) rv = rs.getString("mac_addr");
		rs.close();
		p.close();
		return rv;
	}
	
}
