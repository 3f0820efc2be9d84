/*
 * Form page hosting an embedded browser for capturing recipes, with source buttons (scan, web,
 * clipboard), a help button and a toolbar from ToolbarController. createFormContent lays out the
 * body, builds the buttons and browser, adds the toolbar and loads the start URL. reload disposes
 * every child of the content area, rebuilds them with a new browser, loads the URL and runs a
 * toolbar script chosen by web mode. showPage and showWebPage set fromWeb before calling reload,
 * and ImportButtonListener2 and BrowserRefresher read and write the package-visible browser and
 * fromWeb fields.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.commands.CaptureHandler;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.browser.WebUxPageEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.help.HelpTopic;
import com.taldelin.dralevia.ui.ingredients.TutorialVideoListener;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

public class SnipItPage extends FormPage {
	/**
	 * Replaced with a new instance on every reload, so callers should read this field each time
	 * rather than keep an old reference.
	 */
	Browser browser;

	public static String pageId = "snipit";

	private String startUrl = "";

	private AbstractCookBookEditor editor = null;

	/**
	 * True after showWebPage, false after showPage or a clipboard import; it selects the toolbar
	 * variant and the script run on reload.
	 */
	boolean fromWeb = false;

	/**
	 * local reference to active editor
	 */
	private RecipeEditor recipeEditor = null;

	/**
	 * content area for snip it widget
	 */
	private Composite contentArea = null;

	/**
	 * import by scan button
	 */
	private Button scanButton = null;
	
	/**
	 * import from web
	 */
	private Button webButton = null;
	
	/**
	 * import from clipboard
	 */
	private Button clipboardButton = null;
	
	/**
	 * launches help resource
	 */
	private Button helpButton = null;

	/**
	 * clip toolbar
	 */
	private ToolBar toolBar = null;
	
	/**
	 * A null startUrl skips loading in createFormContent, while an empty one loads the start page.
	 */
	public SnipItPage(AbstractCookBookEditor editor, String startUrl) {
		super(editor, pageId, "");
		this.startUrl = startUrl;
		this.editor = editor;
	
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormPage#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// Expects the parent to be a CTabFolder with at least one tab; the first tab is
		// relabelled, and any other parent type makes the cast throw.
		CTabItem item = ((CTabFolder) parent).getItem(0);
		item.setText("Cook'n Home");
		
	}

	@Override
	protected void setPartName(String label) {
		super.setPartName(label);	
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);

		// content area
		contentArea = managedForm.getForm().getBody();

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_BOTH);

		contentArea.setLayout(gridLayout);
		contentArea.setLayoutData(gridData);

		// The buttons and browser must exist before the toolbar is made, because createToolBar
		// receives the browser.
		createSourceButtons();

		// create edit more tool bar and buttons
		toolBar = ToolbarController.getInstance().createToolBar(contentArea,
				fromWeb, browser);

		if (startUrl != null) {
			loadUrl(startUrl);
		}

	}

	/**
	 * create source buttons section options
	 */
	private void createSourceButtons() {

		ThemedFormToolkit toolkit = new ThemedFormToolkit(contentArea
				.getDisplay());

		// Holds the button row and help button in two columns, with the browser below spanning
		// both.
		Composite options = toolkit.createComposite(contentArea, SWT.NONE);
		GridLayout gridloutOptions = new GridLayout();
		gridloutOptions.numColumns = 2;
		options.setLayout(gridloutOptions);

		GridData gdOptions = new GridData(GridData.FILL_BOTH);
		options.setLayoutData(gdOptions);

		// source section
		Composite source = toolkit.createComposite(options, SWT.NONE);
		GridData gdSource = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gdSource.grabExcessHorizontalSpace = true;
		source.setLayoutData(gdSource);

		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.numColumns = 5;
		source.setLayout(gl);

		Label labelSource = toolkit.createLabel(source, "Source:");
		labelSource.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		// scan button
		scanButton = toolkit.createButton(source, "", SWT.PUSH);
		scanButton.setData("scan");
		scanButton.setToolTipText("Import scanned recipe");
		scanButton.setImage(PluginActivator.getDefault().getImage("scan"));
		// The listener dispatches on the data string set just above, so the two must match.
		scanButton.addSelectionListener(new ImportButtonListener2(this));

		// web button
		webButton = toolkit.createButton(source, "", SWT.PUSH);
		webButton.setData("web");
		webButton.setToolTipText("Import recipe from web page");
		webButton.setImage(PluginActivator.getDefault().getImage("web"));
		webButton.addSelectionListener(new ImportButtonListener2(this));

		// internet clipboard
		clipboardButton = toolkit.createButton(source, "", SWT.PUSH);
		clipboardButton.setData("clipboard");
		clipboardButton.setToolTipText("Copy recipe from clipboard");
		clipboardButton.setImage(PluginActivator.getDefault().getImage("clipboard"));
		clipboardButton.addSelectionListener(new ImportButtonListener2(this));

		//help button
		Composite help = toolkit.createComposite(options, SWT.NONE);
        GridLayout gl2 = new GridLayout();
        help.setLayout(gl2);
        help.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END ) );
        
        helpButton = toolkit.createButton(help, "", SWT.PUSH);
    	helpButton.setToolTipText( ButtonMessages.getMessage("help") );
    	helpButton.addSelectionListener(new TutorialVideoListener(HelpTopic.SNIP_IT));
		helpButton.setImage(PluginActivator.getDefault().getImage("help"));
        
		// add web page
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;

		// When called from reload, the old browser was already disposed along with its parent
		// composite, so this check skips it.
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
		}
		// create web browser
		browser = new WebUxPageEditor(options, editor, null, PageType.SNIPIT).getBrowser();
		browser.setLayoutData(gridData);
	}

	/**
	 * load from internal or external url
	 * 
	 * @param url
	 *            web url
	 */
	private void loadUrl(String url) {
		if (!browser.isDisposed()) {
			// Stops any load still in progress before the new URL is set.
			browser.stop();
			// load start page
			if (url.isEmpty()) {
				browser.setUrl(StartPageTemplates.getStartPageUrl());
				return;
			}

			// try url if fail carry on
			boolean openResult = browser.setUrl(url);
			// setUrl returns false when the load cannot be started, and the start page is used
			// instead.
			if (!openResult) {
				// load start web application
				browser.setUrl(StartPageTemplates.getStartPageUrl());
			}
		}

	}

	/**
	 * 
	 * @param url
	 *            url
	 * @param isFromWeb
	 *            true if web enabled
	 */
	public final void reload(String url, boolean isFromWeb) {
		
		//clear content area and recreate all controls
		Control controls [] = contentArea.getChildren();

		// Disposes the options composite, with its buttons and browser, and the toolbar; they are
		// then rebuilt in the same order as createFormContent.
		for ( Control ctrl: controls ) {
			ctrl.dispose();
		}
		createSourceButtons();
		
        ToolbarController controller = ToolbarController.getInstance();
        controller.createToolBar(contentArea, isFromWeb, browser);
        loadUrl(url);
        // load the matching toolbar script
        if ( isFromWeb == true ) {
        	ToolbarScriptLoader resLoader = ToolbarScriptLoader.getInstance();
        	// Web mode runs the OCR capture toolbar script, other modes the plain capture script.
        	browser.execute(resLoader.getOcrCaptureToolbarScript());
        } else {
        	ToolbarScriptLoader resLoader = ToolbarScriptLoader.getInstance();
        	browser.execute(resLoader.getCaptureToolbarScript());
        }
        
        // Recomputes sizes and positions for the newly created children.
        contentArea.layout(true);
	}

	/**
	 * Null until setRecipeEditor is called.
	 */
	public final RecipeEditor getRecipeEditor() {
		return recipeEditor;
	}

	public final void setRecipeEditor(RecipeEditor recipeEditor) {
		this.recipeEditor = recipeEditor;
	}
	
	/**
	 * Clears web mode, rebuilds the page, then hands the URL to CaptureHandler.lastRecipeEditor,
	 * which is dereferenced without a null check.
	 */
	public final void showPage(String url) {
		fromWeb = false;
		reload(url, fromWeb);
		//Reassign editor for url
		CaptureHandler.lastRecipeEditor.assignUrl(url);
	}
	
	/**
	 * Unlike showPage, this does not pass the URL to the last recipe editor.
	 */
	public final void showWebPage(String url) {
		fromWeb = true;
		reload(url, fromWeb);
	}

	public final boolean isWebMode() {
		return fromWeb;
	}
}
