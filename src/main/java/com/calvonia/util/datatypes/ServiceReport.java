/*
 * Holds one service report (server identity, install properties, store address, customer and
 * division names, and a list of lane cameras) and saves it to or loads it from an XML file. toFile
 * builds the whole document as one string, escaping most text through safeXml, and writes it in a
 * single call. fromFile parses the file with DOM and overwrites the same fields in place. It
 * appends cameras to the existing list rather than replacing it, so loading twice into one object
 * duplicates cameras. Accessors hand out the live objects, so edits made through them appear in
 * the next save.
 */
package com.calvonia.util.datatypes;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceReport {

    /**
     * Install details for a report; every string field starts empty and div_num starts at -1.
     */
    public static class InstallProps {
        /**
         * A null string field in p makes new String throw NullPointerException, so p must be fully
         * populated.
         */
        public InstallProps(InstallProps p) {
            this.reporter = new String(p.reporter);
            this.service = new String(p.service);
            this.result = new String(p.result);
            this.lcu_access = new String(p.lcu_access);
            this.server_loc = new String(p.server_loc);
            this.switch_loc = new String(p.switch_loc);
            this.comment = new String(p.comment);
            this.install_date = new String(p.install_date);
            this.div_num = p.div_num;
        }

        public InstallProps() {
            this.reporter = "";
            this.service = "";
            this.result = "";
            this.lcu_access = "";
            this.server_loc = "";
            this.switch_loc = "";
            this.comment = "";
            this.install_date = "";
            this.div_num = -1;
        }

        /**
         * True only when all eight string fields are empty; div_num is not checked, so a report
         * with just a division number still counts as null. A null string field throws instead of
         * returning.
         */
        public boolean isNull() {
            if (this.reporter.length() == 0
                    && this.service.length() == 0
                    && this.result.length() == 0
                    && this.lcu_access.length() == 0
                    && this.server_loc.length() == 0
                    && this.switch_loc.length() == 0
                    && this.comment.length() == 0
                    && this.install_date.length() == 0)
                return true;
            else
                return false;
        }
        public String reporter;
        public String service;
        public String result;
        public String lcu_access;
        public String server_loc;
        public String switch_loc;
        public String comment;
        public String install_date;
        public int div_num;
    }

    /**
     * Cameras in the order they were added or read; fromFile appends here and may afterwards
     * overwrite serials by lane.
     */
    private ArrayList<DataTypes.IlcuData> _ilcus = new ArrayList<DataTypes.IlcuData>();
    private DataTypes.Address _addr = new DataTypes.Address();
    private InstallProps _props = new InstallProps();
    private DataTypes.ServerData _server = new DataTypes.ServerData();
    private String _customer_name = "";
    private String _div_name = "";

    /**
     * Returns the stored Address itself, not a copy, so callers can edit it in place.
     */
    public DataTypes.Address address() {
        return this._addr;
    }

    public void setAddress(DataTypes.Address a) {
        this._addr = a;
    }

    /**
     * Returns the stored InstallProps itself; fromFile writes into this same object.
     */
    public InstallProps installProperties() {
        return this._props;
    }

    public void setInstallProps(InstallProps props) {
        this._props = props;
    }

    public DataTypes.ServerData server() {
        return this._server;
    }

    public void setServer(DataTypes.ServerData server) {
        this._server = server;
    }

    /**
     * The same object is kept, so later changes to ilcu show up in the next save.
     */
    public void addIlcu(DataTypes.IlcuData ilcu) {
        this._ilcus.add(ilcu);
    }

    /**
     * The given list becomes the internal list, so later addIlcu and fromFile calls add to the
     * caller's list.
     */
    public void setIlcus(ArrayList<DataTypes.IlcuData> ilcus){
        this._ilcus = ilcus;
    }

    public ArrayList<DataTypes.IlcuData> ilcus() {
        return this._ilcus;
    }

    public void setCustomerName(String cust_name) {
        this._customer_name = cust_name;
    }

    public String getCustomerName() {
        return this._customer_name;
    }

    public void setDivisionName(String div_name) {
        this._div_name = div_name;
    }

    public String getDivName() {
        return this._div_name;
    }

    /**
     * A null name returns false without touching the file system.
     */
    public boolean toFile(String filename) {
        if (filename == null) return false;

        return toFile(new File(filename));
    }

    public boolean toFile(File f) {
        // An empty install date falls back to the current time as Date.toString formats it, so the
        // saved date attribute is never empty.
        String inst = this._props.install_date;
        if (inst.length() == 0)
            inst = new Date().toString();

        // Root element carrying the server and install attributes; each value passes through
        // safeXml so that quotes and angle brackets are written as entities.
        String xml = "<LanehawkServiceReport \n" +
                     "                        date=\"" + safeXml(inst) + "\"\n" +
                     "                        reporter=\"" + safeXml(this._props.reporter) + "\"\n" +
                     "                        hostname=\"" + safeXml(this._server.hostname) + "\"\n" +
                     "                        serial=\"" + safeXml(this._server.serial_no) + "\"\n" +
                     "                        mac=\"" + safeXml(this._server.mac_addr) + "\"\n" +
                     "                        mac2=\"" + safeXml(this._server.mac_addr2) + "\"\n" +
                     "                        service=\"" + safeXml(this._props.service) + "\"\n" +
                     "                        result=\"" + safeXml(this._props.result) + "\"\n" +
                     "                        lcuaccess=\"" + safeXml(this._props.lcu_access) + "\"\n" +
                     "                        serverLocation=\"" + safeXml(this._props.server_loc) + "\"\n" +
                     "                        switchLocation=\"" + safeXml(this._props.switch_loc) + "\">\n";

        xml = xml + "    <comments>" + safeXml(this._props.comment) + "</comments>\n";
        xml = xml + "    <customer>" + safeXml(this._customer_name) + "</customer>\n";
        // div_num is written as a bare number, including -1 when no number was set.
        xml = xml + "    <division number=\"" + this._props.div_num + "\">" + safeXml(this._div_name) + "</division>";

        // Only name, addr1, phone, city, state and zip are saved; addr2 and addr3 are not written,
        // and fromFile does not read them back.
        xml = xml + "    <storeAddress \n" +
                "        name=\"" + safeXml(this._addr.name) + "\"\n" +
                "        addr1=\"" + safeXml(this._addr.addr1) + "\"\n" +
                "        phone=\"" + safeXml(this._addr.phone) + "\"\n" +
                "        city=\"" + safeXml(this._addr.city) + "\"\n" +
                "        state=\"" + safeXml(this._addr.state) + "\"\n" +
                "        zip=\"" + safeXml(this._addr.zip) + "\"/>\n";

        // The configurations/configuration/LaneHawkConfig/RemoteCameras nesting is the path
        // fromFile walks to find RemoteCamera elements.
        xml = xml + "<configurations>\n";
        xml = xml + "    <configuration>\n";
        xml = xml + "        <LaneHawkConfig>\n";
        xml = xml + "            <RemoteCameras>\n";
        for (int i = 0; i < this._ilcus.size(); i++) {
            DataTypes.IlcuData ilcu = this._ilcus.get(i);
            // The MAC is uppercased with its colons removed, for example "aa:bb:cc" becomes
            // "AABBCC", and the serial is uppercased, matching the normalisation fromFile applies
            // on reading.
            xml = xml + "                <RemoteCamera type=\"" + ilcu.type + "\" orientation=\"" + ilcu.orientation + "\" lane_no=\"" + ilcu.lane_no + "\" facing_lane=\"" + ilcu.facing_lane + "\">\n" +
                        "                    <ClientMAC>" + safeXml(ilcu.mac_addr.toUpperCase().replace(":", "")) + "</ClientMAC>\n" +
                        "                    <ClientSerial>" + safeXml(ilcu.serial_no.toUpperCase()) + "</ClientSerial>\n" + 
                        "                </RemoteCamera>\n";
        }
        xml = xml + "            </RemoteCameras>\n";
        xml = xml + "        </LaneHawkConfig>\n";
        xml = xml + "    </configuration>\n";
        xml = xml + "</configurations>\n";
        xml = xml + "</LanehawkServiceReport>\n";

        // try-with-resources closes the writer. Any Throwable, such as an unwritable path, prints
        // its message and returns false.
        try (FileWriter fw = new FileWriter(f)) {
            fw.write(xml);
            return true;
        } catch(Throwable e) {
            System.out.println(e.getMessage());
            return false;
        }
    }

    /**
     * A null name makes new File throw NullPointerException; no null check happens here.
     */
    public boolean fromFile(String filename) throws Exception {
        File f = new File(filename);
        return fromFile(f);
    }

    /**
     * Copies values from the file into this object's existing fields and returns true on success.
     * Parse errors and missing required attributes propagate as exceptions. Fields set before such
     * a failure stay changed.
     */
    public boolean fromFile(File f) throws Exception {
        if (f == null) return false;

        DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs from the report file
        df.setFeature("http://xml.org/sax/features/external-general-entities", false);
        df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        df.setExpandEntityReferences(false);
        DocumentBuilder db = df.newDocumentBuilder();
        Document d = db.parse(f);
        // The document's first child is taken as the report root whose attributes are read below.
        Node n = d.getFirstChild();

        NamedNodeMap nnm = n.getAttributes();

        // These attributes are required: getNamedItem returns null for a missing one, and the
        // getNodeValue call then throws NullPointerException.
        this._props.install_date = nnm.getNamedItem("date").getNodeValue();
        this._props.reporter = nnm.getNamedItem("reporter").getNodeValue();

        this._server.hostname = nnm.getNamedItem("hostname").getNodeValue();

        // Older reports use "serialNumber" instead of "serial"
        Node sernode = nnm.getNamedItem("serial");
        // Either attribute name is accepted. When neither is present, the serialNumber lookup
        // yields null and the call throws.
        String serno;
        if (sernode != null) {
            serno = nnm.getNamedItem("serial").getNodeValue();
        } else {
            serno = nnm.getNamedItem("serialNumber").getNodeValue();
        }
        this._server.serial_no = serno;
        this._server.mac_addr = nnm.getNamedItem("mac").getNodeValue();

        // mac2 is optional; when it is absent, mac_addr2 keeps its previous value.
        Node m2 = nnm.getNamedItem("mac2");
        if (m2 != null) {
            this._server.mac_addr2 = m2.getNodeValue();
        }

        this._props.service = nnm.getNamedItem("service").getNodeValue();
        this._props.result = nnm.getNamedItem("result").getNodeValue();
        this._props.lcu_access = nnm.getNamedItem("lcuaccess").getNodeValue();
        this._props.server_loc = nnm.getNamedItem("serverLocation").getNodeValue();
        this._props.switch_loc = nnm.getNamedItem("switchLocation").getNodeValue();

        // Maps lane number to serial from POSEntry elements. It is applied only after every child
        // has been read, so it works whichever order statuses and configurations appear in.
        Hashtable<Integer, String> h = new Hashtable<Integer, String>();

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            n = nl.item(i);
            String name = n.getNodeName();
            if (name.equals("comments")) {
                this._props.comment = n.getTextContent();
            }
            if (name.equals("customer")) {
                this._customer_name = n.getTextContent();
            }
            // Starts an else-if chain separate from the comments and customer checks above; each
            // element name matches at most one branch.
            if (name.equals("division")) {
                this._div_name = n.getTextContent();

                Node dn = n.getAttributes().getNamedItem("number");
                if (dn != null) {
                    // A non-numeric number attribute throws NumberFormatException out of fromFile.
                    this._props.div_num = Integer.valueOf(dn.getNodeValue());
                }
            } else if (name.equals("storeAddress")) {
                // Missing address attributes become empty strings; addr2 and addr3 keep their
                // previous values.
                this._addr.name = this.getAttribute(n, "name", "");
                this._addr.addr1 = this.getAttribute(n, "addr1", "");
                this._addr.phone = this.getAttribute(n, "phone", "");
                this._addr.city = this.getAttribute(n, "city", "");
                this._addr.state = this.getAttribute(n, "state", "");
                this._addr.zip = this.getAttribute(n, "zip", "");
            } else if (name.equals("statuses")) {
                NodeList snl = n.getChildNodes();
                for(int si = 0; si < snl.getLength(); si++) {
                    Node sn = snl.item(si);
                    if (sn.getNodeName().equals("status")) {
                        NodeList ssnl = sn.getChildNodes();
                        for (int ssi = 0; ssi < ssnl.getLength(); ssi++) {
                            Node ssn = ssnl.item(ssi);
                            if (ssn.getNodeName().equals("LCUStatus")) {
                                NodeList lnl = ssn.getChildNodes();
                                for (int li = 0; li < lnl.getLength(); li++) {
                                    Node lcn = lnl.item(li);
                                    // Each statuses/status/LCUStatus/POSEntry records its s_serial
                                    // under its i_lane. A missing i_lane yields "", and
                                    // Integer.valueOf then throws. A repeated lane keeps the last
                                    // serial read.
                                    if (lcn.getNodeName().equals("POSEntry")) {
                                        String serial = this.getAttribute(lcn, "s_serial", "");
                                        int lnum = Integer.valueOf(this.getAttribute(lcn, "i_lane", ""));
                                        h.put(lnum, serial);
                                        
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (name.equals("configurations")) {
                NodeList cnl = n.getChildNodes();
                for (int ci = 0; ci < cnl.getLength(); ci++) {
                    Node ln = cnl.item(ci);
                    if (ln.getNodeName().equals("configuration")) {
                        NodeList cn = ln.getChildNodes();
                        for (int cni = 0; cni < cn.getLength(); cni++) {
                            Node csn = cn.item(cni);
                            if (csn.getNodeName().equals("LaneHawkConfig")) {
                                NodeList lcnl = csn.getChildNodes();
                                for (int lci = 0; lci < lcnl.getLength(); lci++) {
                                    Node lcnln = lcnl.item(lci);
                                    if (lcnln.getNodeName().equals("RemoteCameras")) {
                                        NodeList rcn = lcnln.getChildNodes();
                                for (int ni = 0; ni < rcn.getLength(); ni++) {
                                    Node nn = rcn.item(ni);
                                    String sname = nn.getNodeName();
                                    if (sname.equals("RemoteCamera")) {
                                        DataTypes.IlcuData ilcu = new DataTypes.IlcuData();

                                        ilcu.type = this.getAttribute(nn, "type", "Standard");
                                        ilcu.orientation = this.getAttribute(nn, "orientation", "left_normal");
                                        // A missing lane_no gives -1, which marks the camera as
                                        // needing its lane from a TerminalId child below.
                                        ilcu.lane_no = Integer.valueOf(this.getAttribute(nn, "lane_no", "-1"));
                                        boolean need_lane = false;
                                        if (ilcu.lane_no == -1) {
                                            need_lane = true;
                                        }
                                        
                                        ilcu.facing_lane = Integer.valueOf(this.getAttribute(nn, "facing_lane", "-1"));

                                        NodeList rcc = nn.getChildNodes();
                                        for (int nni = 0; nni < rcc.getLength(); nni++) {
                                            Node sn = rcc.item(nni);
                                            String rcname = sn.getNodeName();
                                            // Whitespace between elements appears as text nodes
                                            // named "#text", which match none of the branches and
                                            // are skipped.
                                            String rcval = sn.getTextContent();
                                            if (rcname.equals("ClientMAC")) {
                                                // Same normalisation as toFile, so "aa:bb:cc" is
                                                // stored as "AABBCC".
                                                ilcu.mac_addr = rcval.toUpperCase().replace(":", "");
                                            } else if (rcname.equals("ClientSerial")) {
                                                ilcu.serial_no = rcval.toUpperCase();
                                            } else if (rcname.equals("TerminalId") && need_lane) {
                                                // We could not find it as an attribute
                                                ilcu.lane_no = Integer.valueOf(rcval);
                                            }
                                        }
                                        // Each RemoteCamera is appended after any cameras already
                                        // in the list.
                                        this._ilcus.add(ilcu);
                                    }
                                }
                                    }
                            }
                        }
                    }
                }
            }
        }
        }

        // POSEntry serials override ClientSerial by lane. For example, a camera with lane_no 3 and
        // ClientSerial "ABC", plus a POSEntry with i_lane 3 and s_serial "xyz", ends with serial
        // "xyz", which is not uppercased.
        if (h.size() > 0) {
            for(int i = 0; i < this._ilcus.size(); i++) {
                int ln = this._ilcus.get(i).lane_no;
                String serial = h.get(ln);
                if (serial != null) {
                    this._ilcus.get(i).serial_no = serial;
                }
            }
        }

        return true;
    }

    /**
     * Returns def_val when n lacks the attribute, else its value. n must be an element, because
     * DOM getAttributes returns null for other node types and the lookup would then throw.
     */
    String getAttribute(Node n, String node_name, String def_val) {
        if (n.getAttributes().getNamedItem(node_name) == null) {
            return def_val;
        } else {
            return n.getAttributes().getNamedItem(node_name).getNodeValue();
        }
    }

    String safeXml(String input) {
        // "&" is replaced first so the "&" inside the entities added afterwards is not escaped
        // again. For example, "a<b & \"c\"" becomes "a&lt;b &amp; &quot;c&quot;". A null input
        // throws.
        return input.replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
