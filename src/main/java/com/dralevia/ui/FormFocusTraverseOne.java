/*
 * Tab-order override for one ingredient editor field: Tab goes to the quantity field and Shift+Tab
 * to the unit field, replacing SWT's own order.
 */
package com.dralevia.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FormFocusTraverseOne implements TraverseListener {

    /*======================================================*/

    private IngredientEditorPanel form;

    /*====================================================*/

    FormFocusTraverseOne(IngredientEditorPanel form) {
        this.form = form;
    }

    /*======================================================*/

    @Override
    public void keyTraversed(TraverseEvent e) {
        if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
            form.quantityField.forceFocus();
            // Vetoing the event keeps the platform from moving focus a second time; other
            // traversal keys keep their default.
            e.doit = false;
        } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            form.unitField.forceFocus();
            e.doit = false;
        }
    }

    /*======================================================*/

}
