/*
 * Opens the internet search editor for the stored URL when run. It creates an input at index 0,
 * shows the editor through EditorManager and then navigates the returned editor to that input.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.InternetSearchEditorInput;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class InternetSearchOpener implements Runnable {
	
	private final String url;
	private InternetEditorServlet servlet;
	
	InternetSearchOpener(final InternetEditorServlet servlet, final String url) {
		this.servlet = servlet;
		this.url = url;
	}
	
	public void run() {
		try {
			// Run this on the UI thread, because getActiveWorkbenchWindow returns null on other
			// threads.
			final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			final InternetSearchEditorInput editorInput = new InternetSearchEditorInput();
			editorInput.setIndex(0);
			
			final AbstractCookBookEditor editor = EditorManager.getInstance().showInternetSearch(page, url, editorInput, true);
			editor.navigateTo(editorInput);
		} catch(PartInitException e) {
			// A failure to open the editor is printed and otherwise ignored.
			e.printStackTrace();
		}
		
	}
	
}
