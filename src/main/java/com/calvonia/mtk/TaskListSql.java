/*
 * Reads task lists from the task_list table through the inherited _db connection. getTaskLists
 * returns only the attribute columns of every row, and a caller then passes one of those
 * attributes (or a bare id) to getTaskList, which parses the XML held in the list column into
 * TaskList items.
 */
package com.calvonia.mtk;

import com.calvonia.util.sql.PgSql;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TaskListSql extends PgSql
{
	/**
	 * parseAttributes
	 * 
	 * Parses task list attributes when loading them from the SQL DB.
	 * @throws SQLException
	 */
	protected TaskList.TaskListAttributes parseAttributes(ResultSet rs)
		throws SQLException
	{
		// The result set must already be on a row; tl_name and active are not read, so they keep
		// their defaults.
		TaskList.TaskListAttributes rv = new TaskList.TaskListAttributes();
		rv.assignee = rs.getString("assignee");
		rv.created = rs.getTimestamp("created");
		rv.db_id = rs.getInt("id");
		rv.description = rs.getString("description");
		rv.rep1_name = rs.getString("rep1_name");
		rv.rep2_name = rs.getString("rep2_name");
		
		return rv;
	}
	
	/**
	 * getTaskLists
	 * 
	 * Retrieves task list attributes, returning list of available
	 * task lists.
	 * @throws SQLException
	 */
	public ArrayList<TaskList.TaskListAttributes> getTaskLists()
			throws SQLException
	{
		ArrayList<TaskList.TaskListAttributes> rv =
				new ArrayList<TaskList.TaskListAttributes>();
		
		// The XML list column is left out, so only attributes come back; items are loaded later by
		// db_id.
		PreparedStatement p = _db.prepareStatement("SELECT id, description, "
				+ "created, assignee, rep1_name, rep2_name from task_list");
		
		ResultSet rs = p.executeQuery();		
		while (rs.next())
			rv.add( parseAttributes(rs));
		
		rs.close();
		p.close();
		
		return rv;
	}
	
	public TaskList getTaskList(TaskList.TaskListAttributes a) throws SQLException
	{
		TaskList rv = new TaskList(a);
		PreparedStatement p = _db.prepareStatement("SELECT list from task_list where id=?");
		p.setInt(1, a.db_id);
		
		ResultSet rs = p.executeQuery();
		// If no row has this id, list stays empty, the parse fails and the returned list holds no
		// items.
		String list = "";
		if (rs.next())		
			list = rs.getString("list");		
		
		rs.close();
		p.close();
		
		rv.fromInputStream(new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8)));
		return rv;
	}
	
	public TaskList getTaskList(int db_id) throws SQLException
	{
		TaskList rv = new TaskList();
		// SELECT * returns the attribute columns and list together, so one query fills the whole
		// TaskList; with no matching row, default attributes and no items come back.
		PreparedStatement p = _db.prepareStatement("SELECT * from task_list where id=?");
		p.setInt(1, db_id);
		
		ResultSet rs = p.executeQuery();
		if (rs.next())
		{
			rv.setAttributes(parseAttributes(rs));
			rv.fromInputStream(new ByteArrayInputStream(rs.getString("list").getBytes(StandardCharsets.UTF_8)));
		}
		
		rs.close();
		p.close();
		
		return rv;
	}
}
