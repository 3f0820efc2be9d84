/*
 * Paint listener that draws the translated show-password text onto its checkbox in the button's
 * foreground color. The text starts 15 pixels right of the paint event's x and at its y, with
 * SWT.DRAW_MNEMONIC applied to the text.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Button;

/**
 * PaintListener implementation to embed show password control on page consistently
 */
final class ShowPasswordLabelPainter implements PaintListener {

    private CloudSyncDialog owner;

    private final Button button;

    ShowPasswordLabelPainter(CloudSyncDialog owner, Button button) {

        this.owner = owner;
        this.button = button;
    }

    public final void paintControl(PaintEvent e) {

        e.gc.setForeground(button.getForeground());
        int distance = 15;
        int centeringY = 0;
        e.gc.drawText(ButtonMessages.getMessage("show.password"), e.x + distance, e.y + centeringY, SWT.TRANSPARENT | SWT.DRAW_MNEMONIC);
    }
}
