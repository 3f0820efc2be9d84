/*
 * Asks the editor manager to find or open a browser page for a fixed upgrade address, then
 * disposes the upgrade prompt's shell so the prompt disappears.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpgradeNowListener extends SelectionAdapter {

    private UpgradeDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     */
    UpgradeNowListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    public void widgetSelected(SelectionEvent e) {
        EditorManager editorManager;

        editorManager = EditorManager.getInstance();
        editorManager.findOrOpenBrowserPage("http://vendor.example/dralevia-upgrade.php");

        dialog.dialogShell.dispose();
    }
}
