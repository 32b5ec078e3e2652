/*
 * Plain mutable records with public fields that carry hardware, store address, store and
 * repository details around the program. HardwareData holds a serial number and MAC address, which
 * IlcuData and ServerData inherit. IlcuData adds lane placement fields. Its defaults (lane -1,
 * "left_normal", "Standard") are the same fallbacks ServiceReport.fromFile uses when a camera
 * attribute is missing.
 */
package com.calvonia.util.datatypes;

public class DataTypes {
    public static class HardwareData {
        public HardwareData() {}

        public HardwareData(String sn, String mac) {
            serial_no = sn;
            mac_addr = mac;
        }

        public String serial_no = "";
        public String mac_addr = "";
    }
    public static class IlcuData extends HardwareData
    {
        public IlcuData() {}

        /**
         * The implicit call to HardwareData() has already set serial_no and mac_addr to empty
         * strings, so these assignments replace those values with the arguments.
         */
        public IlcuData(String serial_no, String mac_addr, int lane_no, String orientation, boolean use_pos, int facing_lane, String type)
        {
            this.serial_no = serial_no;
            this.mac_addr = mac_addr;
            this.orientation = orientation;
            this.use_pos = use_pos;
            this.lane_no = lane_no;
            this.facing_lane = facing_lane;
            this.type = type;
        }

        public String orientation = "left_normal";
        public boolean use_pos = false;
        /**
         * -1 marks a lane that is not set; fromFile only reads a TerminalId child for a camera
         * whose lane_no is still -1.
         */
        public int lane_no = -1;
        public String type = "Standard";
        public int facing_lane = -1;
    }
    public static class ServerData extends HardwareData {
        public String hostname;
        public String mac_addr2;

        /**
         * Both fields start empty rather than null because ServiceReport.safeXml calls replace on
         * them when saving, and a null would throw.
         */
        public ServerData(){
            hostname = "";
            mac_addr2 = "";
        }
    }
    public static class Address {
        public String name;  
        public String addr1;
        public String addr2;
        public String addr3;
        public String city;
        public String state;
        public String zip;
        public String phone;

        public Address() {
            name = ""; 
            addr1 = "";
            addr2 = "";
            addr3 = "";
            city = "";
            state = "";
            zip = "";
            phone = "";
        }
    }
    /**
     * Unlike Address, these fields start null; nothing here gives them a value.
     */
    public static class Store {
        public String name;
        public Address address;
    }

    public static class Repository {
        public Repository(String name, String customer) {
            this.name = name;
            this.customer = customer;
        }

        public String name = "";
        public String customer = "";
    }
}
