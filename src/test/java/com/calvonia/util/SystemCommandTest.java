/*
 * Checks SystemCommand's exit code, its log layout, and what it returns when the program cannot
 * start. Commands run with and without a log file and working directory.
 */
package com.calvonia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SystemCommandTest
{
	@Test
	public void runsCommandAndLogsOutputBetweenMarkers(@TempDir Path dir) throws Exception
	{
		File log = dir.resolve("cmd.log").toFile();
		String[] cmd = { "sh", "-c", "pwd; echo oops >&2; exit 3" };
		// The shell prints its working directory to standard output and a line to standard error,
		// then exits with 3, which execute must return.
		assertEquals(3, new SystemCommand(cmd, log, dir.toFile()).execute());

		String text = Files.readString(log.toPath());
		// The header, both outputs and the result line must all appear, with each output between
		// header and result. pwd prints the real path of the working directory.
		int start = text.indexOf("# RUNNING: sh -c pwd; echo oops >&2; exit 3");
		int out = text.indexOf(dir.toRealPath().toString());
		int err = text.indexOf("oops");
		int end = text.indexOf("# RESULT=3 ## END @ ");
		assertTrue(start >= 0 && start < out && out < end && start < err && err < end, text);

		assertEquals(0, new SystemCommand(new String[] { "true" }).execute());
		// With no log, output larger than a pipe holds must not block the command.
		assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> assertEquals(0, new SystemCommand(new String[] { "head", "-c", "1000000", "/dev/zero" }).execute()));
	}

	@Test
	public void reportsACommandThatCannotStart(@TempDir Path dir) throws Exception
	{
		File log = dir.resolve("cmd.log").toFile();
		// A missing program gives RUNTIME_IO_EXCEPTION, and the log still ends with a result line
		// showing 1000. A null working directory is accepted.
		assertEquals(SystemCommand.RUNTIME_IO_EXCEPTION,
				new SystemCommand(new String[] { "/no/such/program" }, log, null).execute());
		assertTrue(Files.readString(log.toPath()).contains("# RESULT=1000 ## END"));
	}
}
