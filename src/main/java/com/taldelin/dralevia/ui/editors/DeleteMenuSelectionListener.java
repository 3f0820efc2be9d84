/*
 * Deletes the menus selected in the menu home table after the user confirms, then updates the rest
 * of the UI for each menu actually deleted: removes it from the bookshelf, refreshes the table,
 * closes its editors and refreshes those still open.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

class DeleteMenuSelectionListener extends SelectionAdapter {

    private MenuHomeEditor editor;

    DeleteMenuSelectionListener(MenuHomeEditor menuHomeEditor) {
        this.editor = menuHomeEditor;
    }

    public void widgetSelected(SelectionEvent event) {
        TableItem[] selection = this.editor.menuTable.getTable().getSelection();
        // With nothing selected, no question is shown.
        if (selection.length == 0) {
            return;
        }
        if (MessageDialog.openQuestion(null, AppMessages.getMessage("already.exists"), AppMessages.getMessage("delete.selected.menu"))) {
            for (TableItem item : selection) {
                Menu menu = (Menu) item.getData();
                // A menu whose deletion fails is left alone, so the UI steps below run only for
                // menus that were removed.
                if (DescriptorActions.deleteItem(menu)) {
                    BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
                    // When the bookshelf view is not open, a null viewer is passed in its place.
                    ContentActions.removeFromBookshelf(menu, null, bookshelfView != null ? bookshelfView.getTreeViewer() : null);
                    this.editor.menuTable.refresh();
                    CookbookActions.closeEditorsForType(menu);
                    CookbookActions.refreshOpenEditors();
                }
            }
        }
    }
}
