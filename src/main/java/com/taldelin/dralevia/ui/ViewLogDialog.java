/*
 * A modal dialog that shows a block of read-only text above an OK button. open() builds everything
 * by hand instead of using Dialog's own content creation. It creates an application-modal shell
 * under the parent, fills a wrapping, scrollable text area with the constructor's string, and
 * centres a 500 by 500 shell on the parent. It then runs the event loop until the shell is
 * disposed.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import sandbox.CustomFormToolKit;

public class ViewLogDialog extends Dialog {
	
	private Shell shell;
		
	private int returnVal;
	
	boolean _perishable = false;
	
	private static ILog logger = PluginActivator.getDefault().getLog();

	private String content = "";
	
	public ViewLogDialog(final Shell parent, String fileName) {
		super(parent);
		// The string given to the constructor is displayed as the text area's contents.
		content = fileName;
	}
	
	public int open() {
		returnVal = 0;
		Shell parent = getParentShell();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		// Create a new shell assigning the current shell as the parent and making it have a modal style
		shell.setText("Cook'n Error");		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);		
		shell.setLayout(new GridLayout());
		CustomFormToolKit toolkit = new CustomFormToolKit(shell.getDisplay());
		Composite ownComposite = toolkit.createComposite(shell);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;		
		
		ownComposite.setLayout(layout);
		
		GridData gData = new GridData(GridData.FILL_BOTH);
		ownComposite.setLayoutData(gData);
				
		Text text = toolkit.createText(ownComposite, content, SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		text.setEditable(false);
		// The text reuses the composite's FILL_BOTH layout data, so it takes up all the space left
		// above the button.
		text.setLayoutData(gData);
		text.setBackground(shell.getBackground());
		ownComposite.setBackground(shell.getBackground());
		
		Button button = toolkit.createButton(ownComposite, "&OK", SWT.PUSH);
		gData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		gData.widthHint = 50;
		button.setLayoutData(gData);
		
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {								
				shell.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// dummy override
			}
		});
		shell.setBackground(ownComposite.getBackground());
		shell.pack();
		Rectangle shellBounds = parent.getBounds();
		// This fixed size replaces the packed size computed just before.
		shell.setSize(500, 500);
		Point dialogSize = shell.getSize();
		// The dialog is centred on the parent: with a parent at x 100 and width 1000, x = 100 +
		// (1000 - 500) / 2 = 350.
		shell.setLocation(shellBounds.x
				+ (shellBounds.width - dialogSize.x) / 2, shellBounds.y
				+ (shellBounds.height - dialogSize.y) / 2);
		shell.open();
		Display d = shell.getDisplay();
		// Blocks the caller until OK or the window's close control disposes the shell.
		while (shell != null && !shell.isDisposed()) {
			if (d != null && !d.readAndDispatch()) {
				d.sleep();
			}
		}
		// open resets returnVal to 0 when it starts.
		return returnVal;
	}
	
}
