/*
 * Exercises the persistence calls of UberSql against the test database. Each test gets a
 * connection from connect and gives it up in disconnect. Static builders insert customers,
 * divisions and stores with fixed address data, and each test covers one family of tables. A test
 * adds records, reads them back, updates them and then checks the search and lookup calls.
 * Builders return whatever the add call returns, so later steps rely on the id it fills in. The
 * report test reuses these builders and the DAY constant.
 */
package com.calvonia.ub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calvonia.TestDb;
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

public class UberSqlTest
{
	/**
	 * Milliseconds in one day, typed long so that products such as 365 * DAY stay long:
	 * 31,536,000,000 would overflow an int.
	 */
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * Set in connect before each test and closed in disconnect after it.
	 */
	UberSql sql;

	@BeforeEach
	public void connect() throws Exception
	{
		sql = new UberSql();
		// The exact counts asserted below, such as a single store or a single basic customer,
		// assume no rows are left from other tests.
		sql.connect(TestDb.fresh("calvonia_ub_test", "ub.sql"));
	}

	@AfterEach
	public void disconnect() throws Exception
	{
		sql.disconnect();
	}

	/**
	 * Street lines and state are fixed, and only name and city vary. The email is the lower-cased
	 * name at example.com, so name must be non-null.
	 */
	static UberAddress address(String name, String city)
	{
		UberAddress a = new UberAddress();
		a.name = name;
		a.addr1 = "12 Main";
		a.addr2 = "Suite 4";
		a.city = city;
		a.state = "IL";
		a.email = name.toLowerCase() + "@example.com";
		return a;
	}

	/**
	 * Every customer gets a Springfield address. Callers use the returned object for its id.
	 */
	static Customer customer(UberSql sql, String name, boolean provider) throws Exception
	{
		Customer c = new Customer();
		c.name = name;
		c.service_provider = provider;
		c.address = address(name, "Springfield");
		return sql.addCustomer(c);
	}

	/**
	 * The code is the name prefixed with C-, which the division search for c-west depends on.
	 */
	static Division division(UberSql sql, Customer c, String name) throws Exception
	{
		Division d = new Division();
		d.name = name;
		d.code = "C-" + name;
		d.cust_id = c.id;
		d.address = address(name, "Capital City");
		return sql.addDivision(d);
	}

	/**
	 * The city includes the store name, so each store's address is distinct and can be found again
	 * by its fields. Install is thirty days back, inside the sixty-day window and outside the
	 * twenty-day window used in stores().
	 */
	static UberStore store(UberSql sql, Division d, String name, Date swPaidThru, Date hwPaidThru) throws Exception
	{
		UberStore s = new UberStore();
		s.name = name;
		s.div_id = d.id;
		s.contact_name = "Contact of " + name;
		s.address = address(name, "Shelbyville " + name);
		s.sw_paid_thru = swPaidThru;
		s.hw_paid_thru = hwPaidThru;
		s.install = new Date(System.currentTimeMillis() - 30 * DAY);
		return sql.addStore(s);
	}

	/** One field of every element, in list order. */
	static <T> List<Object> each(List<T> list, Function<T, Object> field)
	{
		return list.stream().map(field).collect(Collectors.toList());
	}

	@Test
	public void addressesNotesAndModLog() throws Exception
	{
		UberAddress a = address("HQ", "Springfield");
		a.mod.mod_by = "pat";
		// addAddress is expected to fill in a.id, which the lookup below uses.
		sql.addAddress(a);
		UberAddress back = sql.getAddress(a.id);
		assertEquals("12 Main", back.addr1);
		assertEquals("Suite 4", back.addr2);
		assertEquals("Springfield", back.city);
		assertEquals("hq@example.com", back.email);
		// The modifier set before insert comes back on the address's mod entry.
		assertEquals("pat", back.mod.mod_by);

		back.city = "Ogdenville";
		back.addr2 = "Floor 2";
		back.mod.mod_by = "sam";
		sql.updateAddress(back);
		UberAddress again = sql.getAddress(a.id);
		assertEquals("Ogdenville", again.city);
		assertEquals("Floor 2", again.addr2);
		assertEquals("sam", again.mod.mod_by);
		// Only the city contains ogden, so this shows the search matches part of the city
		// regardless of case.
		assertEquals(1, sql.getAddressesLike("ogden").size());
		assertEquals(0, sql.getAddressesLike("nowhere").size());
		// Unknown ids give null rather than an exception, for addresses and notes alike.
		assertNull(sql.getAddress(999));

		// addNote returns the new note's id, which then serves both reading and updating the text.
		int nid = sql.addNote("first");
		assertEquals("first", sql.getNote(nid));
		sql.updateNote(nid, "second");
		assertEquals("second", sql.getNote(nid));
		assertNull(sql.getNote(999));
	}

