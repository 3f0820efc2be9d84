/*
 * Modal dialog asking whether to print from the application or from the browser view tab, with a
 * checkbox to remember the choice. buttonPressed maps the two button ids, 0 and 1, to the return
 * code, and when the checkbox is ticked it also writes the choice to the workbench preference
 * store under print_option. configureShell stores the shell before createDialogArea uses it, and
 * createContents adds the checkbox row after the standard dialog area and button bar.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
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

public class PrintOptionsDialog extends Dialog {
	private Shell shell;
	/**
	 * Package-visible so RememberSelectionListener can read whether it is ticked.
	 */
	Button rememberButton;

	public PrintOptionsDialog(Shell parentShell) {
		super(parentShell);
		// With blocking set, open() returns only after a button closes the dialog, so callers can
		// read the return code right away.
		setBlockOnOpen(true);
	}


	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		   // Custom ids 0 and 1 replace OK/Cancel; both are flagged as default, so the second one
		   // created ends up as the shell's default button.
		   createButton(parent, 0, ButtonMessages.getMessage("print.from.dralevia"), true);
		   createButton(parent, 1, ButtonMessages.getMessage("print.from.view.tab"), true);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);

		// Created after super.createContents, so the checkbox row sits below the button bar in the
		// parent's layout.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 5;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);

		GridData cardLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1,1);
		cardLayoutData.horizontalIndent=5;

		cardLayoutData.grabExcessVerticalSpace = true;
		container.setLayoutData(cardLayoutData);

		
		rememberButton = new Button(container, SWT.CHECK);
		rememberButton.setText(ButtonMessages.getMessage("print.from.dralevia.selection"));
		rememberButton.addSelectionListener(new RememberSelectionListener(this));

		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 5;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);

		GridData cardLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1,1);
		cardLayoutData.horizontalIndent=5;
		cardLayoutData.grabExcessVerticalSpace = true;
		container.setLayoutData(cardLayoutData);
		shell.setLayoutData(cardLayoutData);

		Label label = new Label(container, SWT.WRAP);
		label.setText(LabelMessages.getMessage("print.from.dralevia.msg"));
		// The 400-pixel width hint on a wrapping label makes long messages break across lines
		// instead of widening the dialog.
		GridData gd_fieldLabel = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_VERTICAL);
		gd_fieldLabel.widthHint = 400;
		gd_fieldLabel.horizontalAlignment = SWT.FILL;
		label.setLayoutData(gd_fieldLabel);

		return container;
	}

	private void savePrintOption(String pref) {
		// The preference is written only when the checkbox is ticked; otherwise the stored value
		// stays as it was.
		if( rememberButton.getSelection() ) {
			IPreferenceStore prefs = PlatformUI.getPreferenceStore();
			prefs.setValue("print_option", pref);
		}
	}


	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);

		GridData gd_buttonBar= new GridData(GridData.FILL_HORIZONTAL);
		// Keeps the button bar centred within a full-width row.
		gd_buttonBar.horizontalAlignment = SWT.CENTER;
		buttonBar.setLayoutData(gd_buttonBar);
		return buttonBar;
	}

	protected boolean isResizable() {
		return false;
	}

	@Override
	public Shell getShell() {
		// Returns the shell captured in configureShell, which is null until that method has run.
		return this.shell;
	}

	protected int getShellStyle() {
		// The trim has only TITLE and BORDER, with no SWT.CLOSE, so the title bar shows no close
		// box.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		shell = newShell;
		shell.setText(LabelMessages.getMessage("print.from.dralevia.title"));

	}

	protected void buttonPressed(int buttonId) {
		// Button 0 stores print_from_dralevia and returns 0; any other id stores
		// print_from_browser and returns 1.
		if( buttonId == 0 ) {
			savePrintOption("print_from_dralevia");
			setReturnCode(0);
		} else {
			savePrintOption("print_from_browser");	
			setReturnCode(1);
		}
		close();
	}

}
