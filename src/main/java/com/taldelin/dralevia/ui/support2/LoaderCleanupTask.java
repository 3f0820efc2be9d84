/*
 * Runs on the UI thread for StartupThread after its two-second wait. Unless the "debug" flag
 * exists, it passes the loader to ContentActions.runContextTask and then starts the NuclearUpdater
 * update.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.util.FeatureUtil;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.callbacks.NuclearUpdater;
import com.taldelin.dralevia.ui.callbacks.ToolbarListener;

final class LoaderCleanupTask implements Runnable
{
    private StartupThread owner;
    private final ToolbarListener loader;

    LoaderCleanupTask(StartupThread owner, final ToolbarListener loader)
    {
        this.owner = owner;
        this.loader = loader;
    }

    @Override
    public final void run()
    {
        if (!FeatureUtil.flagExists("debug"))
        {
            // The loader is null when the "display_update_progress" flag existed at the time of
            // startBackgroundTasks.
            ContentActions.runContextTask(loader);
            NuclearUpdater.getInstance().startNuclearUpdate();
        }
    }
}
