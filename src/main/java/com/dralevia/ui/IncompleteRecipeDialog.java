/*
 * Shows a fixed-size, application-modal notice that a recipe is incomplete, with one of two
 * message texts chosen by Version.isVersion11(), a do-not-show-again check box and a single OK
 * button. JFace calls configureShell before createDialogArea, so dialogShell is already set when
 * the area is built and getShell returns it. Pressing OK with the box ticked stores true under
 * INCOMPLETE_RECIPE_ALERT in the workbench preference store; leaving it unticked writes nothing.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class IncompleteRecipeDialog extends Dialog {

	private Button doNotShowAgainButton;

	private Shell dialogShell;

	public IncompleteRecipeDialog(Shell shell) {
		super(shell);
		// open() does not return until the dialog is closed.
		this.setBlockOnOpen(true);
	}

	@Override
	public boolean close() {
		return super.close();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		this.createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("ok"), true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);
		// The same GridData is given to the composite and the shell before data is reassigned for
		// the label.
		GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		data.horizontalIndent = 5;
		data.grabExcessVerticalSpace = true;

		composite.setLayoutData(data);
		dialogShell.setLayoutData(data);

		Label label = new Label(composite, SWT.WRAP);
		label.setText(Version.isVersion11() ? LabelMessages.getMessage("incomplete.msg.11") : LabelMessages
				.getMessage("incomplete.msg"));
		data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER);
		// With SWT.WRAP, the 400-pixel width hint makes long messages wrap instead of widening the
		// dialog.
		data.widthHint = 400;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);

		doNotShowAgainButton = new Button(composite, SWT.CHECK);
		doNotShowAgainButton.setText(ButtonMessages.getMessage("do.not.show.this.again"));

		return composite;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Centers the OK button under the message.
		gd.horizontalAlignment = SWT.CENTER;
		control.setLayoutData(gd);
		return control;
	}

	protected boolean isResizable() {
		return false;
	}

	@Override
	public Shell getShell() {
		// Returns null until configureShell has run.
		return dialogShell;
	}

	protected int getShellStyle() {
		// No RESIZE or CLOSE bit is set, so the shell gets a title bar without a close box.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		this.dialogShell = shell;
		shell.setText(LabelMessages.getMessage("incomplete.recipe.title"));
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// The check box is read before the shell is disposed, while the widget still exists.
			if (doNotShowAgainButton.getSelection()) {
				IPreferenceStore store = PlatformUI.getPreferenceStore();
				store.setValue("INCOMPLETE_RECIPE_ALERT", true);
			}
			dialogShell.dispose();
		}
		super.buttonPressed(buttonId);
	}

}
