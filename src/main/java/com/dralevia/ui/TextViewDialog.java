package com.dralevia.ui;

import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * View text in a centered modal dialog.
 */
public class TextViewDialog extends Dialog
{
	/* The shell that houses the dialog */
	Shell shell;

	/* The boolean used to track dialog state */
	private boolean done = false;
	
	/* The return code for the dialog */
	private int result;

	/* Text to display */
	private String text = ""; //$NON-NLS-1$
	
	/* Dialog title */
	private String title = null;

	
	/**
	 * Create a new dialog that will use the parent shell.
	 * 
	 * @param parentShell
	 */
	public TextViewDialog(Shell parentShell, String text, String title)
	{
		super(parentShell);
		
		this.text = text;
		this.title = title;
	}
	
	public int open()
	{
		// init return code
		result = SWT.NONE;
		
		// get parent
		Shell parent = getParentShell();
		
		// set up the dialog
		shell = new Shell(parent, SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
	    shell.setText(title); 
	    GridLayout borderLayout = new GridLayout();
		borderLayout.marginHeight = 0;
		borderLayout.marginWidth = 0;
		borderLayout.numColumns = 1;
		shell.setLayout(borderLayout);
	    		
	    // setup layout for shell
		shell.setLayout(new GridLayout());
		
		// Create content composite and container
		ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());
		Composite content = toolkit.createComposite(shell);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		content.setLayout(layout);		
		GridData contentGrid = new GridData(GridData.FILL_BOTH);
		content.setLayoutData(contentGrid);
		
		// The colors are copied from the shell after the text is created.
		Text textControl = toolkit.createText(content, text, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		textControl.setLayoutData(contentGrid);
		textControl.setBackground(shell.getBackground());
		textControl.setForeground(shell.getForeground());
		ReadOnlyKeyListener roListener = new ReadOnlyKeyListener(this);
		// Edits are blocked by the key listener rather than by SWT.READ_ONLY.
		textControl.addKeyListener(roListener);

		content.setBackground(shell.getBackground());
		
		// set up OK button
		Button ok = toolkit.createButton(content, "&OK", SWT.PUSH);
		GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
		data.widthHint = 50;
		ok.setLayoutData(data);
		DialogCloseListener listener = new DialogCloseListener(this);
		ok.addSelectionListener(listener);
		
		shell.setBackground(content.getBackground());
		shell.pack();
		
		// set the location
	    Rectangle shellBounds = parent.getBounds();
	    // setSize overrides the packed size, so the dialog is always 500 by 500.
	    shell.setSize(500, 500);
	    Point dlgSize = shell.getSize();
		// For example, a 1200x900 parent at 100,50 places the dialog at 450,250.
		shell.setLocation(shellBounds.x + (shellBounds.width - dlgSize.x) / 2, shellBounds.y + (shellBounds.height - dlgSize.y) / 2);  
						
		// open the dialog
	    shell.open();

	    // wait for user response
	    Display display = shell.getDisplay();
	    // Runs its own event loop until the OK listener or the close box disposes the shell.
	    while (shell != null && !shell.isDisposed())
	    {
	    	if ((display != null) && !display.readAndDispatch())
	    	{
	    		display.sleep();
	    	}
	    }	    
		
	    // Always returns SWT.NONE, whichever way the dialog was closed.
	    return SWT.NONE;
	}
}
