/*
 * A non-resizable modal dialog telling the user their content is published at a given URL, with a
 * clickable link, a checkbox and two buttons. Button id 0 copies the URL to the clipboard and the
 * OK button uses CANCEL_ID; either one saves the checkbox choice to the preference store when it
 * is ticked, disposes the shell and closes. The shell is captured in configureShell and returned
 * by getShell, which createDialogArea and buttonPressed depend on.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class PublishLinkDialog extends Dialog {
	/**
	 * Set in configureShell, which JFace calls before createDialogArea, so it is non-null when the
	 * dialog area and buttons are used.
	 */
	private Shell shell;
	/**
	 * The value open returns, whatever button was pressed.
	 */
	private final int openResult = 2;
	String url = null;
	private Button dontShowAgain;
	private Shell parentShell = null;

	public PublishLinkDialog(Shell shell, String url) {
		super(shell);
		this.parentShell = shell;
		this.url = url;
	}

	/**
	 * Id 0 is the copy-link button handled in buttonPressed; OK reuses CANCEL_ID and is the
	 * default button.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 0, ButtonMessages.getString("copy.link"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getString("ok"), true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);

		GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		data.horizontalIndent = 5;
		data.grabExcessVerticalSpace = true;
		composite.setLayoutData(data);
		shell.setLayoutData(data);

		Label description = new Label(composite, SWT.WRAP);
		description.setText(AppMessages.format("publish.to.web.app.dialog.msg", url));

		GridData data1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.FILL_VERTICAL);
		// The 400-pixel width hint gives the SWT.WRAP label a width to wrap the message at.
		data1.widthHint = 400;
		data1.horizontalAlignment = SWT.FILL;
		description.setLayoutData(data1);

		Hyperlink hyperL = new Hyperlink(composite, SWT.NONE);
		hyperL.setText(url);

		// A new Color built from the display with the given RGB values for the link text.
		hyperL.setForeground(new Color(getShell().getDisplay(), 66, 133, 244));
		hyperL.addHyperlinkListener(new HyperlinkOpenListener(this));

		GridData data2 = new GridData();
		data2.horizontalAlignment = SWT.FILL;
		data2.heightHint = 30;
		hyperL.setLayoutData(data2);

		// Read in buttonPressed, which runs only after this area has been built.
		dontShowAgain = new Button(composite, SWT.CHECK);
		dontShowAgain.setText(ButtonMessages.getString("ok.got.it"));

		return composite;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.shell = shell;
		shell.setText(AppMessages.getString("publish.to.web.app.dialog.title"));
	}

	protected void okPressed() {
		close();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.CENTER;
		buttonBar.setLayoutData(data);
		return buttonBar;
	}

	/**
	 * @see Dialog#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return false;
	}

	/**
	 * Returns the shell stored in configureShell, the same one disposed in buttonPressed.
	 */
	@Override
	public Shell getShell() {
		return shell;
	}

	@Override
	protected int getShellStyle() {
		// No resize or close-box style bits, so the dialog is dismissed through its two buttons.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

	@Override
	public int open() {
		// Dialog blocks by default, so super.open returns only after the dialog closes; its return
		// code is discarded.
		super.open();
		return openResult;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (this.dontShowAgain.getSelection()) {
			IPreferenceStore presPreferenceStore = PlatformUI.getPreferenceStore();
			presPreferenceStore.setValue("publish.to.web.alert", true);
		}

		// The dialog's own shell is gone after this, so the clipboard below takes its display from
		// parentShell.
		this.shell.dispose();

		if (buttonId == 0) {
			TextTransfer textTransfer = TextTransfer.getInstance();
			// The URL is placed on the clipboard as plain text through TextTransfer.
			Clipboard clipboard = new Clipboard(parentShell.getDisplay());
			clipboard.setContents(new Object[] {this.url}, new Transfer[] {textTransfer});
		}

		close();
	}

}
