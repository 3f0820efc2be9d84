/*
 * JFace dialog that asks for a phone number and saves it on the cloud account found by the given
 * account's e-mail address. While building the window the framework calls configureShell,
 * createDialogArea and createButtonsForButtonBar, and buttonPressed then handles OK and every
 * other button. open waits for the dialog to close, because Dialog opens with blocking on. It
 * returns the result field: 0 once OK has gone through the save attempt with a non-empty number,
 * otherwise 2.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to accept phone number verification input
 * 
 *
 */
public class PhoneNumberDialog extends Dialog {
	
	/**
	 * Stored by configureShell and returned by the getShell override, so the cursor calls act on
	 * this dialog's shell.
	 */
	private Shell shell;
	
	private CloudAccount account = null;
	private Text phoneField = null;
	/**
	 * Starts at 2 so a close that never reaches the OK branch, such as Escape, still reports 2.
	 */
	private int result = 2;
	
	public PhoneNumberDialog(Shell parent, CloudAccount account) {
		super(parent);
		this.account = account;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("cancel"), false);
	}

    protected Control createDialogArea(Composite parent1) {
		Composite container = new Composite(parent1, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.numColumns = 1;
		container.setLayout( containerLayout );
		
		GridData gridData;
		gridData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gridData.horizontalSpan = 1;
		gridData.widthHint = 200;
	
		Label opMsgLabel = new Label(container, SWT.NONE);
		opMsgLabel.setText(LabelMessages.getMessage("prompt.phone.msg") );

		phoneField = new Text(container, SWT.BORDER);
		phoneField.setLayoutData(gridData);
		phoneField.setText("");
		
		return container;		
	}
	
    public boolean close() { 	
	    return super.close();
	}
    
    protected void configureShell(Shell shell) { 
        super.configureShell(shell);
        this.shell = shell;
        shell.setText(AppMessages.getMessage("prompt.phone.title"));
    }
    
    protected void buttonPressed(int buttonId) {
    	switch(buttonId) {
    		case IDialogConstants.OK_ID:
    			String phoneNumber = phoneField.getText();
    			// An empty field skips to the error box below and returns without closing, so the
    			// user can retry.
    			if(phoneNumber != null && !phoneNumber.isEmpty()) {
    				try {
    					SyncService syncService = 
	    	        		ServiceFactory.getInstance().getSyncService();

    					// The account is looked up again by e-mail address, and the update goes to
    					// the copy found here, not to the one passed in.
    					CloudAccount foundAccount = 
	    					syncService.findCloudAccount(account.getEmailAddress());

	    		    	// With no account found, the method returns here; the finally block still
	    		    	// clears the cursor and the dialog stays open.
	    		    	if(foundAccount == null) {return;}
	    		    	
	    		    	Cursor cursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT);
						getShell().setCursor(cursor);
						
						foundAccount.setPhoneNumber(phoneNumber);
						syncService.updateAccount(foundAccount);
    				}
    				catch(DraleviaServiceException ce) {
    					NotificationService.getInstance().showMessageBox(
    							AppMessages.getMessage("wait"), 
    							ce.getMessage(),
    							SWT.ICON_ERROR);
    				}
    				catch(Exception e) {
    					NotificationService.getInstance().showMessageBox(
    							AppMessages.getMessage("wait"), 
    							AppMessages.getMessage("phone.number.update.failed"),
    							SWT.ICON_ERROR);
    				}
    				finally {
    					// Resets to the default cursor on each exit from the try, including the
    					// early return and both error paths.
    					getShell().setCursor(null);
    				}

    				// Reached after success and after either error message, so the dialog closes
    				// with 0 in all of these cases.
    				result = 0;
    				close();
    				return;
    			}
    			NotificationService.getInstance().showMessageBox(
    					AppMessages.getMessage("invalid"), 
    					AppMessages.getMessage("phone.number.empty"),
    					SWT.ICON_ERROR);
    			return;
    			
    		// Cancel and any other button close the dialog with 2.
    		default:
    			result = 2;
    			close();
    			break;
    	}
    }
    
    /**
     * Centers the button bar at the bottom of the dialog.
     */
    protected Control createButtonBar(Composite parent) { 
        Control control = super.createButtonBar(parent);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Replaces the FILL alignment from FILL_HORIZONTAL but keeps its grab flag, so the bar
        // takes the full width while its buttons sit centred.
        gd.horizontalAlignment = SWT.CENTER;
        control.setLayoutData(gd); 
        return control; 
    }
 
    protected boolean isResizable() {
    	return false;
    }
    
    public Shell getShell() {
        return shell;
    }

    /**
     * Style of the dialog shell
     */
    protected int getShellStyle() {
    	// Without the SWT.CLOSE bit the title bar has no close box.
    	int style = SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
    	return style;
    }
    
    public int open() {
    	// Returns the result field instead of the JFace return code.
    	super.open();
    	return result;
    }
}
