/*
 * Modal trial notice that shows a message and a remaining-days label fixed at 0. The continue
 * button is created disabled, so the purchase button is the usable button in the bar. Purchasing
 * opens the trial unlock page in the system browser, tagged with a partner id when one is
 * configured, and then closes the whole workbench. configureShell stores the shell that
 * createDialogArea later uses for its font.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.AppMaintenance;

import java.io.File;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TrialDialog extends Dialog {

	private Shell shell;

	public TrialDialog(Shell _shell) {
		super(_shell);
	}

	@Override
	protected void createButtonsForButtonBar(final Composite _parent) {
		String purchaseButtonText = ButtonMessages.getMessage("purchase.full.version");
		String continueTestButtonText = ButtonMessages.getMessage("continue.in.trial.mode");
		createButton(_parent, IDialogConstants.OK_ID, purchaseButtonText, true);
		Button continueButton = createButton(_parent, IDialogConstants.CANCEL_ID, continueTestButtonText, false);
		// Stays disabled for the dialog's lifetime, so continuing in trial mode cannot be chosen
		// from the button bar.
		continueButton.setEnabled(false);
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
		messageLabel.setText(LabelMessages.getMessage("trial.date.msg"));
		messageLabel.setLayoutData(gridData);
		Label remainingDaysLabel = new Label(container, SWT.WRAP);
		// Appends the digit 0 directly to the label text with no separator.
		remainingDaysLabel.setText(LabelMessages.getMessage("days.left.for.evaluation") + 0);
		FontData fontData = new FontData("Tahoma", 8, SWT.BOLD);
		// Uses the shell set in configureShell, which JFace runs before building the dialog area.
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
		shell.setText(LabelMessages.getMessage("trial.date.title"));
	}

	@Override
	public int open() {
		return super.open();
	}

	@Override
	public Shell getShell() {
		return shell;
	}

	@Override
	protected void buttonPressed(int _buttonId) {
		switch (_buttonId) {
		case IDialogConstants.OK_ID:
			File brandingFile = FileSupport.getWorkspaceFile("branding.properties");
			// Without branding.properties, the unlock page opens with no partner query parameter.
			if(brandingFile.exists()) {
				Properties brandProps = FileSupport.readProperties(brandingFile);
				String partnerId = brandProps.getProperty("partner.id");
				// A missing or whitespace-only partner.id is treated as absent and gives the same
				// bare URL.
				if(partnerId != null && !partnerId.trim().isEmpty()) {
					AppMaintenance.openInSystemBrowser("http://www.vendor.example/trial-unlock.php?CID="+partnerId);
				} else {
					AppMaintenance.openInSystemBrowser("http://www.vendor.example/trial-unlock.php");
				}
			} else {
				AppMaintenance.openInSystemBrowser("http://www.vendor.example/trial-unlock.php");
			}
			// Closes the entire workbench after opening the browser, so the application exits
			// rather than returning to its caller.
			PlatformUI.getWorkbench().close();
			break;
		// Cancel and any other button id both just close the dialog.
		case IDialogConstants.CANCEL_ID:
			close();
			break;
		default:
			close();
		}
	}

	@Override
	protected Control createButtonBar(Composite _parent) {
		// Centres the button bar and switches its parent to one column, so the bar is laid out
		// alone.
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
