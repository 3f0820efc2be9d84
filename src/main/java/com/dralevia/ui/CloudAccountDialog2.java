/*
 * Collects a first, middle and last name for a cloud account, shows its email address read-only,
 * and on OK writes the names into the given account and pushes it through the sync service.
 * configureShell keeps the shell that getShell returns, createDialogArea builds the form, and
 * buttonPressed validates, updates and closes. open blocks until the dialog closes, then returns
 * the result field set by buttonPressed, so callers compare it with Dialog.OK.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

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
 * This custom modal dialog shows the email address of a cloud account and lets the user
 * enter the first, middle and last name of the account.
 * 
 */

public class CloudAccountDialog2 extends Dialog 
{
	/**
	 * Edited in place: after OK the caller's own object carries the new names and phone number.
	 */
	private CloudAccount account = null;
	private Text emailText = null;
	private Text firstNameText = null;
	private Text middleNameText = null;
	private Text lastNameText = null;
	/**
	 * Starts at the value the default branch assigns, so open returns it unless OK passes
	 * validation.
	 */
	private int result = 2;
	private Shell dialogShell;
	
	public CloudAccountDialog2( Shell shell, CloudAccount acct) {
		super( shell);
		this.account = acct;
	}
	
	protected void createButtonsForButtonBar(Composite parent) 
	{
		// Only an OK button is created, so leaving through a button always goes through the name
		// checks.
		this.createButton( parent, IDialogConstants.OK_ID, ButtonMessages.getMessage( "ok"), true);
	}
	
	protected Control createDialogArea(Composite parent) 
	{
		// Two columns: the heading spans both, and each later row puts a label in the first column
		// and its field in the second.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		comp.setLayout(gl);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 400;
		final Label headingLabel = new Label(comp, SWT.WRAP);
		headingLabel.setText( AppMessages.getMessage( "dralevia.friends.msg"));
		headingLabel.setLayoutData(gd);
		
		Label emailLabel = new Label( comp, SWT.WRAP);
		emailLabel.setText( LabelMessages.getMessage( "cloud.email.address")); 
		gd = new GridData();
		gd.verticalIndent = 10;
		gd.widthHint = 250;
		gd.heightHint = 20;
		this.emailText = new Text( comp, SWT.BORDER);
		this.emailText.setLayoutData( gd);
		// The address is shown disabled so it cannot be edited; account must be non-null here
		// because its address is read at once.
		this.emailText.setEnabled(false);
		this.emailText.setText( account.getEmailAddress());
		
		Label firstNameLabel = new Label( comp, SWT.WRAP);
		firstNameLabel.setText( LabelMessages.getMessage( "first.name"));
		gd = new GridData();
		gd.widthHint = 250;
		gd.heightHint = 20;
		this.firstNameText = new Text( comp, SWT.BORDER);
		this.firstNameText.setLayoutData( gd);
		
		Label middleNameLabel = new Label( comp, SWT.WRAP);
		middleNameLabel.setText( LabelMessages.getMessage( "middle.name"));
		this.middleNameText = new Text( comp, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 250;
		gd.heightHint = 20;
		this.middleNameText.setLayoutData( gd);
		
		Label lastNameLabel = new Label( comp, SWT.WRAP);
		lastNameLabel.setText( LabelMessages.getMessage( "last.name"));
		this.lastNameText = new Text( comp, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 250;
		gd.heightHint = 20;
		this.lastNameText.setLayoutData( gd);
		
		return comp;
	}

	public boolean close() 
	{		
		return super.close();
	}
    
    protected void configureShell(Shell shell) 
    {
		super.configureShell(shell);
		// Kept for getShell, which returns null until this runs during dialog creation.
		this.dialogShell = shell;
		shell.setText( AppMessages.getMessage( "dralevia.friends.title"));
	}
    
    protected void buttonPressed(int buttonId) 
    {
    	switch ( buttonId) 
    	{
			case IDialogConstants.OK_ID: {
				String first = this.firstNameText.getText();
				String middle = this.middleNameText.getText();
				String last = this.lastNameText.getText();
				// First and last names are required and the middle name may be empty; a failed
				// check shows an error and returns without closing, so the user can correct the
				// entry.
				if (first == null || first.isEmpty())
				{
					NotificationService.getInstance();
					NotificationService.showMessageBox( AppMessages.getMessage( "invalid"), AppMessages.getMessage( "first.name.empty.msg"), SWT.ICON_ERROR);
					return;
				}
				if (last == null || last.isEmpty())
				{
					NotificationService.getInstance();
					NotificationService.showMessageBox( AppMessages.getMessage( "invalid"), AppMessages.getMessage( "last.name.empty.msg"), SWT.ICON_ERROR);
					return;
				}
				// The names are set before the sync calls, so they stay on the account even if the
				// update below fails.
				this.account.setFirstName( first);
				this.account.setMiddleName( middle);
				this.account.setLastName( last);
				
				try {
					final IPreferenceStore preferences = PlatformUI.getPreferenceStore();
					
					// look up the phone number of the account, then push the updated account
					SyncService syncService = ServiceFactory.getInstance().getSyncService();
					// The phone number is fetched and stored first so that updateAccount sends it
					// with the new names.
					String phoneNumber = syncService.getPhoneNumber( this.account);
					this.account.setPhoneNumber( phoneNumber);
						
					syncService.updateAccount( this.account, preferences.getString( "cloud.avatar.url"));
				}
				catch (Exception e)
				{
					NotificationService.getInstance();
					// A failure in the lookup or the update shows an error and then falls through,
					// so the dialog still sets OK and closes.
					NotificationService.showMessageBox( AppMessages.getMessage( "wait"), AppMessages.getMessage( "dralevia.friends.update.fail.msg"), SWT.ICON_ERROR);
				}
				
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
    	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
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
		// super.open blocks for this modal dialog until it closes; its return code is dropped in
		// favour of result.
		super.open();
		return this.result;
	}
}
