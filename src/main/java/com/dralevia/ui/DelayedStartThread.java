/*
 * Background thread that waits two seconds, then runs the web view setup on the SWT UI thread and
 * blocks until that setup finishes.
 */
package com.dralevia.ui;

import org.eclipse.swt.widgets.Display;

class DelayedStartThread extends Thread {

    /*====================================================*/

    RssPinnable host;

    /*====================================================*/

    DelayedStartThread(RssPinnable host) {
        this.host = host;
    }

    /*====================================================*/

    @Override
    public void run() {
        
        try {
            // An interrupt only prints the trace, and the setup still runs, just sooner.
            sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Display.getDefault().syncExec(new InitWebViewRunnable(this));

    } // end run()

    /*====================================================*/

}
