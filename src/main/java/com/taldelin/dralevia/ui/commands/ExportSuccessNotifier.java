/*
 * Queued by the export task on the UI thread once the zip has been closed and temp-file deletion
 * attempted, just ahead of the cursor-clearing runnable.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;

import org.eclipse.swt.graphics.Image;

/**
 * The run method used to notify when export finished.
 */
class ExportSuccessNotifier implements Runnable
{
    private ExportDraleviaRecipeTask task;
    private final Image image;


    ExportSuccessNotifier(ExportDraleviaRecipeTask exportDraleviaRecipeTask, Image image2)
    {
        task = exportDraleviaRecipeTask;
        this.image = image2;
    }

    @Override
    public void run()
    {
        NotificationService.getInstance().showInfo("Finished!", "Data has been exported successfully.",
                image);
    }
}
