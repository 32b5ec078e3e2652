/*
 * Checks that buildTrail joins one HTML link for each non-null customer, division, store and pool,
 * in that order. Links are separated by "->", each points at the given base page with its own func
 * and id parameters, and the pool name is shown in square brackets.
 */
package com.calvonia.ub;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.calvonia.ub.Types.Customer;
import com.calvonia.ub.Types.Division;
import com.calvonia.ub.Types.HardwarePool;
import com.calvonia.ub.Types.UberStore;

public class TrailBuilderTest
{
	@Test
	public void buildsLinksForThePartsGiven()
	{
		Customer c = new Customer();
		c.id = 1;
		// The apostrophe, ampersand and angle brackets in these names must come out as HTML
		// entities in the link text.
		c.name = "O'Brien & Co";
		Division d = new Division();
		d.id = 2;
		d.name = "East";
		UberStore s = new UberStore();
		s.id = 3;
		s.name = "<Store 9>";
		HardwarePool p = new HardwarePool();
		p.id = 4;
		p.name = "Installed";

		assertEquals("<a href='u?func=customer&cid=1'>O&#39;Brien &amp; Co</a>"
				+ "-><a href='u?func=division&did=2'>East</a>"
				+ "-><a href='u?func=store&sid=3'>&lt;Store 9&gt;</a>"
				+ "-><a href='u?func=viewpool&pid=4'>[Installed]</a>",
				TrailBuilder.buildTrail("u", c, d, s, p));
		// A single part gets no arrow, and skipped parts leave no gap or extra arrow between the
		// rest.
		assertEquals("<a href='u?func=division&did=2'>East</a>", TrailBuilder.buildTrail("u", null, d, null, null));
		assertEquals("<a href='u?func=customer&cid=1'>O&#39;Brien &amp; Co</a>"
				+ "-><a href='u?func=viewpool&pid=4'>[Installed]</a>", TrailBuilder.buildTrail("u", c, null, null, p));
	}
}
