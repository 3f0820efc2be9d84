/*
 * Workbench editor for the smart-folder home page. It shows a single fixed local page in an
 * embedded browser and never changes input or title after setup. createPartControl builds the form
 * and browser, loads the page through showHome, and registers this editor as a page part listener,
 * which dispose removes. setFocus selects the smart-folders shelf in the bookshelf view, and
 * getAdapter supplies a fixed help context.
 */
package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;

/** Smart Folder Home editor */
public class SmartFolderHomeEditor extends EditorPart implements IPartListener2 {
    
	private ThemedFormToolkit toolkit; // Widget factory
    private ScrolledForm form;
    private Composite body;
    private boolean busy = false;
    private boolean ready = false;
    private Image icon = null;
    private List<IEditorInput> history = new ArrayList<IEditorInput>();
    private int historyIndex = -1;
    private Browser browser;

    /**
     * Title changes are ignored here, so the tab text comes only from setPartName in showHome.
     */
    @Override protected void setTitle(String title) {
    	// Title changes are ignored
    }
    @Override public void doSave(IProgressMonitor monitor) {
    	// Ignore, we do not use custom files
    }
    @Override public void doSaveAs() {
    	// Ignore, we do not use custom files
    }

    public SmartFolderHomeEditor() {
    	super();
    }

    @Override public void init( IEditorSite site, IEditorInput input ) {
    	setSite(site);
    	setInput(input);
        // The root icon is loaded here but is not used as the tab image; setInput sets a different
        // one.
        icon = PluginActivator.getDefault().getImage("smart_folder_root");
    }	
    
    @Override public boolean isDirty() { return false; }
    @Override public boolean isSaveAsAllowed() { return false; }
    
    @SuppressWarnings("serial")
	public void createPartControl(Composite parent) {
		// Create a custom widget library toolkit to give our environment a special "look and feel"
	    Control[] siblings = parent.getParent().getChildren();
		toolkit = new ThemedFormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
	    // The same GridLayout instance, with every margin zeroed, serves both the form and its
	    // body so the browser fills the whole area.
	    GridLayout layout = new GridLayout();
		layout=new GridLayout();
		layout.numColumns=1;
		layout.marginLeft=0; layout.marginRight=0; layout.marginTop=0; layout.marginBottom=0; layout.marginWidth=0; layout.marginHeight=0;
		form.setLayout(layout);		
		body = form.getBody();
		body.setLayout(layout);
		GridData contentsData = new GridData(GridData.FILL_BOTH);
		body.setLayoutData(contentsData);
		
		// The browser comes from a MouseUpScriptEditor built for CATEGORIES pages.
		browser = new MouseUpScriptEditor(body, this, PageType.CATEGORIES).getBrowser();
		GridData htmlData = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(htmlData);

		SmartFolderHomeEditorInput input = new SmartFolderHomeEditorInput();
		// form is already set at this point, so showHome does not call createPartControl again; it
		// only sets the name and loads the page.
		showHome(null);    
		
		form.reflow(true);
		getSite().getPage().addPartListener(this);		
		// Help requested from this part's parent composite resolves to the cookbook editor context
		// id.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.taldelin.dralevia.ui.cookbookeditor"); 
    }

    /**
     * A null parent never creates controls. If no form exists yet, only the part name is set and
     * reloadBrowser does nothing because browser is still null.
     */
    public final void showHome( Composite parent ) {
		if ( form == null && parent != null ) createPartControl(parent);
		setPartName("Smart Folders");		
		firePropertyChange(PROP_TITLE);
		reloadBrowser();
    }     

    @Override public void setFocus() {
	// The bookshelf view is found by its view id on the active page; if that view is not open,
	// nothing is selected.
	BookshelfView bookshelfView = (BookshelfView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.taldelin.dralevia.ui.views.bookshelfView");
	if ( bookshelfView != null ) { 
	    // This selects the "Smart Folders" shelf with a null second argument and false as the
	    // third.
	    bookshelfView.selectShelf("Smart Folders",null,false);
	    RecipeView recipeView = PerspectiveManager.getRecipeView();
	}
    }    
    @Override public void partActivated(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderHomeEditor")) {
	     
	}
    }
    @Override public void dispose() {
    	// The part listener added in createPartControl is removed before super.dispose.
    	getSite().getPage().removePartListener(this);
    	super.dispose();
    }
    @Override public void partBroughtToTop(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderHomeEditor")) {
	    
	}
    }
    @Override public void partClosed(IWorkbenchPartReference partRef) { }
    @Override public void partDeactivated(IWorkbenchPartReference partRef) { }
    /**
     * When a part with this editor's id is hidden, the capture tools are updated with false.
     */
    @Override public void partHidden(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderHomeEditor")) {
	    ToolbarController.getInstance().disableCaptureTools(false);
	}
    }
    @Override public void partInputChanged(IWorkbenchPartReference partRef) { }
    @Override public void partOpened(IWorkbenchPartReference partRef) { }
    @Override public void partVisible(IWorkbenchPartReference partRef) { }

    /* --- Help system --- */
    @SuppressWarnings("rawtypes")
	@Override public Object getAdapter(Class adapter) {
		// IContextProvider requests get a new MyContextProvider; every other adapter class goes to
		// EditorPart.
		if (adapter.equals(IContextProvider.class)) { return new MyContextProvider(this); }
		return super.getAdapter(adapter);
    }
    private void loadHomeUrl() {
	// The page is stopped before the same fixed URL is set again, so a reload restarts any load
	// still in progress.
	browser.stop();
	browser.setUrl("http://localhost:5918/smartfolderhome-editor");
    }    
    
    private void reloadBrowser() { 
		// The guard skips loading before the browser exists and after it has been disposed.
		if ( browser != null && !browser.isDisposed() ) {
			loadHomeUrl();
		}
    }    
    
    @Override protected void setInput( IEditorInput input ) {
		super.setInput(input);
		// Every input gets the same category image, and the title event makes the workbench
		// refresh the tab.
		setTitleImage(PluginActivator.getDefault().getImage("category"));
		firePropertyChange(PROP_TITLE);
    }


    /**
     * Gives the same cookbook editor help context for every target. NONE tells the help system
     * that the context does not change with selection or focus.
     */
    public static class MyContextProvider implements IContextProvider {
    	private SmartFolderHomeEditor editor;		
    	public MyContextProvider(SmartFolderHomeEditor editor) {
    	    this.editor = editor;
    	}
    	@Override public int getContextChangeMask() { return NONE; }
    	@Override public IContext getContext(Object arg0) { return HelpSystem.getContext("com.taldelin.dralevia.ui.cookbookeditor"); }
    	@Override public String getSearchExpression(Object arg0) { return null; }       
    }
}
