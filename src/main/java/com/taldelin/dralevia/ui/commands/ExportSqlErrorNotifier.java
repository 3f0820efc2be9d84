/*
 * Queued by the export task when SqlTool throws SqlToolException. On the UI thread it shows a
 * failure notice, resets the shell cursor to the default and prints the stack trace, so the widget
 * calls run on the thread that owns the shell.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * The run method used to notify when exporting failed.
 */
class ExportSqlErrorNotifier implements Runnable
{


    private ExportDraleviaRecipeTask task;
    private final Image image;
    private final Shell shell;
    private final SqlToolException ex;

    ExportSqlErrorNotifier(ExportDraleviaRecipeTask task, Image image, Shell shell, SqlToolException ex)
    {
        this.task = task;
        this.image = image;
        this.shell = shell;
        this.ex = ex;
    }

    @Override
    public void run()
    {
        NotificationService.getInstance().showInfo("Finished!", "Data exported failed.",
                image);
        shell.setCursor(null);
        ex.printStackTrace();

    }
}
