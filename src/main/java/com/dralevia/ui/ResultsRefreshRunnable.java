/*
 * Wraps a call to the controller's showPinterestDialog so it can be run later by whatever executes
 * this Runnable.
 */
package com.dralevia.ui;

class ResultsRefreshRunnable implements Runnable {

    private final PinterestImportController owner;

    /**
     * @param pinterestImportController
     */
    ResultsRefreshRunnable(PinterestImportController pinterestImportController) {
        this.owner = pinterestImportController;
    }

    public void run() {
        owner.showPinterestDialog();
    }
}
