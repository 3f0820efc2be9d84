/*
 * Shows a blocking, application-modal notice that the perspective has changed, with a wrapped
 * message, a "do not show again" check box and one centred OK button. JFace builds the dialog area
 * before the button bar, so the check box exists before any button can be pressed. Pressing OK
 * with the box ticked stores true under PERSPECTIVE_CHANGED_ALERT in the workbench preference
 * store. Every button press closes the dialog.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This dialog is for alerting the user that the perspective has changed.
 */
public class PerspectiveChangedDialog extends Dialog {

    /**
     * Shell
     */
    private Shell dialogShell;

    /**
     * Constructor.
     * 
     * @param shell
     *            shell
     */
    public PerspectiveChangedDialog(Shell shell) {
        super(shell);
        setBlockOnOpen(true);
    }

    /**
     * Checkbox
     */
    private Button doNotShowAgainButton;

    /**
     * Called to create the button bar. This will have an OK button.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("ok"), true);
    }

    /**
     * this is the helper method constructing the dialog content.
     * 
     * @param parent
     * @return
     */
    protected Control createDialogArea(Composite parent) {
        Composite warningShell = new Composite(parent, SWT.NONE);

        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.numColumns = 1;
        warningShell.setLayout(gl);
        // Centred both ways and grabbing spare width, plus spare height through the flag below, so
        // the message block sits in the middle of the area.
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
        gridData.grabExcessVerticalSpace = true;
        warningShell.setLayoutData(gridData);

        // label1
        Label l1 = new Label(warningShell, SWT.WRAP);
        l1.setText(LabelMessages.getMessage("perspective.has.changed.msg"));
        // The horizontal alignment ends as FILL, set below, with grabbed width, so the wrapping
        // label spans the width and can break its lines; the indent adds 10 pixels above it.
        gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalIndent = 10;
        gridData.horizontalAlignment = GridData.FILL;
        l1.setLayoutData(gridData);

        doNotShowAgainButton = new Button(warningShell, SWT.CHECK);
        doNotShowAgainButton.setText(ButtonMessages.getMessage("do.not.show.this.again"));

        return warningShell;
    }

    /**
     * Called when the buttons is pressed.
     * 
     * @param buttonId
     *            button id
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.OK_ID:
            if (doNotShowAgainButton.getSelection()) {
                final IPreferenceStore store = PlatformUI.getPreferenceStore();
                // Only a ticked box writes the key; an unticked box leaves any earlier value as it
                // was, so this never resets the preference to false.
                store.setValue("PERSPECTIVE_CHANGED_ALERT", true);
            }
            close();

            break;
        default:
            close();
        }
    }

    /**
     * Centers the button bar.
     */
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // The bar takes a full-width cell but is centred within it, so the OK button sits in the
        // middle.
        gridData.horizontalAlignment = SWT.CENTER;
        buttonBar.setLayoutData(gridData);
        return buttonBar;
    }

    /**
     * @param newShell
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        dialogShell = newShell;
        newShell.setText(LabelMessages.getMessage("perspective.has.changed"));
    }

    protected int getShellStyle() {
        // APPLICATION_MODAL blocks input to the application's other windows while the notice is
        // open.
        return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER;
    }
}
