/*
 * Shows a modal dialog that lets the user replace the email address of a cloud account, with the
 * current address read-only beside fields for the new address and password. When OK is pressed,
 * buttonPressed checks the inputs, looks the account up by the old address, fetches that address's
 * salt, and passes the salted password hash with the new address to the sync service. Any failure
 * shows an error box and leaves the dialog open. Only a successful update sets returnCode to
 * Dialog.OK before closing, and open hands that field back instead of the code from super.open.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.client.CloudAccountMgmtClient;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Change email dialog panel.
 *
 */
public class ChangeEmailDialog extends Dialog {
    /**
     * Captured in configureShell and returned by the overridden getShell, so it is null until the
     * shell has been configured.
     */
    private Shell shell;

    /**
     * Account passed to the constructor; it supplies the read-only old address, while
     * buttonPressed looks up its own account by that address.
     */
    private CloudAccount account = null;

    private Text oldEmailText = null;

    private Text newEmailText = null;

    private Text passwordText = null;

    /**
     * Value that open returns; it stays 2 unless the OK path finishes the update, and the cancel
     * path sets it back to 2.
     */
    private int returnCode = 2;

    /**
     * This is the ChangeEmailDialog.
     */
    public ChangeEmailDialog(Shell shell, CloudAccount account) {
        super(shell);
        this.account = account;
    }

    /**
     * This method is used to create buttons that are 'ok' or 'cancel'.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                ButtonMessages.getMessage("ok"), true);

        createButton(parent, IDialogConstants.CANCEL_ID,
                ButtonMessages.getMessage("cancel"), false);
    }

    /**
     * Panel will show the old email, new email and password fields
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        // One GridData instance is given to all three text fields, so the 250-pixel width hint
        // applies to each.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 1;
        gridData.widthHint = 250;

        // Old account
        Label label = new Label(composite, SWT.NONE);
        label.setText(LabelMessages.getMessage("old.email.address"));
        oldEmailText = new Text(composite, SWT.BORDER);
        oldEmailText.setLayoutData(gridData);
        // Disabled so the old address always comes from the account and cannot be edited.
        oldEmailText.setEnabled(false);
        oldEmailText.setText(account.getEmailAddress());

        // New email.
        label = new Label(composite, SWT.NONE);
        label.setText(LabelMessages.getMessage("new.email.address"));
        newEmailText = new Text(composite, SWT.BORDER);
        newEmailText.setLayoutData(gridData);

        // Password.
        label = new Label(composite, SWT.NONE);
        label.setText(LabelMessages.getMessage("password"));
        passwordText = new Text(composite, SWT.BORDER);
        passwordText.setLayoutData(gridData);
        // Masks the typed password with asterisks.
        passwordText.setEchoChar('*');

        if (null != account) {
            oldEmailText.setText(account.getEmailAddress());
        }
        return composite;
    }

    /**
     * This method is responsible for closing the dialog.
     */
    public boolean close() {
        boolean result = super.close();
        return result;
    }

    /**
     * Set the title of the dialog window.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        shell = newShell;
        shell.setText(AppMessages.getMessage("email.change.title"));
    }

    /**
     * Panel able to take action on the ok button and cancel button
     *
     */
    protected void buttonPressed(int buttonId) {
        // Every early return below skips close, so the dialog stays open for the user to correct
        // the input or retry.
        switch (buttonId) {
            case IDialogConstants.OK_ID:
                String oldEmail = oldEmailText.getText();
                String newEmail = newEmailText.getText();
                String password = passwordText.getText();

                // Checks run in order and only the first failure is reported: old address, new
                // address, password, then sameness.
                if (null == oldEmail || oldEmail.isEmpty()) {
                    NotificationService
                            .getInstance()
                            .showMessageBox(
                                    AppMessages.getMessage("invalid"),
                                    AppMessages.getMessage("old.email.empty"),
                                    SWT.ICON_ERROR);
                    return;
                } else if (null == newEmail || newEmail.isEmpty()) {
                    NotificationService
                            .getInstance()
                            .showMessageBox(
                                    AppMessages.getMessage("invalid"),
                                    AppMessages.getMessage("new.email.empty"),
                                    SWT.ICON_ERROR);
                    return;
                } else if (null == password || password.isEmpty()) {
                    NotificationService
                            .getInstance()
                            .showMessageBox(
                                    AppMessages.getMessage("invalid"),
                                    AppMessages.getMessage("password.empty"),
                                    SWT.ICON_ERROR);
                    return;
                } else if (oldEmail.equals(newEmail)) {
                    NotificationService
                            .getInstance()
                            .showMessageBox(
                                    AppMessages.getMessage("invalid"),
                                    AppMessages.getMessage("same.email"),
                                    SWT.ICON_ERROR);
                    return;
                }

                try {

                    SyncService syncService = ServiceFactory.getInstance()
                            .getSyncService();
                    // Local variable shadows the field; the account is resolved from the text in
                    // the old-address field, and null means the sync service knows no such
                    // account.
                    CloudAccount account = syncService.findCloudAccount(oldEmail);
                    if (null == account) {
                        NotificationService.getInstance().showMessageBox(
                                AppMessages.getMessage("wait"),
                                AppMessages.getMessage("email.change.invalid"),
                                SWT.ICON_ERROR);
                        return;
                    }
                    // Wait cursor is shown only for the remote steps below; the finally block
                    // clears it on every exit from the try, including the early return above.
                    Cursor wait = new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT);
                    getShell().setCursor(wait);
                    // Salt is fetched for the old address and combined with the typed password, so
                    // updateEmail receives the salted hash rather than the plain password.
                    String salt = ServiceFactory.getInstance().getCloudAccountMgmtClient().getSalt(oldEmail);
                    syncService.updateEmail(account.getAccountId(),
                            CloudAccountMgmtClient.saltedHash(salt, password), newEmail);
                } catch (DraleviaServiceException e) {
                    // Service errors show the exception's own message; any other exception below
                    // gets the generic email.update.failed text instead.
                    NotificationService.getInstance().showMessageBox(
                            AppMessages.getMessage("wait"), e.getMessage(),
                            SWT.ICON_ERROR);
                    return;
                } catch (Exception e) {
                    NotificationService.getInstance().showMessageBox(
                            AppMessages.getMessage("wait"),
                            AppMessages.getMessage("email.update.failed"),
                            SWT.ICON_ERROR);
                    return;
                } finally {
                    getShell().setCursor(null);
                }

                // Reached only when the lookup and the update both completed without an exception.
                returnCode = Dialog.OK;
                close();
                break;

            // Any button other than OK, including Cancel, closes without updating.
            default:
                returnCode = 2;
                close();
                break;
        }
    }

    /**
     * return control
     */
    protected Control createButtonBar(Composite parent) {
        // Set the placement of the buttons.
        Control control = super.createButtonBar(parent);
        // Centers the default button bar horizontally inside the dialog.
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalAlignment = SWT.CENTER;
        control.setLayoutData(data);
        return control;
    }

    /**
     * Method to set the resizable property of the dialog window.
     */
    protected boolean isResizable() {
        return false;
    }

    /**
     * return shell
     */
    public Shell getShell() {
        return shell;
    }

    /**
     * return shell style
     */
    protected int getShellStyle() {
        // Omits SWT.RESIZE, matching isResizable returning false, and blocks input to the rest of
        // the application while open.
        return SWT.BORDER | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CENTER;
    }

    /**
     * return return code
     */
    public int open() {
        // Return value of super.open is discarded; callers get the field set in buttonPressed.
        super.open();
        return returnCode;
    }
}