	@Test
	public void customers() throws Exception
	{
		Customer c = customer(sql, "Acme", false);
		// A service provider, which must stay out of the plain customer list and appear only among
		// providers.
		Customer sp = customer(sql, "Fixit", true);

		Customer back = sql.getCustomer(c.id);
		assertEquals("Acme", back.name);
		assertEquals("Springfield", back.address.city);
		assertFalse(back.service_provider);
		back.name = "Acme Foods";
		back.address.city = "Ogdenville";
		// updateCustomer also saves the changed nested address, as the city check below shows.
		sql.updateCustomer(back);
		Customer again = sql.getCustomer(c.id);
		assertEquals("Acme Foods", again.name);
		assertEquals("Ogdenville", again.address.city);

		assertEquals(Arrays.asList("Acme Foods"), each(sql.getCustomersBasic(), cust -> cust.name));
		assertEquals(Arrays.asList("Fixit"), each(sql.getServiceProvidersBasic(), cust -> cust.name));
		// Upper-case FOOD still finds the renamed customer, so the name search ignores case.
		assertEquals(Arrays.asList("Acme Foods"), each(sql.getCustomersLike("FOOD"), cust -> cust.name));
		// The customer is found through the id of its own address.
		assertEquals(c.id, sql.getCustomerByAddress(again.address.id).id);
		assertTrue(sql.getCustomer(sp.id).service_provider);
		assertNull(sql.getCustomer(999));
	}

	@Test
	public void divisions() throws Exception
	{
		Customer c = customer(sql, "Acme", false);
		Division d = division(sql, c, "East");
		// A second division gives the list and search checks something to exclude.
		division(sql, c, "West");

		Division back = sql.getDivision(d.id);
		assertEquals("East", back.name);
		assertEquals("C-East", back.code);
		assertEquals(c.id, back.cust_id);
		back.name = "North East";
		back.div_num = 7;
		back.address.city = "Ogdenville";
		sql.updateDivision(back);
		Division again = sql.getDivision(d.id);
		assertEquals("North East", again.name);
		assertEquals(7, again.div_num);
		assertEquals("Ogdenville", again.address.city);

		assertEquals(2, sql.getDivisions(c).size());
		assertEquals("North East", sql.getDivisions(c).get(0).name);
		// Only the code C-West contains c-west, so the search covers division codes and ignores
		// case.
		assertEquals(1, sql.getDivisionsLike("c-west").size());
		assertEquals(d.id, sql.getDivisionByAddress(again.address.id).id);
	}

