/*
 * Captures the items, the selected items and two flags when built, and passes them unchanged to
 * the controller's openPinterestEditor when run, so the editor can be opened later on the thread
 * that runs this.
 */
package com.dralevia.ui;

import java.util.List;

/**
 * Shows the pins found on the boards in the Pinterest editor.
 */
class ResultsUpdateRunnable implements Runnable {

    private final PinterestImportController owner;

    /**
     * The list references are stored, not copied, so changes the caller makes before run executes
     * are seen by the editor.
     */
    private final List items;

    private final List selectedItems;

    private final boolean replaceExisting;

    private final boolean notifyListeners;

    /**
     * @param pinterestImportController
     */
    ResultsUpdateRunnable(PinterestImportController pinterestImportController, List items,
            List selectedItems, boolean replaceExisting, boolean notifyListeners) {
        this.owner = pinterestImportController;

        this.items = items;
        this.selectedItems = selectedItems;
        this.replaceExisting = replaceExisting;
        this.notifyListeners = notifyListeners;
    }

    public void run() {

        // display the pinterest editor
        owner.openPinterestEditor(items, selectedItems, replaceExisting, notifyListeners);
    }
}
