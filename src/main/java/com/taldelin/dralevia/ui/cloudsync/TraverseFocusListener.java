package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Forces focus onto the create button from the sync dialog.
 */
final class TraverseFocusListener implements TraverseListener {

    private CloudSyncDialog owner;

    TraverseFocusListener(CloudSyncDialog owner) {

        this.owner = owner;
    }

    /**
     * Handles a traverse event on a particular control. The item that will gain focus can be re-assigned by setting the doit field to false and calling setFocus() on the desired control.
     */
    @Override
    public final void keyTraversed(TraverseEvent event) {

        // Tab moves to the create button and the default
        // traversal is cancelled.
        if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
            owner.createButton.forceFocus();
            event.doit = false;
        }
    }
}
