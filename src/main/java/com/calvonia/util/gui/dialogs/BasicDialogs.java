/*
 * Static helpers that show modal Swing option dialogs over a parent frame. Each message is wrapped
 * in html tags, so JOptionPane renders it as HTML and markup such as <br> can break lines.
 */
package com.calvonia.util.gui.dialogs;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class BasicDialogs
{
	public static void showError(JFrame parent, String message)
	{
		JOptionPane.showMessageDialog(parent, "<html>" + message + "</html>", 
			"ERROR!", JOptionPane.ERROR_MESSAGE);
	}

	public static void showInfo(JFrame parent, String message)
	{
		JOptionPane.showMessageDialog(parent, "<html>" + message + "</html>", 
			"INFORMATION...", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarn(JFrame parent, String message)
	{
		JOptionPane.showMessageDialog(parent, "<html>" + message + "</html>", 
			"WARNING!", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Returns JOptionPane.YES_OPTION or NO_OPTION, or CLOSED_OPTION if the user closes the dialog
	 * without choosing.
	 */
	public static int askQuestion(JFrame parent, String question)
	{
		return JOptionPane.showConfirmDialog(parent, "<html>" + question + "</html>", 
			"Before I Continue...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}
}
