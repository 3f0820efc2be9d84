/*
 * Run on the UI thread after the export task has posted it with Display.asyncExec. It shows a
 * failure notice with the task's image, resets the shell cursor to the default and prints the
 * FileNotFoundException stack trace.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;

import java.io.FileNotFoundException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The run method used to notify when file not found
 */
class ExportFileNotFoundNotifier implements Runnable
{
    private ExportDraleviaRecipeTask task;
    private final Image image;
    private final Shell shell;
    private final FileNotFoundException ex;

    ExportFileNotFoundNotifier(ExportDraleviaRecipeTask task, Image image, Shell shell, FileNotFoundException exception)
    {
        this.task = task;
        this.image = image;
        this.shell = shell;
        this.ex = exception;

    }

    @Override
    public void run()
    {
        // Title and message are fixed text and do not come from AppMessages.
        NotificationService.getInstance().showInfo("Finished!", "Data exported failed.",
                image);
        shell.setCursor(null);
        ex.printStackTrace();

    }
}
