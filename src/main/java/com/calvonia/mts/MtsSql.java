/*
 * Reads and writes camera-board, configuration, test-result and serial-test rows through the
 * connection _db inherited from PgSql. Camera registration runs inside one explicit transaction:
 * begin, lock camera_board, derive the next MAC address from the highest stored one, insert, end,
 * then read the row back by serial number to get its database id. Query methods build SubAssembly
 * or SerialTest objects from each row and close their statements before returning, and SQL errors
 * are rethrown to the caller.
 */
package com.calvonia.mts;

import com.calvonia.mts.DataTypes.SerialTest;
import com.calvonia.mts.DataTypes.SubAssembly;
import com.calvonia.mts.DataTypes.TestResult;
import com.calvonia.util.sql.PgSql;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public class MtsSql extends PgSql {

	/**
	 * Opens an explicit transaction block on _db; it either returns true or throws, and addCamera
	 * closes the block with endTransaction or with ROLLBACK.
	 */
	private boolean beginTransaction() throws SQLException {
		try {
			Statement st = _db.createStatement();
			st.execute("BEGIN TRANSACTION");
			st.close();
			return true;
			
		} catch (SQLException e) { throw e; }
	}

	private void endTransaction() throws SQLException {
		try {
			Statement st = _db.createStatement();
			st.execute("END TRANSACTION");
			st.close();
			return;
			
		} catch (SQLException e) { throw e; }
	}
	
	/**
	 * Returns def_val when configuration has no row with this name; if several rows match, only
	 * the first one returned is used.
	 */
	public String getConfigParam(String name, String def_val) throws SQLException {
		try {
			String param = def_val;
			PreparedStatement st = _db.prepareStatement("SELECT varvalue "
					+ "from configuration where varname=?");
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			if (rs.next())
				param = rs.getString("varvalue");
			rs.close();
			st.close();

			return param;

		} catch (SQLException e) { throw e; }
	}

	private SubAssembly parseCameraBoard(ResultSet rs) throws SQLException {
		try {
			SubAssembly cb = new SubAssembly();
			cb.db_id = rs.getInt("id");
			cb.serial_no = rs.getString("serial_no");
			cb.mac_addr = rs.getString("mac_addr");
			return cb;

		} catch (SQLException e) { throw e; }
	}

	/**
	 * Returns an empty list when the table has no rows.
	 */
	public ArrayList<SubAssembly> getCameraBoards() throws SQLException {
		try {
			ArrayList<SubAssembly> boards = new ArrayList<SubAssembly>();
			PreparedStatement st = _db.prepareStatement("SELECT * from camera_board");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				boards.add(parseCameraBoard(rs));
			}
			rs.close();
			st.close();
			return boards;

		} catch (SQLException e) { throw e; }
	}

	/**
	 * Starts from an empty SubAssembly, so a missing id yields db_id -1 with null serial and MAC
	 * rather than null; if several rows match, the last one read wins.
	 */
	public SubAssembly getCameraById(int db_id) throws SQLException {
		try {
			SubAssembly cb = new SubAssembly();
			PreparedStatement st = _db.prepareStatement("SELECT * from camera_board where id=?");
			st.setInt(1, db_id);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				cb = parseCameraBoard(rs);
			}
			rs.close();
			st.close();
			return cb;

		} catch (SQLException e) { throw e; }
	}
		
	/**
	 * Works like getCameraById but is keyed on serial_no; addCamera relies on it to read back the
	 * id the database assigned.
	 */
	public SubAssembly getCameraBySerial(String sn) throws SQLException {
		try {
			SubAssembly cb = new SubAssembly();
			PreparedStatement st = _db.prepareStatement("SELECT * from camera_board where serial_no=?");
			st.setString(1, sn);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				cb = parseCameraBoard(rs);
			}
			rs.close();
			st.close();
			return cb;

		} catch (SQLException e) { throw e; }
	}

	/**
	 * Takes the highest mac_addr in descending text order and increments it, so "00112233FFFF"
	 * yields "001122340000". With an empty table it falls back to the configuration value
	 * mac_addr_start, and it returns an empty string if that value is absent too.
	 */
	private String nextMacAddress() throws SQLException {
		try {
			String mac = "";
			PreparedStatement st = _db.prepareStatement("SELECT mac_addr from camera_board order by mac_addr DESC limit 1");
			ResultSet rs = st.executeQuery();
			if (rs.next()) {
				mac = rs.getString("mac_addr");
			}
			rs.close();
			if (mac.length() == 0) {
				st.close();
				st = _db.prepareStatement("SELECT varvalue from configuration where varname=?");
				st.setString(1, "mac_addr_start");
				rs = st.executeQuery();
				if (rs.next()) {
					mac = rs.getString("varvalue");
				}
				rs.close();
			} else {
				mac = Utils.incrementMac(mac);
			}
			st.close();
			return mac;

		} catch (SQLException e) { throw e; }
	}
	
	public SubAssembly addCamera(SubAssembly cb) throws SQLException {
		try {
			if (beginTransaction() == false)
				return null;
			
			Statement lt = _db.createStatement();
			// The exclusive lock is held until the transaction ends, so two concurrent callers
			// cannot both read the same highest MAC and insert the same address.
			lt.execute("LOCK TABLE camera_board IN ACCESS EXCLUSIVE MODE");
			lt.close();

			cb.mac_addr = nextMacAddress();
			PreparedStatement st = _db.prepareStatement("INSERT into camera_board"
					+ "(serial_no, mac_addr, assigned, assy_date) values(?,?,?,?)");
			st.setString(1, cb.serial_no);
			st.setString(2, cb.mac_addr);
			st.setBoolean(3, true);
			// assy_date is set to the current date from the local clock, and assigned is always
			// stored as true.
			st.setDate(4, new java.sql.Date(new java.util.Date().getTime()));			
			st.execute();
			endTransaction();
			st.close();
			
			// The result is a fresh read from the database, not cb, although cb.mac_addr has also
			// been updated in place.
			return getCameraBySerial(cb.serial_no);

		} catch (SQLException e) {
			// Ends a block left open by a failure, which also releases the lock; outside a block
			// ROLLBACK only warns.
			Statement rb = _db.createStatement();
			rb.execute("ROLLBACK");
			rb.close();
			throw e;
		}
	}

	public boolean addCameraTestResult(SubAssembly cb, TestResult tr, String fixture_id) throws SQLException {
		try {
			// With an image, the column list gains image and the values list gains one extra
			// placeholder, giving 14 parameters with the image bound last; without one there are
			// 13 and index 14 is never set.
			String iqs = ") values(";
			if (tr.image != null) {
				iqs = ", image) values(?,";
				
			}
			String qs = "INSERT into camera_test_result("
					+ "camera_serial, test_id, result_high, result_low, result, timestamp, op_id, revision, comment, pass, test_name, fixture_id, cam_id"
					+ iqs + "?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement st = _db.prepareStatement(qs);			
			st.setString(1, cb.serial_no);
			st.setInt(2, tr.test_id);
			st.setString(3, tr.result_high);
			st.setString(4, tr.result_low);
			st.setString(5, tr.result);
			// The timestamp is sent as the text of Date.toString(), not as a JDBC timestamp.
			st.setString(6, tr.timestamp.toString());
			st.setString(7, tr.operator_id);
			st.setInt(8, tr.revision);
			st.setString(9, tr.comment);
			st.setBoolean(10, tr.pass);			
			st.setString(11, tr.name);
			st.setString(12, fixture_id);
			st.setInt(13, cb.db_id);			
			if (tr.image != null)
				st.setBytes(14, tr.image);
			st.execute();
			st.close();
			
			return true;
			
		} catch (SQLException e) { throw e; }				
	}
	
	/**
	 * Returns only rows whose run is true, ordered with the lowest priority value first.
	 */
	public ArrayList<SerialTest> getCameraTests() throws SQLException {
		try {
			ArrayList<SerialTest> tests = new ArrayList<SerialTest>();
			PreparedStatement st = _db.prepareStatement("SELECT * from camera_serial_test"
					+ " where run='true' order by priority ASC");
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				SerialTest test = new SerialTest();
				test.name = rs.getString("name");
				test.type = rs.getString("type");
				test.command = rs.getString("command");				
				String arg = rs.getString("arg");
				// An arg of "a,b" becomes the list [a, b]; Arrays.asList wraps the split array, so
				// the list has a fixed size.
				test.arg = Arrays.asList(arg.split(","));
				test.rbytes = rs.getInt("rbytes");
				test.pass_upper = rs.getString("pass_upper");
				test.pass_lower = rs.getString("pass_lower");
				test.run = rs.getBoolean("run");
				test.msleep = rs.getInt("msleep");
				test.priority = rs.getInt("priority");
				test.db_id = rs.getInt("id");
				test.rv_type = rs.getString("rv_type");
				test.rv_args = rs.getInt("rv_args");				
				test.can_cancel = rs.getBoolean("can_cancel");
				test.stop_on_fail = rs.getBoolean("stop_on_fail");
				tests.add(test);
			}
			rs.close();
			st.close();
			return tests;

		} catch (SQLException e) { throw e; }
	}
}