	@Test
	public void stores() throws Exception
	{
		Customer c = customer(sql, "Acme", false);
		Customer sp = customer(sql, "Fixit", true);
		Division d = division(sql, c, "East");
		Date now = new Date();
		UberStore s = store(sql, d, "Store 9", now, now);
		// Added after s but named Store 1.
		UberStore other = store(sql, d, "Store 1", now, now);

		UberStore back = sql.getStore(s.id);
		assertEquals("Store 9", back.name);
		assertEquals("Contact of Store 9", back.contact_name);
		// Compared as yyyy-mm-dd strings, so only the install day has to survive the round trip.
		assertEquals(new java.sql.Date(s.install.getTime()).toString(), back.install.toString());
		back.name = "Store 99";
		back.contact_name = "Jo Manager";
		back.sp_id = sp.id;
		// After this update the test expects only this store among incomplete installs.
		back.inst_stat = false;
		sql.updateStore(back);
		UberStore again = sql.getStore(s.id);
		assertEquals("Store 99", again.name);
		assertEquals("Jo Manager", again.contact_name);
		assertFalse(again.inst_stat);

		// The lookup goes by an address built afresh with the same fields, not by id.
		assertEquals(s.id, sql.getStoreByAddress(address("Store 9", "Shelbyville Store 9")).id);
		assertEquals(s.id, sql.getStoreByAddress(again.address.id).id);
		// other was inserted after s yet comes first, as Store 1 sorts before Store 99.
		assertEquals(Arrays.asList(other.id, s.id), each(sql.getStores(d.id), st -> st.id));
		// Lower-case jo man matches the new contact name.
		assertEquals(Arrays.asList(s.id), each(sql.getStoresLike("jo man"), st -> st.id));
		assertEquals(Arrays.asList(s.id), each(sql.getIncompleteInstalls(), st -> st.id));
		// Both installs are thirty days back, which puts them inside a sixty-day window and
		// outside a twenty-day one.
		assertEquals(2, sql.getStoresInstalledBetween(d.id, new Date(now.getTime() - 60 * DAY), now).size());
		assertEquals(0, sql.getStoresInstalledBetween(d.id, new Date(now.getTime() - 20 * DAY), now).size());
		// Both stores fall in the window, but only the one assigned to the provider is returned.
		assertEquals(Arrays.asList(s.id), each(sql.getStoresForServiceProvider(c.id, sp.id, new Date(now.getTime() - 60 * DAY), now), st -> st.id));

		Date later = new Date(now.getTime() + 365 * DAY);
		// Software and hardware paid-through updates each record their modifier on a separate mod
		// entry. That entry is set on the store before the matching call.
		again.sw_mod.mod_by = "billing";
		sql.updateStoreSwPaidThru(again, later);
		again.hw_mod.mod_by = "depot";
		sql.updateStoreHwPaidThru(again, new Date(now.getTime() + 100 * DAY));
		UberStore paid = sql.getStore(s.id);
		assertEquals(new java.sql.Date(later.getTime()).toString(), paid.sw_paid_thru.toString());
		assertEquals(new java.sql.Date(now.getTime() + 100 * DAY).toString(), paid.hw_paid_thru.toString());
		assertEquals("billing", paid.sw_mod.mod_by);
		assertEquals("depot", paid.hw_mod.mod_by);
	}

	@Test
	public void installBoundsAtMidnightAreExclusive() throws Exception
	{
		Customer c = customer(sql, "Acme", false);
		Customer sp = customer(sql, "Fixit", true);
		Division d = division(sql, c, "East");
		// Installs at midnight forty, twenty and five days ago. The range below runs from the
		// first to the last, and only the middle store is expected, so both bounds are exclusive.
		for (int days : new int[] { 40, 20, 5 })
		{
			UberStore s = new UberStore();
			s.name = "Store " + days;
			s.div_id = d.id;
			s.sp_id = sp.id;
			s.address = address(s.name, "Shelbyville");
			s.sw_paid_thru = s.hw_paid_thru = new Date();
			// java.sql.Date.valueOf on a LocalDate gives the start of that day in local time.
			s.install = java.sql.Date.valueOf(LocalDate.now().minusDays(days));
			sql.addStore(s);
		}
		Date start = java.sql.Date.valueOf(LocalDate.now().minusDays(40));
		Date end = java.sql.Date.valueOf(LocalDate.now().minusDays(5));
		assertEquals(Arrays.asList("Store 20"), each(sql.getStoresInstalledBetween(d.id, start, end), st -> st.name));
		assertEquals(Arrays.asList("Store 20"), each(sql.getStoresForServiceProvider(c.id, sp.id, start, end), st -> st.name));
	}

	@Test
	public void returnedCustomerAndStoreKeepTheirOwnAddress() throws Exception
	{
		Customer sp = customer(sql, "Fixit", true);
		sp.address.city = "Ogdenville";
		sql.updateCustomer(sp);
		assertEquals("Ogdenville", sql.getCustomer(sp.id).address.city);
		// Changing the provider's address leaves its returns pool in Springfield, so the pool
		// keeps an address of its own.
		assertEquals("Springfield", sql.getReturnsPool(sp.id).address.city);

		UberStore s = store(sql, division(sql, sp, "East"), "Store 9", new Date(), new Date());
		s.address.city = "Capital City";
		sql.updateStore(s);
		assertEquals("Capital City", sql.getStore(s.id).address.city);
		// The same holds for a store and its installed pool.
		assertEquals("Shelbyville Store 9", sql.getStoreInstalledPool(s.id).address.city);
	}

