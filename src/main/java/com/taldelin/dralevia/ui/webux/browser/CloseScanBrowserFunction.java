package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * "Done" button of the capture tool bar (_closescan): closes the capture page (the locked editor
 * the tool bar belongs to) and returns to the recipe browser perspective, which ends the capture
 * layout. The recipe being filled stays open in its own editor.
 */
public final class CloseScanBrowserFunction extends BrowserFunction {

	public CloseScanBrowserFunction(Browser browser) {
		// Registers _closescan as a JavaScript function in every page this browser loads.
		super(browser, "_closescan");
	}

	@Override
	public Object function(Object[] arguments) {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// When there is no active window or page, the call does nothing.
		if (window == null || window.getActivePage() == null) return null;
		final IWorkbenchPage page = window.getActivePage();
		// The editor is captured now, so the deferred run closes this editor even if another one
		// becomes active in between.
		final IEditorPart editor = page.getActiveEditor();

		// the browser is still running this call, so the editor is closed after it returns
		getBrowser().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Only a locked cookbook editor is closed, and without a save prompt. The
				// perspective switches in either case.
				if (editor instanceof AbstractCookBookEditor && ((AbstractCookBookEditor) editor).isLocked()) {
					page.closeEditor(editor, false);
				}
				PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
			}
		});
		return null;
	}
}
