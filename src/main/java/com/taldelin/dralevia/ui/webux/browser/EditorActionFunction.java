/*
 * Exposes _action to page script and passes a command string to the workbench's active editor, but
 * only when that editor is a ShoppingAndNutritionEditor.
 */
package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Browser function that runs the sync and settings actions
 * of the active shopping and nutrition editor.
 */
public final class EditorActionFunction extends BrowserFunction {
	
	public EditorActionFunction(Browser browser) {
		super(browser, "_action");
	}
	
	@Override
	public Object function(Object[] arguments) {
		// Both an empty argument array and a non-matching editor return null without doing
		// anything.
		if (arguments.length == 0) return null;
		
		String command = arguments[0].toString();
		
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart active = page.getActiveEditor();
		
		if (active instanceof ShoppingAndNutritionEditor == false) return null;
		
		// Matching is exact and case-sensitive: "SYNC" runs sync and "SETTINGS" opens settings
		// with true. Any other string is ignored, and the result is null either way.
		if (command.equals("SYNC")) {
			((ShoppingAndNutritionEditor)active).sync();
		} else if (command.equals("SETTINGS")) {
			((ShoppingAndNutritionEditor)active).openSettings(true);
		}
		
		return null;
	}

}
