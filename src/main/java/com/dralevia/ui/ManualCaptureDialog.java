/*
 * Shows a modal notice asking the user to capture a recipe by hand, with one OK button and a "do
 * not show this again" checkbox. open builds the shell, sizes it from the display font height,
 * centers it over the parent and returns OK as soon as the shell is shown, without waiting for the
 * user. saveAndClose stores a true preference flag when the checkbox is ticked and disposes the
 * shell. open must run first because it creates the widgets saveAndClose uses.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog telling the user to capture the recipe manually, with an option not to show it again.
 */

public class ManualCaptureDialog extends Dialog {

	/**
	 * Created in open and read by saveAndClose, so it is null until open runs.
	 */
	Button doNotShowAgainButton;
	private Button okButton;

	/**
	 * Created again on each open call and disposed by saveAndClose.
	 */
	Shell shell;

	/**
	 * Set to Dialog.OK both in open and in saveAndClose.
	 */
	int result;

	public ManualCaptureDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Closes the shell, allowing the dialog to be use again.
	 */
	@Override
	public boolean close() {
		return super.close();
	}

	/**
	 * Builds and opens the dialog shell centered on the parent shell.
	 */
	@Override
	public int open() {

		result = Dialog.OK;

		Shell parent = this.getParentShell();
		// APPLICATION_MODAL blocks input to the application's other windows. CLOSE adds a
		// title-bar close button, which disposes the shell without going through saveAndClose, so
		// the checkbox is not stored on that path.
		shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText(LabelMessages.getMessage("manually.capture.this.recipe"));

		GridLayout shellLayout = new GridLayout();
		shellLayout.marginHeight = 0;
		shellLayout.marginWidth = 0;
		shellLayout.numColumns = 1;
		shell.setLayout(shellLayout);

		shell.setLayout(new GridLayout());

		GridData gridData;
		// CONTENT PANEL

		Composite composite = new Composite(shell, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;

		composite.setLayout(layout);
		// Centered, and grabbing spare space in both directions, so the message block sits in the
		// middle of the shell.
		gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gridData.grabExcessVerticalSpace = true;
		composite.setLayoutData(gridData);
		shell.setLayoutData(gridData);

		Label titleLabel = new Label(composite, SWT.WRAP);
		titleLabel.setText(LabelMessages.getMessage("manually.capture.msg"));
		gridData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER);

		gridData.grabExcessHorizontalSpace = true;
		// FILL overrides the center alignment from the constructor flags, so the wrapping label
		// spans the row and SWT.WRAP can break the message within the fixed shell width.
		gridData.horizontalAlignment = SWT.FILL;

		titleLabel.setLayoutData(gridData);

		doNotShowAgainButton = new Button(composite, SWT.CHECK);
		doNotShowAgainButton.setText(ButtonMessages.getMessage("do.not.show.this.again"));

		// DIALOG BUTTON PANEl

		Composite dialogButtonContainer = new Composite(shell, SWT.NULL);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 1;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		dialogButtonContainer.setLayout(buttonLayout);

		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		dialogButtonContainer.setLayoutData(gridData);

		okButton = new Button(dialogButtonContainer, SWT.PUSH);
		okButton.setText(ButtonMessages.getMessage("ok"));
		gridData = new GridData();
		// The 60-pixel width hint applies whatever the length of the button label.
		gridData.widthHint = 60;
		okButton.setLayoutData(gridData);
		okButton.addSelectionListener(new EditorSelectionListener(this));

		/*
		 * Size, place and open dialog shell
		 */

		shell.setBackground(composite.getBackground());

		// SIZE AND PLACE ON SCREEN

		int intHeight;

		// A temporary GC on the display reads the height of its default font. It is disposed at
		// once because a GC holds native resources.
		GC gc = new GC(Display.getCurrent());
		FontMetrics metrics = gc.getFontMetrics();
		int height = metrics.getHeight();
		gc.dispose();

		// Picks a fixed shell height from the font height. For example, 32 gives 250, 18 gives
		// 160, 13 on a Mac gives 160, and 13 elsewhere, or any other height up to 15, gives 135.
		if (height >= 30) {
			intHeight = 250;

		} else if (height > 15) {
			intHeight = 160;

		} else if (PlatformSupport.isMac() && height == 13) {
			intHeight = 160;

		} else {
			intHeight = 135;
		}

		// The width stays 410 pixels for every font size; only the height varies.
		shell.setSize(410, intHeight);

		Rectangle shellRect = parent.getBounds();
		Point size = shell.getSize();
		// Centers on the parent bounds with integer division. A parent at x 100 and width 1000
		// with the 410-wide shell gives x = 100 + (1000 - 410) / 2 = 395.
		shell.setLocation(shellRect.x + (shellRect.width - size.x) / 2, shellRect.y + (shellRect.height - size.y) / 2);

		shell.open();

		// shell.open does not run an event loop, so OK comes back before the user has acted.
		return Dialog.OK;
	}

	/**
	 * Remembers the "do not show this again" choice and closes the dialog.
	 */
	final void saveAndClose() {
		// Only a ticked box writes the preference; an unticked box leaves any earlier stored value
		// as it is.
		if (doNotShowAgainButton.getSelection()) {
			IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
			preferenceStore.setValue("MANUALLY_CAPTURE_RECIPE_ALERT", true);
		}
		result = Dialog.OK;
		// Disposing ends this window; a later open call builds a fresh one.
		shell.dispose();
	}

}
