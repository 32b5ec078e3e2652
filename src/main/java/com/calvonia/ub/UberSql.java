/*
 * Maps a PostgreSQL schema onto the Types value classes through the inherited _db connection. The
 * schema covers customers, divisions, stores, address book entries, hardware pools, lane devices
 * in two tables (ilcu_info, and gen_two with gen_two_ilcu_info), servers, RMA records, release
 * logs, notes and mail recipients. Reads run a prepared statement and pass each row to a parse
 * method, which may query again for the address and mod_log rows the row refers to. Inserts create
 * the rows they depend on first, then read the new id back into the caller's object. Device reads
 * merge both tables and drop repeated MACs, while device writes branch on is_gen2.
 */
package com.calvonia.ub;

import com.calvonia.ub.Types.Customer;
import com.calvonia.ub.Types.Division;
import com.calvonia.ub.Types.HardwarePool;
import com.calvonia.ub.Types.MailRecipient;
import com.calvonia.ub.Types.ModEntry;
import com.calvonia.ub.Types.ModelsetLog;
import com.calvonia.ub.Types.RmaRecord;
import com.calvonia.ub.Types.SoftwareLog;
import com.calvonia.ub.Types.UberAddress;
import com.calvonia.ub.Types.UberIlcu;
import com.calvonia.ub.Types.UberServer;
import com.calvonia.ub.Types.UberStore;
import com.calvonia.util.sql.PgSql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Each method closes its ResultSet and statement once it has read them. None calls commit or
 * rollback, so every write takes effect according to the connection's own commit mode.
 */
public class UberSql extends PgSql {

    /**
     * Prefix for gen_two lookups that need only the serial and the MAC. The trailing space lets a
     * WHERE clause be appended directly.
     */
    protected String _gen2_ilcu_base_query = "SELECT * from gen_two ";
    /**
     * The join keeps only gen_two devices that already have a gen_two_ilcu_info row. It selects no
     * type or facing_lane columns, which is why parseGen2IlcuWithInfo leaves those fields unset.
     * Its id column is gen_two.id, which equals ilcu_id through the join condition. Callers append
     * their WHERE clause after the trailing space.
     */
    protected String _gen2_ilcu_info_query = "SELECT gen_two.id, gen_two.serial_no, gen_two.mac_addr, gen_two_ilcu_info.ilcu_id, gen_two_ilcu_info.install_date, gen_two_ilcu_info.lane_no, gen_two_ilcu_info.rma_id, gen_two_ilcu_info.pool_id, gen_two_ilcu_info.mod_id, gen_two_ilcu_info.last_pool, gen_two_ilcu_info.orientation FROM gen_two JOIN gen_two_ilcu_info on (gen_two_ilcu_info.ilcu_id=gen_two.id) ";

    /**
     * Packs the three address lines into the single address column with ~ between them, so
     * expandAddress can split them again. addr1 is always written and followed by ~, and a null
     * addr2 is skipped. Examples: A,B,C gives A~B~C; A,B,null gives A~B~; A,null,C gives A~~C;
     * A,null,null gives A~. addAddress and getStoreByAddress also use this string as a lookup key,
     * so a change of format stops matching the rows already stored.
     */
    private String compressAddress(UberAddress a) {
        String sa = a.addr1 + "~";
        if (a.addr2 != null) {
            sa += a.addr2 + "~";
        } else if (a.addr3 != null) {
            // An empty middle part keeps addr3 in the third place.
            sa += "~";
        }
        if (a.addr3 != null) {
            sa += a.addr3;
        }
        return sa;
    }

    /**
     * Splits on ~ and assigns the parts by position to addr1, addr2 and addr3; any part past the
     * third is ignored. String.split drops trailing empty strings, so A~B~ yields two parts and
     * addr3 stays null. A~~C yields three parts, and addr2 becomes the empty string rather than
     * null. A round trip through compressAddress can therefore turn a null addr2 into an empty
     * one, and a ~ typed inside a line shifts the following lines.
     */
    private UberAddress expandAddress(String a) {
        UberAddress adr = new UberAddress();
        List<String> al = Arrays.asList(a.split("~"));
        for (int i = 0; i < al.size(); i++) {
            String addy = al.get(i);
            if (addy != null) {
                switch (i) {
                    case 0:
                        adr.addr1 = addy;
                        break;
                    case 1:
                        adr.addr2 = addy;
                        break;
                    case 2:
                        adr.addr3 = addy;
                        break;
                }
            }
        }
        return adr;
    }

    /**
     * Builds an UberAddress from the current address_book row. The mod field costs one more query
     * on mod_log and is null when mod_id matches no row. getAddress and getAddressesLike both map
     * rows through here, so a change in this mapping affects both.
     */
    private UberAddress parseAddress(ResultSet rs) throws SQLException {
        UberAddress a = this.expandAddress(rs.getString("address"));
        a.id = rs.getInt("id");
        a.city = rs.getString("city");
        a.state = rs.getString("state");
        a.zip = rs.getString("zip");
        a.country = rs.getString("country");
        a.name = rs.getString("name");
        a.phone_one = rs.getString("phone_one");
        a.phone_two = rs.getString("phone_two");
        a.fax = rs.getString("fax");
        a.email = rs.getString("email");
        a.mod = this.getModEntry(rs.getInt("mod_id"));
        return a;
    }

    /**
     * Maps one mod_log row; rs must already be positioned on a row.
     */
    protected ModEntry parseModEntry(ResultSet rs) throws SQLException {
        ModEntry entry = new ModEntry();
        entry.id = rs.getInt("id");
        entry.mod_by = rs.getString("mod_by");
        entry.mod_date = rs.getTimestamp("mod_date");
        return entry;
    }

    /**
     * Inserts a mod_log row from mod_by and mod_date, then recovers its id by taking the highest
     * id that has those same two values. The id is written into entry, which is modified in place
     * and returned. entry and its mod_date must be non-null. If the read-back finds nothing,
     * entry.id keeps its earlier value.
     */
    protected ModEntry addModEntry(ModEntry entry) throws SQLException {
        PreparedStatement st = _db.prepareStatement("INSERT into mod_log(mod_by, mod_date) values(?,?)");
        st.setString(1, entry.mod_by);
        st.setTimestamp(2, new java.sql.Timestamp(entry.mod_date.getTime()));
        st.execute();
        st.close();
        // The read-back compares mod_date by equality, so the value is bound exactly as it was in
        // the insert.
        st = _db.prepareStatement("SELECT id from mod_log where mod_by=? and mod_date=? order by id DESC limit 1");
        st.setString(1, entry.mod_by);
        st.setTimestamp(2, new java.sql.Timestamp(entry.mod_date.getTime()));
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            entry.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return entry;
    }

