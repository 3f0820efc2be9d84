/*
 * Handles clicks on the dialog's OK and cancel buttons and on its check boxes. OK applies the
 * current control values to the editor as EnterKeyListener does. Cancel marks the result -1 and
 * disposes the shell. Two of the check boxes enable or disable the controls that depend on them.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class SettingsButtonListener2 extends SelectionAdapter {

    private ServingSettingsDialog fDialog;

    public SettingsButtonListener2(ServingSettingsDialog dialog) {
        fDialog= dialog;
    }

    public void widgetSelected(SelectionEvent selectionEvent) {
        Button btn = (Button) selectionEvent.getSource();
        String btnText = btn.getText();
        // Compared with the same localised messages used to label the buttons. Check boxes have
        // empty text and fall through to the data checks.
        if (btnText.equals(ButtonMessages.getMessage("ok"))) { //$NON-NLS-1$
            int days = 1;
            if (fDialog.divideByDaysButton.getSelection()){
                days = fDialog.daysSpinner.getSelection();
            }
            fDialog.editor.applySettings(fDialog.peopleSpinner.getSelection(),fDialog.divideNutrientsButton.getSelection(), fDialog.divideByDaysButton.getSelection(), days, fDialog.perishablesButton.getSelection(), fDialog.multiplySpinner.getSelection(),fDialog.adjustServingsButton.getSelection(),fDialog.listMode,fDialog.settingsShell);
            fDialog.editor.refresh();
            fDialog.result = 0;
        }else if(btnText.equals(ButtonMessages.getMessage("cancel"))) {
            // -1 marks cancellation, and the shell is disposed without applying anything.
            fDialog.result = -1;
            fDialog.settingsShell.dispose();
        }

        else if (selectionEvent.widget.getData().equals("AdjustRecipeServingSize") ){
            // Unchecking disables the people spinner and the divide-nutrients box. Their values
            // are kept and are still read when settings are applied.
            if (!fDialog.adjustServingsButton.getSelection()) {
                fDialog.peopleSpinner.setEnabled(false);
                fDialog.divideNutrientsButton.setEnabled(false);
            } else if (fDialog.adjustServingsButton.getSelection()) {
                fDialog.peopleSpinner.setEnabled(true);
                fDialog.divideNutrientsButton.setEnabled(true);
            }
        }
        else if (selectionEvent.widget.getData().equals("_divideNutrientDays") ){
            // The days spinner is enabled only while division by days is checked.
            if (!fDialog.divideByDaysButton.getSelection()) {
                fDialog.daysSpinner.setEnabled(false);
            } else if (fDialog.divideByDaysButton.getSelection()) {
                fDialog.daysSpinner.setEnabled(true);
            }
        }
    }
}
