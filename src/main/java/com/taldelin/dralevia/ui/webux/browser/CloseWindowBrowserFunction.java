package com.taldelin.dralevia.ui.webux.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets a page shown in a dialog (sign-in, social share) close that dialog's shell when it is done.
 */
public final class CloseWindowBrowserFunction extends BrowserFunction {

	private Shell shell = null;

	public CloseWindowBrowserFunction(Browser browser, Shell shell) {
		// Registers _closeWindow as a JavaScript function in the browser's pages.
		super(browser, "_closeWindow");
		this.shell = shell;
	}

	@Override
	public Object function(Object[] arguments) {
		if (shell != null && !shell.isDisposed()) {
			// the page's own call is still running, so the shell is closed after it returns
			final Shell target = shell;
			target.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Checked again, because the shell may be disposed before the queued run
					// starts.
					if (!target.isDisposed()) {
						target.close();
					}
				}
			});
		}
		return null;
	}
}
