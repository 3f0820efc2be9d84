/*
 * Shows a modal progress window while an automatic update runs. open builds its own shell with a
 * wrapping message and an indeterminate progress bar, fixes it at 450 by 120, centres it over the
 * parent and returns at once without waiting for input. The window stays up until disposeShell is
 * called. controller is package-visible so the cancel listener can call finishUpdate on it.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.callbacks.PluginUpdater;
import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class AutoUpdateDialog extends Dialog
{
	private Shell shell;
	private int result;

	/**
	 * Set only by the constructor; the cancel listener reads it directly.
	 */
	PluginUpdater controller;
	
	public AutoUpdateDialog(Shell parentShell, PluginUpdater controller)
	{
	    super(parentShell);
	    
	    this.controller = controller;
	}
	
	/**
	 * Report if the dialog closed successfully.
	 * 
	 * Overrides superclass API.
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close()
	{
		return super.close();
	}
	
	/**
	 * Create and open the dialog. Builds the dialog display, creates it's
	 * contents and brings it to focus.
	 * 
	 * @return int
	 */
	public int open() 
	{
	    // open builds a new Shell of its own instead of using the one JFace would create, so
	    // disposeShell, not close, removes this window.
	    result = 0;
	    
	    Shell parent = getParentShell();
	    shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);
	    shell.setText(LabelMessages.getMessage("auto.update")); 
	    GridLayout borderLayout = new GridLayout();
		borderLayout.marginHeight = 0;
		borderLayout.marginWidth = 0;
		borderLayout.numColumns = 1;
		shell.setLayout(borderLayout);
	    
		// set up the content composite
	    shell.setLayout(new GridLayout());
		Composite controls = new Composite(shell, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 1;
		controls.setLayout(gl);
		
		GridData contentGrid = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		controls.setLayoutData(contentGrid);
		shell.setLayoutData(contentGrid);
	        
	    Label l = new Label(controls, SWT.NULL | SWT.WRAP);
	    l.setText(LabelMessages.getMessage("auto.update.msg")); 
	    
	    GridData gd1 = new GridData ();
	    // 430 keeps the wrapped message inside the 450-pixel-wide shell set below.
	    gd1.widthHint = 430;
	    gd1.heightHint = 50;
	    l.setLayoutData (gd1);
	    
	    // progress bar
		GridData fileGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		ProgressBar progress = new ProgressBar(controls, SWT.INDETERMINATE);
		progress.setLayoutData(fileGridData);
		progress.setMaximum(10);
		progress.setSelection(5);
	    
	    // center the shell over its parent and open it
	    shell.setBackground(controls.getBackground());
	    shell.setSize(450, 120);
	    Rectangle shellBounds = parent.getBounds();
	    Point dlgSize = shell.getSize();
		// Centres on the parent; for a parent at x 100 with width 1050, x = 100 + (1050 - 450) / 2
		// = 400.
		shell.setLocation(shellBounds.x + (shellBounds.width - dlgSize.x) / 2, shellBounds.y + (shellBounds.height - dlgSize.y) / 2);  
	    
	    shell.open();
	    setBlockOnOpen(false);
	    
	    // The return value does not depend on the user; the caller later calls disposeShell to end
	    // the dialog.
	    return 0;
	}
	
	public final void disposeShell()
	{
		// Must follow open, because shell is assigned only there and is null before it.
		this.shell.dispose();
	}

}
