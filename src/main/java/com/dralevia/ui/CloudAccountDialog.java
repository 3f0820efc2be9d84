/*
 * A modal dialog that asks for the password of a known cloud account, checks it on a separate
 * thread, and then either passes the sync lease on to the configure dialog or releases it.
 * Continue with a non-empty password starts a LoginThread, which reports back through
 * OpenConfigureTask, ShowLoginErrorTask and ResetCursorTask. Cancel and closing the shell both
 * release the lease and close the dialog. The account, the password field and the lease are
 * package-visible so these helpers can reach them. getShell returns the shell that configureShell
 * captured.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class CloudAccountDialog extends Dialog {

	private Shell shell;

	/**
	 * The result code -- this dialog handles results internally.
	 */
	private final int resultCode = 2;

	private Shell parentShell = null;
	CloudAccount account = null;
	Text passwordField = null;
	/**
	 * Held for as long as the dialog is open. It is released on Cancel or when the shell is
	 * closed, and passed to the sync dialog after a successful login.
	 */
	SyncLease syncLease = null;

	public CloudAccountDialog(Shell parent, CloudAccount account, SyncLease syncLease) {
		super(parent);
		parentShell = parent;
		this.account = account;
		this.syncLease = syncLease;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("continue"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("cancel"), false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.numColumns = 1;
		container.setLayout(gl_container);
		GridData gd_container = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_container.horizontalIndent = 5;
		gd_container.grabExcessVerticalSpace = true;
		container.setLayoutData(gd_container);
		// The shell field is already set here because JFace calls configureShell before it builds
		// the dialog area.
		shell.setLayoutData(gd_container);

		Label passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText(AppMessages.getMessage("cloud.account.password.dialog.msg"));
		GridData passwordLabelGd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.FILL_VERTICAL);
		passwordLabelGd.widthHint = 300;
		passwordLabelGd.horizontalAlignment = SWT.FILL;
		passwordLabel.setLayoutData(passwordLabelGd);

		passwordField = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData passwordFieldGd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.FILL_VERTICAL);
		passwordFieldGd.widthHint = 200;
		passwordField.setLayoutData(passwordFieldGd);

		Button showPasswordButton = new Button(container, SWT.CHECK);
		GridData showPasswordButtonGd = new GridData(SWT.BEGINNING, SWT.CENTER, true, true, 1, 1);
		showPasswordButton.setLayoutData(showPasswordButtonGd);
		showPasswordButton.setText(ButtonMessages.getMessage("show.password"));
		showPasswordButton.addSelectionListener(new ShowPasswordListener(this, showPasswordButton));
		// setSelection does not fire a selection event, so the listener does not run here. The
		// field was created without SWT.PASSWORD, so it already shows its text plainly, which
		// matches the checked state.
		showPasswordButton.setSelection(true);

		Hyperlink forgotPasswordLink = new Hyperlink(container, SWT.NONE);
		forgotPasswordLink.setText(ButtonMessages.getMessage("forgot.password"));
		forgotPasswordLink.setForeground(new Color(getShell().getDisplay(), 66, 133, 244));
		forgotPasswordLink.addHyperlinkListener(new ForgotPasswordListener(this));
		GridData forgotPasswordLinkGd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.FILL_VERTICAL);
		forgotPasswordLinkGd.heightHint = 30;
		forgotPasswordLink.setLayoutData(forgotPasswordLinkGd);

		return container;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void handleShellCloseEvent() {
		// Closing the shell without a button (e.g. Escape) releases the lease like cancel does.
		SyncService syncService = ServiceFactory.getInstance().getSyncService();
		syncService.releaseSyncLease(syncLease);
		super.handleShellCloseEvent();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// getShell below returns this field, so it stays null until the superclass has created the
		// shell and called this method.
		shell = newShell;
		newShell.setText(AppMessages.getMessage("cloud.account.password.dialog.title"));
	}

	@Override
	protected void okPressed() {
		// buttonPressed below does not call the superclass, so the OK button never reaches this
		// method. Closing here releases no lease.
		close();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		final Control buttonBar = super.createButtonBar(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalAlignment = SWT.CENTER;

		buttonBar.setLayoutData(gridData);
		return buttonBar;
	}

	@Override
	protected boolean isResizable() {
		return false;
	}

	@Override
	public Shell getShell() {
		return shell;
	}

	/**
	 * @see org.eclipse.jface.window.Window#getShellStyle()
	 */
	@Override
	protected int getShellStyle() {
		// There is no SWT.CLOSE or SWT.RESIZE bit, so the title bar has no close box. Application
		// modality blocks input to other windows while the dialog is open.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

	/**
	 * @see org.eclipse.jface.window.Window#open()
	 */
	@Override
	public int open() {
		super.open();

		// Returns the fixed value 2 whichever button was used. The outcome is handled inside the
		// dialog, through the lease and the follow-on dialog.
		return this.resultCode;
	}

	@Override
	protected void buttonPressed(int buttonId) {

		if (buttonId == IDialogConstants.OK_ID) {
			String password = passwordField.getText();
			// Only the empty string is rejected. Whitespace such as " " is not trimmed and goes on
			// to the login attempt.
			if (password != null && !password.isEmpty()) {

				// The wait cursor goes on the workbench window's shell, not on this dialog, and
				// this local shadows the parentShell field. ResetCursorTask clears the cursor once
				// the login thread finishes, whether it succeeded or failed.
				final Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell();
				parentShell.setCursor(new Cursor(parentShell.getDisplay(), SWT.CURSOR_WAIT));

				// The network calls run off the UI thread. The dialog stays open until
				// OpenConfigureTask closes it after a successful login.
				Thread loginThread = new LoginThread(this, password, parentShell);
				loginThread.start();
			}
			else {

				NotificationService.getInstance().showInfo(AppMessages.getMessage("error"),
						AppMessages.getMessage("password.cannot.be.empty"), null);
			}
		}
		else {
			// Any other button, here Cancel, releases the lease before the dialog closes.
			SyncService syncService = ServiceFactory.getInstance().getSyncService();
			syncService.releaseSyncLease(syncLease);
			close();
		}

	}

}
