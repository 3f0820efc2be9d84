/*
 * Gives page script the system clipboard's plain text through _getClipboardContents, returned as
 * an empty string when there is no text or when anything fails.
 */
package com.taldelin.dralevia.ui.webux.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

/**
 * Return the text content of the clip board to the page.
 */
public final class GetClipboardContentsFunction extends BrowserFunction {
	
	public GetClipboardContentsFunction(Browser browser) {
		super(browser, "_getClipboardContents");
	}
	
	@Override
	public Object function(Object[] arguments) {
		Clipboard cb = null;
		try {
			// Display.getCurrent is non-null only on the UI thread, which is where SWT invokes
			// browser functions.
			cb = new Clipboard(Display.getCurrent());
			String content = (String)cb.getContents(TextTransfer.getInstance(), DND.CLIPBOARD);
			return content == null ? "" : content;
		} catch (Exception e) {
			return "";
		} finally {
			// The clipboard holds native resources, so it is disposed here on every path,
			// including both early returns.
			if (cb != null && !cb.isDisposed()) {
				cb.dispose();
			}
		}
	}

}
