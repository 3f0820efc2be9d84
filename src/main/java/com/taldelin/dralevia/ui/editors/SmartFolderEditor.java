/*
 * Workbench editor that shows one smart-folder category as a page in an embedded browser, loaded
 * from the local server with the category title in the query string. openEditor either replaces
 * the category shown here or, on the prompt's duplicate choice, opens a second editor. Each shown
 * input is appended to a back/forward history whose position enables or disables the toolbar's
 * back and forward buttons. init registers a down-sync listener, createPartControl registers a
 * page part listener, and dispose removes both. setFocus keeps the bookshelf view's selection in
 * step with the shown category.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Model;
import com.taldelin.dralevia.core.service.DownSyncProgressListener;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.PageType;
import com.taldelin.dralevia.ui.editors.browser.MouseUpScriptEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IContextProvider;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

public class SmartFolderEditor extends EditorPart implements DownSyncProgressListener, IPartListener2, ISaveablePart2 {
    private ThemedFormToolkit toolkit; // Widget factory
    private ScrolledForm form;
    private Composite body;
    private boolean busy = false;
    private boolean ready = false;
    private Image icon = null;
    /**
     * Inputs shown in this editor, oldest first. historyIndex marks the current entry and stays -1
     * until the first recordHistory call.
     */
    private List<IEditorInput> history = new ArrayList<IEditorInput>();
    private int historyIndex = -1;
    private int historySize() { return history.size(); }
    private Browser browser;
    private static ILog log = PluginActivator.getDefault().getLog();

    public SmartFolderEditor() { super(); }

    @Override public void doSave(IProgressMonitor monitor) { /* Ignore, we do not use custom files */ }
    @Override public void doSaveAs() { /* Ignore, we do not use custom files */ }

    public void init( IEditorSite site, IEditorInput input ) {
	setSite(site);
	setInput(input);
	icon = PluginActivator.getDefault().getImage("smart_folder");
	// Observe model changes
	SyncService ss = ServiceFactory.getInstance().getSyncService();
	// This registration must be undone in dispose, or the sync service keeps a reference to a
	// closed editor.
	ss.addDownSyncProgressListener(this);
    }

    @Override public boolean isDirty() { return false; }
    @Override public boolean isSaveAsAllowed() { return false; }
    @SuppressWarnings("serial")
    public void createPartControl(Composite parent) {
	toolkit = new ThemedFormToolkit(parent.getDisplay());  
	form = toolkit.createScrolledForm(parent);
	form.setBackgroundImage(PluginActivator.getDefault().getImage("formBg"));
	body = form.getBody();
	GridLayout layout = new GridLayout();
	layout.numColumns=1;
	// All margins are zeroed so the browser fills the form edge to edge.
	layout.marginLeft=0; layout.marginRight=0; layout.marginTop=0; layout.marginBottom=0; layout.marginWidth=0; layout.marginHeight=0;
	form.setLayout(layout);
	// The same GridLayout instance serves both the form and its body.
	body.setLayout(layout);
	toolkit.adapt(body, true, true);
	    
	// The browser comes from a MouseUpScriptEditor built for CATEGORY pages; this editor keeps
	// only the Browser itself.
	browser = new MouseUpScriptEditor(body, this, PageType.CATEGORY).getBrowser();
	GridData htmlData = new GridData(GridData.FILL_BOTH);
	browser.setLayoutData(htmlData);
		
	// This call has to follow browser creation, because updateTitle loads the page through
	// reloadBrowser, which does nothing while browser is null.
	updateTitle();
		
	form.reflow(true);
	getSite().getPage().addPartListener(this);
    }
    
    /**
     * Throws ClassCastException if the editor input is not a SmartFolderEditorInput; every caller
     * below relies on that type.
     */
    private Category getCategory() { final Category category = ((SmartFolderEditorInput)getEditorInput()).getCategory(); return category; }
    
    private void updateTitle() {
		final Category category = getCategory(); 
		reloadBrowser();
	    	AbstractCookBookEditor ccf = null;
	    	// This reads the active editor of the active page, which need not be this editor. Both
	    	// part names change only when that editor is an AbstractCookBookEditor; otherwise this
	    	// editor's tab title is left as it was.
	    	IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	    	if (editor instanceof AbstractCookBookEditor ) {
		    ccf = ((AbstractCookBookEditor)editor);
		    ccf.setPartName(category.getTitle());
		    setPartName(category.getTitle());
		}
    }

    /**
     * Returns whichever editor ends up showing the category. Prompt choice 0 keeps this editor if
     * it is still dirty, 2 cancels, and 3 opens a duplicate editor. Any other value falls through
     * to replacing this editor's input. Since isDirty returns false here, the usual path is the
     * replacement at the end.
     */
    public final SmartFolderEditor openEditor( SmartFolderEditorInput category, Composite parent ) {
	// Controls are created first so the browser exists before a new input is loaded.
	if ( form == null ) createPartControl(parent);
	if ( isDirty() ) {
	    // Need to prompt to save first	
	    int choice = NotificationService.getInstance().askEditorSave(EditorManager.saveCategoryTitle,getTitle(),icon);
	    if (choice == 0) {  
		// Save
		// Saving is still unsupported for smart folders
		if ( isDirty() ) return this; // Return if we couldn't save
	    }
	    else if (choice == 2) { 
		return this; //Cancel
	    }
	    else if (choice == 3) { 
		// Duplicate
		IEditorPart ap;
		IWorkbenchPage appPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		//Make sure we don't reject this editor for being a dup
		category.markReopened(true);
		try {
			ap = appPage.openEditor(category,"com.taldelin.dralevia.ui.SmartFolderEditor" );
		} catch (PartInitException e) {
			// On failure the error is logged under the plugin id, and this editor is returned
			// unchanged.
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
		    log.log(status);
		    return this;
		}
		// The cast depends on the editor id above being registered to this class.
		SmartFolderEditor rfc = (SmartFolderEditor)ap;  	
		// The new editor sets its own input, title and history here. The extra recordHistory call
		// that follows finds the same category at the current position and returns without adding
		// a duplicate entry.
		rfc.openEditor(category,parent);
		rfc.recordHistory(category);
		appPage.activate(rfc);
		return rfc;
	    }
	}
	// Proceed to replace the category in this editor
	if (form == null) { createPartControl(parent); }
	// Order matters: setInput must come before updateTitle, because getCategory reads the editor
	// input.
	setInput(category);
	updateTitle();
	recordHistory(category);
	return this;
    }

    /**
     * ISaveablePart2.NO closes the editor without asking to save.
     */
    public int promptToSaveOnClose() { return NO; }  //Smart folders are never saved on close

    /**
     * With 3 history entries, index 2 enables back and disables forward, while index 0 disables
     * back and enables forward. An empty history (index -1) disables both.
     */
    @Override public void partActivated(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderEditor")) {
	    if (historyIndex <= 0) ToolbarController.getInstance().setBackEnabled(false);
	    else ToolbarController.getInstance().setBackEnabled(true);
	    if (historyIndex == -1 || historyIndex == historySize()-1) ToolbarController.getInstance().setForwardEnabled(false);
	    else ToolbarController.getInstance().setForwardEnabled(true);    		
	}
    }
    @Override public void partBroughtToTop(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderEditor")) {
	    if (historyIndex <= 0) ToolbarController.getInstance().setBackEnabled(false);
	    else ToolbarController.getInstance().setBackEnabled(true);
	    if (historyIndex == -1 || historyIndex == historySize()-1) ToolbarController.getInstance().setForwardEnabled(false);
	    else ToolbarController.getInstance().setForwardEnabled(true);
	}
    }
    @Override public void partClosed(IWorkbenchPartReference partRef) { }
    @Override public void partDeactivated(IWorkbenchPartReference partRef) { }
    /**
     * When a part with this editor's id is hidden, the capture tools are updated with false.
     */
    @Override public void partHidden(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderEditor")) {
	    ToolbarController.getInstance().disableCaptureTools(false);
	}
    }
    @Override public void partInputChanged(IWorkbenchPartReference partRef) { }
    /**
     * Opening any part with this editor's id switches to the recipe browser perspective.
     */
    @Override public void partOpened(IWorkbenchPartReference partRef) {
	if (partRef.getId().equals("com.taldelin.dralevia.ui.SmartFolderEditor")) {
	    PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true);
	}
    }
    @Override public void partVisible(IWorkbenchPartReference partRef) { }
    
    /**
     * Skips the input when its category has the same id as the current entry, where two null ids
     * also count as the same. Otherwise it drops every entry after the current one and appends the
     * input. Example: history [A,B,C] at index 1 plus D becomes [A,B,D] at index 2.
     */
    private void recordHistory(IEditorInput input) {
	if (historyIndex != -1) {
	    // The current entry is the last one unless the user has stepped back, in which case it is
	    // the entry at historyIndex.
	    IEditorInput historyInput = history.get(history.size()-1);
	    if (historyIndex != history.size()-1)
		historyInput = history.get(historyIndex);
	    if (historyInput instanceof SmartFolderEditorInput) {
		Category historyCategory = ((SmartFolderEditorInput)historyInput).getCategory();
		Category category = ((SmartFolderEditorInput)input).getCategory();
		// A null new id matches only a null current id. A non-null id matches only an equal
		// non-null id, compared by value through longValue.
		if (category.getId() == null) { if (historyCategory.getId() == null) return; }
		else if (historyCategory.getId() != null && historyCategory.getId().longValue() == ((SmartFolderEditorInput)input).getCategory().getId().longValue())
		    return;
	    }
	    // history becomes a view of the first historyIndex+1 entries, so the add below writes
	    // through to the backing list at that position.
	    history = history.subList(0,historyIndex+1);
	}
	history.add(input);
	historyIndex = history.size()-1;
	// After an add the index always points at the last entry, so forward is disabled here and back
	// is enabled from the second entry onward.
	if (historyIndex <= 0) ToolbarController.getInstance().setBackEnabled(false);
	else ToolbarController.getInstance().setBackEnabled(true);
	if (historyIndex == -1 || historyIndex == historySize()-1) ToolbarController.getInstance().setForwardEnabled(false);
	else ToolbarController.getInstance().setForwardEnabled(true);	
    }

    /* --- Contextual help --- */
    @SuppressWarnings("rawtypes") 
    @Override public Object getAdapter( Class adapter ) {
	adapter.equals( IContextProvider.class );
	// Every adapter request, including IContextProvider, is answered by EditorPart.
	return super.getAdapter(adapter);
    }
    private void loadCategoryUrl() {
	final Category category = getCategory(); 	
	// Stopping first cancels any page still loading so it cannot finish after the new URL is set.
	browser.stop();
	// The title is URL-encoded before it is appended to the query string.
	String title;
	// URLEncoder turns a title such as "Quick & Easy" into "Quick+%26+Easy". The raw title is used
	// only if UTF-8 is reported as unsupported.
	try { title = URLEncoder.encode(category.getTitle(), "UTF-8"); }
	catch (UnsupportedEncodingException e) { title = category.getTitle(); }
	browser.setUrl("http://localhost:5918/smartfolder-editor?title=" + title);
    }

    public final void reloadBrowser() { 
	// The guard covers calls made before createPartControl, and calls made after the browser
	// widget has been disposed.
	if ( browser != null && !browser.isDisposed() ) {
	    loadCategoryUrl();
	}
    }    
    @Override protected void setInput( IEditorInput input ) {
	super.setInput(input);
	// The tab icon stays the same category image whatever the input is, and the PROP_TITLE event
	// makes the workbench refresh the tab.
	setTitleImage(PluginActivator.getDefault().getImage("category")); // Fixed icon
	firePropertyChange(PROP_TITLE);
    }

    /**
     * Down-sync callbacks are accepted but ignored; the page is not reloaded when the model
     * changes.
     */
    @Override public void changed(Model model) { } // Nothing to do here
    @Override public void added(Model model) { }
    @Override public void deleted(Model model) { }
   
    @Override public void dispose() {
	// De-register down-sync progress report listener
       SyncService ss = ServiceFactory.getInstance().getSyncService();
       // Both listeners are removed before super.dispose, while the site and page are still
       // reachable.
       ss.removeDownSyncProgressListener(this);	
       getSite().getPage().removePartListener(this);
       super.dispose();
    }

    @Override public void setFocus() { 
	// Try to synchronize the category tree browser
    	SmartFolderEditorInput input = (SmartFolderEditorInput)getEditorInput();
    	Category category = input.getCategory();
	BookshelfView bookshelfView = PerspectiveManager.getBookshelfView();
	// Categories with a null id are not selected in the bookshelf; the recipe view's context menu
	// is refreshed only after a selection.
	if ( bookshelfView != null && category.getId()!=null ) { 
	    bookshelfView.selectCategory(category,"Smart Folders",false);
	    RecipeView recipeView = PerspectiveManager.getRecipeView();
	    if ( recipeView != null )
		recipeView.refreshContextMenu();
	}
    }
}
