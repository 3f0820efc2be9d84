/*
 * Lets the Enter key apply the serving settings. When a carriage return is released in any control
 * it is attached to, it reads every control of the dialog and passes the values to the editor, the
 * same way the OK button does.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class EnterKeyListener implements KeyListener{
    private ServingSettingsDialog fDialog;

    EnterKeyListener(ServingSettingsDialog fDialog) {
        this.fDialog = fDialog;
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent keyEvent) {
        if(keyEvent.character == '\r'){
            // The day count stays 1 unless divide-by-days is checked. For example, an unchecked
            // box with 7 in the spinner passes 1.
            int days = 1;
            if (fDialog.divideByDaysButton.getSelection()){
                days = fDialog.daysSpinner.getSelection();
            }
            fDialog.editor.applySettings(fDialog.peopleSpinner.getSelection(),fDialog.divideNutrientsButton.getSelection(), fDialog.divideByDaysButton.getSelection(), days, fDialog.perishablesButton.getSelection(), fDialog.multiplySpinner.getSelection(),fDialog.adjustServingsButton.getSelection(),fDialog.listMode, fDialog.settingsShell);
            fDialog.editor.refresh();
            fDialog.result = 0;
        }
    }
}
