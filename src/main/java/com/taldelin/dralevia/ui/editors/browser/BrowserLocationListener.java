package com.taldelin.dralevia.ui.editors.browser;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.support2.AppMaintenance;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.WebSiteFilter;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.browser.OpenEditorFunction;
import com.taldelin.dralevia.ui.webux.browser.OpenFeedPreferencesFunction;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handles navigation in a pane's browser. changing() decides whether the browser loads a link.
 * changed() then updates the editor and re-registers page functions.
 */
final class BrowserLocationListener implements LocationListener {

	private BrowserPane pane;

	BrowserLocationListener(BrowserPane pane) {
		this.pane = pane;
	}

    public final void changed(LocationEvent event) {
		/* if the option 'open feeds in external browsers' is turned off - but this is a recipe site 
		 * - prompt for the plugin */
		IPreferenceStore prefs = PlatformUI.getPreferenceStore();
		// Only the exact value "false" shows the prompt. Any other stored value skips it.
		String openFeedsExternal = prefs.getString("OpenFeedsExternal");
		if (openFeedsExternal.equals("false") &&
			WebSiteFilter.isRecipeSite(event.location)) {
			WebSiteFilter.showCapturePluginPrompt();
		}
		
		System.out.println("Location changed: " + event.location);
		System.gc();
		
    	/* ensure our functions are in the new location */
    	new OpenEditorFunction(pane.browser);		
		
		// Reset here and set again at the end of changing(). It is therefore true only between a
		// navigation going ahead and its completion.
		ApplicationWorkbenchAdvisor.upgradeNeeded = false;
		
		// Only on Windows is the new location passed to the active cookbook editor, and only when
		// this pane belongs to that editor.
		if (PlatformSupport.isWin()) {
			IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();   							
			IWorkbenchPage page = win.getActivePage();
			IEditorPart editor = page.getActiveEditor();

			if (editor instanceof AbstractCookBookEditor && editor == pane.editor) {  			
				String url = event.location;			
				// Internal localhost pages, blank pages and the start page reload url are never
				// passed to navigateTo.
				if (!url.equals("http://localhost:5918/opencategoryhome") &&
					!url.equals("http://localhost:5918/openmenuhome") &&
					!url.equals("http://localhost:5918/openlibrary") &&
					!url.equals("http://localhost:5918/opensearch") &&
					!url.equals("about:blank") &&
				    !url.equals(StartPageTemplates.getStartPageUrl() + "?reload=TRUE")) {
					((AbstractCookBookEditor)editor).navigateTo((Object) url);
				}
			}
		}
		
		/* on the start page, register the feed preferences function */
		if (event.location.startsWith(StartPageTemplates.getStartPageUrl())) {
			// Like OpenEditorFunction above, this function is registered again on every start page
			// load.
			new OpenFeedPreferencesFunction(pane.browser);			
		}	
    }

    /**
     * Runs before navigation. Setting event.doit to false stops this browser from loading the
     * location. The checks run in order, and the first match returns.
     */
    public final void changing(LocationEvent event) {    	
		/* cloud login: rebuild as a proxy url and pass it off to the system browser */
    	if (event.location.startsWith("https://www.vendor.example/dralevia-cloud/login.php?action=login&email=")) {
  		   /* do not handle this - we passed it off to the system browser */
  		   event.doit = false;
  		   // The login url carries the email and password in its query. It is rebuilt by
  		   // toLoginProxyUrl before it goes to the system browser.
  		   AppMaintenance.openInSystemBrowser(BrowserPane.toLoginProxyUrl(event.location));
  		   return;
    	}
    	
   	/* someone clicked a link
   	 * We will open in the system browser for the option 'open feeds in external browsers' 
   	 */
		IPreferenceStore prefs = PlatformUI.getPreferenceStore();
		// Only the exact value "true" sends these hosts out. With any other value, forum urls are
		// still caught by the next branch.
		String openFeedsExternal = prefs.getString("OpenFeedsExternal");
		if (openFeedsExternal.equals("true") &&
			WebSiteFilter.isForumHost(event.location)) {
			/* do not handle this - we passed it off to the system browser */
			event.doit = false;

			AppMaintenance.openInSystemBrowser(event.location);
			WebSiteFilter.showCapturePluginPrompt();
			return; /* no more processing here needed */
		} else if (WebSiteFilter.isForumUrl(event.location)) {
			// Forum urls leave the embedded browser whatever the preference.
			AppMaintenance.openInSystemBrowser(event.location);
			event.doit = false;
			return;
		} else if (event.location.toLowerCase().contains("chocolatecoveredkatie.com")) {
			// Pages from this host are refused with a notice instead of being loaded.
			NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"), 
													   AppMessages.getMessage("chocolatecoveredkatie.cannot.be.captured"), 
													   null);
			event.doit = false;
			return;
		} else if (event.location.toLowerCase().startsWith("dralevia://")) {
			// Application urls containing capture-recipe open the captured recipe in a new editor.
			// A failed capture is only printed.
			if (event.location.toLowerCase().contains("capture-recipe")) {
				try {
					Recipe newRecipe = CookbookActions.captureRecipe(event.location);
					if (newRecipe == null) {
						return;
					}
			
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();						
					RecipeEditorInput newInput = new RecipeEditorInput(newRecipe, false, null, -1L);
			    	EditorManager.getInstance().openRecipeInNewEditor(page, newRecipe, newInput, false);	
			    } catch(Exception e) {			    	
			           e.printStackTrace();   	     
			    }			
			}
			
			event.doit = false;
			return;
		}
		
		/* javascript is turned off for these hosts */
		if (event.location.contains("tasteofhome") ||
			event.location.contains("www.jocooks.com") ||
			event.location.contains("http://ohmysugarhigh.com") ||
			event.location.contains(".simplyrecipes.com") ||
			event.location.contains("101cookbooks.com") ||
			event.location.contains(".sugarandsoul.co") || 
			event.location.contains(".adventuresofanurse.com")) {
			pane.browser.setJavascriptEnabled(false);
		} else if ((PlatformSupport.isMac()) &&
				   (event.location.contains(".foodnetwork.com"))) {				
			// On the Mac this host loads without script. On other platforms
			// injectFoodNetworkScript adds a helper script after loading.
			pane.browser.setJavascriptEnabled(false);			
		} else {
			// The script setting applies to the pages the browser loads next, so every other
			// location turns it back on.
			pane.browser.setJavascriptEnabled(true);
		}
		
		// Set only when navigation goes ahead in this browser; changed() resets it.
		ApplicationWorkbenchAdvisor.upgradeNeeded = true;

		AppMaintenance.handleMailtoLink(event);		
    }
}
