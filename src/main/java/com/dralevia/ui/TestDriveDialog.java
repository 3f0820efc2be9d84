/*
 * Modal test-drive notice that shows a message and the remaining evaluation days. The purchase
 * button closes it and opens a billing dialog for the upgrade, and the continue button only closes
 * it. The shell captured in configureShell is reused by createDialogArea for its font and is
 * returned by getShell.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.actions.BillingDialog;
import com.taldelin.dralevia.ui.actions.DraleVia12Upgrade;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TestDriveDialog extends Dialog {

	private Shell shell;
	
	/**
	 * Remaining evaluation days passed in by the caller; any value below 1 is displayed as 0.
	 */
	private int daysLeft = 0;

	public TestDriveDialog(Shell _shell, int _daysLeft) {
		super(_shell);
		daysLeft = _daysLeft;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite _parent) {
		String purchaseButtonText = ButtonMessages.getMessage("purchase.upgrade.code");
		String continueTestButtonText = ButtonMessages.getMessage("continue.test.drive");
		createButton(_parent, IDialogConstants.OK_ID, purchaseButtonText, true);
		createButton(_parent, IDialogConstants.CANCEL_ID, continueTestButtonText, false);
	}

	@Override
	protected Control createDialogArea(Composite _parent) {
		Composite container = new Composite(_parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 370;
		Label messageLabel = new Label(container, SWT.WRAP);
		messageLabel.setText(LabelMessages.getMessage("test.drive.msg"));
		messageLabel.setLayoutData(gridData);
		Label remainingDaysLabel = new Label(container, SWT.WRAP);
		// A negative count prints as 0, so -3 gives the label text, two spaces, then "0".
		remainingDaysLabel.setText(LabelMessages.getMessage("days.left.for.evaluation") + "  " + (daysLeft > 0 ? daysLeft : 0));
		FontData fontData = new FontData("Tahoma", 8, SWT.BOLD);
		// Relies on the shell field being set already; JFace calls configureShell before it builds
		// the dialog area.
		remainingDaysLabel.setFont(new Font(shell.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD)));
		GridData labelData = new GridData();
		labelData.verticalIndent = 10;
		remainingDaysLabel.setLayoutData(labelData);
		return container;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void configureShell(Shell _shell) {
		super.configureShell(_shell);
		shell = _shell;
		shell.setText(LabelMessages.getMessage("test.drive.title"));
	}

	@Override
	public int open() {
		return super.open();
	}

	@Override
	public Shell getShell() {
		// Returns the shell stored by configureShell, which stays null until the dialog has been
		// created.
		return shell;
	}

	@Override
	protected void buttonPressed(int _buttonId) {
		switch (_buttonId) {
		case IDialogConstants.OK_ID:
			// This dialog closes before the billing dialog opens, which is why the billing dialog
			// is parented on getParentShell() and given 59.95 as its fourth argument.
			close();
			DraleVia12Upgrade billFactory = new DraleVia12Upgrade();
			BillingDialog dialog = new BillingDialog(getParentShell(), AppMessages.getMessage("upgrade.to.dralevia.12.aggreement"), AppMessages.getMessage("upgrade.to.dralevia.12.message"), 59.95,
					AppMessages.getMessage("upgrade.to.dralevia.12.description"), billFactory);
			dialog.open();
			break;
		default:
			close();
		}
	}

	@Override
	protected Control createButtonBar(Composite _parent) {
		// Centres the button bar and gives its parent a one-column layout, so the bar sits alone
		// below the message.
		Control control = super.createButtonBar(_parent);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.CENTER;
		control.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		control.getParent().setLayout(layout);

		return control;
	}

	protected boolean isResizable() {
		return false;
	}

	protected int getShellStyle() {
		return 16844896;
	}

}
