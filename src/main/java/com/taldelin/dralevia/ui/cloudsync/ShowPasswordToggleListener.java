/*
 * Selection listener that changes only the owner's password field. A checked button sets echo
 * character 0, showing the plain text, and an unchecked one sets '*'. The confirm-password field
 * is not touched.
 */
package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Updates password replacement characters when the checkbox selection changes.
 */
final class ShowPasswordToggleListener extends SelectionAdapter {

    private CloudSyncDialog owner;

    private final Button button;

    ShowPasswordToggleListener(CloudSyncDialog owner, Button button) {
        super();
        this.owner = owner;
        this.button = button;
    }

    public final void widgetSelected(SelectionEvent e) {

        if (button.getSelection()) {
            owner.passwordText.setEchoChar((char) 0);
        } else {
            owner.passwordText.setEchoChar('*');
        }
    }
}
