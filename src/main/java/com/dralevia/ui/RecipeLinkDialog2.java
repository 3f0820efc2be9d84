/*
 * Shows a recipe's web link in a read-only field of a fixed-size dialog and copies it to the
 * system clipboard on request. The copy button is handled in buttonPressed and the dialog stays
 * open; every other button goes to the JFace default, so OK closes the dialog.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the web link of a shared recipe read-only, with a button that copies it to the clipboard.
 */
public class RecipeLinkDialog2 extends Dialog {

	/**
	 * May be null; the field and the clipboard then get an empty string.
	 */
	private final String url;
	private Text linkText;

	public RecipeLinkDialog2(Shell parentShell, String url) {
		super(parentShell);
		this.url = url;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(LabelMessages.getMessage("recipe.link"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		linkText = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		linkText.setText(url == null ? "" : url);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 400;
		linkText.setLayoutData(data);
		// Selecting the whole link lets it also be copied with the keyboard.
		linkText.selectAll();
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The client id copies the link and keeps the dialog open; OK closes it.
		createButton(parent, IDialogConstants.CLIENT_ID, ButtonMessages.getMessage("copy.link"), false);
		createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("ok"), true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLIENT_ID) {
			// The clipboard holds a native resource, so it is disposed in finally even when
			// setting the contents throws.
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			try {
				clipboard.setContents(new Object[] {url == null ? "" : url},
						new Transfer[] {TextTransfer.getInstance()});
			} finally {
				clipboard.dispose();
			}
		} else {
			// OK goes to the Dialog default, which sets the return code and closes the dialog.
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected boolean isResizable() {
		return false;
	}
}
