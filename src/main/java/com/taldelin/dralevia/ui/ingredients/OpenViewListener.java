package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 
 * opens a view
 * 
 * 
 */
public final class OpenViewListener extends SelectionAdapter {
	
	/** The view id. */
	private String viewId;
	
	/** The editor. */
	private RecipeEditor editor;

	/**
	 * default constructor.
	 * 
	 * @param editor1 editor of recipe
	 * @param viewId1 view id
	 */
	public OpenViewListener(final RecipeEditor editor1, final String viewId1) {
		this.editor = editor1;
		this.viewId = viewId1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Does the same as OpenViewAction.run, but is hooked to a widget selection and not to a
		// menu action.
		ActiveContentHelper.executeCommandForSite(viewId, editor.getSite());
	}
}
