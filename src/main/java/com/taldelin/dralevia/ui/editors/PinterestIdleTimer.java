/*
 * Background watchdog that starts capturing the next pin once two minutes pass since the last
 * recorded activity; setLastActivity pushes that deadline back and clearLastActivity cancels it.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.util.Timespan;

class PinterestIdleTimer extends Thread {

    private PinterestEditor editor;

    /**
     * Volatile so that updates from other threads reach the polling loop; zero means cancelled.
     */
    private volatile long lastActivity = 0;

    PinterestIdleTimer(PinterestEditor pinterestEditor, long j) {
        this.editor = pinterestEditor;
        this.lastActivity = j;
    }

    @Override
    public void run() {
        // Busy-waits until two minutes pass without activity; a cleared timestamp ends the wait.
        while (System.currentTimeMillis() - this.lastActivity < Timespan.TWO_MINUTES.milliseconds()) {
            if (this.lastActivity == 0) {
                return;
            }
        }
        // Clearing sets the timestamp to zero, which also ends the loop because the elapsed time
        // becomes the whole clock value, so this check is what stops the capture.
        if (this.lastActivity == 0) {
            return;
        }
        PinterestEditor.captureNextPin(this.editor, false);
    }

    final void setLastActivity(long time) {
        this.lastActivity = time;
    }

    final void clearLastActivity() {
        this.lastActivity = 0;
    }
}