    /**
     * Overwrites mod_by and mod_date on the existing row that has entry.id, rather than creating a
     * new row, so every mod_id column pointing at it stays valid. entry and its mod_date must be
     * non-null. An id with no row changes nothing.
     */
    protected void updateModEntry(ModEntry entry) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE mod_log set mod_by=?, mod_date=? where id=?");
        st.setString(1, entry.mod_by);
        st.setTimestamp(2, new java.sql.Timestamp(entry.mod_date.getTime()));
        st.setInt(3, entry.id);
        st.execute();
        st.close();
    }

    /**
     * A NULL mod_id column reaches here as 0 through getInt, so this returns null unless a row
     * with that id exists.
     */
    protected ModEntry getModEntry(int mid) throws SQLException {
        PreparedStatement st = _db.prepareStatement("SELECT * from mod_log where id=?");
        st.setInt(1, mid);
        ResultSet rs = st.executeQuery();
        ModEntry entry = null;
        if (rs.next()) {
            entry = this.parseModEntry(rs);
        }
        rs.close();
        st.close();
        return entry;
    }

    /**
     * Returns null when no row has the id. Each call runs two queries, because parseAddress also
     * loads the mod entry.
     */
    public UberAddress getAddress(int aid) throws SQLException {
        UberAddress a = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from address_book where id=?");
        st.setInt(1, aid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            a = this.parseAddress(rs);
        }
        rs.close();
        st.close();
        return a;
    }

    /**
     * Rewrites every address_book column except mod_id, keyed by a.id, and then updates the linked
     * mod_log row in place. That row receives whatever mod_by and mod_date a.mod holds. a.mod must
     * be non-null, so an address that was read with a missing mod entry cannot be saved through
     * this method.
     */
    public void updateAddress(UberAddress a) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE address_book set address=?, city=?, state=?, zip=?, country=?, name=?, phone_one=?, phone_two=?, fax=?, email=? where id=?");
        st.setString(1, this.compressAddress(a));
        st.setString(2, a.city);
        st.setString(3, a.state);
        st.setString(4, a.zip);
        st.setString(5, a.country);
        st.setString(6, a.name);
        st.setString(7, a.phone_one);
        st.setString(8, a.phone_two);
        st.setString(9, a.fax);
        st.setString(10, a.email);
        st.setInt(11, a.id);
        st.execute();
        st.close();
        this.updateModEntry(a.mod);
    }

    /**
     * The mod_log row is created first because its id fills mod_id. After the insert, the id is
     * read back as the newest row with the same compressed address, city and state. Because these
     * are compared with =, a null city or state matches no row and a.id is left as it was. a is
     * changed in place and returned, so reusing one UberAddress object for two adds leaves it
     * holding the second row's id.
     */
    public UberAddress addAddress(UberAddress a) throws SQLException {
        a.mod = this.addModEntry(a.mod);
        PreparedStatement st = _db.prepareStatement("INSERT into address_book(address, city, state, zip, country, name, phone_one, phone_two, fax, email, mod_id) values(?,?,?,?,?,?,?,?,?,?,?)");
        st.setString(1, this.compressAddress(a));
        st.setString(2, a.city);
        st.setString(3, a.state);
        st.setString(4, a.zip);
        st.setString(5, a.country);
        st.setString(6, a.name);
        st.setString(7, a.phone_one);
        st.setString(8, a.phone_two);
        st.setString(9, a.fax);
        st.setString(10, a.email);
        st.setInt(11, a.mod.id);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from address_book where address=? and city=? and state=? order by id DESC limit 1");
        st.setString(1, this.compressAddress(a));
        st.setString(2, a.city);
        st.setString(3, a.state);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            a.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return a;
    }

    /**
     * Also loads the full address, which takes two more queries. note_id is kept only as an id;
     * getNote reads its text.
     */
    private Customer parseCustomer(ResultSet rs) throws SQLException {
        Customer c = new Customer();
        c.id = rs.getInt("id");
        c.name = rs.getString("name");
        c.address = this.getAddress(rs.getInt("addr_id"));
        c.service_provider = rs.getBoolean("srv_prv");
        c.note_id = rs.getInt("note_id");
        return c;
    }

    public Customer getCustomer(int id) throws SQLException {
        PreparedStatement st = _db.prepareStatement("SELECT * from customer where id=?");
        st.setInt(1, id);
        ResultSet rs = st.executeQuery();
        Customer c = null;
        if (rs.next()) {
            c = this.parseCustomer(rs);
        }
        rs.close();
        st.close();
        return c;
    }

    /**
     * Returns a short list of the customers that are not service providers, with only id and name
     * filled. It skips the two address queries per row that parseCustomer would run, so address
     * stays unset.
     */
    public ArrayList<Customer> getCustomersBasic() throws SQLException {
        ArrayList<Customer> cl = new ArrayList<Customer>();
        Statement st = _db.createStatement();
        ResultSet rs = st.executeQuery("SELECT name, id from customer where srv_prv=false order by name ASC");
        while (rs.next()) {
            Customer c = new Customer();
            c.id = rs.getInt("id");
            c.name = rs.getString("name");
            cl.add(c);
        }
        rs.close();
        st.close();
        return cl;
    }

    /**
     * Writes the address and an empty note first so their ids can go into the customer row. The
     * new id is then read back by the name together with the new note_id. For a service provider
     * it also creates two hardware pools tied by cust_id, named Returns and Replacements.
     * getReturnsPool later finds the first of these by that exact name.
     */
    public Customer addCustomer(Customer c) throws SQLException {
        c.address = this.addAddress(c.address);
        c.note_id = this.addNote("");
        PreparedStatement st = _db.prepareStatement("INSERT INTO customer(name,addr_id,srv_prv,note_id) values(?,?,?,?)");
        st.setString(1, c.name);
        st.setInt(2, c.address.id);
        st.setBoolean(3, c.service_provider);
        st.setInt(4, c.note_id);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from customer where name=? and note_id=?");
        st.setString(1, c.name);
        st.setInt(2, c.note_id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            c.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        // Each pool starts from a fresh copy of the customer's address read from the database, so
        // the addAddress call inside addHardwarePool changes that copy and not c.address. The same
        // pl object is then reused: its name changes, and addHardwarePool inserts another address
        // row, note and pool, overwriting pl's ids. The returned pl therefore holds the
        // Replacements pool.
        if (c.service_provider == true) {
            HardwarePool pl = new HardwarePool();
            pl.cust_id = c.id;
            pl.name = "Returns";
            pl.address = this.getAddress(c.address.id);
            pl = this.addHardwarePool(pl);
            pl.name = "Replacements";
            pl = this.addHardwarePool(pl);
        }
        return c;
    }

    /**
     * Saves the address with its mod entry, and the name. srv_prv and note_id stay as stored, so
     * this method neither changes the service-provider flag nor creates pools.
     */
    public void updateCustomer(Customer c) throws SQLException {
        this.updateAddress(c.address);
        PreparedStatement st = _db.prepareStatement("UPDATE customer set name=? where id=?");
        st.setString(1, c.name);
        st.setInt(2, c.id);
        st.execute();
        st.close();
    }

    /**
     * sp_id and note_id are kept as raw ids. Loading the address costs two extra queries for each
     * row.
     */
    protected Division parseDivision(ResultSet rs) throws SQLException {
        Division d = new Division();
        d.id = rs.getInt("id");
        d.cust_id = rs.getInt("cust_id");
        d.name = rs.getString("name");
        d.code = rs.getString("code");
        d.sp_id = rs.getInt("sp_id");
        d.address = this.getAddress(rs.getInt("addr_id"));
        d.note_id = rs.getInt("note_id");
        d.div_num = rs.getInt("div_num");
        return d;
    }

    /**
     * Sorted by name. Each row triggers the address lookups in parseDivision, so a customer with
     * 10 divisions costs 1 + 10 × 2 = 21 queries.
     */
    public ArrayList<Division> getDivisions(Customer c) throws SQLException {
        ArrayList<Division> divs = new ArrayList<Division>();
        PreparedStatement st = _db.prepareStatement("SELECT * from division where cust_id=? order by name ASC");
        st.setInt(1, c.id);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            divs.add(this.parseDivision(rs));
        }
        rs.close();
        st.close();
        return divs;
    }

    /**
     * Returns null when no division has the id.
     */
    public Division getDivision(int id) throws SQLException {
        Division d = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from division where id=?");
        st.setInt(1, id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            d = this.parseDivision(rs);
        }
        rs.close();
        st.close();
        return d;
    }

    /**
     * Follows the same order as addCustomer: address first, then an empty note. The note was
     * created just for this division, so its id serves as the key to read the new division id
     * back.
     */
    public Division addDivision(Division d) throws SQLException {
        d.address = this.addAddress(d.address);
        d.note_id = this.addNote("");
        PreparedStatement st = _db.prepareStatement("INSERT into division(name,code,cust_id,sp_id,addr_id,note_id,div_num) values(?,?,?,?,?,?,?)");
        st.setString(1, d.name);
        st.setString(2, d.code);
        st.setInt(3, d.cust_id);
        st.setInt(4, d.sp_id);
        st.setInt(5, d.address.id);
        st.setInt(6, d.note_id);
        st.setInt(7, d.div_num);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from division where note_id=?");
        st.setInt(1, d.note_id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            d.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return d;
    }

    /**
     * Only name, code, sp_id and div_num are rewritten, along with the address; cust_id, addr_id
     * and note_id keep their stored values.
     */
    public void updateDivision(Division d) throws SQLException {
        this.updateAddress(d.address);
        PreparedStatement st = _db.prepareStatement("UPDATE division set name=?, code=?, sp_id=?, div_num=? where id=?");
        st.setString(1, d.name);
        st.setString(2, d.code);
        st.setInt(3, d.sp_id);
        st.setInt(4, d.div_num);
        st.setInt(5, d.id);
        st.execute();
        st.close();
    }

    /**
     * Each store row costs four further queries: the address and its mod entry, then the software
     * and hardware mod entries. A list of 20 stores therefore runs 81 queries in total.
     */
    protected UberStore parseStore(ResultSet rs) throws SQLException {
        UberStore s = new UberStore();
        s.name = rs.getString("name");
        s.contact_name = rs.getString("contact_name");
        s.address = this.getAddress(rs.getInt("addr_id"));
        s.cont_id = rs.getInt("cont_id");
        s.div_id = rs.getInt("div_id");
        s.id = rs.getInt("id");
        s.install = rs.getDate("install_date");
        s.hw_paid_thru = rs.getDate("hw_paid_thru");
        s.sw_paid_thru = rs.getDate("sw_paid_thru");
        s.sp_id = rs.getInt("sp_id");
        s.sw_mod = this.getModEntry(rs.getInt("sw_mod_id"));
        s.hw_mod = this.getModEntry(rs.getInt("hw_mod_id"));
        s.note_id = rs.getInt("note_id");
        s.install_note_id = rs.getInt("inst_note_id");
        s.inst_stat = rs.getBoolean("inst_status");
        s.installer = rs.getString("installer");
        return s;
    }

    /**
     * Returns null when no store has the id.
     */
    public UberStore getStore(int id) throws SQLException {
        UberStore s = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from store where id=?");
        st.setInt(1, id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            s = this.parseStore(rs);
        }
        rs.close();
        st.close();
        return s;
    }

    /**
     * Looks up the address text rather than an id. The subquery takes the lowest-id address_book
     * row whose compressed address and city equal those of a, ignoring state and every other
     * field. It returns the store row pointing at that address, or null. If that lowest row
     * belongs to a customer, division or pool, no store is found, even when a later matching row
     * is a store's.
     */
    public UberStore getStoreByAddress(UberAddress a) throws SQLException {
        PreparedStatement st = _db.prepareStatement("SELECT * from store where addr_id=(SELECT id from address_book where address=? and city=? order by id limit 1)");
        st.setString(1, this.compressAddress(a));
        st.setString(2, a.city);
        ResultSet rs = st.executeQuery();
        UberStore s = null;
        if (rs.next()) {
            s = this.parseStore(rs);
        }
        rs.close();
        st.close();
        return s;
    }

    /**
     * Sorted by name. Every row pays the four extra queries of parseStore.
     */
    public ArrayList<UberStore> getStores(int div_id) throws SQLException {
        ArrayList<UberStore> sl = new ArrayList<UberStore>();
        PreparedStatement st = _db.prepareStatement("SELECT * from store where div_id=? order by name ASC");
        st.setInt(1, div_id);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            sl.add(this.parseStore(rs));
        }
        rs.close();
        st.close();
        return sl;
    }

    /**
     * Both bounds are exclusive, so a store installed exactly at start or end is left out. start
     * and end must be non-null.
     */
    public ArrayList<UberStore> getStoresInstalledBetween(int div_id, Date start, Date end) throws SQLException {
        ArrayList<UberStore> sl = new ArrayList<UberStore>();
        PreparedStatement p = _db.prepareStatement("select * from store where div_id=? and install_date > ? and install_date < ? order by name ASC");
        p.setInt(1, div_id);
        p.setTimestamp(2, new Timestamp(start.getTime()));
        p.setTimestamp(3, new Timestamp(end.getTime()));
        ResultSet rs = p.executeQuery();
        while (rs.next()) {
            sl.add(this.parseStore(rs));
        }
        rs.close();
        p.close();
        return sl;
    }

    /**
     * Creates, in order, the address, two empty notes (general and install), and separate mod_log
     * rows for software and hardware, then the store row. The store id is read back through its
     * note_id. hw_paid_thru, sw_paid_thru and install must be non-null and are sent as SQL dates.
     * Finally, two pools named Installed and Un-Installed are attached by store_id;
     * getStoreInstalledPool and getStoreUninstalledPool look them up by those exact names.
     */
    public UberStore addStore(UberStore s) throws SQLException {
        s.address = this.addAddress(s.address);
        s.note_id = this.addNote("");
        s.install_note_id = this.addNote("");
        // sw_mod and hw_mod must be distinct objects. If both refer to one ModEntry, the second
        // call overwrites its id, and both mod_id columns end up pointing at the same row.
        s.sw_mod = this.addModEntry(s.sw_mod);
        s.hw_mod = this.addModEntry(s.hw_mod);
        PreparedStatement st = _db.prepareStatement("INSERT INTO store(name,addr_id,div_id,hw_paid_thru,sw_paid_thru,install_date,contact_name,sp_id,sw_mod_id,hw_mod_id,note_id,inst_note_id,inst_status,installer) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        st.setString(1, s.name);
        st.setInt(2, s.address.id);
        st.setInt(3, s.div_id);
        st.setDate(4, new java.sql.Date(s.hw_paid_thru.getTime()));
        st.setDate(5, new java.sql.Date(s.sw_paid_thru.getTime()));
        st.setDate(6, new java.sql.Date(s.install.getTime()));
        st.setString(7, s.contact_name);
        st.setInt(8, s.sp_id);
        st.setInt(9, s.sw_mod.id);
        st.setInt(10, s.hw_mod.id);
        st.setInt(11, s.note_id);
        st.setInt(12, s.install_note_id);
        st.setBoolean(13, s.inst_stat);
        st.setString(14, s.installer);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from store where note_id=?");
        st.setInt(1, s.note_id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            s.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        // As in addCustomer, pl starts from a fresh address copy so that s.address keeps its own
        // id. The one object is reused for both pools, so only the second pool's ids remain on it.
        HardwarePool pl = new HardwarePool();
        pl.store_id = s.id;
        pl.name = "Installed";
        pl.address = this.getAddress(s.address.id);
        pl = this.addHardwarePool(pl);
        pl.name = "Un-Installed";
        pl = this.addHardwarePool(pl);
        return s;
    }

    /**
     * Leaves the dates, div_id and mod entries untouched. The paid-thru dates are changed through
     * their own methods, so that each one records its own mod entry.
     */
    public void updateStore(UberStore s) throws SQLException {
        this.updateAddress(s.address);
        PreparedStatement st = _db.prepareStatement("UPDATE store set name=?, contact_name=?, sp_id=?, inst_status=? where id=?");
        st.setString(1, s.name);
        st.setString(2, s.contact_name);
        st.setInt(3, s.sp_id);
        st.setBoolean(4, s.inst_stat);
        st.setInt(5, s.id);
        st.execute();
        st.close();
    }

    /**
     * Writes only hw_paid_thru, then copies the current mod_by and mod_date of s.hw_mod into its
     * mod_log row. s.hw_paid_thru in memory is not changed, so a caller that keeps using s has to
     * set it too.
     */
    public void updateStoreHwPaidThru(UberStore s, Date pt) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE store set hw_paid_thru=? where id=?");
        st.setDate(1, new java.sql.Date(pt.getTime()));
        st.setInt(2, s.id);
        st.execute();
        st.close();
        this.updateModEntry(s.hw_mod);
    }

    /**
     * Software counterpart of updateStoreHwPaidThru, writing sw_paid_thru and the mod_log row of
     * s.sw_mod.
     */
    public void updateStoreSwPaidThru(UberStore s, Date pt) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE store set sw_paid_thru=? where id=?");
        st.setDate(1, new java.sql.Date(pt.getTime()));
        st.setInt(2, s.id);
        st.execute();
        st.close();
        this.updateModEntry(s.sw_mod);
    }

    /**
     * Maps a server row without nested queries, so listing servers costs one query in total.
     */
    protected UberServer parseServer(ResultSet rs) throws SQLException {
        UberServer s = new UberServer();
        s.id = rs.getInt("id");
        s.serial_no = rs.getString("serial_no");
        s.mac_addr = rs.getString("mac_addr");
        s.mac_addr2 = rs.getString("mac_addr_two");
        s.install = rs.getDate("install_date");
        s.store_id = rs.getInt("store_id");
        return s;
    }

    /**
     * Returns every server whose store_id matches, in the order the database yields; an empty list
     * when there are none.
     */
    public ArrayList<UberServer> getServersForStore(int sid) throws SQLException {
        PreparedStatement st = _db.prepareStatement("SELECT * from server where store_id=?");
        st.setInt(1, sid);
        ResultSet rs = st.executeQuery();
        ArrayList<UberServer> sl = new ArrayList<UberServer>();
        while (rs.next()) {
            sl.add(this.parseServer(rs));
        }
        rs.close();
        st.close();
        return sl;
    }

    /**
     * Maps a first-generation ilcu_info row. The device id comes from the ilcu_id column, and type
     * and facing_lane are read only here. is_gen2 is not set, so this object's writes take the
     * ilcu_info branches. Loading mod costs one query per row.
     */
    protected UberIlcu parseIlcuWithInfo(ResultSet rs) throws SQLException {
        UberIlcu ilcu = new UberIlcu();
        ilcu.id = rs.getInt("ilcu_id");
        ilcu.serial_no = rs.getString("serial_no");
        ilcu.mac_addr = rs.getString("mac_addr");
        ilcu.install = rs.getDate("install_date");
        ilcu.lane_no = rs.getInt("lane_no");
        ilcu.rma_id = rs.getInt("rma_id");
        ilcu.pool_id = rs.getInt("pool_id");
        ilcu.mod = this.getModEntry(rs.getInt("mod_id"));
        ilcu.last_pool = rs.getInt("last_pool");
        ilcu.orientation = rs.getString("orientation");
        ilcu.type = rs.getString("type");
        ilcu.facing_lane = rs.getInt("facing_lane");
        return ilcu;
    }

    /**
     * Reads rows shaped by _gen2_ilcu_info_query, where id is gen_two.id. Setting is_gen2 makes
     * addIlcuInfo, updateIlcuInfo, updateLaneNumber and setIlcuRma route to the gen_two_ilcu_info
     * methods, which key on this id.
     */
    protected UberIlcu parseGen2IlcuWithInfo(ResultSet rs) throws SQLException {
        UberIlcu ilcu = new UberIlcu();
        ilcu.id = rs.getInt("id");
        ilcu.serial_no = rs.getString("serial_no");
        ilcu.mac_addr = rs.getString("mac_addr");
        ilcu.install = rs.getDate("install_date");
        ilcu.lane_no = rs.getInt("lane_no");
        ilcu.rma_id = rs.getInt("rma_id");
        ilcu.pool_id = rs.getInt("pool_id");
        ilcu.mod = this.getModEntry(rs.getInt("mod_id"));
        ilcu.last_pool = rs.getInt("last_pool");
        ilcu.orientation = rs.getString("orientation");
        ilcu.is_gen2 = true;
        return ilcu;
    }

    /**
     * Keeps only the serial and the MAC; id, pool and lane stay unset. These objects suit
     * removeDuplicates and existence checks, but not updateLaneNumber, which keys on id.
     */
    protected UberIlcu parseIlcu(ResultSet rs) throws SQLException {
        UberIlcu ilcu = new UberIlcu();
        ilcu.serial_no = rs.getString("serial_no");
        ilcu.mac_addr = rs.getString("mac_addr");
        return ilcu;
    }

    /**
     * Like parseIlcu but for gen_two rows. It also keeps id and is_gen2, so writes keyed on the
     * gen_two id can still find the row.
     */
    protected UberIlcu parseGen2Ilcu(ResultSet rs) throws SQLException {
        UberIlcu ilcu = new UberIlcu();
        ilcu.id = rs.getInt("id");
        ilcu.serial_no = rs.getString("serial_no");
        ilcu.mac_addr = rs.getString("mac_addr");
        ilcu.is_gen2 = true;
        return ilcu;
    }

    /**
     * Adds together the counts from both device tables. The value is read by the label count,
     * which PostgreSQL gives to an unaliased count(*). Example: 5 ilcu_info rows and 3
     * gen_two_ilcu_info rows in the pool return 8.
     */
    public int getNumIlcusInPool(int pid) throws SQLException {
        PreparedStatement st = _db.prepareStatement("SELECT count(*) from ilcu_info where ilcu_info.pool_id=?");
        st.setInt(1, pid);
        ResultSet rs = st.executeQuery();
        int rv = 0;
        if (rs.next()) {
            rv = rs.getInt("count");
        }
        rs.close();
        st.close();
        st = _db.prepareStatement("SELECT count(*) from gen_two_ilcu_info where gen_two_ilcu_info.pool_id=?");
        st.setInt(1, pid);
        rs = st.executeQuery();
        if (rs.next()) {
            rv += rs.getInt("count");
        }
        st.close();
        rs.close();
        return rv;
    }

    /**
     * First-generation devices come first, in lane order, followed by gen_two devices in their own
     * lane order. The combined list is therefore not sorted by lane overall: lanes 1 and 3 from
     * ilcu_info and lane 2 from gen_two give 1, 3, 2. No duplicate removal happens here.
     */
    public ArrayList<UberIlcu> getIlcusForPool(int pid) throws SQLException {
        ArrayList<UberIlcu> ilcus = new ArrayList<UberIlcu>();
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where ilcu_info.pool_id=? order by ilcu_info.lane_no ASC");
        st.setInt(1, pid);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            ilcus.add(this.parseIlcuWithInfo(rs));
        }
        rs.close();
        st.close();
        ilcus.addAll(this.getGen2IlcusForPool(pid));
        return ilcus;
    }

    /**
     * Only gen_two devices that have an info row in this pool are returned, because of the join in
     * the base query.
     */
    protected ArrayList<UberIlcu> getGen2IlcusForPool(int pid) throws SQLException {
        ArrayList<UberIlcu> ilcus = new ArrayList<UberIlcu>();
        PreparedStatement st = _db.prepareStatement(_gen2_ilcu_info_query + " where gen_two_ilcu_info.pool_id=? order by gen_two_ilcu_info.lane_no ASC");
        st.setInt(1, pid);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            ilcus.add(this.parseGen2IlcuWithInfo(rs));
        }
        rs.close();
        st.close();
        return ilcus;
    }

    /**
     * Keeps the first entry for each MAC and removes later ones in place, returning the same list.
     * The inner loop walks from the end down to i+1, so a removal never shifts an index still to
     * be checked. Trace for MACs A,B,A,C,B: i=0 removes index 2, giving A,B,C,B; i=1 removes index
     * 3, giving A,B,C. Callers append gen_two results after ilcu_info results, so a
     * first-generation entry wins when both share a MAC.
     */
    protected ArrayList<UberIlcu> removeDuplicates(ArrayList<UberIlcu> inlist) {
        for (int i = 0; i < inlist.size(); i++) {
            for (int ii = inlist.size() - 1; ii > i; ii--) {
                if (inlist.get(i).mac_addr.equals(inlist.get(ii).mac_addr)) {
                    inlist.remove(ii);
                }
            }
        }
        return inlist;
    }

    /**
     * Builds a comma-separated list of quoted literals for an IN clause: the values a and o'k give
     * 'a','o''k'. A null element becomes the quoted text null. The list must not be empty: with no
     * comma, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    protected String prepStringArray(ArrayList<String> arr) {
        String rv = "";
        for (int i = 0; i < arr.size(); i++) {
            // quotes are doubled so values cannot break out of the SQL literal
            rv += "'" + String.valueOf(arr.get(i)).replace("'", "''") + "',";
        }
        return rv.substring(0, rv.lastIndexOf(","));
    }

    /**
     * Returns count question marks joined by commas; for example, 3 gives ?,?,?. Zero gives an
     * empty string, which produces IN () in the callers, a form PostgreSQL rejects. The lists
     * passed to the IN queries must therefore be non-empty.
     */
    private String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Binds values to consecutive parameters starting at idx and returns the next free index, so a
     * second list continues where the first ended. Two serials bound from 1 fill parameters 1 and
     * 2 and return 3, where the MACs start. String.valueOf turns a null element into the text null
     * rather than SQL NULL.
     */
    private int bindStrings(PreparedStatement st, int idx, List<String> values) throws SQLException {
        for (String v : values) {
            st.setString(idx++, String.valueOf(v));
        }
        return idx;
    }

    /**
     * Puts the same %term% pattern into parameters 1 through count, one for each ILIKE ? in order,
     * so count must equal the number of placeholders. A % or _ inside term is not escaped and
     * still acts as a wildcard. A null term searches for the text null.
     */
    private void bindLike(PreparedStatement st, int count, String term) throws SQLException {
        String pattern = "%" + String.valueOf(term) + "%";
        for (int i = 1; i <= count; i++) {
            st.setString(i, pattern);
        }
    }

    /**
     * A row matches when its serial is in serial_nos, its MAC is in mac_addrs, and pool_id is
     * above 0. The two lists are checked independently, so with serials S1,S2 and MACs M1,M2, a
     * device S1 with M2 also matches. gen_two matches are appended, and the merged list is
     * deduplicated by MAC.
     */
    public ArrayList<UberIlcu> getIlcusFromSerialsAndMacsWithInfo(ArrayList<String> serial_nos, ArrayList<String> mac_addrs) throws SQLException {
        String sarr = this.placeholders(serial_nos.size());
        String marr = this.placeholders(mac_addrs.size());
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where serial_no in (" + sarr + ") and mac_addr in (" + marr + ") and pool_id > 0 ");
        int idx = this.bindStrings(st, 1, serial_nos);
        this.bindStrings(st, idx, mac_addrs);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> il = new ArrayList<UberIlcu>();
        while (rs.next()) {
            il.add(this.parseIlcuWithInfo(rs));
        }
        rs.close();
        st.close();
        il.addAll(this.getGen2IlcusFromSerialsAndMacsWithInfo(serial_nos, mac_addrs));
        return this.removeDuplicates(il);
    }

    /**
     * Applies the same serial, MAC and pool filters to gen_two joined with its info rows. Devices
     * with no info row cannot appear.
     */
    protected ArrayList<UberIlcu> getGen2IlcusFromSerialsAndMacsWithInfo(ArrayList<String> serial_nos, ArrayList<String> mac_addrs) throws SQLException {
        String sarr = this.placeholders(serial_nos.size());
        String marr = this.placeholders(mac_addrs.size());
        PreparedStatement st = _db.prepareStatement(this._gen2_ilcu_info_query + " where gen_two.serial_no in (" + sarr + ") and gen_two.mac_addr in (" + marr + ") and pool_id > 0");
        int idx = this.bindStrings(st, 1, serial_nos);
        this.bindStrings(st, idx, mac_addrs);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> il = new ArrayList<UberIlcu>();
        while (rs.next()) {
            il.add(this.parseGen2IlcuWithInfo(rs));
        }
        rs.close();
        st.close();
        return this.removeDuplicates(il);
    }

    /**
     * Uses the same serial and MAC match as the WithInfo variant but without the pool filter, so
     * devices not yet in a pool are found too. Only serial and MAC are filled, plus id and is_gen2
     * for gen_two devices.
     */
    public ArrayList<UberIlcu> getIlcusFromSerialsAndMacs(ArrayList<String> serial_nos, ArrayList<String> mac_addrs) throws SQLException {
        String sarr = this.placeholders(serial_nos.size());
        String marr = this.placeholders(mac_addrs.size());
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where serial_no in (" + sarr + ") and mac_addr in (" + marr + ")");
        int idx = this.bindStrings(st, 1, serial_nos);
        this.bindStrings(st, idx, mac_addrs);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> il = new ArrayList<UberIlcu>();
        while (rs.next()) {
            il.add(this.parseIlcu(rs));
        }
        rs.close();
        st.close();
        il.addAll(this.getGen2IlcusFromSerialsAndMacs(serial_nos, mac_addrs));
        return this.removeDuplicates(il);
    }

    /**
     * Uses the base query with no join, so gen_two devices are found even when they have no info
     * row.
     */
    protected ArrayList<UberIlcu> getGen2IlcusFromSerialsAndMacs(ArrayList<String> serial_nos, ArrayList<String> mac_addrs) throws SQLException {
        String sarr = this.placeholders(serial_nos.size());
        String marr = this.placeholders(mac_addrs.size());
        PreparedStatement st = _db.prepareStatement(this._gen2_ilcu_base_query + " where gen_two.serial_no in (" + sarr + ") and gen_two.mac_addr in (" + marr + ")");
        int idx = this.bindStrings(st, 1, serial_nos);
        this.bindStrings(st, idx, mac_addrs);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> il = new ArrayList<UberIlcu>();
        while (rs.next()) {
            il.add(this.parseGen2Ilcu(rs));
        }
        rs.close();
        st.close();
        return this.removeDuplicates(il);
    }

    /**
     * First-generation rows match on serial only. The gen_two part also accepts each string as a
     * MAC, so a MAC in the list finds gen_two devices only.
     */
    public ArrayList<UberIlcu> getIlcusFromStringList(ArrayList<String> strings) throws SQLException {
        String sarr = this.placeholders(strings.size());
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where serial_no in (" + sarr + ")");
        this.bindStrings(st, 1, strings);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> il = new ArrayList<UberIlcu>();
        while (rs.next()) {
            il.add(this.parseIlcu(rs));
        }
        rs.close();
        st.close();
        il.addAll(this.getGen2IlcusFromStringList(strings));
        return this.removeDuplicates(il);
    }

    /**
     * The same placeholder list is inserted twice, so the strings are bound twice. With 2 strings
     * the statement has 4 parameters: 1–2 for serial_no and 3–4 for mac_addr.
     */
    protected ArrayList<UberIlcu> getGen2IlcusFromStringList(ArrayList<String> strings) throws SQLException {
        String sarr = this.placeholders(strings.size());
        PreparedStatement st = _db.prepareStatement(this._gen2_ilcu_base_query + " where serial_no in (" + sarr + ") or mac_addr in (" + sarr + ")");
        int idx = this.bindStrings(st, 1, strings);
        this.bindStrings(st, idx, strings);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> il = new ArrayList<UberIlcu>();
        while (rs.next()) {
            il.add(this.parseGen2Ilcu(rs));
        }
        rs.close();
        st.close();
        return this.removeDuplicates(il);
    }

    /**
     * Prefers a first-generation row with pool_id above 0. Only when none exists does it try
     * gen_two, whose lookup has no pool filter. Returns null if neither table has the serial. If
     * several first-generation rows match, the one the database yields first is returned.
     */
    public UberIlcu getIlcuWithInfo(String serial_no) throws SQLException {
        UberIlcu ilcu = null;
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where serial_no=? and pool_id > 0");
        st.setString(1, serial_no);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            ilcu = this.parseIlcuWithInfo(rs);
        } else {
            ilcu = this.getGen2IlcuWithInfo(serial_no);
        }
        rs.close();
        st.close();
        return ilcu;
    }

    /**
     * Looks only at ilcu_info and has no pool filter, so it also finds rows created by
     * addIlcuWithoutInfo. Returns null when the serial is absent.
     */
    public UberIlcu getIlcu(String serial_no) throws SQLException {
        UberIlcu ilcu = null;
        PreparedStatement p = _db.prepareStatement("SELECT * from ilcu_info where serial_no=?");
        p.setString(1, serial_no);
        ResultSet rs = p.executeQuery();
        if (rs.next()) {
            ilcu = this.parseIlcuWithInfo(rs);
        }
        rs.close();
        p.close();
        return ilcu;
    }

    /**
     * Finds only gen_two devices that already have an info row, because of the join; null
     * otherwise.
     */
    protected UberIlcu getGen2IlcuWithInfo(String serial_no) throws SQLException {
        UberIlcu ilcu = null;
        PreparedStatement st = _db.prepareStatement(this._gen2_ilcu_info_query + " where gen_two.serial_no=?");
        st.setString(1, serial_no);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            ilcu = parseGen2IlcuWithInfo(rs);
        }
        rs.close();
        st.close();
        return ilcu;
    }

    /**
     * For first-generation devices, this fills in an existing ilcu_info row matched by both serial
     * and MAC, such as one created by addIlcuWithoutInfo, instead of inserting. If no row matches,
     * the update changes nothing, yet a new mod_log row has still been created. gen_two devices
     * get a newly inserted info row instead. ilcu.mod, its mod_date and ilcu.install must be
     * non-null.
     */
    public void addIlcuInfo(UberIlcu ilcu) throws SQLException {
        if (ilcu.is_gen2) {
            this.addGen2IlcuInfo(ilcu);
            return;
        }
        // Every call creates a fresh mod_log row, whose id replaces ilcu.mod.id and is stored in
        // mod_id.
        ilcu.mod = this.addModEntry(ilcu.mod);
        PreparedStatement st = _db.prepareStatement("update ilcu_info set pool_id=?,install_date=?,lane_no=?,mod_id=?,orientation=?, type=?, facing_lane=? where serial_no=? and mac_addr=?");
        st.setInt(1, ilcu.pool_id);
        st.setDate(2, new java.sql.Date(ilcu.install.getTime()));
        st.setInt(3, ilcu.lane_no);
        st.setInt(4, ilcu.mod.id);
        st.setString(5, ilcu.orientation);
        st.setString(6, ilcu.type);
        st.setInt(7, ilcu.facing_lane);
        st.setString(8, ilcu.serial_no);
        st.setString(9, ilcu.mac_addr);
        st.execute();
        st.close();
    }

    /**
     * The row is keyed by ilcu.id, which must be the gen_two id, as set by the gen2 parse methods.
     * ilcu.mod gets a new mod_log row whose id goes into mod_id.
     */
    protected void addGen2IlcuInfo(UberIlcu ilcu) throws SQLException {
        ilcu.mod = this.addModEntry(ilcu.mod);
        PreparedStatement st = _db.prepareStatement("INSERT into gen_two_ilcu_info(pool_id,ilcu_id,install_date,lane_no,mod_id,orientation) values(?,?,?,?,?,?)");
        st.setInt(1, ilcu.pool_id);
        st.setInt(2, ilcu.id);
        st.setDate(3, new java.sql.Date(ilcu.install.getTime()));
        st.setInt(4, ilcu.lane_no);
        st.setInt(5, ilcu.mod.id);
        st.setString(6, ilcu.orientation);
        st.execute();
        st.close();
    }

    /**
     * First-generation rows are matched by serial only, so every ilcu_info row with that serial is
     * updated. mod_id is not rewritten; the linked mod_log row is instead updated in place
     * afterwards with the values in ilcu.mod.
     */
    public void updateIlcuInfo(UberIlcu ilcu) throws SQLException {
        if (ilcu.is_gen2) {
            this.updateGen2IlcuInfo(ilcu);
            return;
        }
        PreparedStatement st = _db.prepareStatement("UPDATE ilcu_info set pool_id=?, install_date=?, lane_no=?, last_pool=?, orientation=?,type=?,facing_lane=? where serial_no=?");
        st.setInt(1, ilcu.pool_id);
        st.setDate(2, new java.sql.Date(ilcu.install.getTime()));
        st.setInt(3, ilcu.lane_no);
        st.setInt(4, ilcu.last_pool);
        st.setString(5, ilcu.orientation);
        st.setString(6, ilcu.type);
        st.setInt(7, ilcu.facing_lane);
        st.setString(8, ilcu.serial_no);
        st.execute();
        st.close();
        this.updateModEntry(ilcu.mod);
    }

    /**
     * Keyed by ilcu_id. type and facing_lane are not stored for gen_two devices, so changes to
     * them are not saved.
     */
    protected void updateGen2IlcuInfo(UberIlcu ilcu) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE gen_two_ilcu_info set pool_id=?, install_date=?, lane_no=?, last_pool=?, orientation=? where ilcu_id=?");
        st.setInt(1, ilcu.pool_id);
        st.setDate(2, new java.sql.Date(ilcu.install.getTime()));
        st.setInt(3, ilcu.lane_no);
        st.setInt(4, ilcu.last_pool);
        st.setString(5, ilcu.orientation);
        st.setInt(6, ilcu.id);
        st.execute();
        st.close();
        this.updateModEntry(ilcu.mod);
    }

    /**
     * Unlike updateIlcuInfo, the first-generation branch keys on ilcu_id. ilcu.id must therefore
     * be filled, which parseIlcuWithInfo does and parseIlcu does not. No mod entry is touched.
     */
    public void updateLaneNumber(UberIlcu ilcu) throws SQLException {
        if (ilcu.is_gen2) {
            this.updateGen2LaneNumber(ilcu);
            return;
        }
        PreparedStatement st = _db.prepareStatement("UPDATE ilcu_info set lane_no=? where ilcu_id=?");
        st.setInt(1, ilcu.lane_no);
        st.setInt(2, ilcu.id);
        st.execute();
        st.close();
    }

    protected void updateGen2LaneNumber(UberIlcu ilcu) throws SQLException {
        PreparedStatement st = _db.prepareStatement("update gen_two_ilcu_info set lane_no=? where ilcu_id=?");
        st.setInt(1, ilcu.lane_no);
        st.setInt(2, ilcu.id);
        st.execute();
        st.close();
    }

    /**
     * Returns null when no server has the id.
     */
    public UberServer getServer(int svr_id) throws SQLException {
        UberServer s = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from server where id=?");
        st.setInt(1, svr_id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            s = this.parseServer(rs);
        }
        rs.close();
        st.close();
        return s;
    }

    /**
     * Returns the first server with this serial, or null.
     */
    public UberServer getServerBySerialNo(String serial_no) throws SQLException {
        UberServer s = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from server where serial_no=?");
        st.setString(1, serial_no);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            s = this.parseServer(rs);
        }
        rs.close();
        st.close();
        return s;
    }

    /**
     * install must be non-null. The id is read back by serial alone without ORDER BY, so if
     * several servers share the serial, which id is picked is not fixed.
     */
    public UberServer addServer(UberServer server) throws SQLException {
        PreparedStatement st = _db.prepareStatement("INSERT into server(serial_no, mac_addr, mac_addr_two, install_date, store_id) values(?,?,?,?,?)");
        st.setString(1, server.serial_no);
        st.setString(2, server.mac_addr);
        st.setString(3, server.mac_addr2);
        st.setDate(4, new java.sql.Date(server.install.getTime()));
        st.setInt(5, server.store_id);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from server where serial_no=?");
        st.setString(1, server.serial_no);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            server.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return server;
    }

    /**
     * Rewrites every column by id, including the serial and both MACs; install must be non-null.
     */
    public void updateServer(UberServer server) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE server set store_id=?, serial_no=?, mac_addr=?, mac_addr_two=?, install_date=? where id=?");
        st.setInt(1, server.store_id);
        st.setString(2, server.serial_no);
        st.setString(3, server.mac_addr);
        st.setString(4, server.mac_addr2);
        st.setDate(5, new java.sql.Date(server.install.getTime()));
        st.setInt(6, server.id);
        st.execute();
        st.close();
    }

    /**
     * The comment field comes from the sw_comment column; sent is read as a date.
     */
    protected SoftwareLog parseSwLog(ResultSet rs) throws SQLException {
        SoftwareLog sl = new SoftwareLog();
        sl.id = rs.getInt("id");
        sl.cust_id = rs.getInt("cust_id");
        sl.sent = rs.getDate("sent");
        sl.comment = rs.getString("sw_comment");
        sl.sw_version = rs.getString("sw_version");
        return sl;
    }

    /**
     * There is no ORDER BY, so entries come back in whatever order the database returns.
     */
    public ArrayList<SoftwareLog> getSwLog(int cid) throws SQLException {
        ArrayList<SoftwareLog> swl = new ArrayList<SoftwareLog>();
        PreparedStatement st = _db.prepareStatement("SELECT * from sw_hist where cust_id=?");
        st.setInt(1, cid);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            swl.add(this.parseSwLog(rs));
        }
        rs.close();
        st.close();
        return swl;
    }

    /**
     * Picks the newest entry by sent. When the customer has no entries, an empty SoftwareLog is
     * returned rather than null, unlike getLastModelLog, which returns null. Callers cannot test
     * this result for null to detect the no-history case.
     */
    public SoftwareLog getLastSwLog(int cid) throws SQLException {
        SoftwareLog sl = new SoftwareLog();
        PreparedStatement st = _db.prepareStatement("SELECT * from sw_hist where cust_id=? order by sent DESC limit 1");
        st.setInt(1, cid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            sl = this.parseSwLog(rs);
        }
        rs.close();
        st.close();
        return sl;
    }

    /**
     * sent must be non-null. The new row's id is not read back.
     */
    public void addSoftwareLog(SoftwareLog sl) throws SQLException {
        PreparedStatement st = _db.prepareStatement("INSERT into sw_hist(cust_id, sent, sw_version, sw_comment) values(?,?,?,?)");
        st.setInt(1, sl.cust_id);
        st.setDate(2, new java.sql.Date(sl.sent.getTime()));
        st.setString(3, sl.sw_version);
        st.setString(4, sl.comment);
        st.execute();
        st.close();
    }

    /**
     * The comment field comes from the mdl_comment column.
     */
    public ModelsetLog parseMdlLog(ResultSet rs) throws SQLException {
        ModelsetLog lg = new ModelsetLog();
        lg.id = rs.getInt("id");
        lg.sent = rs.getDate("sent");
        lg.div_id = rs.getInt("div_id");
        lg.comment = rs.getString("mdl_comment");
        lg.mdl_version = rs.getString("mdl_version");
        return lg;
    }

    /**
     * There is no ORDER BY, so entries come back in whatever order the database returns.
     */
    public ArrayList<ModelsetLog> getModelLog(int did) throws SQLException {
        ArrayList<ModelsetLog> mdl = new ArrayList<ModelsetLog>();
        PreparedStatement st = _db.prepareStatement("SELECT * from mdl_hist where div_id=?");
        st.setInt(1, did);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            mdl.add(this.parseMdlLog(rs));
        }
        rs.close();
        st.close();
        return mdl;
    }

    /**
     * Picks the newest entry by sent, or returns null when the division has none.
     */
    public ModelsetLog getLastModelLog(int did) throws SQLException {
        ModelsetLog lg = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from mdl_hist where div_id=? order by sent DESC limit 1");
        st.setInt(1, did);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            lg = this.parseMdlLog(rs);
        }
        rs.close();
        st.close();
        return lg;
    }

    /**
     * sent must be non-null. The new row's id is not read back.
     */
    public void addModelLog(ModelsetLog ml) throws SQLException {
        PreparedStatement st = _db.prepareStatement("INSERT INTO mdl_hist(div_id, mdl_version, mdl_comment, sent) values(?,?,?,?)");
        st.setInt(1, ml.div_id);
        st.setString(2, ml.mdl_version);
        st.setString(3, ml.comment);
        st.setDate(4, new java.sql.Date(ml.sent.getTime()));
        st.execute();
        st.close();
    }

    /**
     * updated_on is read with getTimestamp and keeps its time of day, while fail_date is read as a
     * date.
     */
    protected RmaRecord parseRma(ResultSet rs) throws SQLException {
        RmaRecord rma = new RmaRecord();
        rma.id = rs.getInt("id");
        rma.fail_date = rs.getDate("fail_date");
        rma.fail_reason = rs.getString("fail_reason");
        rma.priority = rs.getInt("priority");
        rma.status = rs.getInt("status");
        rma.in_warr = rs.getBoolean("in_warr");
        rma.entered_by = rs.getString("entered_by");
        rma.updated_by = rs.getString("updated_by");
        rma.updated_on = rs.getTimestamp("updated_on");
        rma.sp_id = rs.getInt("sp_id");
        rma.note_id = rs.getInt("note_id");
        rma.resolution = rs.getString("resolution");
        return rma;
    }

    /**
     * The note is created first with the given text, and its id, unique to this RMA, is how the
     * new rma_record id is read back. fail_date and updated_on must be non-null. updated_on is
     * bound as a date here but as a timestamp in updateRma.
     */
    public RmaRecord addRma(RmaRecord rma, String note_text) throws SQLException {
        rma.note_id = this.addNote(note_text);
        PreparedStatement st = _db.prepareStatement("INSERT into rma_record(fail_date, fail_reason, priority, status, in_warr, sp_id, entered_by, updated_by, updated_on, note_id) values(?,?,?,?,?,?,?,?,?,?)");
        st.setDate(1, new java.sql.Date(rma.fail_date.getTime()));
        st.setString(2, rma.fail_reason);
        st.setInt(3, rma.priority);
        st.setInt(4, rma.status);
        st.setBoolean(5, rma.in_warr);
        st.setInt(6, rma.sp_id);
        st.setString(7, rma.entered_by);
        st.setString(8, rma.entered_by);
        st.setDate(9, new java.sql.Date(rma.updated_on.getTime()));
        st.setInt(10, rma.note_id);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from rma_record where note_id=?");
        st.setInt(1, rma.note_id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            rma.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return rma;
    }

    /**
     * First-generation rows are matched by serial and gen_two rows by id. The RMA id is stored on
     * the device's info row, and getRmaIlcu follows that link back.
     */
    public void setIlcuRma(UberIlcu ilcu, int rid) throws SQLException {
        if (ilcu.is_gen2) {
            this.setGen2Rma(ilcu, rid);
            return;
        }
        PreparedStatement st = _db.prepareStatement("UPDATE ilcu_info set rma_id=? where serial_no=?");
        st.setInt(1, rid);
        st.setString(2, ilcu.serial_no);
        st.execute();
        st.close();
    }

    protected void setGen2Rma(UberIlcu ilcu, int rid) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE gen_two_ilcu_info set rma_id=? where ilcu_id=?");
        st.setInt(1, rid);
        st.setInt(2, ilcu.id);
        st.execute();
        st.close();
    }

    /**
     * true selects status 6 or below, and false selects exactly 7. A row with a status above 7
     * appears in neither list. Both results are sorted by id.
     */
    public ArrayList<RmaRecord> getRmas(boolean open_rmas) throws SQLException {
        ArrayList<RmaRecord> rmas = new ArrayList<RmaRecord>();
        PreparedStatement st = null;
        if (open_rmas) {
            st = _db.prepareStatement("SELECT * from rma_record where status <=6 order by id ASC");
        } else {
            st = _db.prepareStatement("SELECT * from rma_record where status=7 order by id ASC");
        }
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            rmas.add(this.parseRma(rs));
        }
        rs.close();
        st.close();
        return rmas;
    }

    public RmaRecord getRma(int rid) throws SQLException {
        RmaRecord rma = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from rma_record where id=?");
        st.setInt(1, rid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            rma = this.parseRma(rs);
        }
        rs.close();
        st.close();
        return rma;
    }

    /**
     * fail_date, fail_reason, in_warr, entered_by and note_id are not rewritten. updated_on must
     * be non-null.
     */
    public void updateRma(RmaRecord rma) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE rma_record set priority=?, status=?, updated_by=?, updated_on=?, sp_id=?, resolution=? where id=?");
        st.setInt(1, rma.priority);
        st.setInt(2, rma.status);
        st.setString(3, rma.updated_by);
        st.setTimestamp(4, new Timestamp(rma.updated_on.getTime()));
        st.setInt(5, rma.sp_id);
        st.setString(6, rma.resolution);
        st.setInt(7, rma.id);
        st.execute();
        st.close();
    }

    /**
     * Checks ilcu_info first and falls back to gen_two only when no first-generation row has this
     * RMA id. Returns null when neither does.
     */
    public UberIlcu getRmaIlcu(int rid) throws SQLException {
        UberIlcu ilcu = null;
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where rma_id=?");
        st.setInt(1, rid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            ilcu = this.parseIlcuWithInfo(rs);
        } else {
            ilcu = this.getGen2RmaIlcu(rid);
        }
        rs.close();
        st.close();
        return ilcu;
    }

    protected UberIlcu getGen2RmaIlcu(int rid) throws SQLException {
        UberIlcu ilcu = null;
        PreparedStatement st = _db.prepareStatement(this._gen2_ilcu_info_query + " where rma_id=?");
        st.setInt(1, rid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            ilcu = parseGen2IlcuWithInfo(rs);
        }
        rs.close();
        st.close();
        return ilcu;
    }

    /**
     * Loads the pool's address and its mod entry, two extra queries per row. cust_id, div_id and
     * store_id are read with getInt, so a NULL column comes back as 0.
     */
    private HardwarePool parseHardwarePool(ResultSet rs) throws SQLException {
        HardwarePool hp = new HardwarePool();
        hp.id = rs.getInt("id");
        hp.address = this.getAddress(rs.getInt("addr_id"));
        hp.cust_id = rs.getInt("cust_id");
        hp.div_id = rs.getInt("div_id");
        hp.store_id = rs.getInt("store_id");
        hp.name = rs.getString("name");
        hp.note_id = rs.getInt("note_id");
        return hp;
    }

    /**
     * addAddress writes the address object into a new address_book row and replaces its id and mod
     * on that same object. Each pool also gets its own new note, whose id is then used to read
     * back the pool id.
     */
    public HardwarePool addHardwarePool(HardwarePool pl) throws SQLException {
        // pl.address must be non-null and carry a mod with a mod_date, because addAddress builds a
        // mod_log row from it before anything else. cust_id, div_id and store_id are stored as
        // they stand, including 0 for those the caller left unset.
        pl.address = this.addAddress(pl.address);
        pl.note_id = this.addNote("");
        PreparedStatement st = _db.prepareStatement("INSERT into hw_pool(name, cust_id, div_id, store_id, addr_id,note_id) values(?,?,?,?,?,?)");
        st.setString(1, pl.name);
        st.setInt(2, pl.cust_id);
        st.setInt(3, pl.div_id);
        st.setInt(4, pl.store_id);
        st.setInt(5, pl.address.id);
        st.setInt(6, pl.note_id);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from hw_pool where note_id=?");
        st.setInt(1, pl.note_id);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            pl.id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return pl;
    }

    /**
     * Only the name and the address, with its mod entry, are saved; the owner ids and note_id keep
     * their stored values.
     */
    public void updateHardwarePool(HardwarePool pl) throws SQLException {
        this.updateAddress(pl.address);
        PreparedStatement st = _db.prepareStatement("UPDATE hw_pool set name=? where id=?");
        st.setString(1, pl.name);
        st.setInt(2, pl.id);
        st.execute();
        st.close();
    }

    /**
     * Returns null when no pool has the id.
     */
    public HardwarePool getHardwarePool(int pid) throws SQLException {
        HardwarePool hp = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where id=?");
        st.setInt(1, pid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            hp = this.parseHardwarePool(rs);
        }
        rs.close();
        st.close();
        return hp;
    }

    /**
     * A service provider is a customer row, so its id is matched against cust_id. The name must be
     * exactly Returns, as created in addCustomer. Returns the first matching row, or null.
     */
    public HardwarePool getReturnsPool(int sp_id) throws SQLException {
        HardwarePool hp = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where cust_id=? and name=?");
        st.setInt(1, sp_id);
        st.setString(2, "Returns");
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            hp = this.parseHardwarePool(rs);
        }
        rs.close();
        st.close();
        return hp;
    }

    /**
     * Returns the pools owned directly by the customer through cust_id, in no set order. Pools
     * tied to its divisions or stores are not included.
     */
    public ArrayList<HardwarePool> getCustomerPools(int cid) throws SQLException {
        ArrayList<HardwarePool> pools = new ArrayList<HardwarePool>();
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where cust_id=?");
        st.setInt(1, cid);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            pools.add(this.parseHardwarePool(rs));
        }
        rs.close();
        st.close();
        return pools;
    }

    /**
     * Matches div_id only. addCustomer and addStore never set div_id, so their pools are not
     * returned here.
     */
    public ArrayList<HardwarePool> getDivisionPools(int did) throws SQLException {
        ArrayList<HardwarePool> pools = new ArrayList<HardwarePool>();
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where div_id=?");
        st.setInt(1, did);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            pools.add(this.parseHardwarePool(rs));
        }
        rs.close();
        st.close();
        return pools;
    }

    /**
     * Sorted by name, so a store's Installed pool comes before its Un-Installed pool.
     */
    public ArrayList<HardwarePool> getPoolsByStore(int sid) throws SQLException {
        ArrayList<HardwarePool> rv = new ArrayList<HardwarePool>();
        PreparedStatement p = _db.prepareStatement("SELECT * from hw_pool where store_id=? order by name ASC");
        p.setInt(1, sid);
        ResultSet rs = p.executeQuery();
        while (rs.next()) {
            rv.add(this.parseHardwarePool(rs));
        }
        rs.close();
        p.close();
        return rv;
    }

    /**
     * Depends on the exact name Installed given in addStore; renaming the pool there breaks this
     * lookup.
     */
    public HardwarePool getStoreInstalledPool(int sid) throws SQLException {
        HardwarePool pl = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where store_id=? and name=?");
        st.setInt(1, sid);
        st.setString(2, "Installed");
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            pl = this.parseHardwarePool(rs);
        }
        rs.close();
        st.close();
        return pl;
    }

    /**
     * Depends on the exact name Un-Installed given in addStore, including the hyphen.
     */
    public HardwarePool getStoreUninstalledPool(int sid) throws SQLException {
        HardwarePool pl = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where store_id=? and name=?");
        st.setInt(1, sid);
        st.setString(2, "Un-Installed");
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            pl = this.parseHardwarePool(rs);
        }
        rs.close();
        st.close();
        return pl;
    }

    /**
     * Counterpart of getCustomersBasic for srv_prv=true. service_provider is set explicitly
     * because that column is not selected.
     */
    public ArrayList<Customer> getServiceProvidersBasic() throws SQLException {
        ArrayList<Customer> providers = new ArrayList<Customer>();
        PreparedStatement st = _db.prepareStatement("SELECT name, id from customer where srv_prv=true order by name ASC");
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            Customer c = new Customer();
            c.name = rs.getString("name");
            c.id = rs.getInt("id");
            c.service_provider = true;
            providers.add(c);
        }
        rs.close();
        st.close();
        return providers;
    }

    /**
     * Returns the first customer whose addr_id equals aid, or null. The division, store and pool
     * versions below follow the same pattern for their own tables.
     */
    public Customer getCustomerByAddress(int aid) throws SQLException {
        Customer c = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from customer where addr_id=?");
        st.setInt(1, aid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            c = this.parseCustomer(rs);
        }
        rs.close();
        st.close();
        return c;
    }

    public Division getDivisionByAddress(int aid) throws SQLException {
        Division d = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from division where addr_id=?");
        st.setInt(1, aid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            d = this.parseDivision(rs);
        }
        rs.close();
        st.close();
        return d;
    }

    /**
     * Overload of getStoreByAddress that matches the address id directly instead of comparing the
     * address text.
     */
    public UberStore getStoreByAddress(int aid) throws SQLException {
        UberStore s = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from store where addr_id=?");
        st.setInt(1, aid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            s = this.parseStore(rs);
        }
        rs.close();
        st.close();
        return s;
    }

    public HardwarePool getPoolByAddress(int aid) throws SQLException {
        HardwarePool pl = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from hw_pool where addr_id=?");
        st.setInt(1, aid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            pl = this.parseHardwarePool(rs);
        }
        rs.close();
        st.close();
        return pl;
    }

    /**
     * Counts only ilcu_info rows with a non-null ilcu_id in the pool, so gen_two devices are not
     * included. getNumIlcusInPool counts both tables.
     */
    public int poolCount(int pid) throws SQLException {
        PreparedStatement p = _db.prepareStatement("SELECT count(ilcu_id) from ilcu_info where pool_id=?");
        p.setInt(1, pid);
        ResultSet rs = p.executeQuery();
        int rv = -1;
        if (rs.next()) {
            rv = rs.getInt("count");
        }
        rs.close();
        p.close();
        return rv;
    }

    /**
     * Builds an inline ILIKE clause with the term wrapped in % and quotes. A % or _ in the term
     * still acts as a wildcard, and a null term becomes the text null.
     */
    protected String likeQuery(String term) {
        // quotes are doubled so the term cannot break out of the SQL literal
        return " ILIKE '%" + String.valueOf(term).replace("'", "''") + "%' ";
    }

    /**
     * Matches part of the serial or MAC, case-insensitively, in both tables. bindLike fills the
     * two placeholders of each query. Results are deduplicated by MAC, with first-generation
     * entries kept ahead of gen_two ones.
     */
    public ArrayList<UberIlcu> getIlcusLike(String search) throws SQLException {
        String lq = " ILIKE ? ";
        PreparedStatement st = _db.prepareStatement("select * from ilcu_info where serial_no " + lq + " or mac_addr " + lq);
        this.bindLike(st, 2, search);
        ResultSet rs = st.executeQuery();
        ArrayList<UberIlcu> ilcus = new ArrayList<UberIlcu>();
        while (rs.next()) {
            ilcus.add(this.parseIlcuWithInfo(rs));
        }
        rs.close();
        st.close();
        st = _db.prepareStatement(this._gen2_ilcu_info_query + " where gen_two.serial_no " + lq + " OR gen_two.mac_addr " + lq);
        this.bindLike(st, 2, search);
        rs = st.executeQuery();
        while (rs.next()) {
            ilcus.add(this.parseGen2IlcuWithInfo(rs));
        }
        rs.close();
        st.close();
        return this.removeDuplicates(ilcus);
    }

    /**
     * Matches the term against seven columns, hence seven bound copies of the pattern. The address
     * column holds the lines joined by ~, so a term that contains ~ can match across two address
     * lines.
     */
    public ArrayList<UberAddress> getAddressesLike(String search) throws SQLException {
        ArrayList<UberAddress> addrs = new ArrayList<UberAddress>();
        String lq = " ILIKE ? ";
        PreparedStatement st = _db.prepareStatement("SELECT * from address_book where name" + lq + " or address" + lq + " or city" + lq + " or state" + lq + " or zip" + lq + " or country" + lq + " or email" + lq);
        this.bindLike(st, 7, search);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            addrs.add(this.parseAddress(rs));
        }
        rs.close();
        st.close();
        return addrs;
    }

    /**
     * Matches part of the name, case-insensitively. Each match also loads its address, at two more
     * queries per row.
     */
    public ArrayList<Customer> getCustomersLike(String search) throws SQLException {
        ArrayList<Customer> customers = new ArrayList<Customer>();
        String lq = " ILIKE ? ";
        PreparedStatement st = _db.prepareStatement("SELECT * from customer where name" + lq);
        this.bindLike(st, 1, search);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            customers.add(this.parseCustomer(rs));
        }
        rs.close();
        st.close();
        return customers;
    }

    /**
     * A division matches when either its name or its code contains the term, case-insensitively.
     */
    public ArrayList<Division> getDivisionsLike(String search) throws SQLException {
        ArrayList<Division> divs = new ArrayList<Division>();
        String lq = " ILIKE ? ";
        PreparedStatement st = _db.prepareStatement("SELECT * from division where name" + lq + " or code" + lq);
        this.bindLike(st, 2, search);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            divs.add(this.parseDivision(rs));
        }
        rs.close();
        st.close();
        return divs;
    }

    /**
     * Five placeholders, one per listed column, so bindLike is called with 5.
     */
    public ArrayList<UberStore> getStoresLike(String search) throws SQLException {
        ArrayList<UberStore> stores = new ArrayList<UberStore>();
        String lq = " ILIKE ? ";
        PreparedStatement st = _db.prepareStatement("SELECT * from store where name" + lq + " or install_date" + lq + " or hw_paid_thru" + lq + " or sw_paid_thru" + lq + " or contact_name" + lq);
        this.bindLike(st, 5, search);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            stores.add(this.parseStore(rs));
        }
        rs.close();
        st.close();
        return stores;
    }

    /**
     * Five placeholders, one per listed column. Results are sorted by id, as in getRmas.
     */
    public ArrayList<RmaRecord> getRmasLike(String search) throws SQLException {
        ArrayList<RmaRecord> rmas = new ArrayList<RmaRecord>();
        String lq = " ILIKE ? ";
        PreparedStatement st = _db.prepareStatement("SELECT * from rma_record where fail_date" + lq + " or fail_reason" + lq + " or entered_by" + lq + " or updated_on" + lq + " or updated_by" + lq + " order by id ASC");
        this.bindLike(st, 5, search);
        ResultSet rs = st.executeQuery();
        while (rs.next()) {
            rmas.add(this.parseRma(rs));
        }
        rs.close();
        st.close();
        return rmas;
    }

    /**
     * Returns null when no note has the id.
     */
    public String getNote(int nid) throws SQLException {
        String note = null;
        PreparedStatement st = _db.prepareStatement("SELECT note_text from note where id=?");
        st.setInt(1, nid);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            note = rs.getString("note_text");
        }
        rs.close();
        st.close();
        return note;
    }

    /**
     * Inserts the text and returns the highest id in the note table afterwards, or -1 if the
     * read-back yields no row. Several add methods then use this note_id as the key to read back
     * their own new row's id, so every new row must get its own note.
     */
    public int addNote(String note_text) throws SQLException {
        PreparedStatement st = _db.prepareStatement("INSERT into note(note_text) values(?)");
        st.setString(1, note_text);
        st.execute();
        st.close();
        st = _db.prepareStatement("SELECT id from note order by id DESC limit 1");
        ResultSet rs = st.executeQuery();
        int id = -1;
        if (rs.next()) {
            id = rs.getInt("id");
        }
        rs.close();
        st.close();
        return id;
    }

    /**
     * An id with no row changes nothing and raises no error.
     */
    public void updateNote(int nid, String note_text) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE note set note_text=? where id=?");
        st.setString(1, note_text);
        st.setInt(2, nid);
        st.execute();
        st.close();
    }

    /**
     * user_name comes from the uber_user column, which is also the key for updateMailRecipient.
     */
    public MailRecipient parseMailRecipient(ResultSet rs) throws SQLException {
        MailRecipient rv = new MailRecipient();
        rv.email_addr = rs.getString("email_address");
        rv.msg_types = rs.getString("msg_types");
        rv.user_name = rs.getString("uber_user");
        return rv;
    }

    /**
     * Matches by substring, case-insensitively: any stored msg_types value that contains msg_type
     * anywhere, in any case, qualifies. A % or _ in msg_type acts as a wildcard. Only the email
     * addresses are returned.
     */
    public ArrayList<String> getMailRecipients(String msg_type) throws SQLException {
        PreparedStatement st = _db.prepareStatement("SELECT email_address from mail_recipient where msg_types ilike ?");
        st.setString(1, "%" + msg_type + "%");
        ResultSet rs = st.executeQuery();
        ArrayList<String> rv = new ArrayList<String>();
        while (rs.next()) {
            rv.add(rs.getString("email_address"));
        }
        rs.close();
        st.close();
        return rv;
    }

    /**
     * Returns null when no recipient has this user name.
     */
    public MailRecipient getMailRecipient(String user_name) throws SQLException {
        MailRecipient mr = null;
        PreparedStatement st = _db.prepareStatement("SELECT * from mail_recipient where uber_user=?");
        st.setString(1, user_name);
        ResultSet rs = st.executeQuery();
        if (rs.next()) {
            mr = this.parseMailRecipient(rs);
        }
        rs.close();
        st.close();
        return mr;
    }

    /**
     * Keyed by uber_user, so the user name itself cannot be changed here.
     */
    public void updateMailRecipient(MailRecipient mr) throws SQLException {
        PreparedStatement st = _db.prepareStatement("UPDATE mail_recipient set email_address=?, msg_types=? where uber_user=?");
        st.setString(1, mr.email_addr);
        st.setString(2, mr.msg_types);
        st.setString(3, mr.user_name);
        st.execute();
        st.close();
    }

    /**
     * Inserts without checking for an existing row with the same uber_user.
     */
    public void addMailRecipient(MailRecipient mr) throws SQLException {
        PreparedStatement st = _db.prepareStatement("INSERT into mail_recipient(email_address,msg_types,uber_user) values(?,?,?)");
        st.setString(1, mr.email_addr);
        st.setString(2, mr.msg_types);
        st.setString(3, mr.user_name);
        st.execute();
        st.close();
    }

    /**
     * Adds up, across both device tables, the rows whose rma_id is -1 and whose lane_no is above
     * 0. count(ilcu_id) skips rows where that column is NULL.
     */
    public int numInstalled() throws SQLException {
        PreparedStatement p = _db.prepareStatement("select count(ilcu_id) from ilcu_info where rma_id=-1 and lane_no > 0");
        ResultSet rs = p.executeQuery();
        int total = 0;
        if (rs.next()) {
            total += rs.getInt("count");
        }
        rs.close();
        p.close();
        p = _db.prepareStatement("select count(ilcu_id) from gen_two_ilcu_info where rma_id=-1 and lane_no > 0");
        rs = p.executeQuery();
        if (rs.next()) {
            total += rs.getInt("count");
        }
        rs.close();
        p.close();
        return total;
    }

    /**
     * The aliases keep the customer, division and store name columns apart, since rows are read by
     * label. The inner joins keep only stores whose division, customer and address rows all exist.
     * Each row becomes an 8-element array: customer, division and store name, city, then store,
     * division and customer id as strings, then state. Rows are ordered by customer name, then
     * state.
     */
    public ArrayList<String[]> getInstalledCities() throws SQLException {
        PreparedStatement p = _db.prepareStatement("select customer.id as cid,customer.name as cname,store.name as sname, " +
                "store.id as stid, store.div_id as did,store.addr_id,address_book.city,address_book.state as astate," +
                "division.name as dname from customer join division " +
                "on (customer.id = division.cust_id) join store " +
                "on (store.div_id = division.id) join address_book " +
                "on (store.addr_id = address_book.id) order by customer.name ASC, address_book.state ASC");
        ResultSet rs = p.executeQuery();
        ArrayList<String[]> rv = new ArrayList<String[]>();
        while (rs.next()) {
            String[] tmp = new String[8];
            tmp[0] = rs.getString("cname");
            tmp[1] = rs.getString("dname");
            tmp[2] = rs.getString("sname");
            tmp[3] = rs.getString("city");
            tmp[4] = "" + rs.getInt("stid");
            tmp[5] = "" + rs.getInt("did");
            tmp[6] = "" + rs.getInt("cid");
            tmp[7] = rs.getString("astate");
            rv.add(tmp);
        }
        rs.close();
        p.close();
        return rv;
    }

    /**
     * Skips the insert when getIlcu already finds the serial in ilcu_info; gen_two is not checked.
     * Only the serial and MAC are written, and addIlcuInfo later fills in the rest by matching
     * both.
     */
    public void addIlcuWithoutInfo(String serial_no, String mac_addr) throws SQLException {
        UberIlcu ilcu = this.getIlcu(serial_no);
        if (ilcu != null) {
            return;
        }
        PreparedStatement p = _db.prepareStatement("insert into ilcu_info(serial_no,mac_addr) values(?,?)");
        p.setString(1, serial_no);
        p.setString(2, mac_addr);
        p.execute();
        p.close();
    }

    /**
     * Selects stores whose inst_status is false. Under SQL's = rule, rows where inst_status is
     * NULL are not included.
     */
    public ArrayList<UberStore> getIncompleteInstalls() throws SQLException {
        ArrayList<UberStore> rv = new ArrayList<UberStore>();
        PreparedStatement p = _db.prepareStatement("select * from store where inst_status=false order by name ASC");
        ResultSet rs = p.executeQuery();
        while (rs.next()) {
            rv.add(this.parseStore(rs));
        }
        rs.close();
        p.close();
        return rv;
    }

    /**
     * cid is matched against the division's customer and sid against the store's service provider,
     * with sid bound first. Both date bounds are exclusive. select * returns both tables' columns,
     * and labels such as id, name, sp_id, addr_id and note_id exist in both. JDBC returns the
     * first column with a given label, which is the store's, because store is listed first.
     */
    public ArrayList<UberStore> getStoresForServiceProvider(int cid, int sid, Date begin, Date end) throws SQLException {
        ArrayList<UberStore> rv = new ArrayList<UberStore>();
        PreparedStatement p = _db.prepareStatement("select * from store join division " +
                "on (store.div_id=division.id) where " +
                "store.sp_id=? and division.cust_id=? and store.install_date > ? and " +
                "store.install_date < ? order by division.name ASC, " +
                "store.name ASC");
        p.setInt(1, sid);
        p.setInt(2, cid);
        p.setTimestamp(3, new Timestamp(begin.getTime()));
        p.setTimestamp(4, new Timestamp(end.getTime()));
        ResultSet rs = p.executeQuery();
        while (rs.next()) {
            rv.add(this.parseStore(rs));
        }
        rs.close();
        p.close();
        return rv;
    }

    /**
     * Returns a plain Statement on the shared connection. The caller owns it and must close it.
     */
    public Statement getStatement() throws SQLException {
        return _db.createStatement();
    }
}
