/*
 * Checks the expiring service contract report against a fresh database holding three stores. Their
 * software contracts lapsed ten days ago, run out in twenty days, or run out a year away. Only the
 * first two should be listed, in that order, each as a trail of links followed by the day count
 * and date.
 */
package com.calvonia.ub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.calvonia.TestDb;
import com.calvonia.ub.Types.Customer;
import com.calvonia.ub.Types.Division;
import com.calvonia.ub.Types.UberStore;

public class ReportsTest
{
	@Test
	public void reportsContractsThatLapsedOrRunOutWithin30Days() throws Exception
	{
		UberSql sql = new UberSql();
		sql.connect(TestDb.fresh("calvonia_ub_test", "ub.sql"));
		long now = System.currentTimeMillis();
		// All three hardware dates are a year out, and both expected items are software entries.
		Date yearAway = new Date(now + 365 * UberSqlTest.DAY);
		Customer c = UberSqlTest.customer(sql, "Acme", false);
		Division d = UberSqlTest.division(sql, c, "East");
		UberStore lapsed = UberSqlTest.store(sql, d, "A lapsed", new Date(now - 10 * UberSqlTest.DAY), yearAway);
		UberStore soon = UberSqlTest.store(sql, d, "B soon", new Date(now + 20 * UberSqlTest.DAY), yearAway);
		UberSqlTest.store(sql, d, "C later", yearAway, yearAway);

		Reports.Report r = Reports.checkExpiringService(sql, "uber");
		sql.disconnect();
		assertEquals("Expiring Service Contract Report", r.title);
		assertEquals(2, r.report_items.size());
		// Expected dates use java.sql.Date, whose toString gives the yyyy-mm-dd form that the
		// report text must match.
		assertEquals(TrailBuilder.buildTrail("uber", c, d, lapsed, null) + " Software Contract expired 10 days ago on "
				+ new java.sql.Date(now - 10 * UberSqlTest.DAY), r.report_items.get(0));
		assertEquals(TrailBuilder.buildTrail("uber", c, d, soon, null) + " Software Contract will expire in 20 days on "
				+ new java.sql.Date(now + 20 * UberSqlTest.DAY), r.report_items.get(1));
	}
}
