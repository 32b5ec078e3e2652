package com.calvonia.ub;

import com.calvonia.ub.Types.Customer;
import com.calvonia.ub.Types.Division;
import com.calvonia.ub.Types.UberStore;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class handles reporting for Uber Backend.
 * It is used for a variety of different kinds of
 * reports to be generated and returned on demand.
 *
 */
public class Reports {
	/**
	 * This class is used to encapsulate a report.
	 * 
	 *
	 */
	public static class Report {
		public String title = "";
		public Date report_date = new Date();
		public ArrayList<String> report_items = new ArrayList<String>();
	}
	
	/**
	 * This report is used to gather all contracts that are either
	 * expiring or have expired.
	 * 
	 * @param sql - The sql connection to use for querying
	 * @param baseurl - The trail builder url prefix
	 * @return - The Report generated
	 */
	public static Report checkExpiringService(UberSql sql, String baseurl) {
		LocalDate today = LocalDate.now();
		Report rpt = new Report();
		rpt.title = "Expiring Service Contract Report";
		try {
			ArrayList<Customer> customers = sql.getCustomersBasic();
			for(int ci = 0; ci < customers.size(); ci++) {
				Customer c = customers.get(ci);
				ArrayList<Division> divisions = sql.getDivisions(c);
				for(int di = 0; di < divisions.size(); di++) {
					Division d = divisions.get(di);
					ArrayList<UberStore> stores = sql.getStores(d.id);
					for(int si = 0; si < stores.size(); si++) {
						UberStore s = stores.get(si);
						String rpturl = TrailBuilder.buildTrail(baseurl,c,d,s,null);
						// Check for software contract expiry.
						String rpt_item = "";
						// Whole days from the paid-thru date to today, across years. Positive diff
						// means the contract lapsed that many days ago; zero or negative means it
						// runs out in that many days. For example, paid thru 10 days ago gives 10,
						// "expired 10 days ago"; paid thru 20 days ahead gives -20, "will expire in
						// 20 days". Nothing is reported when the expiry is more than 30 days away.
						long diff = ChronoUnit.DAYS.between(new java.sql.Date(s.sw_paid_thru.getTime()).toLocalDate(), today);
						if(diff > 0) {
							rpt_item = rpturl + " Software Contract expired " + diff + " days ago on " + s.sw_paid_thru.toString();
						} else if(diff <= 0 && Math.abs(diff) <= 30) {
							rpt_item = rpturl + " Software Contract will expire in " + Math.abs(diff) + " days on " + s.sw_paid_thru.toString();
						}
						if(rpt_item.length() > 0)
							rpt.report_items.add(rpt_item);
						// Cleared so a software item already added is not added again when the
						// hardware check yields nothing.
						rpt_item = "";
						diff = ChronoUnit.DAYS.between(new java.sql.Date(s.hw_paid_thru.getTime()).toLocalDate(), today);
						if(diff > 0) {
							rpt_item = rpturl + " Hardware Contract expired " + diff + " days ago on " + s.hw_paid_thru.toString();
						} else if(diff <= 0 && Math.abs(diff) <= 30) {
							rpt_item = rpturl + " Hardware Contract will expire in " + Math.abs(diff) + " days on " + s.hw_paid_thru.toString();
						}
						if(rpt_item.length() > 0)
							rpt.report_items.add(rpt_item);
					}
				}
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return rpt;
	}
}
