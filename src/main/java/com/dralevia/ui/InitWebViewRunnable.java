/*
 * UI-thread setup for the host's web view, run through DelayedStartThread's syncExec. It widens
 * the body grid to two columns, adds the toolbar beside the browser, builds a set of objects bound
 * to the browser, runs the capture toolbar script in the page and re-lays out the body.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.webux.browser.CloseScanBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyCookTimeFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyIngredientsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyInstructionsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyPrepTimeBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeDescriptionFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeNameBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipePhotoBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyServingsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyYieldBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;

import org.eclipse.swt.layout.GridLayout;

class InitWebViewRunnable implements Runnable {

    /**
     * Kept only to reach the host through the thread's host field; the thread itself is not
     * otherwise used.
     */
    private DelayedStartThread thread;

    /*====================================================*/
    
    InitWebViewRunnable(DelayedStartThread thread) {
        this.thread = thread;
    }
    
    /*====================================================*/
    
    @Override
    public void run() {

        // The body must use a GridLayout or this cast throws ClassCastException; a one-column grid
        // gets a second column for the toolbar, and a wider grid is left as is.
        if (((GridLayout)thread.host.body.getLayout()).numColumns == 1) {
            ((GridLayout)thread.host.body.getLayout()).numColumns = 2;
        }
        ToolbarController.getInstance().createToolBar(thread.host.body, false, thread.host.browser);
        // Each of these objects is built with the browser and then dropped, so only what its
        // constructor does with the browser has any effect.
        new CopyRecipeNameBrowserFunction(thread.host.browser);
        new CopyRecipeDescriptionFunction(thread.host.browser);
        new CopyInstructionsBrowserFunction(thread.host.browser);
        new CopyIngredientsBrowserFunction(thread.host.browser);
        new CopyRecipePhotoBrowserFunction(thread.host.browser);
        new CopyServingsBrowserFunction(thread.host.browser);
        new CopyYieldBrowserFunction(thread.host.browser);
        new CopyCookTimeFunction(thread.host.browser);
        new CopyPrepTimeBrowserFunction(thread.host.browser);
        new CloseScanBrowserFunction(thread.host.browser);
        thread.host.browser.execute(ToolbarScriptLoader.getInstance().getCaptureToolbarScript());
        // Passing true flushes cached sizes so the added column and toolbar are measured afresh.
        thread.host.body.layout(true);

    }
    
    /*====================================================*/

}
