package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Deletes every selected menu after one confirmation. A single menu is named in the question; for
 * several, only the count is shown.
 */
public class MenuHomeEditor$DeleteMenuButtonSelectionListenerAdp extends SelectionAdapter {
    /**
     * Pointer back to the editor so we have easy access to the
     * components within the editor.
     */
    private MenuHomeEditor editor;

    /**
     * Constructor
     */
    public MenuHomeEditor$DeleteMenuButtonSelectionListenerAdp(MenuHomeEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ISelection sel = editor.menuTable.getSelection();

        // Get Table selection count
        int tableSelectionCount = editor.menuTable.getTable().getSelectionCount();

        // Do nothing if there's nothing to delete
        int itemCount = editor.menuTable.getTable().getItemCount();
        // The empty-table check comes first so the user sees a more specific message than "select
        // a menu".
        if(itemCount == 0) {
            NotificationService.getInstance().
                showInfo(AppMessages.getMessage("wait"),
                        AppMessages.getMessage("no.menus.to.delete"), editor.titleImage);
            return;
        }

       // Do nothing if nothing is selected and inform the user
        if( tableSelectionCount == 0 ) {
            NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
                    AppMessages.getMessage("select.menu.to.delete"), editor.titleImage);
            return;
        }

        boolean shouldDelete = false;

        // If just one item is selected, ask if he wants to delete, including name.
        if(tableSelectionCount == 1) {
            // Assumes every row is a model Menu.
            Menu item = (Menu)
                    ((IStructuredSelection)sel).getFirstElement();

            shouldDelete = MessageDialog.openQuestion(null,
                    AppMessages.getMessage("delete.with.name.title"),
                    AppMessages.getMessage("single.entity.delete.warn", 
                            item.getTitle().replace("&", "&&")));
        } else {
            shouldDelete = MessageDialog.openQuestion(null,
                    AppMessages.getMessage("confirm.multiple.menu.delete"),
                    AppMessages.getMessage("multiple.menu.delete.warn", tableSelectionCount));
        }

        // Delete the selected menus
        if(shouldDelete) {
            // Each menu is deleted on its own; if one deletion fails, the others still go ahead.
            for(TableItem ti : editor.menuTable.getTable().getSelection()) {
                Menu item = (Menu)ti.getData();

                if(DescriptorActions.deleteItem(item)) {
                    // Remove from bookshelf than from table
                	BookshelfView bv = PerspectiveManager.getBookshelfView();                	
                    // The viewer passed is null when the bookshelf view is not open.
                    editor.planner.removeFromBookshelf(item, null, bv != null ? bv.getViewer() : null);

                    // Finally remove from table
                    editor.menuTable.refresh();
                    CookbookActions.closeEditorsForType(item);
                    CookbookActions.refreshOpenEditors();
                }
            }
        }
    }
}
