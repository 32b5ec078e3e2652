/*
 * Round-trips a ServiceReport through an XML file and reads a report in an older layout. The first
 * test fills install properties, server data, customer and division names, address and one ILCU.
 * It writes them with toFile, reads them into a fresh object with fromFile, and expects true from
 * both. Several values hold quotes, ampersands and angle brackets, so escaping on write must be
 * undone on read. The second test writes older XML by hand and checks how its entries become
 * ILCUs, and that a report lacking them throws.
 */
package com.calvonia.util.datatypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ServiceReportTest
{
	@Test
	public void writeAndReadBack(@TempDir Path dir) throws Exception
	{
		ServiceReport sr = new ServiceReport();
		// installProperties(), server() and address() return objects the report keeps, so fields
		// set on them are what toFile writes.
		sr.installProperties().install_date = "2026-01-05";
		sr.installProperties().reporter = "Pat \"P\" & Co";
		sr.installProperties().service = "install & tune";
		sr.installProperties().result = "ok";
		sr.installProperties().comment = "all <good>";
		sr.installProperties().div_num = 12;
		sr.server().hostname = "srv1";
		sr.server().serial_no = "SRV100";
		sr.server().mac_addr = "001122334455";
		sr.server().mac_addr2 = "001122334456";
		sr.setCustomerName("Smith & Sons Grocers");
		sr.setDivisionName("Dairy & Deli");
		sr.address().city = "Springfield";
		// Serial and MAC are given in lower case, the MAC with colons. They come back upper-cased,
		// and the MAC without colons.
		sr.addIlcu(new DataTypes.IlcuData("ab12", "aa:bb:cc:dd:ee:01", 3, "right_normal", false, 4, "Wide"));
		String file = dir.resolve("report.xml").toString();
		assertTrue(sr.toFile(file));

		ServiceReport back = new ServiceReport();
		assertTrue(back.fromFile(file));
		assertEquals("2026-01-05", back.installProperties().install_date);
		assertEquals("Pat \"P\" & Co", back.installProperties().reporter);
		assertEquals("install & tune", back.installProperties().service);
		assertEquals("all <good>", back.installProperties().comment);
		assertEquals(12, back.installProperties().div_num);
		assertEquals("srv1", back.server().hostname);
		assertEquals("SRV100", back.server().serial_no);
		assertEquals("001122334456", back.server().mac_addr2);
		assertEquals("Smith & Sons Grocers", back.getCustomerName());
		assertEquals("Dairy & Deli", back.getDivName());
		assertEquals("Springfield", back.address().city);
		assertEquals(1, back.ilcus().size());
		DataTypes.IlcuData ilcu = back.ilcus().get(0);
		assertEquals("AB12", ilcu.serial_no);
		assertEquals("AABBCCDDEE01", ilcu.mac_addr);
		assertEquals(3, ilcu.lane_no);
		assertEquals(4, ilcu.facing_lane);
		assertEquals("right_normal", ilcu.orientation);
		assertEquals("Wide", ilcu.type);
	}

	@Test
	public void readsOlderReports(@TempDir Path dir) throws Exception
	{
		Path f = dir.resolve("old.xml");
		// The serial number sits on the root attributes. ILCUs are built from the RemoteCamera
		// entries together with the POS entry in the statuses.
		Files.writeString(f, "<LanehawkServiceReport date=\"d\" reporter=\"r\" hostname=\"h\" serialNumber=\"OLD1\""
				+ " mac=\"m\" service=\"s\" result=\"ok\" lcuaccess=\"\" serverLocation=\"\" switchLocation=\"\">"
				+ "<statuses><status><LCUStatus><POSEntry s_serial=\"pos-7\" i_lane=\"7\"/></LCUStatus></status></statuses>"
				+ "<configurations><configuration><LaneHawkConfig><RemoteCameras>"
				+ "<RemoteCamera><ClientMAC>0a:0b:0c:0d:0e:0f</ClientMAC><ClientSerial>c1</ClientSerial><TerminalId>7</TerminalId></RemoteCamera>"
				+ "<RemoteCamera lane_no=\"2\"><ClientSerial>c2</ClientSerial><TerminalId>7</TerminalId></RemoteCamera>"
				+ "</RemoteCameras></LaneHawkConfig></configuration></configurations></LanehawkServiceReport>");

		ServiceReport sr = new ServiceReport();
		assertTrue(sr.fromFile(f.toString()));
		assertEquals("OLD1", sr.server().serial_no);
		// The first camera has no lane attribute and comes back with lane 7 and serial pos-7 from
		// the POS entry. Its MAC is the ClientMAC upper-cased without colons.
		assertEquals(7, sr.ilcus().get(0).lane_no);
		assertEquals("0A0B0C0D0E0F", sr.ilcus().get(0).mac_addr);
		assertEquals("pos-7", sr.ilcus().get(0).serial_no);
		// The second camera has its own lane attribute and keeps its ClientSerial, upper-cased,
		// though it shares TerminalId 7.
		assertEquals(2, sr.ilcus().get(1).lane_no);
		assertEquals("C2", sr.ilcus().get(1).serial_no);

		// A root element alone, with no statuses or configurations, makes fromFile throw
		// NullPointerException rather than return false.
		Files.writeString(f, "<LanehawkServiceReport date=\"d\" reporter=\"r\" hostname=\"h\"/>");
		assertThrows(NullPointerException.class, () -> new ServiceReport().fromFile(f.toString()));
	}
}
