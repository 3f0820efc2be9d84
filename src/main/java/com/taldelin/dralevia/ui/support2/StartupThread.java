/*
 * Background half of startup. It waits two seconds and runs loader cleanup on the UI thread. Only
 * when no loader was supplied does it check whether themes need reloading and then hand the rest
 * to StartupFinishTask on the UI thread. Each syncExec blocks this thread until the UI work ends.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.callbacks.ToolbarListener;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

final class StartupThread extends Thread
{
    /**
     * Read by StartupFinishTask through its owner reference.
     */
    StartupController controller;
    private final ToolbarListener loader;

    StartupThread(StartupController controller, final ToolbarListener loader)
    {
        super();
        this.controller = controller;
        this.loader = loader;
    }

    @Override
    public final void run()
    {
        // Wait two seconds
        try
        {
            // An interrupt ends the wait early and is ignored, and startup carries on.
            sleep(Timespan.TWO_SECONDS.milliseconds());
        }
        catch (InterruptedException e)
        {
        }

        // Run the loader cleanup on the UI thread
        Display.getDefault().syncExec(new LoaderCleanupTask(this, loader));

        // A supplied loader ends the thread here, so neither the theme check nor StartupFinishTask
        // runs.
        if (loader != null)
        {
            return;
        }

        // Update themes if the database is empty or the extension version changed
        final boolean updateTheme = ApplicationWorkbenchAdvisor.emptyDatabase
                || !Platform.getBundle("com.taldelin.dralevia.extension").getVersion().toString().equalsIgnoreCase(
                        FileSupport.readProperties(new File(FileSupport.getWorkspaceFileName(
                                "themesversion.properties"))).getProperty("version", "").trim());
        // Evaluated off the UI thread; updateThemes shows its progress dialog through syncExec.
        if (updateTheme)
        {
            controller.updateThemes(true, false);
        }

        // Get back on the UI thread
        Display.getDefault().syncExec(new StartupFinishTask(this));
    }
}
