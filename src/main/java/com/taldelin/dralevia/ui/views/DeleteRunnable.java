/*
 * Deletes the items selected in the bookshelf view after the user confirms. The first selected
 * item sets the wording of the question: its title for a single item, or the count and its type's
 * plural name for several. Each descriptor that deleteItem reports as removed is taken out of the
 * tree, its editors are closed and the open editors are refreshed.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;

class DeleteRunnable implements Runnable {
    private DeleteCursorRunnable owner;

    /**
     * Constructor
     */
    DeleteRunnable(DeleteCursorRunnable owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public void run() {
        owner.shell.setCursor(owner.cursor);
        try {
            List<?> contentList = owner.action.view.getSelectedItems();
            // An empty selection shows a warning and stops before anything is deleted.
            if (contentList.isEmpty()) {
                MessageDialog.openWarning(null, "WARNING", "Please Select Atleast One Item to Delete");
                return;
            }
            // Look at the first object in the list to get the classtype to be deleted.
            Object typeObject = contentList.get(0);
            // If the first item is not a descriptor, no question is asked, yet the loop below
            // still deletes any descriptors in the list.
            if (typeObject instanceof Descriptor) {
                // Typecast to the Descriptor object class.
                Descriptor descriptor = (Descriptor) typeObject;
                // Query the number of object selected for delete.
                if (contentList.size() == 1) {
                    // This should be a descriptor item to be deleted.
                    String question = "Are you sure you want to delete " + (descriptor.getTitle().replace("&",
                                "&&")); // To avoid ampersand glitches in headers.
                    question += "?";
                    boolean confirm = MessageDialog.openQuestion(null,
                            "Delete " + (BookshelfView.getContentTypeName(descriptor.getContentType())) + "?", question);
                    // Declining returns before any item is deleted, and the finally block still
                    // restores the cursor.
                    if (!confirm) { return; }
                    // Sets the wait cursor again for the delete loop that runs after the modal
                    // question.
                    owner.shell.setCursor(owner.cursor);
                } else {
                    // There are multiple items selected.
                    String question = "Are you sure you want to delete these " + contentList.size() + " " +
                            (BookshelfView.getContentTypePluralName(descriptor.getContentType())) + "?";
                    boolean confirm = MessageDialog.openQuestion(null,
                            "Delete Multiple " + (BookshelfView.getContentTypePluralName(descriptor.getContentType())) + "?", question);
                    if (!confirm) { return; }
                    owner.shell.setCursor(owner.cursor);
                }
            }

            try {
                // The first item's type only shapes the question; every item is checked and
                // deleted on its own.
                for (Object obj : contentList) {
                    if (obj instanceof Descriptor) {
                        // The tree and editors change only when deleteItem returns true, so an
                        // item that fails to delete stays in the tree.
                        if (DescriptorActions.deleteItem((Descriptor) obj)) {
                            owner.action.view.contentActions.removeFromBookshelf((Descriptor) obj, BookshelfView.rootContentType,
                                owner.action.view.treeViewer);
                            // Editors that show the deleted item are closed, and then the
                            // remaining open editors are refreshed.
                            CookbookActions.closeEditorsForType(((Descriptor) obj));
                            CookbookActions.refreshOpenEditors();
                        }
                    }
                }
            } catch (Exception ble) {
                // An exception stops the loop at that item. Items already deleted stay deleted,
                // and the trace is printed instead of reaching the caller.
                ble.printStackTrace();
            }
        } finally {
            owner.shell.setCursor(null);
        }
    }
}
