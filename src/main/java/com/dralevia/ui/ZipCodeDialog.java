/*
 * Modal, fixed-size dialog asking for a five-digit zip code. OK validates the text field and, when
 * it passes, stores the value in the workbench preference store under mygofer_zip before closing;
 * any other button just closes. Failed checks show an error box and keep the dialog open. open
 * returns the returnCode field rather than the return code JFace keeps.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ZipCodeDialog extends Dialog {

    /*====================================================*/

    private Text zipText = null;
    
    /**
     * Set in configureShell and returned by the getShell override, so it stays null until the
     * shell is configured.
     */
    private Shell shell;
    
    /**
     * Nothing in this class changes it, so open always returns 2.
     */
    private int returnCode = 2;
    
    /*====================================================*/

    public ZipCodeDialog(Shell shell) {
        super(shell);
    }

    /*====================================================*/

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so Enter in the text field triggers the validation below.
        createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("ok"), true);
        createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("cancel"), false);
    }
    
    /*====================================================*/

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout containerLayout = new GridLayout();
        containerLayout.numColumns = 1;
        container.setLayout(containerLayout);

        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.widthHint = 200;
        
        // The wrapping label gets a fixed 330 by 40 hint so the message wraps within that box
        // instead of widening the dialog.
        Label msgLabel = new Label(container, SWT.WRAP);
        msgLabel.setText(LabelMessages.getMessage("zip.code.msg"));
        GridData tData = new GridData();
        tData.widthHint = 330;
        tData.heightHint = 40;
        msgLabel.setLayoutData(tData);
        
        zipText = new Text(container, SWT.SINGLE | SWT.BORDER);
        GridData textData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        textData.widthHint = 100;
        textData.heightHint = 20;
        zipText.setLayoutData(textData);
        // With a five-character limit, typing cannot exceed five, so the length check below mainly
        // catches shorter input.
        zipText.setTextLimit(5);

        return container;
    }
    
    /*====================================================*/

    @Override
    public boolean close() {
        return super.close();
    }
    
    /*====================================================*/

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        shell = newShell;
        newShell.setText(LabelMessages.getMessage("enter.your.zipcode"));
    }

    /*====================================================*/

    @Override
    protected void buttonPressed(int buttonId) {

        switch (buttonId) {
        case IDialogConstants.OK_ID:
            // Checks run in the order empty, length, numeric; each failure shows its message and
            // returns without closing.
            if (zipText.getText() == null || zipText.getText().isEmpty()) {
                NotificationService.getInstance().showMessageBox(AppMessages.getMessage("invalid"), 
                        AppMessages.getMessage("zip.code.emtpy"), 
                        SWT.ICON_ERROR);
                return;
            }
            String zipValue = zipText.getText();
            // Example: 1234 is rejected here for length, while 12a45 passes this check and fails
            // the parse below.
            if (zipValue.length() != 5) {
                NotificationService.getInstance().showMessageBox(AppMessages.getMessage("invalid"), 
                        AppMessages.getMessage("zip.code.invalid"), 
                        SWT.ICON_ERROR);
                return;
            }
            try {
                // The parsed number is discarded; parsing only tests that the five characters form
                // an int.
                Integer.parseInt(zipValue);
            } catch (Exception e) {
                NotificationService.getInstance().showMessageBox(AppMessages.getMessage("invalid"), 
                        AppMessages.getMessage("zip.code.invalid"), 
                        SWT.ICON_ERROR);
                return;
            }
            IPreferenceStore store = PlatformUI.getPreferenceStore();
            // putValue writes without firing property change events; the dialog closes only after
            // the value is stored.
            store.putValue("mygofer_zip", zipValue);
            close();
            break;
        default:
            close();
            break;
        }

    }

    /*====================================================*/

    @Override
    protected Control createButtonBar(Composite parent) {
        
        Control bar = super.createButtonBar(parent);
        
        GridData bData = new GridData(GridData.FILL_HORIZONTAL);
        // Replaces the layout data JFace gives the bar so the buttons sit centered.
        bData.horizontalAlignment = SWT.CENTER;
        bar.setLayoutData(bData);
        
        return bar;
        
    }
    
    /*====================================================*/

    @Override
    protected boolean isResizable() {
        return false;
    }

    /*====================================================*/
    
    @Override
    public Shell getShell() {
        return shell;
    }

    /*====================================================*/

    @Override
    protected int getShellStyle() {
        // No SWT.RESIZE or close trim, in line with isResizable returning false; APPLICATION_MODAL
        // blocks the rest of the application while open.
        return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
    }

    /*====================================================*/
    
    @Override
    public int open() {
        // super.open blocks until the dialog closes, since JFace dialogs block on open by default.
        super.open();
        return returnCode;
    }

    /*====================================================*/

}
