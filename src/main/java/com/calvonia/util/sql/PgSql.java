/*
 * Wraps one JDBC connection to a PostgreSQL server together with the DbConfig used to open it.
 * connect must run before the query methods, which all use _db directly. inGroup by name first
 * looks up the user's usesysid in pg_user, then checks for that id in the group's grolist in
 * pg_group.
 */
package com.calvonia.util.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PgSql
{
	protected Connection _db;
	protected DbConfig _config;

	public PgSql()
	{
		_db = null;
		_config = null;
	}

	/**
	 * Shares the other instance's Connection and DbConfig, so disconnecting either one closes the
	 * connection for both.
	 */
	public PgSql(PgSql pg)
	{
		_db = pg.getConnection();
		_config = pg.getConfig();
	}

	public boolean connect(DbConfig dbcfg)
		throws SQLException, ClassNotFoundException
	{
		Class.forName("org.postgresql.Driver");					

		/* assemble our connection string; credentials are passed separately */
		String url = "jdbc:postgresql://" + dbcfg.hostname + "/" 
			+ dbcfg.database;

		_db = DriverManager.getConnection(url, dbcfg.username, dbcfg.password);
		_config = dbcfg;

		return true;
	}

	public void disconnect()
		throws SQLException
	{
		if(_db != null && _db.isClosed() == false)
		{
			_db.close();
		}
	}

	public boolean isConnected()
		throws SQLException
	{
		if(_db == null || _db.isClosed())
		{
			return false;
		}
		return true;
	}

	public Connection getConnection()
	{
		return _db;
	}

	/**
	 * Refuses to replace a connection that is still open, returning false in that case.
	 */
	public boolean setConnection(Connection c)
		throws SQLException
	{
		if(isConnected())
			return false;

		_db = c;
		return true;
	}

	public DbConfig getConfig()
	{
		return _config;
	}

	public void changePassword(String new_pw)
		throws SQLException
	{
		/* DDL can't take bind parameters, so quote the identifier and literal */
		String user = "\"" + _config.username.replace("\"", "\"\"") + "\"";
		// Backslashes are doubled because E'' strings treat them as escapes, and single quotes are
		// doubled, so a'b becomes E'a''b'.
		String pw = "E'" + new_pw.replace("\\", "\\\\").replace("'", "''") + "'";
		Statement st = _db.createStatement();
		st.execute("alter user " + user + " password " + pw);
		st.close();
	}

	public int getGroupId(String username)
		throws SQLException
	{
		// Stays -1 when no pg_user row matches the name.
		int rv = -1;
		PreparedStatement p = _db.prepareStatement("SELECT * from pg_user where usename=?");
		p.setString(1, username);
		ResultSet rs = p.executeQuery();
		if(rs.next())
		{
			rv = rs.getInt("usesysid");	
		}

		rs.close();
		p.close();

		return rv;
	}

	public boolean inGroup(String groname, int user_id)
		throws SQLException
	{
		boolean rv = false;
		// Matches only when the id is an element of the grolist array and the group name is equal.
		PreparedStatement p = _db.prepareStatement("SELECT * from pg_group where ? = ANY(grolist) AND groname=?");
		p.setInt(1, user_id);
		p.setString(2, groname);
		ResultSet rs = p.executeQuery();
		if(rs.next())
		{
			rv = true;
		}
		rs.close();
		p.close();

		return rv;
	}

	public boolean inGroup(String groname, String username)
		throws SQLException
	{
		return inGroup(groname, getGroupId(username));
	}
}
