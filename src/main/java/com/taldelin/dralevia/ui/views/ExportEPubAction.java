/*
 * Asks the helper to execute the EPub file export command for this bookshelf view's site. The id
 * must match a command that the workbench defines.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.action.Action;

import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

class ExportEPubAction extends Action {
    private BookshelfView view;

    /**
     * Constructor
     *
     * @param view parent bookshelf view class.
     */
    ExportEPubAction(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        ActiveContentHelper.executeCommandForSite("com.taldelin.dralevia.ui.commands.exportEPubFileCommand", view.getSite());
    }
}
