/*
 * A combo box cell editor that makes its control visible again just before the standard focus-lost
 * handling runs.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Control;

public class VisibleComboCellEditor extends ComboBoxCellEditor {

    @Override
    protected void focusLost() {
        Control control = getControl();
        control.setVisible(true);
        super.focusLost();

    }

}
