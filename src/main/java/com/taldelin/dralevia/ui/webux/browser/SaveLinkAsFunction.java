package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Shell;

/**
 * BrowserFunction for Save Link As... in the context menu.
 */
public final class SaveLinkAsFunction extends BrowserFunction {
	
	/**
	 * Create the browser function.
	 * 
	 * @param browser		the browser
	 * @param shell			the shell
	 */
	public SaveLinkAsFunction(Browser browser, Shell shell) {
		super(browser, "_savelinkas");
		this.shell = shell;
	}
	
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * shell set there.
	 */
	private Shell shell = null;
	
	@Override
	public Object function(Object[] arguments) {
		if (arguments.length != 1) return null;
		
		try {
			final String href = arguments[0].toString();
			SaveLinkAction a = new SaveLinkAction(this, href, shell);
			a.setText("Save Link As... ");
			// Nothing is downloaded here. The action is only added to
			// PerspectiveManager.menuActions for the context menu.
			PerspectiveManager.menuActions.add(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
