package com.calvonia.ub;

import com.calvonia.util.datatypes.DataTypes;
import com.calvonia.util.datatypes.ServiceReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Plain data holders with public fields. Numeric ids start at -1, and object fields start
 * non-null, so callers can read them without null checks.
 */
public class Types {
	
	public static class ModEntry {
		
		public ModEntry() {}
		
		/**
		 * Sets the id, the modification date and who made the change; the no-argument form stamps
		 * the current time.
		 */
		public ModEntry(int id, Date date, String by ) {
			this.id = id;
			mod_date = date;
			mod_by = by;
		}
		
		public int id = -1;
		public Date mod_date = new Date();
		public String mod_by = "";
	}
	
	public static class UberAddress extends DataTypes.Address {

		public UberAddress(){}
		/**
		 * The source phone goes into phone_one. Country, the second phone, fax, email, id and mod
		 * keep their defaults.
		 */
		public UberAddress(DataTypes.Address a) {
			name = a.name;
			addr1 = a.addr1;
			addr2 = a.addr2;
			addr3 = a.addr3;
			city = a.city;
			state = a.state;
			zip = a.zip;
			phone_one = a.phone;
			
		}
		public int id = -1;
		public String country = "";
		public String phone_one = "";
		public String phone_two = "";
		public String fax = "";
		public String email = "";
		public ModEntry mod = new ModEntry();		
	}
	
	public static class Customer {
		public int id = -1;
		/**
		 * This is the customer name
		 */
		public String name = "";
		public UberAddress address = new UberAddress();
		public int cont_id = -1;
		public Date paid_thru = new Date();
		/**
		 * Indicates that the customer is also a service
		 * provider.
		 */
		public boolean service_provider = false;
		
		public int note_id = -1;
	}
	
	/**
	 * A division is shared between zero, one, or multiple
	 * stores. A division is a geographic area.
	 */
	public static class Division {
		public int id = -1;
		public int cust_id = -1;
		/**
		 * The division name.
		 */
		public String name = "";
		/**
		 * The account code.
		 */
		public String code = "";
		public UberAddress address = new UberAddress();
		/**
		 * This is the service provider for this division.
		 */
		public int sp_id = -1;
		public int note_id = -1;	
		public int div_num = 0;
	}
	
		
	public static class UberStore {
		public int id = -1;
		public int div_id = -1;
		/**
		 * This is the store name or number for a division.
		 */
		public String name = "";
		public UberAddress address = new UberAddress();
		/**
		 * Each date defaults to the moment the store object is built, so an unset paid-thru date
		 * reads as today rather than as empty.
		 */
		public Date install = new Date();
		public Date hw_paid_thru = new Date();
		public Date sw_paid_thru = new Date();
		public int cont_id = -1;
		public int sp_id = -1;
		public String contact_name = "";
		
		public ModEntry sw_mod = new ModEntry();
		public ModEntry hw_mod = new ModEntry();
		
		public int note_id = -1;
		public int install_note_id = -1;
		public boolean inst_stat = true;
		public String installer = "";		
	}
	
	/**
	 * Unlike the other holders, these fields have no initialisers: ints start at 0 and strings at
	 * null.
	 */
	public static class Contract {
		public int id;
		public String name;
		public String description;
		public int cycle;
	}
	
	public static class UberHardware extends DataTypes.HardwareData {
		public int id = -1;
		public Date install = new Date();
		// RMA specific fields.
		public int rma_id = -1;
		public int pool_id = -1;
	}
	
	public static class UberServer extends UberHardware {
		public UberServer() {
			
		}
		
		/**
		 * Only the serial and both MAC fields are set; store_id stays -1.
		 */
		public UberServer(String serial, String mac, String mac2) {
			serial_no = serial;
			mac_addr = mac;
			mac_addr2 = mac2;
		}
		public int store_id = -1;
		public String mac_addr2 = "";
	}
	
	public static class UberIlcu extends UberHardware {
		
