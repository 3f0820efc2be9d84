/*
 * Modal dialog inviting the user to create a cloud account, with Yes, No and, until it has been
 * used five times, Later buttons. Yes closes it, shows a Yes/No message box and opens the sync
 * dialog in login mode for Yes or create mode for No, passing a newly requested sync lease. No
 * closes the dialog and the whole workbench. Later raises a preference counter and opens a blank,
 * locked editor.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class CreateAccountDialog2 extends Dialog
{
	/**
	 * Captured in configureShell and returned by getShell; it is null until the shell has been
	 * configured.
	 */
	private Shell			shell;

	public CreateAccountDialog2(Shell shell)
	{
		super(shell);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		String yesLabel 	= ButtonMessages.getMessage("yes");
		String noLabel 		= ButtonMessages.getMessage("no");
		String laterLabel 	= ButtonMessages.getMessage("later");
		
		createButton(parent, IDialogConstants.OK_ID, yesLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, noLabel, false);
		
		// the "later" button is only offered until it has been used five times
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The count is raised by the Later handler, and the variable is then reused to hold a
		// button id: a count of 4 gives OK_ID and shows Later, while a count of 5 gives CANCEL_ID
		// and hides it.
		int later = store.getInt("CREATE_ACCOUNT_LATER");
		if(later >= 5) later = IDialogConstants.CANCEL_ID;
		else later = IDialogConstants.OK_ID;
		
		if(later == IDialogConstants.OK_ID)
		{
			// YES_ID serves as the Later button's id, and buttonPressed dispatches on it.
			createButton(parent, IDialogConstants.YES_ID, laterLabel, false);
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			comp.setLayout(layout);
		
		// first row - wrapped label
		GridData data = new GridData();
			// The width hint makes the SWT.WRAP label wrap instead of stretching the dialog into
			// one long line.
			data.widthHint = 370;
		Label label = new Label(comp, SWT.WRAP);
			label.setText(LabelMessages.getMessage("create.dralevia.cloud.account.msg"));
			label.setLayoutData(data);

		// This replaces the layout data set above, so the width hint is set again to keep wrapping at 370 pixels.
		data = new GridData();
			data.widthHint = 370;
			data.verticalIndent = 10;
			label.setLayoutData(data);
		
	    return comp;
		
	}
	
	@Override
	public boolean close()
	{
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		this.shell = shell;
		shell.setText(LabelMessages.getMessage("create.dralevia.cloud.account"));
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		switch(buttonId)
		{
			case IDialogConstants.OK_ID:
				
				// This dialog is closed first, so the message box and sync dialog open on their
				// own.
				this.close();
				
				SyncService syncService = ServiceFactory.getInstance().getSyncService();
				SyncLease   syncLease 	= null;
				
			
				int answer = NotificationService.getInstance().showMessageBox(
						AppMessages.getMessage("welcome.dralevia"),
						AppMessages.getMessage("cloud.invite.msg"),
						SWT.YES | SWT.NO);
				
				// The lease is requested after the message box has been answered, whatever the
				// answer, and is handed to the sync dialog in either mode.
				syncLease = syncService.requestSyncLease();
					if(answer == SWT.YES)
					{
						// send them to a login screen
						EditorManager.getInstance().showSyncDialog(DialogMode.FORCE_LOGIN, null, syncLease, true, null);
					}
					else if(answer == SWT.NO)
					{
						// send them to a create account screen
						EditorManager.getInstance().showSyncDialog(DialogMode.CREATE, null, syncLease, true, null);
					}
					else
					{
						// Any answer other than Yes or No leaves without opening a sync dialog.
						return;
					}
				
				
				return;
					
				
				
			case IDialogConstants.CANCEL_ID:
				
				this.close();
				// Declining closes the entire workbench, not just this dialog.
				PlatformUI.getWorkbench().close();
				return;
			case IDialogConstants.YES_ID:

				IPreferenceStore this_later_store = PlatformUI.getPreferenceStore();
				int this_later = this_later_store.getInt("CREATE_ACCOUNT_LATER");
				// The pre-increment stores the new count, so after the fifth Later press the
				// button is no longer created.
				this_later_store.setValue("CREATE_ACCOUNT_LATER", ++this_later);
				
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try
				{
					ReusableFormEditorInput blankInput = new ReusableFormEditorInput("Cook'n Home");
					blankInput.lock(true);
			
					page.openEditor(blankInput, "com.taldelin.dralevia.ui.AbstractEditor");
				}
				catch(Exception er)
				{
					// Failures while opening the editor are only printed, and the dialog still
					// closes below.
					er.printStackTrace();
				}
				
				this.close();
				break;
		}
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control control = super.createButtonBar(parent);
		
		// Centers the button bar horizontally, and gives its parent a single-column layout so the
		// bar sits alone in its row.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalAlignment = SWT.CENTER;
			control.setLayoutData(data);

		GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			control.getParent().setLayout(layout);
			
		return control;
	}

	@Override
	protected boolean isResizable()
	{
		return false;
	}
	
	@Override
	public Shell getShell()
	{
		return shell;
	}
	
	@Override
	protected int getShellStyle()
	{
		// The style has a title and border but no SWT.CLOSE or SWT.RESIZE, so there is no window
		// close box, and it is application modal.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

	@Override
	public int open()
	{
		return super.open();
	}

}
