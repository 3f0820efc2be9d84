/*
 * Shows a modal browser window over a parent shell. Rather than using the JFace dialog area, open
 * builds its own shell with one composite holding a Browser, sizes and centers it, and returns at
 * once. Callers then reach the page through getBrowser and the window through getShell.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.webux.browser.CloseWindowBrowserFunction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/*
 * A browser-based window in which users may log into their social sharing account
 */
public class LoginBrowserDialog extends Dialog {
	
	private final int dialogFlags = SWT.NONE;
	
	/**
	 * Null until open runs, so getBrowser returns null before then.
	 */
	private Browser browser = null;
	/**
	 * Holds the parent shell from the constructor until open replaces it with the dialog's own
	 * shell; getShell returns whichever is current.
	 */
	private Shell shell;
	
	private SocialShareDialog listener = null;
	
	public LoginBrowserDialog(Shell parentShell, SocialShareDialog listener) {
		super(parentShell);
		this.shell = parentShell;
		this.listener = listener;
	}
	
	protected boolean isResizable() {
		return true;
	}
	
	public int open(){
		
		Shell parentShell = getParentShell();
		
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText(LabelMessages.getMessage("login.fb.title"));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
	    layout.numColumns = 1;
	    shell.setLayout(layout);	    
	    GridData gridData = new GridData(GridData.FILL_BOTH);
			
	    // Create the container composite
	    Composite composite = new Composite(shell, SWT.NONE);
	    GridLayout compositeLayout = new GridLayout();
	    compositeLayout.numColumns = 1;
	    composite.setLayout(compositeLayout);
	    composite.setLayoutData(gridData);
	    
		// create browser
		int style = PlatformSupport.isWin()? SWT.MOZILLA : SWT.NONE;
		// Uses SWT.MOZILLA where PlatformSupport.isWin() is true, and the default browser engine
		// elsewhere.
		browser = new Browser(composite, style);
		browser.setLayoutData(gridData);
		
		new CloseWindowBrowserFunction(browser, shell);
		
		shell.setBackground(composite.getBackground());
		shell.setSize(475,350);

		Rectangle parentBounds = parentShell.getBounds();
		Point dialogSize = shell.getSize();
		// Centers over the parent using x = parent.x + (parent.width - 475) / 2. A parent at x 100
		// with width 1075 puts the dialog at 400; a parent narrower than the dialog gives a
		// negative offset.
		shell.setLocation(
				parentBounds.x + (parentBounds.width - dialogSize.x) / 2,
				parentBounds.y + (parentBounds.height - dialogSize.y) / 2
		);
			
		// Open the shell
		shell.open();
				
		// Returns right after the shell is shown, without running an event loop, so the result
		// does not reflect how the window closed.
		return Window.OK;
	}
	
	public final Browser getBrowser(){
		return browser;
	}
	
	@Override
	public Shell getShell(){
		return shell;
	}
}
