/*
 * Inserts a degree sign at the caret while a recipe editor is active. It first tries whichever
 * plain Text widget has focus and otherwise uses the recipe editor's focused text editor. With no
 * recipe editor active, the user is told to open a recipe.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class InsertDegreeSymbolHandler extends InsertSymbolHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		
		IEditorPart editor = ActiveContentHelper.getActiveEditor3(true);
		if (editor instanceof RecipeEditor) {
			// A true result means the focused Text took the symbol, so the recipe editor is left
			// untouched.
			if (insertSymbolIntoFocusedText("\u00B0")) {
				return null;
			}
			InsertDegreeSymbolHandler.insertSymbol((RecipeEditor) editor, "\u00B0");
		} else {
			MessageDialog.openInformation(window.getShell(), 
					AppMessages.getMessage("dralevia.applciation"),
					"Open a recipe to perform this action");
		}

		return null;		
	}
}
