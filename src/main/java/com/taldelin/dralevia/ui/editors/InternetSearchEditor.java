/*
 * Shows internet recipe searches in an editor whose browser sits inside a container built by
 * createPartControl. search and searchFor each start a new history, store the query on the editor
 * input, and load the page through showUrl, which falls back to a start page when loading fails.
 * setFocus enables the back and forward toolbar items from that history. setupBrowser, called
 * directly or through refreshSearch, relies on createPartControl having set browser and container,
 * and adds the capture functions, script and toolbar.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.editors.browser.LinkHandlingEditor;
import com.taldelin.dralevia.ui.history.History;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.model.InternetSearch;
import com.taldelin.dralevia.ui.model.InternetSearchParameters;
import com.taldelin.dralevia.ui.query.SearchQuery;
import com.taldelin.dralevia.ui.support2.BrowserLinkHandlers;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.browser.CloseScanBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyCookTimeFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyIngredientsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyInstructionsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyPrepTimeBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeDescriptionFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipeNameBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyRecipePhotoBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyServingsBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.CopyYieldBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.EditImageBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;

import java.io.IOException;
import java.net.URLEncoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class InternetSearchEditor extends EditorPart {
	/**
	 * Built once, when the class loads; it ends with "?", so search appends "p=" with no
	 * separator.
	 */
	public static String searchUrl = ServiceFactory.getInstance().getCloudServiceUrl("/search/find2?"); //$NON-NLS-1$
	public Browser browser;
	/**
	 * Holds the browser, and later the toolbar that setupBrowser adds; null until
	 * createPartControl runs.
	 */
	private Composite container = null;
	/**
	 * Replaced with an empty history by init and by every new search; getHistory creates it if
	 * still null.
	 */
	private History<String> history;
	private AbstractCookBookEditor cookBookEditor = null;

	public InternetSearchEditor(AbstractCookBookEditor cookBookEditor) {
		this.cookBookEditor = cookBookEditor;
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite top) {
		GridLayout gl_container = new GridLayout();
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		gl_container.numColumns = 2;
		GridData gd_container = new GridData(GridData.FILL_BOTH);

		container = new Composite(top, 4);
		container.setLayout(gl_container);
		container.setLayoutData(gd_container);

		// Create the embedded browser inside the container
		GridLayout gl_browser = new GridLayout();
		GridData gd_browser = new GridData(GridData.FILL_BOTH);
		gl_browser.marginHeight = 0;
		gl_browser.marginWidth = 0;
		gl_browser.numColumns = 1;
		// Disposes a browser left from an earlier call before the field is pointed at the new one.
		if (browser != null) {
			browser.dispose();
		}
		LinkHandlingEditor browserEditor = new LinkHandlingEditor(container, cookBookEditor, PageType.SEARCH);
		browser = browserEditor.getBrowser();
		browser.setLayoutData(gd_browser);
		// Lays out again so the new browser takes its fill-both layout data.
		container.layout(true);
		// The handler is built from the browser, so it can only be set once getBrowser has
		// returned it.
		browserEditor.setLinkHandler(BrowserLinkHandlers.create(browser));
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		resetHistory();
		setPartName(LabelMessages.getMessage("search.internettitle")); //$NON-NLS-1$
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Focus goes to the browser only while it exists and is not disposed.
	 */
	public void setFocus() {
		if (browser != null && !browser.isDisposed()) {
			browser.setFocus();
		}
		MToolBarElement navigationItem = null;

		// Enable/disable browser navigation buttons appropriately
		History<String> history = getHistory();

		// Right after a reset the history is empty, so both the back and forward items end up
		// disabled.
		boolean goBackwardEnabled = history.hasPrevious();
		// Each item is changed only when the toolbar controller finds it.
		if ((navigationItem = ToolbarController.getInstance().findNavigationItem(false)) != null) {
			ToolItem ti = (ToolItem) navigationItem.getWidget();
			ti.setEnabled(goBackwardEnabled);
		}

		boolean goForwardEnabled = history.hasNext();
		if ((navigationItem = ToolbarController.getInstance().findNavigationItem(true)) != null) {
			ToolItem ti = (ToolItem) navigationItem.getWidget();
			ti.setEnabled(goForwardEnabled);
		}
		CookbookActions.enableCaptureCommand(true);
	}

	/**
	 * The search method is used to queue up the search criteria
	 * <p>
	 * 
	 * @param search
	 *            - Search parameters
	 */
	public final void search(InternetSearchParameters search) {
		String url;
		try {
			resetHistory();
			// Both values are URL-encoded as UTF-8, so spaces become "+". For example, an OS name
			// of "Mac OS X" with words "apple pie", version 13 and no external files gives
			// "...find2?p=Mac+OS+X&v=3&q=apple+pie".
			url = searchUrl + "p=" + URLEncoder.encode(PlatformSupport.osName(), "UTF-8") + (Version.isVersion13() ? "&v=3" : "") + "&q=" + URLEncoder.encode(search.getAllOfTheseWords(), "UTF-8") + (FileLocations.isExternal() ? "&open=e" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The input keeps either the structured search or a plain term, never both; searchFor
			// does the reverse. Both casts need the input to be an InternetSearchEditorInput.
			InternetSearch srch = InternetSearch.initialize(new SearchQuery(search));
			((InternetSearchEditorInput) getEditorInput()).setSearch(srch);
			((InternetSearchEditorInput) getEditorInput()).setSearchTerm((String) null);
			// The URL is recorded before loading, so it becomes the current history entry.
			getHistory().visit(url);
			showUrl(url);
		} catch (IOException e) {
			// An encoding failure happens after resetHistory, so the history is already empty and
			// no page is loaded.
			System.out.println("Input/Output Error: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * The term is recorded and loaded as given, with no encoding, so it must already be a URL the
	 * browser can open.
	 */
	public final void searchFor(String term) {
		resetHistory();
		((InternetSearchEditorInput) getEditorInput()).setSearch((InternetSearch) null);
		((InternetSearchEditorInput) getEditorInput()).setSearchTerm(term);
		getHistory().visit(term);
		showUrl(term);
	}

	private void resetHistory() {
		history = new History<String>();
		// A new search also resets the toolbar buttons and turns the capture command back on.
		CookbookActions.disableToolbarButtons(false);
		CookbookActions.enableCaptureCommand(true);
	}

	/**
	 * Creating the history on demand lets setFocus work even before init has run.
	 */
	private History<String> getHistory() {
		if (history == null) {
			history = new History<String>();
		}
		return history;
	}

	/**
	 * Needs createPartControl to have set browser; a disposed browser is left alone.
	 */
	private void showUrl(String url) {
		if (!browser.isDisposed()) {
			// Stops any page still loading before the new one starts.
			browser.stop();
			boolean success = browser.setUrl(url);
			// setUrl returns false when the page cannot be loaded; the start page is then shown.
			if (!success) {
				browser.setUrl(StartPageTemplates.getStartPageUrl());
			}
		}
	}

	public final void setupBrowser(boolean installBrowser, boolean restore) {
		// Locks the cookbook editor before the capture tools are added.
		cookBookEditor.setLocked(true);
		// Each function object is built against the current browser and is not kept in a field.
		new CopyRecipeNameBrowserFunction(browser);
		new CopyRecipeDescriptionFunction(browser);
		new CopyInstructionsBrowserFunction(browser);
		new CopyIngredientsBrowserFunction(browser);
		new CopyRecipePhotoBrowserFunction(browser);
		new CopyServingsBrowserFunction(browser);
		new CopyYieldBrowserFunction(browser);
		new CopyCookTimeFunction(browser);
		new CopyPrepTimeBrowserFunction(browser);
		new CloseScanBrowserFunction(browser);
		new EditImageBrowserFunction(browser, null);
		String jsToolbar = ToolbarScriptLoader.getInstance().getCaptureToolbarScript();
		// Runs the toolbar script in the page now shown in the browser.
		browser.execute(jsToolbar);

		ToolbarController.getInstance().createToolBar(container, false, browser);
		// Lays out the container again so the new toolbar is placed next to the browser.
		container.layout(true);
	}

	/**
	 * Later calls to search and searchFor cast whatever input is set here.
	 */
	public final void applyInput(InternetSearchEditorInput input) {
		setInput(input);
	}

	/**
	 * Sets the capture tools up again on the page now shown.
	 *
	 * @param installBrowser passed on to setupBrowser
	 * @param restore passed on to setupBrowser
	 */
	public final void refreshSearch(boolean installBrowser, boolean restore) {
		setupBrowser(installBrowser, restore);
	}
}
