/*
 * Exercises PgSql against a live PostgreSQL server reached through TestDb.admin(). Throwaway roles
 * are created, ids and group membership are checked against pg_roles, and a second PgSql logged in
 * as the member changes its own password. The stored hash is then read with the admin connection,
 * and the finally block drops the roles even when an assertion fails.
 */
package com.calvonia.util.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.calvonia.TestDb;

public class PgSqlTest
{
	private static void roles(Statement st, boolean create) throws Exception
	{
		// Dropping before creating keeps roles left by an aborted run from making CREATE ROLE
		// fail; with create false this only cleans up.
		st.execute("DROP ROLE IF EXISTS calvonia_member");
		st.execute("DROP ROLE IF EXISTS calvonia_outsider");
		st.execute("DROP ROLE IF EXISTS calvonia_group");
		if (create)
		{
			st.execute("CREATE ROLE calvonia_group");
			st.execute("CREATE ROLE calvonia_member LOGIN PASSWORD 'old'");
			st.execute("CREATE ROLE calvonia_outsider LOGIN");
			st.execute("GRANT calvonia_group TO calvonia_member");
		}
	}

	@Test
	public void connectionsGroupsAndPasswords() throws Exception
	{
		PgSql pg = new PgSql();
		assertFalse(pg.isConnected());
		assertTrue(pg.connect(TestDb.admin()));
		assertTrue(pg.isConnected());
		Connection other = pg.getConnection();
		assertFalse(pg.setConnection(null));
		Statement st = pg.getConnection().createStatement();
		try
		{
			roles(st, true);
			int member = pg.getGroupId("calvonia_member");
			ResultSet rs = st.executeQuery("SELECT oid from pg_roles where rolname='calvonia_member'");
			rs.next();
			assertEquals(rs.getInt(1), member);
			assertEquals(-1, pg.getGroupId("calvonia_nobody"));
			assertTrue(pg.inGroup("calvonia_group", member));
			assertTrue(pg.inGroup("calvonia_group", "calvonia_member"));
			assertFalse(pg.inGroup("calvonia_group", "calvonia_outsider"));
			assertFalse(pg.inGroup("calvonia_group", pg.getGroupId("calvonia_outsider")));

			DbConfig cfg = new DbConfig(TestDb.admin());
			cfg.username = "calvonia_member";
			PgSql self = new PgSql();
			self.connect(cfg);
			Statement md5 = self.getConnection().createStatement();
			// Forcing md5 for this session makes the stored value predictable: md5 followed by the
			// hex MD5 of password then role name.
			md5.execute("SET password_encryption = 'md5'");
			md5.close();
			// The quote and backslash check that the text reaches the server literally, since the
			// expected hash is built from the same characters.
			self.changePassword("it's \\new");
			self.disconnect();
			assertFalse(self.isConnected());

			rs = st.executeQuery("SELECT rolpassword from pg_authid where rolname='calvonia_member'");
			rs.next();
			byte[] digest = MessageDigest.getInstance("MD5").digest("it's \\newcalvonia_member".getBytes("UTF-8"));
			// %032x pads the digest to 32 hex digits so a leading zero byte still matches.
			assertEquals("md5" + String.format("%032x", new BigInteger(1, digest)), rs.getString(1));
		}
		finally
		{
			roles(st, false);
			st.close();
		}
		pg.disconnect();
		assertFalse(pg.isConnected());
		assertTrue(pg.setConnection(other));
		assertSame(other, pg.getConnection());
	}
}
