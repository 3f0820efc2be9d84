/*
 * Loads a pin off the UI thread. When one is found, it starts the editor's repeating sync timer if
 * none exists, then passes to the success runnable; otherwise the failure runnable closes the
 * editor.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.ui.cloudsync.SyncTimerTask;

import java.util.Timer;

import org.eclipse.swt.widgets.Display;

class PinterestLoadThread extends Thread {

    PinterestEditor editor;

    PinterestLoadThread(PinterestEditor pinterestEditor) {
        this.editor = pinterestEditor;
    }

    @Override
    public void run() {
        this.editor.currentPin = PinterestEditor.nextPinInBackground(this.editor, true, true, false);
        if (this.editor.currentPin != null) {
            // The null check keeps a later load from scheduling a second timer.
            if (this.editor.timer == null) {
                this.editor.timer = new Timer();
                // The task first runs after thirty seconds and then every thirty seconds.
                this.editor.timer.schedule(new SyncTimerTask(true, false, this.editor.timer, true), Timespan.THIRTY_SECONDS.milliseconds(), Timespan.THIRTY_SECONDS.milliseconds());
            }
            Display.getDefault().syncExec(new PinterestLoadSuccessRunnable(this));
            return;
        }
        Display.getDefault().syncExec(new PinterestLoadFailureRunnable(this));
    }
}
