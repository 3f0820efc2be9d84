/*
 * Holds the insertion logic shared by the symbol commands. Both methods rebuild the whole widget
 * text around the caret, set it back, and then place the caret one position past the inserted
 * symbol. insertSymbolIntoFocusedText works on a focused SWT Text; insertSymbol works on the
 * focused editor inside a RecipeEditor.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.SpellCheckTextEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Base handler for inserting a special symbol at the caret position.
 */
public abstract class InsertSymbolHandler extends AbstractHandler {
	
	public static void insertSymbol(RecipeEditor recipeEditor, String symbol) {
		// With no focused editor in the recipe there is no caret to use, so nothing changes.
		if (recipeEditor.getFocusedEditor() == null) {
			return;
		}
		
		SpellCheckTextEditor editor = recipeEditor.getFocusedEditor();

		// The top visible line is saved because setText replaces the whole content; it is restored
		// afterwards to keep the same lines in view.
		int top_offset = editor.getTextWidget().getTopIndex();
		int caret_offset = editor.getTextWidget().getCaretOffset();
		int char_count = editor.getTextWidget().getCharCount();
		
		String new_text = null;
		
		if (caret_offset == 0) {
			new_text = symbol + editor.getTextWidget().getText();
        } else if (char_count == caret_offset) {
        	new_text = editor.getTextWidget().getText() + symbol;
		} else {
			// getText(start, end) includes end, so with "abcd" and the caret at 2, left is "ab"
			// and right is "cd"; inserting "X" gives "abXcd" and the caret is set to 3.
			String left = editor.getTextWidget().getText(0, caret_offset - 1);
			String right = editor.getTextWidget().getText(caret_offset, char_count - 1);
			new_text = left + symbol + right;
		}
		
		editor.getTextWidget().setText(new_text);
		editor.getTextWidget().setTopIndex(top_offset);
		editor.getTextWidget().setCaretOffset(caret_offset + 1);

	}
	
	protected static boolean insertSymbolIntoFocusedText(String symbol) {
		Control control = Display.getCurrent().getFocusControl();
		
		// A missing focus control, or one that is not a Text, returns false so the caller falls
		// back to the recipe editor.
		if (control == null) {
			return false;
		}
		
		if (!(control instanceof Text)) {
			return false;
		}
		
		Text focused_text = (Text) control;

		int caret_position = focused_text.getCaretPosition();
		int char_count = focused_text.getCharCount();

		String new_text = null;

		if (caret_position == 0) {
			new_text = symbol + focused_text.getText();
        } else if (char_count == caret_position) {
        	new_text = focused_text.getText() + symbol;
		} else {
			String left = focused_text.getText(0, caret_position - 1);
			String right = focused_text.getText(caret_position, char_count - 1);
			new_text = left + symbol + right;
		}

		focused_text.setText(new_text);
		// The caret ends up just after the inserted symbol.
		focused_text.setSelection(caret_position + 1);

		return true;
	}
}
