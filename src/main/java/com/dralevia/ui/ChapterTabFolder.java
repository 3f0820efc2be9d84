/*
 * Tab folder that asks its chapter editor to update its browser URL each time the selection moves
 * to the first tab.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.ChapterEditor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class ChapterTabFolder extends CTabFolder
{
	private ChapterEditor chapterEditor = null;
	
	public ChapterTabFolder(Composite parent, int style, ChapterEditor chapterEditor)
	{
		super(parent, style);
		this.chapterEditor = chapterEditor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.custom.CTabFolder#setSelection(int)
	 */
	@Override
	public void setSelection(int index)
	{
		int currIndex = getSelectionIndex();
		// Selecting the tab that is already current returns early, so neither super.setSelection
		// nor the URL update runs.
		if ( currIndex == index )
		{
			return;
		}
		
		super.setSelection(index);
		if ( index == 0 )
		{
			chapterEditor.updateBrowserUrl();
		}
	}
}
