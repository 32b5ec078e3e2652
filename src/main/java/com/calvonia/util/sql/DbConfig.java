/*
 * Mutable holder for the host, database name, user and password that PgSql.connect turns into a
 * JDBC URL and credentials.
 */
package com.calvonia.util.sql;

public class DbConfig
{
	public DbConfig()
	{
		username = "";
		password = "";
		hostname = "";
		database = "";
	}

	/**
	 * Copies each field; every field of the source must be non-null, or the String constructor
	 * throws NullPointerException.
	 */
	public DbConfig(DbConfig dbcfg)
	{
		username = new String(dbcfg.username);
		password = new String(dbcfg.password);
		hostname = new String(dbcfg.hostname);
		database = new String(dbcfg.database);
	}

	public DbConfig(String host, String db, String user, String pw)
	{
		hostname = host;
		database = db;
		username = user;
		password = pw;
	}

	public String username;
	public String password;
	public String hostname;
	public String database;
}
