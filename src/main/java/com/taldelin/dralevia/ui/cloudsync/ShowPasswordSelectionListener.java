/*
 * Selection listener for the show-password checkbox that sets the echo character of both the
 * owner's password and confirm-password fields. A checked box gives 0, which in SWT shows the
 * typed text, and an unchecked box gives '*', which masks it.
 */
package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Toggles password visibility between plain text and obscured echo characters.
 */
final class ShowPasswordSelectionListener extends SelectionAdapter {

    private CloudSyncDialog owner;

    private final Button checkbox;

    ShowPasswordSelectionListener(CloudSyncDialog owner, Button checkbox) {
        super();
        this.owner = owner;
        this.checkbox = checkbox;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {

        if (checkbox.getSelection()) {
            owner.passwordText.setEchoChar((char) 0);
            owner.confirmPasswordText.setEchoChar((char) 0);
        } else {
            owner.passwordText.setEchoChar('*');
            owner.confirmPasswordText.setEchoChar('*');
        }
    }
}
