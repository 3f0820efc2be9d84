/*
 * Nothing is exported here: run only shows an info notification whose title and text come from
 * AppMessages.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.jface.action.Action;

/**
 * Local action for exporting to PDF. It only shows a notification.
 */
class ExportCookBookPdfAction extends Action {
    private CookBookEditor editor;
    
    ExportCookBookPdfAction(CookBookEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void run() {
        // The null third argument gives the notification no image.
        NotificationService.getInstance().showInfo(AppMessages.getMessage("export.to.pdf.title"),
                AppMessages.getMessage("export.to.pdf.msg"), null);
    }
}
