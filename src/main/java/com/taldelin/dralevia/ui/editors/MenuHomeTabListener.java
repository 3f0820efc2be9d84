/*
 * Records the menu home editor's selected tab index in the workbench preference store under
 * "Editor.TabIndex" each time a tab is selected; default selection is ignored.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PlatformUI;

class MenuHomeTabListener implements SelectionListener
{
	private MenuHomeEditor editor;
	
	MenuHomeTabListener(MenuHomeEditor editor)
	{
		this.editor = editor;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The index is -1 when no tab is selected, and putValue fires no change event.
		store.putValue("Editor.TabIndex",String.valueOf(editor.tabFolder.getSelectionIndex()));
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e)
	{
	}
}
