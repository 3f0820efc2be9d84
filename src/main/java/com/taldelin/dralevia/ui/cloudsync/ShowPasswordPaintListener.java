package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Button;

/**
 * Paints the translated show-password label beside the checkbox.
 */
final class ShowPasswordPaintListener implements PaintListener {

    private CloudSyncDialog owner;

    private final Button button;

    ShowPasswordPaintListener(CloudSyncDialog owner, Button button) {

        this.owner = owner;
        this.button = button;
    }

    /**
     * Draws the label 15 px to the right of the paint origin, in the button's foreground color.
     */
    @Override
    public final void paintControl(PaintEvent event) {

        event.gc.setForeground(button.getForeground());
        int distance = 15;
        int centeringY = 0;
        // The flags are SWT.TRANSPARENT, a widget style that drawText ignores, and SWT.DRAW_MNEMONIC.
        event.gc.drawText(ButtonMessages.getMessage("show.password"), event.x + distance, event.y + centeringY,
                SWT.TRANSPARENT | SWT.DRAW_MNEMONIC);
    }
}
