/*
 * An InputDialog whose text field adds SWT.PASSWORD to the default input style, so typed
 * characters are masked; the title, message, initial value and validator go straight to
 * InputDialog.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

class MultiLineInputDialog extends InputDialog {
    private SyncSettingsHandler parent;

    public MultiLineInputDialog(SyncSettingsHandler parent, Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
        super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
        this.parent = parent;
    }

    @Override
    protected int getInputTextStyle() {
        // OR-ing keeps every style bit the base dialog sets and only adds masking.
        return super.getInputTextStyle() | SWT.PASSWORD;
    }
}
