/*
 * Asks for a new brand name when the add control is selected and passes it to the editor's
 * addBrand. Nothing is prompted unless the editor is in brand mode and confirmAction agrees. The
 * prompt uses NonBlankValidator, and the name is added only when the dialog closes with OK and a
 * non-empty value.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class BrandAddListener extends SelectionAdapter {

    private RecipeDoubleClickListener editor;

    BrandAddListener(RecipeDoubleClickListener editor) {
        super();
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent event) {
        if (!editor.brandEditor) {
            return;
        }
        if (!RecipeDoubleClickListener.confirmAction(editor, false)) {
            return;
        }

        // prompt for new brand name
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(),
                AppMessages.getMessage("entity.name", "Brand"),
                AppMessages.getMessage("enter.entity.name", "Brand"), "", new NonBlankValidator(
                        this));
        int val;
        String value;
        // val holds the dialog's return code. addBrand receives the text as typed, without
        // trimming; the validator only trims when it checks.
        if ((val = dialog.open()) == Window.OK && (value = dialog.getValue()) != null && !value.isEmpty()) {
            editor.addBrand(value);
        }
    }

}
