package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal find dialog over a Browser; Find keeps it open to search again, and Close ends it.
 */
public class FindInPageDialog extends Dialog
{
	/* Shell that houses the dialog */
	private Shell shell;
	
	/* Text area for search */
	private Text findText = null;
	
	/* Browser to be searched */
	private Browser browser = null;
	
	/**
	 * open returns this code, and every close path leaves it at 2.
	 */
	private int result = 2;
		
	public FindInPageDialog(Shell parentShell, Browser browser)
	{
		super(parentShell);
	
		this.browser = browser;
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
		createButton(parent, IDialogConstants.OK_ID, ButtonMessages.getMessage("find"), true); 
		createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("close"), false);		
	}

	/**
	 * Create the dialog that search details are entered into.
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
		
		// search text and text area
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		Label searchLabel = new Label(dialogArea, SWT.WRAP);
		searchLabel.setText(LabelMessages.getMessage("find")); 
		findText = new Text(dialogArea, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData();
		gd.widthHint = 300;
		gd.heightHint = 20;
		findText.setLayoutData(gd);
			
		// limit to 140 characters
		findText.setTextLimit(140);
		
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
		
		parentShell.setText(LabelMessages.getMessage("find.title"));		
	}

	/**
	 * Search the browser page for the entered text, or close the dialog.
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
				// Empty input shows an error and keeps the dialog open instead of searching.
				if ((findText.getText() != null) && !findText.getText().isEmpty())
				{
					String search = findText.getText();
					
					// escape the text so it stays inside the script's string literal
					String escaped = search.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
					
					// fire browser event to look for string
					Object ret = browser.evaluate("return  findString('" + escaped + "')");

					// check the result
					if (ret instanceof Boolean)
					{
						// Only a Boolean result is acted on; any other return, including null,
						// leaves the dialog silent.
						boolean found = (Boolean) ret;
						
						if (!found)
						{
							Dialogs d = Dialogs.getInstance();
							
							d.showMessageBox(AppMessages.getMessage("invalid"), AppMessages.getMessage("web.find.msg", search), SWT.ICON_INFORMATION);
							// Selecting the text lets the user type a new search over it.
							findText.selectAll();
							findText.setFocus();
						}
					}
				}
				else
				{
					Dialogs d = Dialogs.getInstance();
					
					d.showMessageBox(AppMessages.getMessage("invalid"), AppMessages.getMessage("web.search.empty"), SWT.ICON_ERROR);
					findText.setFocus();
				}
				
				break;
			}
			
			default:
			{
				// Any button other than Find, including Close, ends the dialog.
				result = 2;
				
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
		// Centers the button bar horizontally within the dialog.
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
	 * Get the shell used by the search dialog.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.window.Window#getShell()
	 */
	public Shell getShell()
	{
		// Returns the shell captured in configureShell, which is null before the shell is created.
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
		
		// Returns result rather than Window's return code.
		return result;
	}
}
