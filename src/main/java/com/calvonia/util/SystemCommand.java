/*
 * Runs an operating system command as a child process and returns its exit code, optionally
 * appending a start banner, the child's stdout and stderr, and an end line with the result to a
 * log file. execute writes the banner, starts the process in the run directory, starts one logger
 * thread per output stream, closes the child's input, waits for exit and then for both threads,
 * and finally logs the result and closes the streams. Both threads append to the same file through
 * separate streams, so their output may interleave.
 */
package com.calvonia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

/**
 * This class provides a wrapper that is used to execute operating system
 * commands
 * 
 * 
 */
public class SystemCommand {

	public static final int RUNTIME_OK = 0;
	/**
	 * Returned in place of an exit code when logging, starting or copying throws an IOException,
	 * or when waiting is interrupted.
	 */
	public static final int RUNTIME_IO_EXCEPTION = 1000;
	public static final int RUNTIME_INTERRUPT_EXCEPTION = 1001;

	String iCmd[];
	/**
	 * A null run directory makes the child inherit this process's working directory; a null output
	 * log turns all logging off.
	 */
	File iRunDir;
	File iOutputLog;

	public SystemCommand(String[] cmd) {
		this(cmd, null, null);
	}

	public SystemCommand(String[] cmd, File outputLog, File runDir) {
		iCmd = cmd;
		iRunDir = runDir;
		iOutputLog = outputLog;
	}

	public int execute() {
		int result;
		Process p = null;

		try {
			logStart();
			p = Runtime.getRuntime().exec(iCmd, null, iRunDir);
			// The loggers drain both outputs even with no output log, so a child that prints much
			// does not block on a full pipe.
			InputStreamLogger out = new InputStreamLogger(p.getInputStream(), "stdout",
					iOutputLog);
			InputStreamLogger err = new InputStreamLogger(p.getErrorStream(), "stderr", iOutputLog);
			out.start();
			err.start();
			// Closing the child's stdin gives it end of input, so a child that reads input does
			// not wait forever.
			p.getOutputStream().close();
			result = p.waitFor();
			// The loggers finish copying before the end marker is written and the streams close.
			out.join();
			err.join();
		} catch (IOException ioe) {
			result = RUNTIME_IO_EXCEPTION;
		} catch (InterruptedException e) {
			result = RUNTIME_INTERRUPT_EXCEPTION;
		}
		// Runs after failures too, so the log gets a result line even when the process never
		// started.
		try {
			logEnd(result);
		} catch (IOException ignore) {
		}
		// p stays null when logStart or exec threw, and then nothing is closed.
		closeStreams(p);
		return result;
	}

	protected void closeStreams(Process p) {
		if (p != null) {
			try {
				p.getErrorStream().close();
			} catch (IOException ignore) {
			}
			try {
				p.getInputStream().close();
			} catch (IOException ignore) {
			}
			try {
				p.getOutputStream().close();
			} catch (IOException ignore) {
			}
		}
	}

	protected void logStart() throws IOException {
		if (iOutputLog != null) {
			PrintWriter p = new PrintWriter(new FileWriter(iOutputLog, true));
			p.println("##########################################################");
			p.println("# RUNNING: " + getCommandAsString());
			p.println("########## START @ " + new Date() + " ##########");
			p.flush();
			p.close();
		}
	}

	protected void logEnd(int result) throws IOException {
		if (iOutputLog != null) {
			PrintWriter p = new PrintWriter(new FileWriter(iOutputLog, true));
			p.println("# RESULT=" + result + " ## END @ " + new Date()
					+ " #########");
			p.close();
			p.flush();
		}
	}

	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until end of stream and closes neither stream.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	protected class InputStreamLogger extends Thread {
		InputStream iStream;
		String iLabel;
		int iCount = 0;
		File iOutput;

		public InputStreamLogger(InputStream is, String label, File outputLog) {
			iStream = is;
			iLabel = label;
			iOutput = outputLog;
		}

		@Override
		public void run() {
			// With no output log the output is read and dropped.
			try (OutputStream fos = iOutput == null ? OutputStream.nullOutputStream()
					: new FileOutputStream(iOutput, true)) {
				copyStream(iStream, fos);
			} catch (IOException e) {
				System.err.println("Error in InputStreamLogger: "
						+ e.toString());
			}

		}
	}
	
	private String getCommandAsString() {
		return getPrintableCommand(iCmd);
	}

	/**
	 * Joins the parts with single spaces and no quoting, so {"ls", "-l"} gives "ls -l"; an empty
	 * array gives "NULL CMD".
	 */
	public static String getPrintableCommand(String[] cmd) {
		StringBuffer buffer = null;
		for (int i = 0; i < cmd.length; i++) {
			if (buffer == null)
				buffer = new StringBuffer();
			else
				buffer.append(" ");
			buffer.append(cmd[i]);
		}
		if (buffer != null) {
			return buffer.toString();
		}
		return "NULL CMD";
	}
}
