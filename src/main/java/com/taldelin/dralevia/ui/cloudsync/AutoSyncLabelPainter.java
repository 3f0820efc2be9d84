package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Label;

/**
 * PaintListener drawing the auto synchronize text in the label's foreground color.
 */
final class AutoSyncLabelPainter implements PaintListener {
    private CloudSyncDialog page;
    private final Label label;

    AutoSyncLabelPainter(CloudSyncDialog cloudSyncPage, Label label) {
        this.page = cloudSyncPage;
        this.label = label;
    }

    public final void paintControl(PaintEvent e) {
        label.getForeground();
        e.gc.setForeground(label.getForeground());
        // The text starts 15 pixels right of the label's left edge and at its top.
        int x=15;

        int y=0;
        // text drawing flags
        e.gc.drawText(ButtonMessages.getMessage("auto.synchronize"), x, y, SWT.TRANSPARENT | SWT.DRAW_MNEMONIC);
    }
}
