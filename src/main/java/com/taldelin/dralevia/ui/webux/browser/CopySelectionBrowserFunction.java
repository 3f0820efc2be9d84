package com.taldelin.dralevia.ui.webux.browser;

import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

/**
 * Called on a right click with the selected text of the page; queues a "Copy" item for the
 * browser's context menu that puts that text on the clipboard.
 */
public final class CopySelectionBrowserFunction extends BrowserFunction {

	private Shell shell = null;

	public CopySelectionBrowserFunction(Browser browser, Shell shell) {
		super(browser, "_copySelection");
		this.shell = shell;
	}

	@Override
	public Object function(Object[] arguments) {
		// Exactly one non-null argument is expected; any other call is ignored.
		if (arguments.length != 1 || arguments[0] == null) return null;

		final String text = arguments[0].toString();
		// An empty selection adds no menu item.
		if (text.isEmpty()) return null;

		// The clipboard is written only when the menu item runs, using the text captured at this
		// call.
		Action copy = new Action() {
			@Override
			public void run() {
				Clipboard cb = new Clipboard(shell.getDisplay());
				try {
					cb.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
				} finally {
					// A Clipboard holds native resources, so it is disposed even when setContents
					// throws.
					cb.dispose();
				}
			}
		};
		copy.setText("Copy");
		// Queued in the shared PerspectiveManager.menuActions list; nothing in this class removes
		// it again.
		PerspectiveManager.menuActions.add(copy);
		return null;
	}
}
