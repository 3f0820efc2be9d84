package com.taldelin.dralevia.ui.cloudsync;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Cancels sync button animation when its toolbar item is disposed.
 */
final class AnimationCancelListener implements Listener {

    private ToolItemAnimation owner;

    AnimationCancelListener(ToolItemAnimation owner) {

        this.owner = owner;
    }

    /**
     * Stops the engine so it does not keep drawing on a disposed tool item.
     */
    @Override
    public final void handleEvent(Event event) {

        owner.stopAnimation();
    }
}
