package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Modal dialog that takes an upgrade code; for the one accepted code, it writes a marker file and
 * restarts the workbench.
 */
public class UpgradeDialog2  extends Dialog
{
	/* Shell that houses the dialog */
	private Shell shell;
	
	/* Text field for the upgrade code */
	private Text keyText;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell parent shell for the dialog
	 */
	public UpgradeDialog2(Shell parentShell)
	{
		super(parentShell);
	}
	
	/**
	 * Create dialog buttons.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("activate"), true); 
	}

	/**
	 * Create the dialog area that the upgrade code is entered into.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout dialogGrid = new GridLayout();
		dialogGrid.numColumns = 2;
		dialogArea.setLayout(dialogGrid);
		
		// code label and text field
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 370;
		gd.horizontalSpan = 2;
		Label searchLabel = new Label(dialogArea, SWT.WRAP);
		searchLabel.setText(LabelMessages.getMessage("enter.upgrade.code")); 
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.verticalIndent = 20;
		searchLabel.setLayoutData(gridData);

		Link contactLink = new Link(dialogArea, SWT.NONE);
		contactLink.setText(LabelMessages.getMessage("upgrade.link")); 
		contactLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_END));
		// The link's target goes to UpgradeLinkListener, which opens it in a browser page.
		contactLink.addSelectionListener(new UpgradeLinkListener(this));
		
		
		keyText = new Text(dialogArea, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 20;
		keyText.setLayoutData(gd);
			
		return dialogArea;
	}
	
	/**
	 * Close the dialog.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() 
	{
		boolean res = super.close();
		
		return res;
	}
	
	/**
	 * Create and set up dialog's shell.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell parentShell) 
	{
		super.configureShell(parentShell);
		
		shell = parentShell;
		
		parentShell.setText(LabelMessages.getMessage("activate.dralevia.version.11"));		
	}

	/**
	 * Check the entered upgrade code and activate the version if it is valid.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId)
	{
		switch (buttonId)
		{
			case IDialogConstants.OK_ID:
			{
				String code = keyText.getText();
				
				if ((code != null) && !code.isEmpty())
				{
					// Only an exact, case-sensitive match with this literal is accepted, so
					// surrounding spaces fail.
					if (code.equals("11TESTDRIVE43$8892421"))
					{
						// The marker file in the workspace records activation.
						File key = FileSupport.getWorkspaceFile("version11");
						
						// If the marker already exists, there is no restart and the dialog just
						// closes.
						if (!key.exists())
						{
							try
							{
								key.createNewFile();
								// The restart comes only after the marker is created, so the
								// restarted workbench sees it.
								PlatformUI.getWorkbench().restart();
							}
							catch (IOException e)
							{
								// ignore
							}
						}
						
						// close out dialog
						close();
					}
					else
					{
						Dialogs d = Dialogs.getInstance();
						
						// The entered code is shown back in the error message.
						d.showMessageBox(AppMessages.getMessage("invalid"), AppMessages.getMessage("unlock.key.invalid", code), SWT.ICON_ERROR);						
					}
				}
				else
				{
					Dialogs d = Dialogs.getInstance();
					
					d.showMessageBox(AppMessages.getMessage("invalid"), AppMessages.getMessage("unlock.key.empty"), SWT.ICON_ERROR);
				}
				
				break;
			}
			
			default:
			{
				close();
			}
		}
	}
	
	/**
	 * Create the dialog button bar.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
    protected Control createButtonBar(Composite parent)
    {
    	Control c = super.createButtonBar(parent);
    	GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Right-aligns the single Activate button.
		gridData.horizontalAlignment = SWT.END;
		c.setLayoutData(gridData);
		
		GridLayout parentLayout = new GridLayout();
		parentLayout.numColumns = 1;
		// Resets the parent composite to a one-column grid with default margins.
		c.getParent().setLayout(parentLayout);
		    	
    	return c;
    }
    
	/**
	 * Return whether the dialog is resizable.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	protected boolean isResizable() 
	{
		return false;
	}
	
	/**
	 * Get the shell used by the dialog.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.window.Window#getShell()
	 */
	public Shell getShell()
	{
		return shell;
	}
	
	/**
	 * Return the style of the shell.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#getShellStyle()
	 */
	protected int getShellStyle()
	{		
		// DIALOG_TRIM includes the close box, the only way out besides a valid code.
		return SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | 0x1000000;
	}
	
	/**
	 * Open the dialog and return with the dialog's result code.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#open()
	 */
	public int open()
	{
		return super.open();
	}
}
