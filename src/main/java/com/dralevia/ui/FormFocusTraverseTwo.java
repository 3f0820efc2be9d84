/*
 * Tab-order override for one ingredient editor field: Tab moves to the name field, while Shift+Tab
 * picks the unit field or, when that is disabled, the note field.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FormFocusTraverseTwo implements TraverseListener {

    /*======================================================*/

    private IngredientEditorPanel form;

    /*====================================================*/

    FormFocusTraverseTwo(IngredientEditorPanel form) {
        this.form = form;
    }

    /*======================================================*/

    @Override
    public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            form.nameField.forceFocus();
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            // A disabled unit field is passed over, so backward tabbing lands on the note field
            // instead.
            if (form.unitField.isEnabled()) {
                form.unitField.forceFocus();
            } else {
                form.noteField.forceFocus();
            }
            e.doit = false;
        }
    }

    /*======================================================*/

}
