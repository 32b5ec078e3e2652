/*
 * Drives the program's Swing dialogs. Before each test a parent frame opens on the event thread.
 * Each dialog call runs on a single worker thread so its modal wait does not block the test. The
 * test then polls for the dialog window, checks its message and presses a button on the event
 * thread. BasicDialogs calls are checked for title, HTML-wrapped message and return value. A
 * CustomDialog subclass is checked for centring over the parent, modality, and its accepted flag
 * after accept and reject.
 */
package com.calvonia.util.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DialogsTest
{
	private JFrame frame;
	/**
	 * Runs the blocking dialog calls one at a time, and is shut down after each test.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();

	/** A dialog with a single button, as the program's own dialogs are built. */
	static class OkDialog extends CustomDialog
	{
		JButton ok = new JButton("OK");

		OkDialog(JFrame parent)
		{
			// The test below expects this dialog to be modal.
			super(parent, true);
			setTitle("Pick");
			setSize(200, 100);
			// The button calls accept, which the test expects to set the accepted flag and hide
			// the dialog.
			ok.addActionListener(e -> accept());
			add(ok);
		}
	}

	@BeforeEach
	public void openFrame() throws Exception
	{
		// The frame is created and shown on the event thread, and invokeAndWait returns only once
		// it is visible.
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("parent");
			frame.setBounds(100, 80, 600, 400);
			frame.setVisible(true);
		});
	}

	@AfterEach
	public void closeFrame() throws Exception
	{
		pool.shutdownNow();
		// shutdownNow interrupts any dialog call still waiting before the frame is disposed.
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/** Waits for a visible modal dialog with the given title. */
	private static Dialog waitForDialog(String title) throws Exception
	{
		// Up to 200 polls 50 ms apart, about ten seconds, before the test fails. Only a dialog
		// that is showing and carries the exact title is returned.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
					return (Dialog)w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog titled " + title);
	}

	/**
	 * Depth-first search for the first component of the given type; null text takes the first
	 * match. Non-null text is compared through AbstractButton, so it may only be used with button
	 * types.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText())))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container)child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private <T> T answer(Callable<T> open, String title, String expectedText, String button) throws Exception
	{
		// The call blocks on the worker thread until the dialog closes, so its result is available
		// only after the click below.
		Future<T> result = pool.submit(open);
		Dialog d = waitForDialog(title);
		JOptionPane pane = find(d, JOptionPane.class, null);
		assertEquals(expectedText, pane.getMessage());
		JButton b = find(d, JButton.class, button);
		// The click runs on the event thread. The worker's call then returns, and the 10-second
		// limit turns a dialog that never closes into a failure.
		SwingUtilities.invokeAndWait(b::doClick);
		return result.get(10, TimeUnit.SECONDS);
	}

	@Test
	public void basicDialogsShowTitleAndText() throws Exception
	{
		// askQuestion returns the option of the pressed button, so Yes must give YES_OPTION.
		assertEquals(JOptionPane.YES_OPTION, (int)answer(() -> BasicDialogs.askQuestion(frame, "Delete it?"),
				"Before I Continue...", "<html>Delete it?</html>", "Yes"));
		// The void dialogs are wrapped to return null so they fit the Callable that answer takes.
		answer(() -> { BasicDialogs.showError(frame, "Bad"); return null; }, "ERROR!", "<html>Bad</html>", "OK");
		answer(() -> { BasicDialogs.showInfo(frame, "Done"); return null; }, "INFORMATION...", "<html>Done</html>", "OK");
		answer(() -> { BasicDialogs.showWarn(frame, "Careful"); return null; }, "WARNING!", "<html>Careful</html>", "OK");
	}

	@Test
	public void customDialogIsCentredAndReportsAcceptance() throws Exception
	{
		OkDialog[] dlg = new OkDialog[1];
		// The dialog is built on the event thread, and the one-element array lets the lambda hand
		// it back.
		SwingUtilities.invokeAndWait(() -> dlg[0] = new OkDialog(frame));
		// exec blocks on the worker thread while the modal dialog is showing.
		Future<?> shown = pool.submit(() -> dlg[0].exec());
		waitForDialog("Pick");
		// The dialog's centre must equal the frame's. A frame at 100,80 sized 600 by 400 has
		// centre 400,280, so the 200 by 100 dialog sits at 300,230.
		int cx = dlg[0].getX() + dlg[0].getWidth() / 2;
		int cy = dlg[0].getY() + dlg[0].getHeight() / 2;
		assertEquals(frame.getX() + frame.getWidth() / 2, cx);
		assertEquals(frame.getY() + frame.getHeight() / 2, cy);
		assertTrue(dlg[0].isModal());
		SwingUtilities.invokeAndWait(dlg[0].ok::doClick);
		// exec returning shows the click closed the dialog.
		shown.get(10, TimeUnit.SECONDS);
		assertTrue(dlg[0].accepted());
		assertFalse(dlg[0].isVisible());

		// reject on the already hidden dialog clears the accepted flag.
		SwingUtilities.invokeAndWait(() -> dlg[0].reject());
		assertFalse(dlg[0].accepted());
	}
}
