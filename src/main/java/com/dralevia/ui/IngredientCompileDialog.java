package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog;

/**
 * Dialog box with Cancel button and animated Progress bar.
 */
public class IngredientCompileDialog extends ProgressMonitorJobsDialog {

	public IngredientCompileDialog(Shell shell) {
		super(shell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.internal.progress.ProgressMonitorJobsDialog#open()
	 */
	@Override
	public int open() {
		int returnValue = super.open();
		// The title is set after super.open() so it replaces the title the base dialog sets while
		// opening.
		getShell().setText("Compiling Ingredient Information ..");
		return returnValue;
	}

	/**
	 * don't create the button
	 */
	@Override
	protected void createDetailsButton(Composite parent) {
	}

	/**
	 * Get the title image for the dialog.
	 * 
	 * @return image
	 */
	@Override
	protected Image getImage() {
		// Uses the larger "shop_big" image in place of the base dialog's title image.
		return PluginActivator.getDefault().getImage("shop_big");
	}

	/*
	 * (non-Javadoc) Dialog is not resizable.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		// Fixed size keeps the progress layout from being stretched.
		return false;
	}

}
