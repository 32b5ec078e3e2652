/*
 * Runs the TestTaskList program in a child JVM with the test's own class path and checks both its
 * entire console output and its exit code. The output depends on the working directory, where the
 * program looks for test-tl.xml.
 */
package com.calvonia.mtk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TestTaskListTest
{
	/** Starts the program as its own process in the given working directory. */
	private static String run(File dir) throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"com.calvonia.mtk.TestTaskList").directory(dir).redirectErrorStream(true).start();
		// Standard error is merged into this stream, so any error text would break the exact
		// comparison; the output is read to the end before waitFor.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	public void printsTheSampleTaskList() throws Exception
	{
		String out = run(new File("."));
		assertEquals("TaskList has 3 items!\n012345678905\n036000291452\n070847811169\n", out);
	}

	@Test
	public void reportsAMissingOrBadFile(@TempDir Path dir) throws Exception
	{
		// An empty directory and a file with the wrong root element both print the same failure
		// message and still exit with 0.
		assertEquals("failed to parse task list\n", run(dir.toFile()));

		Files.writeString(dir.resolve("test-tl.xml"), "<captured-items/>");
		assertEquals("failed to parse task list\n", run(dir.toFile()));
	}
}
