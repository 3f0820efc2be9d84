/*
 * Routes clicks on the snip-it page's source buttons by the string stored in each button's data. A
 * value of "web" opens the web address dialog. A value of "clipboard" turns the clipboard text
 * into an HTML file and reloads the page's browser on a local static-file URL for it. A value of
 * "scan" runs the scanned-recipe importer when capture limits allow OCR. Buttons with no data or
 * any other value do nothing, and the listener writes the page's shared fromWeb flag before a
 * clipboard reload.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ocr.HTMLMaker;
import com.taldelin.dralevia.ui.support2.CaptureLimits;

import java.io.File;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

/**
 * {@code ImportButtonListener2} is the Button Listener which takes user action
 * on Import Buttons in the Snip It page.
 */
final class ImportButtonListener2 extends SelectionAdapter {

    /**
     * constructor
     */
    ImportButtonListener2(SnipItPage page) {
        this.page = page;
    }
    /**
     * The page whose browser, mode flag and recipe editor each action uses; SnipItPage creates one
     * listener per source button, all pointing at itself.
     */
    private SnipItPage page;

    /*
     * (non-Javadoc) Web, Scan Import and ClipBoard button action
     * performed
     * 
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
     * .events.SelectionEvent)
     */
    @Override
    public final void widgetSelected(final SelectionEvent event) {
    	
    	
        Button button = (Button) event.getSource();

        // Without data the click cannot be matched to an action, and the toString call below would
        // throw on null.
        if (button.getData() == null) {
            return;
        }

        String actionName = button.getData().toString();
        
        if (actionName.equals("web")) {
        	new WebAddressDialog(button.getShell(), page).open();
        	return;
        } else if (actionName.equals("clipboard")) {
        	
        	Clipboard cb = null;
        	// Clipboard imports are shown in non-web mode, so the flag is cleared before reload
        	// passes it on to the toolbar.
        	page.fromWeb = false;
        	try {
        		// Clipboard holds a native resource; the finally block disposes it whether the
        		// read, conversion or reload succeeds or throws.
        		cb = new Clipboard(Display.getCurrent());
				String clipText = (String) cb.getContents(TextTransfer.getInstance(), DND.CLIPBOARD);

				// transform if necessary
				File file = HTMLMaker.makeHtml(null, clipText);
				// Example: a generated file named a.html gives the path "/temp/a.html", which is
				// placed after the static-file address with the "?src=ws" query.
				String filePath = "/temp/" + file.getName() ;
				String url = "http://localhost:5918/staticfile" + filePath + "?src=ws";
				page.reload(url, page.fromWeb);
			} catch (Exception e) {
				// Any failure is printed and swallowed, so the click handler itself never throws.
				e.printStackTrace();
			} finally {
				if ( cb != null && !cb.isDisposed() ) {
					cb.dispose();
				}
			}
        	
        	return;
        } else if (actionName.equals("scan")) {
            // check whether scanning is allowed
            if ( !CaptureLimits.allowOcr()) {
                // When OCR is not allowed, the click is simply ignored by this listener.
                return;
            }
            
        	// scan
            try {
                // getRecipeEditor returns whatever the page last received through setRecipeEditor,
                // and null before any call.
                new ScannedRecipeImporter(page.getRecipeEditor(), page, button.getShell()).importScannedRecipe();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        	
        	return;
        }
        
    }
    
}
