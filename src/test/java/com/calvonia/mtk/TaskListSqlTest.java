/*
 * Checks that TaskListSql reads task lists stored in the task_list table, where each list's items
 * are kept as the XML text that TaskList.toXmlString produces. The row is inserted by hand through
 * a prepared statement. It is then read back in three ways: as attributes, as a full list found by
 * those attributes, and as a full list found by id.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.calvonia.TestDb;
import com.calvonia.mtk.TaskList.TaskListAttributes;
import com.calvonia.mtk.TaskList.TaskListItem;

public class TaskListSqlTest
{
	@Test
	public void readsStoredTaskListsByAttributesAndById() throws Exception
	{
		TaskListSql sql = new TaskListSql();
		sql.connect(TestDb.fresh("calvonia_mtk_test", "mtk.sql"));
		TaskList tl = new TaskList();
		for (String upc : new String[] { "012345678905", "036000291452" })
		{
			TaskListItem tli = new TaskListItem();
			tli.upc = upc;
			tli.version = 2;
			// Non-ASCII characters in the description and notes check that the XML text survives
			// storage and parsing unchanged.
			tli.description = "Jalapeño 12 oz";
			tli.notes = "3,99 €";
			tl.addItem(tli);
		}
		PreparedStatement p = sql.getConnection().prepareStatement("INSERT into task_list(description, created, assignee, rep1_name, rep2_name, list) values(?,?,?,?,?,?)");
		p.setString(1, "weekly audit");
		p.setTimestamp(2, new Timestamp(1700000000000L));
		p.setString(3, "pat");
		p.setString(4, "rep one");
		p.setString(5, "rep two");
		p.setString(6, tl.toXmlString());
		p.execute();
		p.close();

		ArrayList<TaskListAttributes> lists = sql.getTaskLists();
		assertEquals(1, lists.size());
		TaskListAttributes a = lists.get(0);
		assertEquals("weekly audit", a.description);
		assertEquals(new Timestamp(1700000000000L), a.created);
		assertEquals("pat", a.assignee);
		assertEquals("rep one", a.rep1_name);
		assertEquals("rep two", a.rep2_name);

		TaskList byAttributes = sql.getTaskList(a);
		assertEquals(2, byAttributes.count());
		// Items come back in the order they were added.
		assertEquals("036000291452", byAttributes.getAll().get(1).upc);
		assertEquals("Jalapeño 12 oz", byAttributes.getAll().get(1).description);

		TaskList byId = sql.getTaskList(a.db_id);
		assertEquals("rep two", byId.getAttributes().rep2_name);
		assertEquals(2, byId.get("012345678905", 0).version);
		assertEquals("3,99 €", byId.get("012345678905", 0).notes);

		// An id with no row gives an empty list whose attributes have db_id -1, rather than null.
		TaskList unknown = sql.getTaskList(a.db_id + 1);
		assertEquals(-1, unknown.getAttributes().db_id);
		assertEquals(0, unknown.count());
		sql.disconnect();
	}
}
