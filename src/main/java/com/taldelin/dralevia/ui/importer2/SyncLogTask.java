package com.taldelin.dralevia.ui.importer2;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;

/**
 * Display a dialog with logs of Pinterest sync run.
 *
 *
 */
final class SyncLogTask implements Runnable
{
    /**
     * A reference of {@link PinterestImporter}.
     */
    private PinterestImporter importer;

    /**
     * Constructor
     *
     * @param pinterestImporter {@link PinterestImporter} reference.
     */
    SyncLogTask(final PinterestImporter pinterestImporter)
    {
        this.importer = pinterestImporter;
    }

    @Override
    public final void run()
    {
        // Invoke the dialog on the main thread.
        Dialogs.getInstance().showMessage(AppMessages.getMessage("sync.pinterest.log"),
            importer.buildReport(this.importer.createdRecipes, this.importer.skippedMessages));
    }
}
