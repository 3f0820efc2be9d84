package com.taldelin.dralevia.ui.webux.browser;

import com.dralevia.ui.HomePage;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A utility function that copies the pin information into the current editor.
 * Abstracting the communication in this manner allows the html elements to communicate back to
 * the editor.
 */
public final class DragRssPinFunction extends BrowserFunction {
	
	public DragRssPinFunction(Browser browser) {
		super(browser, "_dragRssPin");
	}
	
	@Override
	public Object function(Object[] arguments) {
		// Expects the recipe id, then the original value, and fewer than two arguments throw. It
		// only acts when the active editor is a cookbook editor showing its home page. Otherwise
		// the call does nothing and returns an empty string.
		final String recipeId = arguments[0].toString();
		String original = arguments[1].toString();
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart active = page.getActiveEditor();
		
		if (active instanceof AbstractCookBookEditor) {
			// cause the editor to be notified that a pin has been dropped here
			AbstractCookBookEditor editor = (AbstractCookBookEditor) active;
			if (editor.getActivePageInstance() != null && editor.getActivePageInstance() instanceof HomePage) {
				HomePage home = (HomePage) editor.getActivePageInstance();
				home.setRecipeInfo(recipeId, original);
			}
		}
		
		return "";
	}
}
