/*
 * Checks the MAC address helpers in Utils, and the save and load of the runtime configuration file
 * mts-config.xml in the working directory. The configuration test deletes that file in finally.
 * The file must not exist beforehand, because the first check expects no configuration to load.
 */
package com.calvonia.mts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class UtilsTest
{
	@Test
	public void macHelpers()
	{
		assertEquals("001122334500", Utils.incrementMac("0011223344FF"));
		// Only the last six hex digits count up, wrapping to zero without touching the first six;
		// input may be lower case, but output is upper case.
		assertEquals("001122ABCDF0", Utils.incrementMac("001122abcdef"));
		assertEquals("001122000000", Utils.incrementMac("001122FFFFFF"));
		assertEquals("00:11:22:33:44:55", Utils.colonizeMac("001122334455"));
		assertEquals(10, Utils.charToByte('a'));
		assertEquals(15, Utils.charToByte('F'));
		assertEquals(7, Utils.charToByte('7'));
		// A non-hex character gives 0xFF, and a value of 16 or more gives the NUL character.
		assertEquals((byte)0xFF, Utils.charToByte('-'));
		assertEquals('B', Utils.byteToChar((byte)11));
		assertEquals('\0', Utils.byteToChar((byte)16));
	}

	@Test
	public void runtimeConfigRoundTripInWorkingDirectory() throws Exception
	{
		File f = new File("mts-config.xml");
		try
		{
			assertNull(Utils.getRuntimeConfig());
			DataTypes.RuntimeConfig rc = new DataTypes.RuntimeConfig();
			rc.db.hostname = "localhost";
			rc.db.database = "mts";
			rc.db.username = "tester";
			rc.db.password = "pw";
			rc.cb_com = "/dev/ttyS0";
			rc.tf_com = "/dev/ttyS1";
			rc.fixture_id = "fx-1";
			Utils.setRuntimeConfig(rc);

			DataTypes.RuntimeConfig back = Utils.getRuntimeConfig();
			assertEquals("localhost", back.db.hostname);
			assertEquals("mts", back.db.database);
			assertEquals("tester", back.db.username);
			assertEquals("pw", back.db.password);
			assertEquals("/dev/ttyS0", back.cb_com);
			assertEquals("/dev/ttyS1", back.tf_com);
			// slp_svc_name was left unset before saving and loads with a default value.
			assertEquals("LaneHawkCamera", back.slp_svc_name);
			assertEquals("fx-1", back.fixture_id);

			// A file with the right root but no content gives null rather than a partly filled
			// configuration.
			Files.writeString(f.toPath(), "<!DOCTYPE configuration><configuration/>");
			assertNull(Utils.getRuntimeConfig());
		}
		finally
		{
			f.delete();
		}
	}
}
