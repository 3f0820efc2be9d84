/*
 * Runs on the UI thread under a wait cursor and replaces the bookshelf view's shared descriptor
 * list with the descriptors now selected. The folder-add action later pastes from that list.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Descriptor;

import java.util.List;

class CollectDescriptorsRunnable implements Runnable {
    private ReloadCursorRunnable owner;

    /**
     * Constructor
     */
    CollectDescriptorsRunnable(ReloadCursorRunnable owner) {
        this.owner = owner;
    }

    /**
     * Replaces the shared descriptor list with the selected descriptors.
     */
    public void run() {
        owner.shell.setCursor(owner.cursor);
        try {
            // Cleared first, so an empty selection leaves the list empty instead of keeping
            // earlier items.
            BookshelfView.selectedDescriptors.clear();
            List<?> contentList = owner.action.view.getSelectedItems();
            if (contentList.isEmpty()) { return; }

            for (Object o : contentList) {
                // Selected items that are not descriptors are dropped.
                if (o instanceof Descriptor) {
                    BookshelfView.selectedDescriptors.add((Descriptor) o);
                }
            }
        } finally {
            owner.shell.setCursor(null);
        }
    }
}
