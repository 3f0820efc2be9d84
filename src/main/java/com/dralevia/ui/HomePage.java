package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.browser.LinkHandlingEditor;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.webux.browser.ToolbarScriptLoader;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Start page that hosts an embedded browser; in locked or wide mode the body gets a second column
 * for the toolbar.
 */
public class HomePage extends RssPinnable
{
	public static String WELCOME_ID = "welcome";
	
	private String url = "";
	
	private AbstractCookBookEditor editor = null;
		
	private LinkHandlingEditor homePane = null;
	
	private boolean wide = false;

	/** Set when the page was last refreshed with the OCR capture toolbar. */
	private boolean ocrToolbar = false;
	
	private RecipeEditor recipeEditor = null;
	

	public HomePage(AbstractCookBookEditor editor, String url) 
	{
		super(editor, WELCOME_ID, ""); //$NON-NLS-1$
		
		this.url = url;
		this.editor = editor;
	}
	
	public HomePage(AbstractCookBookEditor editor, String url, boolean hidden, boolean wide) 
	{
		super(editor, WELCOME_ID, ""); //$NON-NLS-1$
		
		this.url = url;
		this.editor = editor;
		// hidden is stored as the editor's locked state, which createFormContent reads to add the
		// toolbar column.
		this.editor.setLocked(hidden);
		this.wide = wide;
	}
	
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		CTabFolder folder = (CTabFolder) parent;
		// Expects the parent to be a CTabFolder and the page to be its first tab; any other parent
		// type throws ClassCastException.
		CTabItem item = folder.getItem(0);
		item.setText("Cook'n Home");
	}
	
	protected void setPartName(String partName)
	{
		super.setPartName(partName);
	}
	
	protected void createFormContent(IManagedForm managedForm)
	{
		// create the layout
		super.createFormContent(managedForm);
		
		body = managedForm.getForm().getBody();

		
		GridData contentGrid = new GridData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		// Two columns leave room for the toolbar, which is created after the browser.
		if (editor.isLocked() || wide)		
		{
			layout.numColumns = 2;
		}
		else
		{
			layout.numColumns = 1;
		}
		body.setLayout(layout);
		body.setLayoutData(contentGrid);
		
		// The browser must exist before createToolBar, which receives it.
		initBrowser();

		if (editor.isLocked() || wide)
		{
			ToolbarController.getInstance().createToolBar(body, wide, browser);
		}
		
		if (url != null)
		{
			navigate(url);
		}
	}
	
	private void initBrowser()
	{
		GridData gridData = new GridData(GridData.FILL_BOTH);
		
		// clean out browser if already created
		if (browser != null)
		{
			browser.dispose();
		}
		
		// create the embedded browser
		homePane = new LinkHandlingEditor(body, editor, PageType.HOME);
		browser = homePane.getBrowser();
		homePane.setMenuManager(PerspectiveManager.createBrowserContextMenu(browser));
		
		   // Create the transfer agents
	    Transfer[] types = new Transfer[] {DescriptorTransfer.getInstance() };
	    
	    // Create the dragsource
	    DragSource dragSource = new DragSource(browser, DND.DROP_COPY | DND.DROP_MOVE);
	    dragSource.setTransfer(types);
	    
	    // Add the drag listener
	    dragSource.addDragListener(new RecipeDragSource(this));
		
		browser.setLayoutData(gridData);
	}
	
	/**
	 * Navigate to the specified location.
	 * 
	 * @param location to display
	 */
	public final void navigate(String location)
	{
		// don't open a null page
		if (location == null)
		{
			return;
		}
		
		if (!browser.isDisposed())
		{
			// Stops any load in progress before starting the new one.
			browser.stop();
			
			// if the link is empty show the start page
			if (location.isEmpty())
			{
				// The no-cache header forces a fresh load of the page.
				browser.setUrl(StartPageTemplates.getStartPageUrl(), null, new String[] { "Cache-Control: no-cache" });
			}
			else
			{
					boolean ok;
				
					// setUrl returns false when the location cannot be opened.
					ok = browser.setUrl(location, null, new String[] { "Cache-Control: no-cache" });
					
					// fall back to the start page if the location could not be opened
					if (!ok)
					{
						browser.setUrl(StartPageTemplates.getStartPageUrl(), null, new String[] { "Cache-Control: no-cache" });
					}
			}
		}	
	}
	
	public final void refreshWith(String url, boolean wide, boolean showOcr)
	{
		// set flags
		editor.setLocked(true);
		this.wide = true;
		this.ocrToolbar = showOcr;
		
		// get rid of the children
		final Control[] children = body.getChildren();
		// Disposes every child, including the old toolbar, so the body is rebuilt from empty.
		for (Control child : children)
		{
			child.dispose();
		}
		
		// create new browser
		initBrowser();
		
		// A page first created with one column is switched to two for the toolbar.
		if (((GridLayout)body.getLayout()).numColumns == 1)
		{
			((GridLayout)body.getLayout()).numColumns = 2;
		}
		
		ToolbarController.getInstance().createToolBar(body, showOcr, browser);
		navigate(url);
		
		if (showOcr)
		{
			browser.execute(ToolbarScriptLoader.getInstance().getOcrCaptureToolbarScript());
		}		
		else
		{
			browser.execute(ToolbarScriptLoader.getInstance().getCaptureToolbarScript());
		}
		
		// Forces a relayout because the children were replaced after the first layout.
		body.layout(true);
	}
	
	public final void startBackgroundLoad()
	{
		// start the delayed load in its own thread
		Thread loadThread = new DelayedStartThread(this);
		// The load runs off the UI thread, so any work that touches widgets must go back through
		// the Display.
		loadThread.start();
	}

	/**
	 * @return the browser
	 */
	public final Browser getBrowser() 
	{
		return browser;
	}
	
	/**
	 * Refresh the browser.
	 */
	public final void refreshBrowser()
	{
		if (!browser.isDisposed())
		{
			// The refresh runs later on the UI thread, not before this method returns.
			Display.getDefault().asyncExec(new BrowserRefreshTask(this));
		}
	}
	
	public final RecipeEditor getRecipeEditor()
	{
		return recipeEditor;
	}
	
	public final void setRecipeEditor(RecipeEditor recipeEditor)
	{
		this.recipeEditor = recipeEditor;
	}
	
	public final void setRecipeInfo(String recipeName, String recipeId)
	{
		this.recipeName = recipeName;
		this.recipeId = recipeId;
	}
	
	/**
	 * True when the page shows the OCR capture toolbar (see refreshWith), whose script the link
	 * handler installs again after each page load.
	 */
	public final boolean isWebMode()
	{
		return ocrToolbar;
	}

	public final boolean isWide()
	{
		return wide;
	}
}