	@Test
	public void servers() throws Exception
	{
		UberServer s = new UberServer("SRV1", "001122334455", "001122334456");
		s.store_id = 5;
		sql.addServer(s);
		// A second server that must not turn up in either per-store lookup below.
		sql.addServer(new UberServer("SRV2", "0011223344AA", ""));
		UberServer back = sql.getServer(s.id);
		assertEquals("SRV1", back.serial_no);
		assertEquals("001122334456", back.mac_addr2);
		back.mac_addr = "0011223344BB";
		back.store_id = 6;
		sql.updateServer(back);
		assertEquals("0011223344BB", sql.getServerBySerialNo("SRV1").mac_addr);
		// Moving the server to store 6 leaves store 5 with none.
		assertEquals(1, sql.getServersForStore(6).size());
		assertEquals(0, sql.getServersForStore(5).size());
		assertNull(sql.getServerBySerialNo("SRV9"));
	}

	@Test
	public void ilcusInBothTables() throws Exception
	{
		HardwarePool pool = new HardwarePool();
		pool.name = "Installed";
		pool.address = address("Pool", "Springfield");
		sql.addHardwarePool(pool);

		sql.addIlcuWithoutInfo("IL1", "0A0000000001");
		// Repeats serial IL1 with another MAC. getIlcu below still returns the first MAC.
		sql.addIlcuWithoutInfo("IL1", "0A00000000FF");
		sql.addIlcuWithoutInfo("IL2", "0A0000000002");
		// With no info row yet, the with-info lookup is null, while getIlcu finds the bare record
		// with pool_id -1 and nothing counts as installed.
		assertNull(sql.getIlcuWithInfo("IL1"));
		UberIlcu il1 = sql.getIlcu("IL1");
		assertEquals("0A0000000001", il1.mac_addr);
		assertEquals(-1, il1.pool_id);
		assertEquals(0, sql.numInstalled());

		il1.pool_id = pool.id;
		il1.lane_no = 3;
		il1.type = "Wide";
		il1.install = new Date();
		il1.mod = new ModEntry(-1, new Date(), "installer");
		sql.addIlcuInfo(il1);
		UberIlcu info = sql.getIlcuWithInfo("IL1");
		assertEquals(pool.id, info.pool_id);
		assertEquals(3, info.lane_no);
		assertEquals("Wide", info.type);
		assertEquals("installer", info.mod.mod_by);

		Statement st = sql.getStatement();
		// A second-generation unit goes straight into gen_two with SQL. Its generated id is copied
		// onto the object so that addIlcuInfo attaches info to that row.
		st.execute("insert into gen_two(serial_no, mac_addr) values('G2A', '0B0000000001')");
		ResultSet rs = st.executeQuery("select id from gen_two where serial_no='G2A'");
		rs.next();
		UberIlcu g2 = new UberIlcu("G2A", "0B0000000001", 2, "right_normal", "Standard", true, -1);
		g2.id = rs.getInt("id");
		st.close();
		g2.pool_id = pool.id;
		sql.addIlcuInfo(g2);

		ArrayList<UberIlcu> inPool = sql.getIlcusForPool(pool.id);
		// Units from both tables appear in one pool listing, IL1 then G2A.
		assertEquals(Arrays.asList("IL1", "G2A"), Arrays.asList(inPool.get(0).serial_no, inPool.get(1).serial_no));
		assertTrue(inPool.get(1).is_gen2);
		// getNumIlcusInPool counts both units. poolCount gives a different figure for the same
		// pool, 1 here.
		assertEquals(2, sql.getNumIlcusInPool(pool.id));
		assertEquals(1, sql.poolCount(pool.id));
		assertEquals(2, sql.numInstalled());

		UberIlcu fromPool = inPool.get(0);
		fromPool.lane_no = 5;
		// updateLaneNumber is checked for a unit taken from the pool listing and for one from the
		// with-info lookup, one from each table.
		sql.updateLaneNumber(fromPool);
		assertEquals(5, sql.getIlcu("IL1").lane_no);
		UberIlcu g2back = sql.getIlcuWithInfo("G2A");
		g2back.lane_no = 6;
		sql.updateLaneNumber(g2back);
		assertEquals(6, sql.getIlcuWithInfo("G2A").lane_no);

		// With pool_id -1 the with-info lookup returns null again, yet getIlcu still reports the
		// saved last_pool and orientation.
		fromPool.pool_id = -1;
		fromPool.last_pool = pool.id;
		fromPool.orientation = "left_flipped";
		sql.updateIlcuInfo(fromPool);
		UberIlcu moved = sql.getIlcu("IL1");
		assertEquals(pool.id, moved.last_pool);
		assertEquals("left_flipped", moved.orientation);
		assertNull(sql.getIlcuWithInfo("IL1"));
		g2back.orientation = "up";
		sql.updateIlcuInfo(g2back);
		assertEquals("up", sql.getIlcuWithInfo("G2A").orientation);

		// Each unit can be found again by its RMA number, and the unused 43 gives null. Once both
		// have one, neither counts as installed.
		sql.setIlcuRma(moved, 41);
		sql.setIlcuRma(g2back, 42);
		assertEquals("IL1", sql.getRmaIlcu(41).serial_no);
		assertEquals("G2A", sql.getRmaIlcu(42).serial_no);
		assertNull(sql.getRmaIlcu(43));
		assertEquals(0, sql.numInstalled());

		ArrayList<String> serials = new ArrayList<String>(Arrays.asList("IL1", "IL2", "G2A"));
		ArrayList<String> macs = new ArrayList<String>(Arrays.asList("0A0000000001", "0A0000000002", "0B0000000001"));
		// All three are found by serial and MAC, but only G2A still has info, since IL1 left its
		// pool.
		assertEquals(3, sql.getIlcusFromSerialsAndMacs(serials, macs).size());
		assertEquals(Arrays.asList("G2A"), each(sql.getIlcusFromSerialsAndMacsWithInfo(serials, macs), i -> i.serial_no));
		// The list mixes a serial with a MAC, and each entry is matched by either.
		assertEquals(Arrays.asList("IL2", "G2A"),
				each(sql.getIlcusFromStringList(new ArrayList<String>(Arrays.asList("IL2", "0B0000000001"))), i -> i.serial_no));
		// 0a00 matches the start of both first-generation MACs regardless of case. The order is
		// not checked.
		assertEquals(new HashSet<Object>(Arrays.asList("IL1", "IL2")), new HashSet<Object>(each(sql.getIlcusLike("0a00"), i -> i.serial_no)));
		assertEquals(Arrays.asList("G2A"), each(sql.getIlcusLike("g2"), i -> i.serial_no));
	}