		public UberIlcu(){}
		/**
		 * The id, install date, mod entry and last_pool keep their defaults.
		 */
		public UberIlcu(String serial_no, String mac_addr, int lane_no, String orientation,String type,boolean is_gen2, int facing_lane) {
			this.serial_no = serial_no;
			this.mac_addr = mac_addr;
			this.lane_no = lane_no;
			this.orientation = orientation;
			this.is_gen2 = is_gen2;
			this.type = type;
			this.facing_lane = facing_lane;
		}
		
		/**
		 * The install Date and the mod entry are shared with the source, not duplicated, so
		 * changing them through one copy shows in the other.
		 */
		public UberIlcu(UberIlcu src) {
			id = src.id;
			serial_no = src.serial_no;
			mac_addr = src.mac_addr;
			install = src.install;
			lane_no = src.lane_no;
			mod = src.mod;
			last_pool = src.last_pool;
			orientation = src.orientation;
			rma_id = src.rma_id;
			pool_id = src.pool_id;
			is_gen2 = src.is_gen2;
			type = src.type;
			facing_lane = src.facing_lane;
		}
		
		public int lane_no = -1;
		public ModEntry mod = new ModEntry();
		public int last_pool = -1;
		public String orientation = "left_normal";
		public String type = "Standard";
		public boolean is_gen2 = false;
		public int facing_lane = -1;
	}
	
	public static class HardwareBucket {
		public ArrayList<UberServer> servers = new ArrayList<UberServer>();
		public ArrayList<UberIlcu> ilcus = new ArrayList<UberIlcu>();
		public UberStore store = new UberStore();
		/**
		 * Every bucket gets a fresh random UUID when it is created.
		 */
		public UUID uuid = UUID.randomUUID();
		public ServiceReport.InstallProps install_props = new ServiceReport.InstallProps();
	}
	
	public static class LogRecord {

		/**
		 * The date the log was received.
		 */
		public Date sent = new Date();
		/**
		 * The record id.
		 */
		public int id = -1;
		/**
		 * A comment for the record.
		 */
		public String comment = "";
	}
	
	public static class SoftwareLog extends LogRecord {
		/**
		 * The id of the customer that sent the report.
		 */
		public int cust_id = -1;
		/**
		 * The software version running on the server.
		 */
		public String sw_version = "";
		
	}
	
	public static class ModelsetLog extends LogRecord {
		/**
		 * The id of the division that sent the report.
		 */
		public int div_id = -1;
		/**
		 * The model version running on the server.
		 */
		public String mdl_version = "";
	}

	public static class RmaRecord {

		public int id = -1;
		public Date fail_date = new Date();
		public String fail_reason = "";
		/**
		 * 1 - Highest, 2 - High, 3 - Normal, 4 - Low, 5 - Lowest
		 */
		public int priority = 2;
		/**
		 * 1 - Pending, 2 - In-Transit, 3 - Shipped, 4 - Cancelled
		 */
		public int status = 1;
		public boolean in_warr = false;
		public String entered_by = "";
		public Date updated_on = new Date();
		public String updated_by = "";
		public int sp_id = -1;
		public int note_id = -1;
		public String resolution = "";
	}
	
	public static class HardwarePool {
		public int id = -1;
		public int cust_id = -1;
		public int div_id = -1;
		public int store_id = -1;
		public String name = "";
		public UberAddress address = new UberAddress();
		public int note_id = -1;
	}
	
	/**
	 * This class represents a mail recipient.
	 */
	public static class MailRecipient {

		public MailRecipient() {}
		public MailRecipient(String email, String user, String msg) {
		
			email_addr = email;
			user_name = user;
			msg_types = msg;
		}
		
		/**
		 * The email address for the recipient.
		 */
		public String email_addr = "";
		/**
		 * The user name for the recipient.
		 */
		public String user_name = "";

		
		/**
		 * The message type(s) the user wishes to subscribe to.
		 * Types are:
		 *   A - All (this is the same as typing all the following ones out)
		 *   R - RMA
		 *   I - Install
		 *   U - Uber Control 
		 *   E - RT Edit
		 *   D - RT Daemon 
		 *   C - RT CMC
		 */
		public String msg_types = "";
	}
}
