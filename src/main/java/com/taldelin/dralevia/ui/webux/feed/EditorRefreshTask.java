/*
 * Runs on the UI thread after a feed refresh. It reloads the start page in each open cookbook
 * editor whose active page is a home page already showing the start page url. All other editors
 * and pages are left alone.
 */
package com.taldelin.dralevia.ui.webux.feed;

import com.dralevia.ui.HomePage;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.template.StartPageTemplates;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Refresh the Tool Bar Kitchen when background looks for new feeds
 */
final class EditorRefreshTask implements Runnable {

	private FeedRefreshThread refresher;
	
	EditorRefreshTask(FeedRefreshThread refresher) {
		this.refresher = refresher;
	}
	
	@Override
	public void run() {
		// let's do the refresh on each open kitchen
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		for (IEditorReference ref : page.getEditorReferences()) {
			// getEditor(false) does not restore editors, so an editor not yet instantiated gives
			// null and fails the instanceof check.
			final IEditorPart part = ref.getEditor(false);
			if (part instanceof AbstractCookBookEditor) {
				final AbstractCookBookEditor editor = (AbstractCookBookEditor)part;
				// Editors without an active page index are skipped before their page instance is
				// read.
				if (editor.getActivePage() == -1) {
					continue;
				}
				if (editor.getActivePageInstance() instanceof HomePage) {
					final HomePage homePage = (HomePage)editor.getActivePageInstance();
					
    				if (homePage.getBrowser().getUrl().startsWith(StartPageTemplates.getStartPageUrl())) {
    					homePage.getBrowser().setUrl(StartPageTemplates.getStartPageUrl());
    					homePage.getBrowser().refresh();
    				}
				}
			}
		}
		
	}

}
