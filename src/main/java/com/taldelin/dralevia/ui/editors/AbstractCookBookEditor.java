package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.HomePage;
import com.dralevia.ui.IngredientsFormPage;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Cook Book Editor
 * 
 */

public class AbstractCookBookEditor extends FormEditor implements IPartListener2, ISaveablePart2 {

    private ChapterEditor chapterEditor = null;
    private RecipeEditor recipeEditor = null;
    private KitchenViewRecipeEditor kitchenViewRecipeEditor = null;
    private CookBookEditor cookBookEditor = null;
    private InternetSearchEditor internetSearchEditor = null;
    private CookBookLibraryEditor cookBookLibraryEditor = null;
    private CategoryHomeEditor categoryHomeEditor = null;
    private SmartFolderHomeEditor smartFolderHomeEditor = null;
    private SmartFolderEditor smartFolderEditor = null;
    private CategoryEditor categoryEditor = null;
    private MenuHomeEditor menuHomeEditor = null;

    /** Flag indicating whether the editor is locked */
    private boolean locked = false;

    /** Editor history */
    private List<Object> history = new ArrayList<Object>();
    /**
     * -1 means the history is empty; otherwise it indexes the current entry in history.
     */
    private int historyIndex = -1;

    /**
     * Initialised when the class loads, so the plugin activator must already be started.
     */
    private static ILog log = PluginActivator.getDefault().getLog();
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        setTitleImage(PluginActivator.getDefault().getImage("home"));
    }
    
    /**
     * Creates page for the Cook Book Form Editor.
     * 
     * @see FormEditor#addPages()
     */
    @Override
    protected void addPages() {
        try {
            chapterEditor = new ChapterEditor();
            recipeEditor = new RecipeEditor();
            kitchenViewRecipeEditor = new KitchenViewRecipeEditor();
            cookBookEditor = new CookBookEditor();
            internetSearchEditor = new InternetSearchEditor(this);
            cookBookLibraryEditor = new CookBookLibraryEditor();
            categoryHomeEditor   = new CategoryHomeEditor();
            menuHomeEditor = new MenuHomeEditor();
            categoryEditor  = new CategoryEditor();
            smartFolderHomeEditor  = new SmartFolderHomeEditor();
            smartFolderEditor  = new SmartFolderEditor();

            // an inactive reusable input opens the home page without a location
            IEditorInput input = getEditorInput();
            // An inactive reusable input gives the home page a null location; any other input
            // gives an empty string.
            if (input instanceof ReusableFormEditorInput) {
                ReusableFormEditorInput rfei =
                        (ReusableFormEditorInput) input;
                if (!rfei.isActive()) {
                    addPage(new HomePage(this, null));
                } else {
                    addPage(new HomePage(this, ""));
                }
            } else {
                addPage(new HomePage(this, ""));
            }

            // Runs only if every page was added; a PartInitException skips it and is logged
            // instead.
            setPartName("Cook'n Home");

        } catch (PartInitException e) {
            Status status = new Status(
                    IStatus.ERROR,
                    "com.taldelin.dralevia.ui",
                    e.getMessage(),
                    e);
            log.log(status);
        }
    }

    /**
     * @see org.eclipse.ui.forms.editor.FormEditor#createPages()
     */
    @Override
    protected void createPages() {
        super.createPages();

        // In cases where there is only a single page, we can remove the tab
        // display for the page
        if (getPageCount() == 1 && (getContainer() instanceof CTabFolder)) {
            ((CTabFolder) getContainer()).setTabHeight(0);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.ui.part.MultiPageEditorPart#addPage(org.eclipse
     * .ui.IEditorPart, org.eclipse.ui.IEditorInput)
     */
    @Override
    public int addPage(IEditorPart editor, IEditorInput input) throws PartInitException {
        return super.addPage(editor, input);
    }

    /**
     * A page put in place of a removed one is sized while the workbench defers layouts, and GTK
     * shows it blank until the next resize: size it once more when it is shown.
     */
    @Override
    protected void pageChange(int newPageIndex) {
        super.pageChange(newPageIndex);
        final Control page = getControl(newPageIndex);
        if (page != null) {
            page.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    if (!page.isDisposed()) {
                        Rectangle b = page.getBounds();
                        page.setSize(b.width, b.height + 1);
                        page.setBounds(b);
                    }
                }
            });
        }
    }

    /** {@inheritDoc} */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Find the active child editor and perform a 'Save' on that.
        IEditorPart activeEditor = this.getActiveEditor();
        if (activeEditor != null) {
            activeEditor.doSave(monitor);
        }
    }

    /** {@inheritDoc} */
    public void doSaveAs() {
    }

    /** {@inheritDoc} */
    @Override
    protected FormToolkit createToolkit(Display display) {

        // Registered here because this is the first hook with a site and page available; the
        // editor then hears about every part on that page, including other instances of itself.
        this.getSite().getPage().addPartListener(this);

        return new FormToolkit(PluginActivator.getDefault().getFormColors(display));
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        this.getSite().getPage().removePartListener(this);
        super.dispose();
    }

    /**
     * @return The editor instance.
     */
    public final RecipeEditor getRecipeEditor() {
        return recipeEditor;
    }

    /**
     * @return The editor instance.
     */
    public final KitchenViewRecipeEditor getKitchenViewRecipeEditor() {
        return kitchenViewRecipeEditor;
    }

    /**
     * @return The editor instance.
     */
    public final ChapterEditor getChapterEditor() {
        return chapterEditor;
    }

    /**
     * @return The editor instance.
     */
    public final CookBookEditor getCookBookEditor() {
        return cookBookEditor;
    }

    /**
     * @return The editor instance.
     */
    public final InternetSearchEditor getInternetSearchEditor() {
        return internetSearchEditor;
    }

    /**
     * @return The editor instance.
     */
    public final CookBookLibraryEditor getCookBookLibraryEditor() {
        return cookBookLibraryEditor;
    }

    /**
     * @return The editor instance.
     */
    public final CategoryHomeEditor getCategoryHomeEditor() {
        return categoryHomeEditor;
    }

    /**
     * @return The editor instance.
     */
    public final SmartFolderHomeEditor getSmartFolderHomeEditor() {
        return smartFolderHomeEditor;
    }

    /**
     * @return the smartFolderEditor
     */
    public final SmartFolderEditor getSmartFolderEditor() {
        return smartFolderEditor;
    }

    /**
     * @return The editor instance.
     */
    public final MenuHomeEditor getMenuHomeEditor() {
        return menuHomeEditor;
    }

    /**
     * @return The editor instance.
     */
    public final CategoryEditor getCategoryEditor() {
        return categoryEditor;
    }

    /**
     * Returns the index of the current page.
     * 
     * @return index of the current page
     */
    public final int getCurrentPageIndex() {
        return super.getCurrentPage();
    }

    /**
     * Returns the container of the multi page editor.
     * 
     * @return the container
     */
    public final Composite getContainerComposite() {
        return getContainer();
    }

    /**
     * Sets the text of the current page.
     */
    public final void setCurrentPageText(String text) {
        setPageText(super.getCurrentPage(), text);
        firePropertyChange(IWorkbenchPart.PROP_TITLE);
    }

    /** @see MultiPageEditorPart#removePage(int) */
    @Override
    public void removePage(int pageIndex) {
        // Guards against removing from an empty editor, as showHomePage and reopenHomePage remove
        // the current page unconditionally.
        if (this.getPageCount() == 0) {
            return;
        }
        super.removePage(pageIndex);
    }

    /**
     * Prompts the user to save the editor inputs.
     */
    public int promptToSaveOnClose() {

        IEditorPart editor = this.getActiveEditor();
        if (editor != null && editor.isDirty()) {

            String title = "";
            Image image = null;
            if (editor instanceof CookBookEditor) {
                title = EditorManager.saveCookBookTitle;
                image = PluginActivator.getDefault().getImage(
                        "cookbook");
            } else if (editor instanceof ChapterEditor) {
                title = EditorManager.saveChapterTitle;
                image = PluginActivator.getDefault().getImage(
                        "chapter");
            } else if (editor instanceof RecipeEditor) {
                title = EditorManager.saveRecipeTitle;
                image = PluginActivator.getDefault().getImage(
                        "recipe");
            } else if (editor instanceof CategoryEditor) {
                title = EditorManager.saveCategoryTitle;
                image = PluginActivator.getDefault().getImage(
                        "category");
            }

            // Activate this editor before asking.
            IWorkbenchPage activePage =
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // Brings this editor to the front so the user sees which editor the save prompt refers
            // to.
            activePage.activate(this);

            // 0: save, 2: cancel
            int selectedOption = Dialogs.getInstance().askSaveChanges(
                    title,
                    editor.getEditorInput().getName(),
                    image);


            // Any answer other than 0 or 2 falls through and closes without saving.
            if (selectedOption == 2) {
                return ISaveablePart2.CANCEL; // this causes workbench to cancel
                                              // it's close
            }
            if (selectedOption == 0) {
                editor.doSave(new NullProgressMonitor());
                // A save that leaves the editor dirty is treated as failed, and the close is
                // cancelled to keep the changes.
                if (editor.isDirty()) { // still dirty: cancel the close
                    return ISaveablePart2.CANCEL;
                }
                return ISaveablePart2.YES;
            }
        }
        return ISaveablePart2.NO;
    }

    /** {@inheritDoc} */
    @Override
    public void setFocus () {
        IFormPage formPage = getActivePageInstance();
        // Ingredient pages take focus on their own control and leave the toolbar buttons as they
        // are.
        if (formPage instanceof IngredientsFormPage) {
            IngredientsFormPage page = (IngredientsFormPage)formPage;
            page.getController().getViewer().getControl().setFocus();
        } else {
            super.setFocus();
            // Back is enabled only when there is an entry before the current one.
            if (historyIndex <= 0) {
                ToolbarController.getInstance().setBackEnabled(false);
            } else {
                ToolbarController.getInstance().setBackEnabled(true);
            }
            // Forward is enabled only when the current entry is not the last one.
            if (historyIndex == -1 || historyIndex == getHistorySize() - 1) {
                ToolbarController.getInstance().setForwardEnabled(false);
            } else {
                ToolbarController.getInstance().setForwardEnabled(true);
            }
        }
    }

    /**
     * Sets the title image for this part.
     * 
     * @param titleImage
     *            the new image.
     */
    public final void applyTitleImage(Image titleImage) {
        // call the base class to set the title
        super.setTitleImage(titleImage);
    }

    /** {@inheritDoc} */
    @Override
    public void setPartName(String partName) {         
        super.setPartName(partName);        
        firePropertyChange(IWorkbenchPart.PROP_TITLE);
    }

    /** {@inheritDoc} */
    public void partActivated(IWorkbenchPartReference partRef) {
        // Every editor of this kind sees every part event, so only the instance whose input is
        // identical to this one updates the shared toolbar.
        if (partRef.getId().equals(
                "com.taldelin.dralevia.ui.AbstractEditor")) {
            AbstractCookBookEditor editor =
                    (AbstractCookBookEditor) partRef.getPart(false);
            // only update button enablement for editors whose input match
            if (editor.getEditorInput() == this.getEditorInput()) {
                if (historyIndex <= 0) {
                    ToolbarController.getInstance().setBackEnabled(false);
                } else {
                    ToolbarController.getInstance().setBackEnabled(true);
                }
                if (historyIndex == -1 || historyIndex == getHistorySize() - 1) {
                    ToolbarController.getInstance().setForwardEnabled(false);
                } else {
                    ToolbarController.getInstance().setForwardEnabled(true);
                }
            }
        }
    }

    /** {@inheritDoc} */
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(
                "com.taldelin.dralevia.ui.AbstractEditor")) {
            AbstractCookBookEditor editor =
                (AbstractCookBookEditor) partRef.getPart(false);
            // only update button enablement for editors whose input match
            if (editor.getEditorInput() == this.getEditorInput()) {
                if (historyIndex <= 0) {
                    ToolbarController.getInstance().setBackEnabled(false);
                } else {
                    ToolbarController.getInstance().setBackEnabled(true);
                }
                if (historyIndex == -1 || historyIndex == getHistorySize() - 1) {
                    ToolbarController.getInstance().setForwardEnabled(false);
                } else {
                    ToolbarController.getInstance().setForwardEnabled(true);
                }
            }
        }
    }

    /** {@inheritDoc} */
    public void partClosed(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(
                "com.taldelin.dralevia.ui.AbstractEditor")) {
            // Removes this instance's label entry when any editor with this id closes, not only
            // this one.
            if (EditorManager.textsById.containsKey(this.hashCode())) {
                EditorManager.textsById.remove(Integer.valueOf(this.hashCode()));
            }
        }
    }

    /** {@inheritDoc} */
    public void partDeactivated(IWorkbenchPartReference arg0) {
    }

    /** {@inheritDoc} */
    public void partHidden(IWorkbenchPartReference partRef) {
        if (!partRef.getId().equals(
                "com.taldelin.dralevia.ui.AbstractEditor")) {
            return;
        }

        // Hiding any editor of this id calls the shared controller, whichever instance is hidden.
        ToolbarController.getInstance().disableCaptureTools(false);
    }

    /** {@inheritDoc} */
    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    /** {@inheritDoc} */
    public void partOpened(IWorkbenchPartReference partRef) {
    }

    /** {@inheritDoc} */
    public void partVisible(IWorkbenchPartReference partRef) {
    }

    /**
     * @param o The object to navigate to
     */
    public final void navigateTo(Object o) {
        // The entry compared against is always the current one; both branches read
        // history[historyIndex].
        Object last = null;
        if (historyIndex != -1) {
            if (historyIndex == (history.size() - 1)) {
                last = history.get(history.size() - 1);
            } else {
                last = history.get(historyIndex);
            }
        }

        boolean navigateTo = true;

        if (historyIndex != -1) {
            if (o instanceof CookBookEditorInput && last instanceof CookBookEditorInput) {
                CookBook cookBookNew = ((CookBookEditorInput) o).getCookBook();
                CookBook cookBookOld = ((CookBookEditorInput) last).getCookBook();
                // Two inputs of the same kind are the same target when both ids are null or both
                // ids have equal values; such a navigation adds no history entry.
                if (cookBookNew.getId() == null) {
                    if (cookBookOld.getId() == null) {
                        navigateTo = false;
                    }
                } else {
                    if (cookBookOld.getId() != null && cookBookOld.getId().longValue() == cookBookNew.getId().longValue()) {
                        navigateTo = false;
                    }
                }

            } else if (o instanceof ChapterEditorInput && last instanceof ChapterEditorInput) {
                Folder chapterNew = ((ChapterEditorInput) o).getFolder();
                Folder chapterOld = ((ChapterEditorInput) last).getFolder();
                if (chapterNew.getId() == null) {
                    if (chapterOld.getId() == null) {
                        navigateTo = false;
                    }
                } else {
                    if (chapterOld.getId() != null && chapterOld.getId().longValue() == chapterNew.getId().longValue()) {
                        navigateTo = false;
                    }
                }

            } else if (o instanceof RecipeEditorInput && last instanceof RecipeEditorInput) {
                Recipe recipeNew = ((RecipeEditorInput) o).getRecipe();
                Recipe recipeOld = ((RecipeEditorInput) last).getRecipe();
                if (recipeNew.getId() == null) {
                    if (recipeOld.getId() == null) {
                        navigateTo = false;
                    }
                } else {
                    if (recipeOld.getId() != null && recipeOld.getId().longValue() == recipeNew.getId().longValue()) {
                        navigateTo = false;
                    }
                }

            } else if (o instanceof CategoryEditorInput && last instanceof CategoryEditorInput) {
                Category catNew = ((CategoryEditorInput) o).getCategory();
                Category catOld = ((CategoryEditorInput) last).getCategory();
                if (catNew.getId() == null) {
                    if (catOld.getId() == null) {
                        navigateTo = false;
                    }
                } else {
                    if (catOld.getId() != null && catOld.getId().longValue() == catNew.getId().longValue()) {
                        navigateTo = false;
                    }
                }

            } else if (o instanceof InternetSearchEditorInput && last instanceof InternetSearchEditorInput) {
                InternetSearchEditorInput isNew = (InternetSearchEditorInput) o;
                InternetSearchEditorInput isOld = (InternetSearchEditorInput) last;
                String isNewSearchTerm = isNew.getSearchTerm();
                String isOldSearchTerm = isOld.getSearchTerm();
                if (isNewSearchTerm != null && isOldSearchTerm != null) {
                    if (isNewSearchTerm.equals(isOldSearchTerm)) {
                        navigateTo = false;
                    }
                }
                // Runs only if the search terms differed; both searches and their query strings
                // must be non-null here.
                if (navigateTo && isNew.getSearch().getQueryString().equals(isOld.getSearch().getQueryString())) {
                    navigateTo = false;
                }

            } else if (o instanceof String && last instanceof String) {
                if (o.equals(last)) {
                    navigateTo = false;
                }
                String oS = o.toString();
                String lastS = last.toString();
                // Two community URLs with the same text before their last '/' count as one page,
                // e.g. ".../forum/12" and ".../forum/13".
                if (oS.startsWith("http://community.example/") && lastS.startsWith("http://community.example/")
                        && oS.contains("/") && lastS.contains("/")) {
                    // same forum area: everything up to the last '/' matches
                    if (oS.substring(0, oS.lastIndexOf("/")).equals(
                            lastS.substring(0, lastS.lastIndexOf("/")))) {
                        navigateTo = false;
                    }
                }

            } else if (o instanceof String && last instanceof InternetSearchEditorInput) {
                // A plain string equal to the last search term is treated as the same search.
                if (o.equals(((InternetSearchEditorInput) last).getSearchTerm())) {
                    navigateTo = false;
                }
            }

            if (navigateTo) {
                // when navigating to some page instead of browsing back and
                // forward, remove the sublist
                history = history.subList(0, historyIndex + 1);
            }
        }
       
        // A duplicate target leaves history and index unchanged.
        if (!navigateTo) {
            return;
        }
        history.add(o);
        // The new entry is always the last one, so forward is always disabled below.
        historyIndex = history.size() - 1;

        if (historyIndex <= 0) {
            ToolbarController.getInstance().setBackEnabled(false);
        } else {
           ToolbarController.getInstance().setBackEnabled(true);
        }
        
        if (historyIndex == -1 || historyIndex == getHistorySize() - 1) {
            ToolbarController.getInstance().setForwardEnabled(false);
        } else {
            ToolbarController.getInstance().setForwardEnabled(true);
        }
    }

    /**
     * Backtracks the history. Searches back in history for a non-null entry.
     * @return Previous entry in the history
     */
    public final Object goBack() { 
        // Skips null entries; if no earlier non-null entry exists the index ends at 0 and null is
        // returned.
        while (historyIndex > 0) {
            Object o = history.get(historyIndex - 1);
            historyIndex--;
            if (o != null) {
                return o;
            }
        }        
        return null;
    }

    /**
     * @return The current position in the history.
     */
    public final int getHistoryIndex() {
        return historyIndex;
    }

    /**
     * Moves forward in history. Searches forward in history for a non-null
     * entry.
     * @return Next entry in the history
     */
    public final Object goForward() {
        // Stops at the last entry; with an empty history nothing moves and null is returned.
        while (historyIndex != -1 && historyIndex != (history.size() - 1)) {
            Object o = history.get(historyIndex + 1);
            historyIndex++;
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /**
     * @return The amount of pages in the history
     */
    public final int getHistorySize() {
        return history.size();
    }

    /**
     * Navigates to the given location.
     * @param url The location to navigate to
     */  
    public final void showHomePage(String url){
        // first check if there is already a home page open
        // if so, navigate to the specified url
        if (getActivePageInstance() != null && getActivePageInstance() instanceof HomePage) {
            // An existing home page is reused; its history and browser state are kept.
            HomePage home = (HomePage) getActivePageInstance();
            home.navigate(url);
        } else {
            // abandon the last instance
            removePage(super.getCurrentPage());

            // create a new home page from scratch
            HomePage homePage = new HomePage(this, url);
            try {
                addPage(homePage);
                // The new page is made active by its id, not by the index it was added at.
                setActivePage(HomePage.WELCOME_ID);
                setPartName("Cook'n Home");
                Image titleImage =
                       PluginActivator.getDefault().getImage(
                                "home");

                // set the title
                super.setTitleImage(titleImage);
            } catch (PartInitException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the current page with a new home page.
     * @param url The URL to navigate to
     * @param back Passed on to the home page
     * @param forward Passed on to the home page
     */  
    public final void reopenHomePage(final String url, final boolean back, final boolean forward){
        
        // abandon the last instance
        removePage(super.getCurrentPage());

        // create a new home page from scratch
        HomePage homePage = new HomePage(this, url, back, forward);
        try {
            addPage(homePage);
            setActivePage(HomePage.WELCOME_ID);
            setPartName("Cook'n Home");
            Image titleImage =
                    PluginActivator.getDefault().getImage(
                            "home");

            // set the title
            super.setTitleImage(titleImage);
        } catch (PartInitException ex) {
            ex.printStackTrace();
        }       
    }
    
    /**
     * @return The current browser for the editor, if any.
     */
    public final Browser getBrowser() {
        Browser browser = null;
        if (getActivePageInstance() instanceof HomePage) {
            browser = ((HomePage) getActivePageInstance()).getBrowser();
        }
        return browser;
    }

	/**
	 * @return the locked
	 */
	public final boolean isLocked() {
		return locked;
	}

	/**
	 * @param locked the locked to set
	 */
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Records an editor input (or a home page location) in the navigation history.
	 *
	 * @param o the input or location navigated to
	 */
	public final void addToHistory(Object o) {
		navigateTo(o);
	}

	/**
	 * @return the container of the multi page editor
	 */
	public final Composite getEditorContainer() {
		return getContainer();
	}

	/**
	 * Sets the text of the current page.
	 *
	 * @param title the page text
	 */
	public final void setPageTitle(String title) {
		setCurrentPageText(title);
	}

	/**
	 * Sets the title image of this part.
	 *
	 * @param image the title image
	 */
	public final void setImage(Image image) {
		applyTitleImage(image);
	}

	/**
	 * Hands a recipe input to the recipe editor shown in this editor.
	 *
	 * @param input the recipe editor input
	 */
	public final void setEditorInput(RecipeEditorInput input) {
		if (getActiveEditor() instanceof RecipeEditor) {
			((RecipeEditor) getActiveEditor()).setEditorInput(input);
		}
	}

	/**
	 * Adds a home page showing the given location, unless a home page is already shown, which
	 * then navigates to the location.
	 *
	 * @param url the location to show; null opens the home page without a location
	 */
	public final void addWelcomePage(String url) {
		if (getActivePageInstance() instanceof HomePage) {
			if (url != null) {
				((HomePage) getActivePageInstance()).navigate(url);
			}
			return;
		}
		try {
			addPage(new HomePage(this, url));
			setActivePage(HomePage.WELCOME_ID);
			setPartName("Cook'n Home");
			super.setTitleImage(PluginActivator.getDefault().getImage("home"));
		} catch (PartInitException ex) {
			log.log(new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", ex.getMessage(), ex));
		}
	}
}
