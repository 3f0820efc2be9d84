package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog that passes a typed web address to the SnipItPage callback.
 */
public class WebAddressDialog extends Dialog
{
	/* Shell that houses the dialog */
	private Shell shell;
	
	/* Text field for the web address */
	private Text addressText = null;
	
	/* Result code for dialog interactions */
	private final int returnCode = 2;
	
	private SnipItPage callback = null;
	
	/**
	 * Create the dialog.
	 * 
	 * @param parentShell parent shell for the dialog
	 */
	public WebAddressDialog(Shell parentShell, SnipItPage callback) 
	{
		super(parentShell);
		this.callback = callback;
	}
	
	/**
	 * Create the dialog area that the address is entered into.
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
		
		// address label and text field
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		Label searchLabel = new Label(dialogArea, SWT.WRAP);
		searchLabel.setText(LabelMessages.getMessage("address")); 
		addressText = new Text(dialogArea, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 300;
		gd.heightHint = 20;
		addressText.setLayoutData(gd);
		addressText.setText(""); 
			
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
		
		parentShell.setText(LabelMessages.getMessage("web.page.address"));		
	}

	/**
	 * Open the entered web address.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() 
	{
		// open the web page
		String address = addressText.getText();
		
		// Only a non-empty address reaches the callback; whitespace-only input is passed on as it
		// is.
		if ((address != null) && !address.isEmpty())
		{
			callback.showPage(address);
			// The dialog closes only after showPage returns.
			this.close();
		}		
		else
		{
			Dialogs d = Dialogs.getInstance();
			
			// An empty address keeps the dialog open with an error.
			d.showMessageBox(AppMessages.getMessage("invalid"), AppMessages.getMessage("web.address.empty"), SWT.ICON_ERROR);
		}
	}
	
	/**
	 * Close the dialog.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() 
	{
		// Closes without touching the callback.
		this.close();
	}
	
	/**
	 * Detect button press, invoke the correct callback method.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	protected void buttonPressed(int buttonId) 
	{
		// Dialog routes the OK and Cancel ids to okPressed and cancelPressed.
		super.buttonPressed(buttonId);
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
		gridData.horizontalAlignment = SWT.CENTER;
		c.setLayoutData(gridData);
		    	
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
		// Returns the shell captured in configureShell.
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
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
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
		super.open();
		
		// Always returns 2, whichever button closed the dialog.
		return returnCode;
	}
}
