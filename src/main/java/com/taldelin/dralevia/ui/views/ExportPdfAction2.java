/*
 * Shows an information dialog whose title and message come from the message bundle under the
 * export.to.pdf keys. Unlike the other export actions, it runs no command.
 */
package com.taldelin.dralevia.ui.views;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.action.Action;

class ExportPdfAction2 extends Action {
    private BookshelfView view;

    /**
     * Constructor
     *
     * @param view parent bookshelf view class.
     */
    ExportPdfAction2(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        Dialogs.getInstance().showInfo(AppMessages.getMessage("export.to.pdf.title"),
            AppMessages.getMessage("export.to.pdf.msg"), null);
    }
}
