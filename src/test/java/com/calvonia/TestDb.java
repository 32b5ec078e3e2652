package com.calvonia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import com.calvonia.util.sql.DbConfig;
import com.calvonia.util.sql.PgSql;

/**
 * Test helper: makes a fresh PostgreSQL database from one of the schema files. The server is
 * found through PGHOST, PGPORT, PGUSER, PGPASSWORD and PGDATABASE, with localhost defaults.
 */
public class TestDb
{
	private static String env(String name, String def)
	{
		String v = System.getenv(name);
		return (v == null || v.isEmpty()) ? def : v;
	}

	/** Settings of the database the tests connect to first. */
	public static DbConfig admin()
	{
		return new DbConfig(env("PGHOST", "127.0.0.1") + ":" + env("PGPORT", "5432"),
				env("PGDATABASE", "test"), env("PGUSER", "root"), env("PGPASSWORD", ""));
	}

	/** Drops and creates the database, loads src/main/resources/sql/[schema] and returns its settings. */
	public static DbConfig fresh(String database, String schema) throws Exception
	{
		PgSql pg = new PgSql();
		pg.connect(admin());
		Statement st = pg.getConnection().createStatement();
		st.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
		st.execute("CREATE DATABASE " + database);
		pg.disconnect();

		DbConfig cfg = new DbConfig(admin());
		cfg.database = database;
		pg.connect(cfg);
		st = pg.getConnection().createStatement();
		st.execute(Files.readString(Path.of("src/main/resources/sql", schema)));
		pg.disconnect();
		return cfg;
	}
}
