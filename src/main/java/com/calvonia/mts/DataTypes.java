/*
 * Plain mutable holders shared by the database, configuration and test code: runtime settings,
 * sub-assembly and system records, test results and serial test definitions. Fields are public and
 * start with defaults, and an id of -1 marks a record that was not filled from a database row.
 */
package com.calvonia.mts;

import com.calvonia.util.sql.DbConfig;

import java.util.Date;
import java.util.List;

public class DataTypes {

	/**
	 * Utils.getRuntimeConfig fills this from mts-config.xml, and any element missing from the file
	 * leaves the default shown here.
	 */
	public static class RuntimeConfig {
		public DbConfig db = new DbConfig();
		public String cb_com = "";
		public String tf_com = "";
		public String slp_svc_name = "LaneHawkCamera";
		public String fixture_id = "";
	}
	
	public static class SubAssembly extends com.calvonia.util.datatypes.DataTypes.HardwareData {
		public SubAssembly() {}
		public SubAssembly(String sn, String mac) {
			super(sn, mac);
		}
		/**
		 * Stays -1 when MtsSql.getCameraById or getCameraBySerial finds no matching row.
		 */
		public int db_id = -1;
		public Date assy_date = new Date();
	}
	
	public static class SystemAssembly extends com.calvonia.util.datatypes.DataTypes.HardwareData {
		public int db_id = -1;
		public int cb_id = -1;
		public int lb_id = -1;
		public int ch_id = -1;
	}
	
	public static class TestResult {
		public int test_id = -1;
		public String name = "";
		public String result = "";
		public String result_high = "";
		public String result_low = "";
		public boolean pass = false;
		public Date timestamp = new Date();
		public String operator_id = "";
		public int revision = -1;
		public String comment = "";
		public byte[] image = null;
		public boolean delta_pass = false;
		public boolean omega_pass = false;
		public int of_version = -1;
		public double toc = 0.0;
		public int flow_movement = 0;
		public int velocity = 0;
	}
	
	/**
	 * One camera_serial_test row as read by MtsSql.getCameraTests, which builds arg by splitting
	 * the stored text on commas and leaves comment, store_rv and delta at these defaults.
	 */
	public static class SerialTest {
		public String name = "";
		public String type = "";
		public String command = "";
		public List<String> arg = null;
		public int rbytes = 0;
		public String pass_upper = "";
		public String pass_lower = "";
		public boolean run = false;
		public String comment = "";
		public int msleep = 0;
		public int priority = 0;
		public int db_id = -1;
		public String rv_type = "";
		public int rv_args = 0;
		public boolean store_rv = true;
		public boolean can_cancel = false;
		public int delta = 0;
		public boolean stop_on_fail = false;
	}
}
