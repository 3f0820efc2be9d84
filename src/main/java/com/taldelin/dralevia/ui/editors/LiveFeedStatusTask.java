/*
 * Runnable that writes progress into the live feed editor's status label and re-lays out the
 * label's parent; it touches SWT widgets, so it must run on the display thread.
 */
package com.taldelin.dralevia.ui.editors;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

class LiveFeedStatusTask implements Runnable
{
	private LiveFeedEditor editor;
	
	LiveFeedStatusTask(LiveFeedEditor editor)
	{
		this.editor = editor;
	}

	public void run()
	{
		// recipeIndex is zero-based, so +1 gives a one-based count: index 0 of 12 pins formats as
		// 1 and 12.
		editor.statusLabel.setText(MessageFormat.format(editor.progressFormat, new Object[] { editor.recipeIndex+1, editor.totalPins }));
		
		GridData data = new GridData(SWT.CENTER,SWT.NONE,true,false);
		editor.statusLabel.setLayoutData(data);
		editor.statusLabel.getParent().layout(true);
	}
}
