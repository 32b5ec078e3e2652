/*
 * Runs MtsSql and MtsWebSql against a new PostgreSQL database built from mts.sql for each test.
 * Setup stores a starting MAC address in the configuration table, and addCamera hands out
 * addresses counting up from it. The tests check the stored cameras, test results and serial test
 * definitions, partly by querying the tables directly through the shared statement.
 */
package com.calvonia.mts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calvonia.TestDb;
import com.calvonia.mts.DataTypes.SerialTest;
import com.calvonia.mts.DataTypes.SubAssembly;
import com.calvonia.mts.DataTypes.TestResult;
import com.calvonia.util.sql.DbConfig;

public class MtsSqlTest
{
	DbConfig cfg;
	MtsSql sql;
	Statement st;

	@BeforeEach
	public void connect() throws Exception
	{
		cfg = TestDb.fresh("calvonia_mts_test", "mts.sql");
		sql = new MtsSql();
		sql.connect(cfg);
		st = sql.getConnection().createStatement();
		// addCamera reads mac_addr_start, so this row must exist before any camera is added.
		st.execute("INSERT into configuration(varname, varvalue) values('mac_addr_start', '0011223344FF')");
	}

	@AfterEach
	public void disconnect() throws Exception
	{
		st.close();
		sql.disconnect();
	}

	@Test
	public void camerasTakeTheNextMacAddress() throws Exception
	{
		// The first camera gets the configured start address whatever its second argument holds,
		// and the next camera gets the start plus one, with the carry out of FF into the next
		// byte.
		SubAssembly first = sql.addCamera(new SubAssembly("CB1", "ignored"));
		SubAssembly second = sql.addCamera(new SubAssembly("CB2", ""));
		assertEquals("0011223344FF", first.mac_addr);
		assertEquals("001122334500", second.mac_addr);
		assertTrue(first.db_id > 0);

		assertEquals(2, sql.getCameraBoards().size());
		assertEquals("CB2", sql.getCameraById(second.db_id).serial_no);
		assertEquals(first.db_id, sql.getCameraBySerial("CB1").db_id);
		// An unknown serial or id gives a board with db_id -1.
		assertEquals(-1, sql.getCameraBySerial("CB9").db_id);
		assertEquals(-1, sql.getCameraById(999).db_id);

		MtsWebSql web = new MtsWebSql();
		web.connect(cfg);
		assertEquals("001122334500", web.getMac(second.db_id));
		// MtsWebSql opens its own connection with the same settings and returns an empty string
		// for an unknown camera.
		assertEquals("", web.getMac(999));
		web.disconnect();

		assertEquals("0011223344FF", sql.getConfigParam("mac_addr_start", "none"));
		// getConfigParam returns the given default when the name is missing.
		assertEquals("none", sql.getConfigParam("fixture", "none"));
	}

	@Test
	public void testResultsAndTestDefinitions() throws Exception
	{
		SubAssembly cb = sql.addCamera(new SubAssembly("CB1", ""));
		TestResult plain = new TestResult();
		plain.test_id = 3;
		plain.name = "focus";
		plain.result = "0.9";
		plain.pass = true;
		// The stored timestamp must match the text form of the result's timestamp field.
		assertTrue(sql.addCameraTestResult(cb, plain, "fx-1"));
		TestResult withImage = new TestResult();
		withImage.name = "snapshot";
		withImage.image = new byte[] { 1, 2, 3, (byte)255 };
		assertTrue(sql.addCameraTestResult(cb, withImage, "fx-1"));

		ResultSet rs = st.executeQuery("SELECT * from camera_test_result order by id");
		rs.next();
		assertEquals("CB1", rs.getString("camera_serial"));
		assertEquals("focus", rs.getString("test_name"));
		assertEquals(plain.timestamp.toString(), rs.getString("timestamp"));
		assertEquals(cb.db_id, rs.getInt("cam_id"));
		assertEquals("fx-1", rs.getString("fixture_id"));
		assertTrue(rs.getBoolean("pass"));
		// A result without an image stores SQL NULL; one with bytes stores them unchanged,
		// including a byte above 127.
		assertNull(rs.getBytes("image"));
		rs.next();
		assertEquals("snapshot", rs.getString("test_name"));
		assertArrayEquals(withImage.image, rs.getBytes("image"));
		rs.close();

		st.execute("INSERT into camera_serial_test(name, type, command, arg, rbytes, run, msleep, priority, rv_type, rv_args, can_cancel, stop_on_fail) values"
				+ "('late', 'serial', 'L', 'x', 1, true, 0, 5, 'int', 1, false, false),"
				+ "('skipped', 'serial', 'S', '', 0, false, 0, 0, 'int', 0, false, false),"
				+ "('early', 'serial', 'E', 'a,b', 4, true, 50, 1, 'str', 2, true, true)");
		ArrayList<SerialTest> tests = sql.getCameraTests();
		// The row with run set to false is left out, and the rest come back by priority, lowest
		// first.
		assertEquals(2, tests.size());
		SerialTest early = tests.get(0);
		assertEquals("early", early.name);
		// arg is split on commas into a list.
		assertEquals(Arrays.asList("a", "b"), early.arg);
		assertEquals(4, early.rbytes);
		assertEquals(50, early.msleep);
		assertTrue(early.can_cancel && early.stop_on_fail);
		assertEquals("late", tests.get(1).name);
	}
}
