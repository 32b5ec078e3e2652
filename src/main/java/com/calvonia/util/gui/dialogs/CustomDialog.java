/*
 * Base for dialogs that record whether the user accepted. Subclasses call accept or reject to hide
 * the dialog, and callers read accepted afterwards.
 */
package com.calvonia.util.gui.dialogs;

import java.awt.Frame;

import javax.swing.JDialog;

public class CustomDialog extends JDialog
{
	Frame _parent;
	protected boolean _accept;

	public CustomDialog(Frame p, boolean modal)
	{
		super(p, modal);
		_accept = false;
		_parent = p;
	}

	/**
	 * Centres the dialog on its parent. An 800x600 parent at (100,50) with a 200x100 dialog gives
	 * (400,300). The size must be set, for example by pack, before this is called.
	 */
	public void exec()
	{
		int x = _parent.getWidth()/2 + _parent.getX();
		int y = _parent.getHeight()/2 + _parent.getY();
		setLocation(x - getWidth()/2, y - getHeight()/2);
		// For a modal dialog this blocks until accept or reject hides it.
		setVisible(true);
	}

	public boolean accepted()
	{
		return _accept;
	}

	protected void accept()
	{
		_accept = true;
		setVisible(false);
	}

	protected void reject()
	{
		_accept = false;
		setVisible(false);
	}
}