	@Test
	public void hardwarePools() throws Exception
	{
		Customer sp = customer(sql, "Fixit", true);
		Customer c = customer(sql, "Acme", false);
		Division d = division(sql, c, "East");
		UberStore s = store(sql, d, "Store 9", new Date(), new Date());

		// Adding a provider creates two pools, one named Returns, while an ordinary customer gets
		// none. Each store gets an Installed and an Un-Installed pool.
		HardwarePool returns = sql.getReturnsPool(sp.id);
		assertEquals("Returns", returns.name);
		assertEquals(2, sql.getCustomerPools(sp.id).size());
		assertEquals(0, sql.getCustomerPools(c.id).size());
		assertNull(sql.getReturnsPool(c.id));
		assertEquals("Installed", sql.getStoreInstalledPool(s.id).name);
		assertEquals("Un-Installed", sql.getStoreUninstalledPool(s.id).name);
		assertEquals(2, sql.getPoolsByStore(s.id).size());

		HardwarePool p = new HardwarePool();
		p.name = "Spares";
		// A division pool, which must be the only one for this division.
		p.div_id = d.id;
		p.address = address("Depot", "Springfield");
		sql.addHardwarePool(p);
		HardwarePool back = sql.getHardwarePool(p.id);
		assertEquals("Spares", back.name);
		assertEquals(d.id, back.div_id);
		back.name = "Old spares";
		back.address.city = "Ogdenville";
		sql.updateHardwarePool(back);
		HardwarePool again = sql.getHardwarePool(p.id);
		assertEquals("Old spares", again.name);
		assertEquals("Ogdenville", again.address.city);
		assertEquals(1, sql.getDivisionPools(d.id).size());
		assertEquals(p.id, sql.getPoolByAddress(again.address.id).id);
	}

	@Test
	public void softwareAndModelsetLogs() throws Exception
	{
		// With no entries, the last software entry is an object with id -1, whereas the last
		// modelset entry is null.
		assertEquals(-1, sql.getLastSwLog(1).id);
		assertNull(sql.getLastModelLog(2));
		SoftwareLog older = new SoftwareLog();
		older.cust_id = 1;
		older.sw_version = "1.0";
		// The older entry is dated ten days back. The entry added after it, with no sent date set
		// here, comes back as the last.
		older.sent = new Date(System.currentTimeMillis() - 10 * DAY);
		sql.addSoftwareLog(older);
		SoftwareLog newer = new SoftwareLog();
		newer.cust_id = 1;
		newer.sw_version = "1.1";
		newer.comment = "upgrade";
		sql.addSoftwareLog(newer);
		assertEquals(2, sql.getSwLog(1).size());
		assertEquals("1.1", sql.getLastSwLog(1).sw_version);
		assertEquals("upgrade", sql.getLastSwLog(1).comment);

		ModelsetLog ml = new ModelsetLog();
		ml.div_id = 2;
		ml.mdl_version = "m7";
		ml.comment = "weekly";
		sql.addModelLog(ml);
		assertEquals(1, sql.getModelLog(2).size());
		assertEquals("m7", sql.getLastModelLog(2).mdl_version);
		assertEquals("weekly", sql.getLastModelLog(2).comment);
	}

