/*
 * Tab-order override for one ingredient editor field: Tab jumps to the prep field and Shift+Tab
 * back to the description field.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FormFocusTraverseFour implements TraverseListener {

    /*======================================================*/

    private IngredientEditorPanel form;

    /*====================================================*/

    FormFocusTraverseFour(IngredientEditorPanel form) {
        this.form = form;
    }

    /*======================================================*/

    @Override
    public void keyTraversed(TraverseEvent e) {

        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            form.prepField.forceFocus();
            // Setting doit to false keeps SWT from applying its own tab order on top of the forced
            // focus; non-tab traversals are left alone.
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            form.descriptionField.forceFocus();
            e.doit = false;
        }

    }

    /*======================================================*/

}
