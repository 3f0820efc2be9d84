/*
 * Dismisses the upgrade prompt by disposing its shell directly, without going through the dialog's
 * close method, when the later button is selected; no choice is stored.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpgradeLaterListener extends SelectionAdapter {

    private UpgradeDialog dialog;

    /**
     * Constructor
     * 
     * @param dialog
     */
    UpgradeLaterListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    public void widgetSelected(SelectionEvent e) {
        dialog.dialogShell.dispose();
    }
}