	@Test
	public void rmas() throws Exception
	{
		RmaRecord r = new RmaRecord();
		r.fail_reason = "Cracked lens";
		r.entered_by = "pat";
		r.in_warr = true;
		// The second argument becomes a note linked through note_id.
		sql.addRma(r, "see photos");
		RmaRecord other = new RmaRecord();
		other.fail_reason = "No power";
		sql.addRma(other, "");

		RmaRecord back = sql.getRma(r.id);
		assertEquals("Cracked lens", back.fail_reason);
		// entered_by comes back as updated_by.
		assertEquals("pat", back.updated_by);
		assertTrue(back.in_warr);
		assertEquals("see photos", sql.getNote(back.note_id));
		// The test never set fail_date, yet it is non-null after addRma, and its day survives the
		// round trip.
		assertEquals(new java.sql.Date(r.fail_date.getTime()).toString(), back.fail_date.toString());

		back.status = 7;
		back.resolution = "replaced";
		back.updated_by = "sam";
		back.updated_on = new Date(System.currentTimeMillis() + DAY);
		sql.updateRma(back);
		RmaRecord again = sql.getRma(r.id);
		assertEquals(7, again.status);
		assertEquals("replaced", again.resolution);
		assertEquals("sam", again.updated_by);
		assertEquals(back.updated_on.getTime(), again.updated_on.getTime());

		// The flag separates the two records: true gives only the untouched one, false the one
		// updated above.
		assertEquals(other.id, sql.getRmas(true).get(0).id);
		assertEquals(1, sql.getRmas(true).size());
		assertEquals(r.id, sql.getRmas(false).get(0).id);
		assertEquals(1, sql.getRmasLike("LENS").size());
		// Both records failed on the same day, so searching by that day's string matches both.
		assertEquals(2, sql.getRmasLike(new java.sql.Date(r.fail_date.getTime()).toString()).size());
	}

	@Test
	public void mailRecipients() throws Exception
	{
		// The third argument is a string of message-type letters.
		sql.addMailRecipient(new MailRecipient("pat@example.com", "pat", "RI"));
		sql.addMailRecipient(new MailRecipient("sam@example.com", "sam", "E"));
		MailRecipient back = sql.getMailRecipient("pat");
		assertEquals("pat@example.com", back.email_addr);
		assertEquals("RI", back.msg_types);
		back.msg_types = "RE";
		back.email_addr = "pat@example.org";
		sql.updateMailRecipient(back);
		assertEquals("pat@example.org", sql.getMailRecipient("pat").email_addr);
		// A type letter matches regardless of case. After the first recipient's types became RE, e
		// finds both recipients and r finds only the first.
		assertEquals(new HashSet<Object>(Arrays.asList("pat@example.org", "sam@example.com")),
				new HashSet<Object>(sql.getMailRecipients("e")));
		assertEquals(Arrays.asList("pat@example.org"), sql.getMailRecipients("r"));
		assertNull(sql.getMailRecipient("nobody"));
	}

	@Test
	public void installedCities() throws Exception
	{
		Customer c = customer(sql, "Acme", false);
		Division d = division(sql, c, "East");
		UberStore s = store(sql, d, "Store 9", new Date(), new Date());
		// Each row is a string array of customer, division, store, city, store id, division id,
		// customer id and state, in that order.
		ArrayList<String[]> cities = sql.getInstalledCities();
		assertEquals(1, cities.size());
		assertEquals(Arrays.asList("Acme", "East", "Store 9", "Shelbyville Store 9", "" + s.id, "" + d.id, "" + c.id, "IL"),
				Arrays.asList(cities.get(0)));

		// A raw count confirms the single store added here is the only store row.
		Statement st = sql.getStatement();
		ResultSet rs = st.executeQuery("select count(*) from store");
		rs.next();
		assertEquals(1, rs.getInt(1));
		st.close();
	}
}
