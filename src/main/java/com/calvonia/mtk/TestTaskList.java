/*
 * Loads test-tl.xml from the working directory, then prints the item count and each UPC, or a
 * failure message.
 */
package com.calvonia.mtk;

public class TestTaskList 
{	
	
	public static void main(String [] args)
	{
		TaskList tl = new TaskList();
		
		if (!tl.fromFile("test-tl.xml"))
		{
			System.out.println("failed to parse task list");
			return;
		}
		
		System.out.println("TaskList has " + tl.count() + " items!");
		
		for (int i=0; i < tl.count(); i++)
			System.out.println(tl.getAll().get(i).upc);

		
	}
}
