/*
 * Modal dialog with one text field that, on OK, rejects an empty entry with an error and otherwise
 * stores the text in the workbench preference store before closing. configureShell keeps the shell
 * for getShell, buttonPressed validates and records the result, and open blocks until the dialog
 * closes and returns that result rather than the window's return code.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This custom modal dialog is used to get a simple user name entry and store it in the
 * preferences.
 * 
 */

public class UsernameDialog extends Dialog 
{
	private Text usernameText = null;
	/**
	 * Starts at the cancel value until a button is pressed, so closing the window without
	 * pressing a button reports a cancel.
	 */
	private int result = 2;
	private Shell dialogShell;
	
	public UsernameDialog( Shell shell) {
		super( shell);
	}
	
	protected void createButtonsForButtonBar(Composite parent) 
	{
		// OK is the default button, so Enter in the field runs the same check as clicking it.
		this.createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage( "ok"), true);
		this.createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage( "cancel"), false);
	}
	
	protected Control createDialogArea(Composite parent) 
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		comp.setLayout(gl);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		final Label usernameLabel = new Label(comp, SWT.WRAP);
		usernameLabel.setText( null);
		gd = new GridData();
		gd.widthHint = 300;
		gd.heightHint = 20;
		this.usernameText = new Text( comp, SWT.BORDER);
		this.usernameText.setLayoutData( gd);
		
		return comp;
	}

	public boolean close() 
	{		
		return super.close();
	}
    
    protected void configureShell(Shell shell) 
    {
		super.configureShell(shell);
		// getShell returns null until this runs.
		this.dialogShell = shell;
		shell.setText( null);
	}
    
    protected void buttonPressed(int buttonId) 
    {
    	switch ( buttonId) 
    	{
			case IDialogConstants.OK_ID: {
				// Empty text leaves the dialog open after the message so the user can retry;
				// result keeps its cancel value.
				if ( this.usernameText.getText() == null || this.usernameText.getText().isEmpty()) {
					NotificationService.getInstance();
					NotificationService.showMessageBox( AppMessages.getMessage( "invalid"), AppMessages.getMessage( "invalid.username", new Object[]{null}), SWT.ICON_ERROR);
					return;
				}
				IPreferenceStore preferences = PlatformUI.getPreferenceStore();
				// putValue stores the value without sending a property change to the store's
				// listeners.
				preferences.putValue( null, this.usernameText.getText());
				this.result = Dialog.OK;
				close();
				
				break;
			}
			default:
				// cancel
				this.result = 2;
				close();
				break;
		}
    }
    
    protected Control createButtonBar( Composite parent)
    {
    	Control ctrl = super.createButtonBar( parent);
    	GridData gd = new GridData( GridData.FILL_HORIZONTAL);
    	gd.horizontalAlignment = SWT.CENTER;
    	ctrl.setLayoutData( gd);
    	return ctrl;
    }
    
	protected boolean isResizable() 
	{
		return false;
	}
	
	public Shell getShell() 
	{
		return this.dialogShell;
	}
	
	protected int getShellStyle() 
	{
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}
	
	public int open() 
	{
		// super.open blocks until the dialog closes; by then result holds what buttonPressed set.
		super.open();
		return this.result;
	}
}
