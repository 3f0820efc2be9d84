/*
 * Modal dialog that shows the description of a GPlus object in an editable text box, with OK and
 * Cancel buttons below it. configureShell keeps the shell it is given, and getShell returns that
 * shell. createDialogArea fills the text box from gplus. On OK, the edited text is checked,
 * written back into gplus, and shared by running GPlusShareTask in a ProgressMonitorDialog. The
 * dialog then closes whether sharing succeeded or failed. Cancel uses the standard JFace handling
 * and leaves gplus unchanged.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.googleplus.GPlus;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class GPlusShareDialog extends Dialog {

	/**
	 * The post being shared: createDialogArea reads its description and okPressed writes the
	 * edited text back.
	 */
	private GPlus gplus;
	private Text descriptionText;
	/**
	 * Set only in configureShell, so getShell returns null until JFace has created the dialog's
	 * shell.
	 */
	private Shell shell;

	public GPlusShareDialog(Shell parentShell, GPlus gplus) {
		super(parentShell);
		this.gplus = gplus;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter in the dialog reaches okPressed.
		createButton(parent,OK, ButtonMessages.getMessage("ok"), true);
		createButton(parent,CANCEL, ButtonMessages.getMessage("cancel"), false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite;
		Label messageLabel;
		final GridLayout gridLayout;
		GridData gridData;
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(gridLayout);
		gridData= new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 200;

		
		messageLabel = new Label(composite,SWT.WRAP);
		messageLabel.setText(LabelMessages.getMessage("comment"));
		
		// A multi-line, wrapping, scrolling text box; the 300 by 80 hints set below fix its size
		// because the dialog cannot be resized.
		descriptionText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		gridData= new GridData();
		gridData.widthHint = 300;
		gridData.heightHint = 80;
		descriptionText.setLayoutData(gridData);
		// SWT's Text.setText rejects null, so gplus must hold a non-null description before the
		// dialog opens.
		descriptionText.setText(gplus.getDescription());
		
		return composite;
	}
	
	@Override
	public boolean close() {
		return super.close();
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		shell = newShell;
		shell.setText(LabelMessages.getMessage("gplus.title"));
	}

	
	protected void okPressed() {
		// An empty comment shows an error box and returns early, so the dialog stays open for the
		// user to edit.
		if(descriptionText.getText()==null || descriptionText.getText().isEmpty())
		{
			Dialogs.getInstance();
			Dialogs.showMessageBox(AppMessages.getMessage("invalid"),AppMessages.getMessage("content.empty"),SWT.ICON_ERROR);
			return ;
		}
		gplus.setDescription(descriptionText.getText());
		
		
		// The progress dialog is parented to the active workbench window's shell, not to this
		// dialog's shell.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
		try {
			// Fork true runs the task off the UI thread, and cancelable false shows no cancel
			// button; run returns only after the task's run method ends.
			progressDialog.run(true, false,new GPlusShareTask(gplus));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			final Image mImage = PluginActivator.getDefault().getImage("app");
			Dialogs.getInstance().showInfo(AppMessages.getMessage("sharing.failed"), AppMessages.getMessage("sharing.failed"), mImage);
		} catch (InterruptedException e) {
			e.printStackTrace();
			final Image mImage = PluginActivator.getDefault().getImage("app");
			Dialogs.getInstance().showInfo(AppMessages.getMessage("sharing.failed"), AppMessages.getMessage("sharing.failed"), mImage);
		}
		// Reached on success and after either failure path, so the dialog always closes once run
		// returns.
		this.close();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// The button bar fills the width, and its buttons are centred within it.
		layoutData.horizontalAlignment=SWT.CENTER;
		control.setLayoutData(layoutData);
		return control;
	}
	
	@Override
	protected boolean isResizable() {
		return false;
	}
	
	@Override
	public Shell getShell() {
		return shell;
	}

	@Override
	protected int getShellStyle() {
		// The shell gets a title and border but no close box or resize trim, and it blocks input
		// to every other window of the application.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}
	
	@Override
	public int open() {
		// The return code of super.open is dropped, so callers always get 0 (the OK id), whichever
		// button closed the dialog.
		super.open();
		return 0;
	}
}
