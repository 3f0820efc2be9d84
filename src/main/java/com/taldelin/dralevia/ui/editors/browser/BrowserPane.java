/*
 * Wraps an SWT Mozilla browser inside an editor and wires it up according to the page type. The
 * constructor creates the browser, attaches listeners for new windows, progress and location
 * changes, plus title and key listeners for some page types, then registers a page-type-specific
 * set of JavaScript-callable functions. Static helpers turn cloud login URLs into proxy URLs and
 * run after-load work, which injects a helper script into food network pages outside the Mac.
 */
package com.taldelin.dralevia.ui.editors.browser;

import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.editors.ShoppingAndNutritionEditor;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.webux.browser.BackFunction;
import com.taldelin.dralevia.ui.webux.browser.CloseFunction;
import com.taldelin.dralevia.ui.webux.browser.DragRssPinFunction;
import com.taldelin.dralevia.ui.webux.browser.EditorActionFunction;
import com.taldelin.dralevia.ui.webux.browser.ExternalCookbookDownloadBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.ExternalDownloadBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.GetClipboardContentsFunction;
import com.taldelin.dralevia.ui.webux.browser.GetListItemsFunction;
import com.taldelin.dralevia.ui.webux.browser.GetShowItemCostFunction;
import com.taldelin.dralevia.ui.webux.browser.GroupItemsFunction;
import com.taldelin.dralevia.ui.webux.browser.KeyValueForwardFunction;
import com.taldelin.dralevia.ui.webux.browser.OpenEditorFunction;
import com.taldelin.dralevia.ui.webux.browser.OpenExternalFunction;
import com.taldelin.dralevia.ui.webux.browser.OpenLibraryFunction;
import com.taldelin.dralevia.ui.webux.browser.PluginDownloadFunction;
import com.taldelin.dralevia.ui.webux.browser.RefreshFeedsFunction;
import com.taldelin.dralevia.ui.webux.browser.RefreshNutritionFunction;
import com.taldelin.dralevia.ui.webux.browser.ScriptFileReader;
import com.taldelin.dralevia.ui.webux.browser.SetNoneFunction;
import com.taldelin.dralevia.ui.webux.browser.SetProductFunction;
import com.taldelin.dralevia.ui.webux.browser.SetRotdRotwFunction;
import com.taldelin.dralevia.ui.webux.browser.ShopMygoferFunction;
import com.taldelin.dralevia.ui.webux.browser.ShoppingListBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.SignUpUrlFunction;
import com.taldelin.dralevia.ui.webux.browser.UrlFunction;
import com.taldelin.dralevia.ui.webux.browser.WhatsNewBrowserFunction;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public abstract class BrowserPane {

	/**
	 * Shared with the listener classes in this package, which read it directly as pane.browser.
	 */
	protected Browser browser;
	
	/**
	 * The owning editor; BrowserLocationListener compares it with the active editor, and shopping
	 * pages cast it to ShoppingAndNutritionEditor.
	 */
	protected IEditorPart editor;

	/**
	 * Script text that, on a right mouse-up anywhere in the page, calls _copySelection with the
	 * window's currently selected text.
	 */
	private String rightClickCopyScript = "document.onmouseup = function(event) {if (event.which == 3) {var value = window.getSelection().toString();_copySelection(value);}}";
	
	/**
	 * Script text that finds every link whose href matches the embedded dvo/DVO pattern and makes
	 * a right mouse-up on that link call _savelinkas with its href.
	 */
	private String externalLinkScript = "var a = document.getElementsByTagName('a'); var regex = '^.*\\.(?:dvo|DVO)$';"+
										"for (var idx= 0; idx < a.length; ++idx){var href = a[idx].href;var match = href.match(regex);"+
										"if (match != null) {a[idx].onmouseup = function(event) {if (event.which == 3) {_savelinkas(this.href);}}}}";

	/**
	 * Listeners are added before the functions are registered, and pageType decides which of each
	 * the browser receives.
	 */
	public BrowserPane(Composite pane, IEditorPart editor, PageType pageType) {
		browser = null;
		this.editor = null;
		
		// SWT.MOZILLA selects the Mozilla-based engine rather than the platform default browser.
		browser = new Browser(pane, SWT.MOZILLA);
		this.editor = editor;

		preBrowserSetup(pane, editor, pageType);

		postBrowserSetup(pageType);
	}

	public abstract void onSetup();
	
	private void preBrowserSetup(Composite pane, IEditorPart editor, final PageType pageType) {
		// The new-window, progress and location listeners are added for every page type.
		browser.addOpenWindowListener(new BrowserOpenWindowListener(this));

		if (pageType == PageType.HOME ||
			pageType == PageType.SEARCH ||
			pageType == PageType.SHOPPING) {
			browser.addTitleListener(new BrowserTitleListener(this));
		}
	
		browser.addProgressListener(new BrowserProgressListener(this, pageType));
		
		browser.addLocationListener(new BrowserLocationListener(this));
		
		if (pageType == PageType.RECIPE && Version.isVersion12()) {
			/* let user find text using keyboard shortcuts */
			browser.addKeyListener(new BrowserKeyListener(this));
		}
	}

	protected void onCreate() {
	}

	private void postBrowserSetup(PageType pageType) {
    	/* register our extended functions */
		if (pageType == PageType.SHOPPING) {
	    	new ShoppingListBrowserFunction(browser, (ShoppingAndNutritionEditor)editor);
	    	new RefreshNutritionFunction(browser, (ShoppingAndNutritionEditor)editor);
			new GetListItemsFunction(browser);
			new SetProductFunction(browser);
			new SetNoneFunction(browser);
			new ShopMygoferFunction(browser);
			new GroupItemsFunction(browser);
			new OpenEditorFunction(browser);
			new EditorActionFunction(browser);
			new GetShowItemCostFunction(browser);
		} else if (pageType == PageType.HOME) {
			new UrlFunction(browser);
			new ExternalDownloadBrowserFunction(browser);
			new GetClipboardContentsFunction(browser);
			new DragRssPinFunction(browser);
			new OpenExternalFunction(browser);
			new WhatsNewBrowserFunction(browser);
			new SetRotdRotwFunction(browser);
			new PluginDownloadFunction(browser);
			new ExternalCookbookDownloadBrowserFunction(browser);
		} else if (pageType == PageType.SNIPIT) {
			new ExternalDownloadBrowserFunction(browser);
			new OpenExternalFunction(browser);						
			new PluginDownloadFunction(browser);			
			new ExternalCookbookDownloadBrowserFunction(browser);			
		} else if (pageType == PageType.SEARCH) {
			new GetClipboardContentsFunction(browser);
			new ExternalDownloadBrowserFunction(browser);
			new OpenExternalFunction(browser);
			new SetRotdRotwFunction(browser);
			new PluginDownloadFunction(browser);
			new ExternalCookbookDownloadBrowserFunction(browser);			
		} else {
			new GetClipboardContentsFunction(browser);
			new OpenExternalFunction(browser);			
		}
		
		// Cookbook, chapter and recipe pages get these navigation functions on top of whatever the
		// first block added.
		if (pageType == PageType.COOKBOOK ||
			pageType == PageType.CHAPTER ||
			pageType == PageType.RECIPE) {
	    	new BackFunction(browser, editor);
			new KeyValueForwardFunction(browser, editor);
			new OpenLibraryFunction(browser);
			new CloseFunction(browser);		
		}
	    
	    // These two are registered for every page type.
	    new RefreshFeedsFunction(browser);
	    new SignUpUrlFunction(browser);
	}

	/**
	 * Rebuilds a cloud login url as a login proxy url whose 'd' parameter carries
	 * the encrypted values of the second and third query parameters.
	 * 
	 * @param url The cloud login url
	 * 
	 * @return The proxy url, or the given url if it is null, empty or cannot be parsed
	 */
   public static String toLoginProxyUrl(String url) {
   	if (url == null || url.isEmpty())
   		return url;

   	String newUrl = "";
   	
   	try {
   		// The URI constructor throws URISyntaxException on malformed input, which is caught below
   		// and returns the original url.
   		URI u = new URI(url);
   		
   		List<NameValuePair> params = URLEncodedUtils.parse(u, "UTF-8");
   		// Parameters are read by position, not by name: index 0 is skipped, and indexes 1 and 2
   		// supply the email and password. With the query action=login&email=E&p=P, the values E and
   		// P are used; a query with fewer than three pairs throws IndexOutOfBoundsException, which
   		// the generic catch turns into the original url.
   		String emailAddress = params.get(1).getValue();
   		String password = params.get(2).getValue();
   		
			StringBuilder domainWithParameters = new StringBuilder();
			domainWithParameters.append("https://www.vendor.example/dralevia-cloud-login-proxy/login.php?d=");
			// The encrypted credentials are URL-encoded as UTF-8 so they travel as a single d
			// query value.
			domainWithParameters.append(URLEncoder.encode(CookbookActions.encryptCredentials(emailAddress, password), "UTF-8"));
			newUrl = domainWithParameters.toString();
	   } catch (URISyntaxException use) {
			use.printStackTrace();
			newUrl = url;
		} catch (Exception e) {
			e.printStackTrace();
			newUrl = url;
		}
	        
	   return newUrl;
 }
   
	public final Browser getBrowser() {
		return browser;
	}

	/* outside the Mac, food network pages get their helper script injected */
	void injectFoodNetworkScript() {
		// Skipped on the Mac, where BrowserLocationListener turns JavaScript off for food network
		// pages instead.
		if (!PlatformSupport.isMac() && browser.getUrl().toLowerCase().contains(".foodnetwork.com")) {
			ScriptFileReader.getInstance();
			// The script is read from the plugin bundle and executed in the page that is currently
			// loaded.
			browser.execute(ScriptFileReader.readFile("platform:/plugin/com.taldelin.dralevia.ui/resources/files/foodnetwork.js"));
		}
	}
	
	/**
	 * Called by the progress listener once a page of the given pane has finished loading.
	 *
	 * @param pane the pane whose page completed
	 */
	static void onLoadCompleted(BrowserPane pane) {
		// A null or disposed browser returns early, because calling getUrl or execute on a
		// disposed SWT widget throws.
		if (pane.browser == null || pane.browser.isDisposed()) {
			return;
		}
		pane.injectFoodNetworkScript();
	}
}
