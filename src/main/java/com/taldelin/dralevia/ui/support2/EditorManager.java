/*
 * Routes cookbook navigation into a multi-page AbstractCookBookEditor and holds state that the
 * views share. Each navigation show method finds or opens that editor and asks
 * confirmEditorSwitch. On 1 it swaps the current page in place, on 3 it opens a second editor
 * through the matching open method, and on 2 it keeps the page; it then activates the result. The
 * refresh methods walk the open editors and reload pages that show a changed entity, offering to
 * save dirty ones first. The singleton keeps LruCache maps per entity type, a one-shot file byte
 * cache, the store lists and the shopping list, and static helpers select table rows, regroup
 * editor stacks, upload search terms and parse a book list.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.core.util.FeatureUtil;
import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.LibraryDialog;
import com.dralevia.ui.LruCache;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.PerspectiveChangedDialog;
import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.RssPinnable;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditor;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditor;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.editors.InternetSearchEditor;
import com.taldelin.dralevia.ui.editors.InternetSearchEditorInput;
import com.taldelin.dralevia.ui.editors.KitchenViewRecipeEditor;
import com.taldelin.dralevia.ui.editors.MenuHomeEditor;
import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.SearchEditor;
import com.taldelin.dralevia.ui.editors.SmartFolderEditor;
import com.taldelin.dralevia.ui.editors.SmartFolderEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderHomeEditor;
import com.taldelin.dralevia.ui.editors.SmartFolderHomeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.model.BookInfo;
import com.taldelin.dralevia.ui.model.InternetSearchParameters;
import com.taldelin.dralevia.ui.model.MenuTreeParent;
import com.taldelin.dralevia.ui.model.PluginInfo;
import com.taldelin.dralevia.ui.model.ThemeInfo;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.ingredients.SmartFolderManager;
import com.taldelin.dralevia.ui.template.StartPageTemplates;
import com.taldelin.dralevia.ui.cloudsync.CloudSyncDialog;
import com.taldelin.dralevia.ui.cloudsync.DialogMessage;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.webux.browser.BuyCookbookFunction;
import com.taldelin.dralevia.ui.webux.browser.BuyThemeFunction;
import com.taldelin.dralevia.ui.webux.browser.ExternalCookbookDownloadBrowserFunction;
import com.taldelin.dralevia.ui.webux.browser.PurchaseCookbookFunction;
import com.taldelin.dralevia.ui.webux.browser.PurchasePluginFunction;
import com.taldelin.dralevia.ui.webux.browser.PurchaseThemeFunction;
import com.taldelin.dralevia.ui.webux.browser.ReDownloadCookbookFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Central access to the cookbook editors, the entity caches and the
 * store data lists.
 */
public final class EditorManager {
	
	/**
	 * The save titles are resolved once, when the class is initialised, and stay fixed after that.
	 * confirmEditorSwitch and the refresh methods pass them as the heading of the save and refresh
	 * prompts.
	 */
	public static final String saveGroupTitle = AppMessages.getMessage("save.group.title");
	public static final String saveUnitTitle = AppMessages.getMessage("save.unit.title");
	public static final String saveBrandTitle = AppMessages.getMessage("save.brand.title");
	public static final String saveIngredientTitle = AppMessages.getMessage("save.ingredient.title");
	public static final String saveMenuTitle = AppMessages.getMessage("save.menu.title");
	public static final String saveCategoryTitle = AppMessages.getMessage("save.category.title");
	public static final String saveRecipeTitle = AppMessages.getMessage("save.recipe.title");
	public static final String saveChapterTitle = AppMessages.getMessage("save.chapter.title");
	public static final String saveCookBookTitle = AppMessages.getMessage("save.cookbook.title");

	/** singleton instance */
	private static EditorManager instance = null;
    /** top N recipes */
    private final LruCache<Long, Recipe> recipeCache =  new LruCache<Long, Recipe>(50);
    /** top N folders */
    private final LruCache<Long, Folder> folderCache = new LruCache<Long, Folder>(50);
    
    /** top N cook books */
    private final LruCache<Long, CookBook> cookBookCache = new LruCache<Long, CookBook>(50);
    
    /** top N categories */
    private final LruCache<Long, Category> categoryCache = new LruCache<Long, Category>(50);

    /** top N menus */
    private final LruCache<Long, Menu> menuCache = new LruCache<Long, Menu>(50);
	
    /** file cache */
    private final HashMap<String, byte[]> fileCache = new HashMap<String, byte[]>();
    /** the menu tree */
    private List<MenuTreeParent> menuTree = null;
	/** flag indicating whether we are capturing a recipe */
	public static boolean recipeCapturing = false;
	public static boolean checkingNutrientPreferences;
	public static boolean checkingNewTabPreference;
	/** perspective change alert enabled */
	public static boolean perspectiveAlertEnabled = true;
	/** the shopping list */
	private ShoppingList shoppingList = null;
	/** book info cache */
	private List<BookInfo> bookInfos = null;
	/** book sample info cache */
	private List<BookInfo> sampleBookInfos = null;
	/** plugin info list */
	private List<PluginInfo> pluginInfos = null;
	/** featured plugins */
	private List<PluginInfo> featuredPluginInfos = null;
	/** theme info cache */
	private List<ThemeInfo> themeInfos = null;
	/** featured theme info cache */
	private List<ThemeInfo> featuredThemeInfos = null;
	/** the search term */
	private String searchTerm = "";
	public static final Map<Integer, String> textsById = new HashMap<Integer, String>();

	/**
	 * The constructor is private, so getInstance is the only way to get an instance. The instance
	 * methods below all work on the caches and lists of that one object.
	 */
	private EditorManager() {
	}

    /**
     * Returns the singleton instance
     * @return the singleton instance
     */
    public static EditorManager getInstance() {
    	
    	// The instance is created on the first call, and every later call returns the same object.
    	// The caches and store lists therefore live as long as the class does.
    	if (instance == null) {
    		instance = new EditorManager();
    	}
    	
    	return instance;
    }

    /**
     * Selects the item whose text matches, or the first item
     * @param table the table to select the rows in
     * @param text the item text to look for
     */
    public static void selectItemByText(TableViewer table, String text) {
    	
    	TableItem[] items;
    	Object selectedItem;
    	String itemText;
    	
    	items = table.getTable().getItems();
    	
    	// An empty table is left unchanged. Otherwise the first row's data is the fallback
    	// selection when no row text matches.
    	if (items.length > 0) {
    		
    		selectedItem = items[0].getData();
    		
    		for (int index = 0; index < items.length; index++) {
    			
    			itemText = items[index].getText();
    			
    			// The comparison ignores case and the loop breaks at the first hit. With rows
    			// "Salt" and "salt", a search for "SALT" selects the "Salt" row.
    			if (itemText.equalsIgnoreCase(text)) {
    				
    				selectedItem = items[index].getData();
    				
    				break;
    			}
    		}
    		
    		// The row is selected by its data object, not by its index. reveal then scrolls that
    		// row into view.
    		table.setSelection(new StructuredSelection(selectedItem));
    		
    		table.reveal(selectedItem);
    	}
    	
    }

    /**
     * Sets the menu tree
     * @param menuTree the menu tree to set
     */
    public final void setMenuTree(List<MenuTreeParent> menuTree) {
    	
    	this.menuTree = menuTree;
    }

    /**
     * @return the menuTree
     */
    public final List<MenuTreeParent> getMenuTree() {
    	return menuTree;
    }

    /**
     * Use this utility method to select the first item in a table
     * @param table the table to select the rows in
     */
    public static void selectFirstItem(TableViewer table) {
    	
    	TableItem[] items;
    	Object selectedItem;
    	
    	items = table.getTable().getItems();
    	
    	// Nothing is selected when the table is empty or when the first row has no data object
    	// bound to it.
    	if (items.length > 0) {
    		
    		selectedItem = items[0].getData();
    		
    		if (selectedItem != null) {
    			
    			table.setSelection(new StructuredSelection(selectedItem));
    			
    			table.reveal(selectedItem);
    		}
    		
    	}
    	
    }

	/**
	 * Confirms changes of a dirty active editor before it is switched to another entity.
	 * @return 1 for yes, 2 for no, and 3 for open new.
	 */
	public static int confirmEditorSwitch(AbstractCookBookEditor editor, int type, Long entityId, boolean isSameEntity) {

		int choice;
		Image titleIcon;
		int editorType;
		long editorEntityId;
		IEditorPart activeEditor;
		String entityTitleName;
		
		entityTitleName = "";
		editorType = 0;
		titleIcon = null;
		// -1 stands for an unsaved entity or a page kind that is not recognised. The same-entity
		// test below refuses to match it.
		editorEntityId = -1L;
		choice = 0;
		// The active page inside the multi-page editor drives both checks. Callers pass type 0 for
		// a cook book, 1 chapter, 2 recipe, 3 category, 4 kitchen recipe, 5 smart folder, and -1
		// for pages that have no entity.
		activeEditor = editor.getActiveEditor();

		// The same-entity shortcut runs only when the caller asks for it; every caller in this
		// class passes true.
		if (isSameEntity) {
			
			if (activeEditor instanceof CookBookEditor) {

				CookBookEditorInput cookBookEditorInput = (CookBookEditorInput) activeEditor.getEditorInput();
				// A cook book with a null id has not been saved yet. editorEntityId then stays -1,
				// so the request can never count as the same entity.
				if (cookBookEditorInput.getCookBook().getId() != null) {
					editorType = 0;
					editorEntityId = cookBookEditorInput.getCookBook().getId();
				}

			} else if (activeEditor instanceof ChapterEditor) {

				ChapterEditorInput chapterEditorInput = (ChapterEditorInput) activeEditor.getEditorInput();
				if (chapterEditorInput.getFolder().getId() != null) {
					editorType = 1;
					editorEntityId = chapterEditorInput.getFolder().getId();
				}

			} else if (activeEditor instanceof KitchenViewRecipeEditor) {
				
				// This branch comes before the RecipeEditor branch, so a kitchen page gets code 4
				// even if it would also pass the RecipeEditor test.
				RecipeEditorInput recipeEditorInput = (RecipeEditorInput) activeEditor.getEditorInput();
				
				if (recipeEditorInput.getRecipe().getId() != null) {
					editorType = 4;
					editorEntityId = recipeEditorInput.getRecipe().getId();
				}
				
			} else if (activeEditor instanceof RecipeEditor) {

				RecipeEditorInput recipeEditorInput = (RecipeEditorInput) activeEditor.getEditorInput();

				if (recipeEditorInput.getRecipe().getId() != null) {
					editorType = 2;
					editorEntityId = recipeEditorInput.getRecipe().getId();
				}

			} else if (activeEditor instanceof CategoryEditor) {

				CategoryEditorInput categoryEditorInput;
				
				categoryEditorInput = (CategoryEditorInput) activeEditor.getEditorInput();

				if (categoryEditorInput.getCategory().getId() != null) {
					editorType = 3;
					editorEntityId = categoryEditorInput.getCategory().getId();
				}
				
			} else if (activeEditor instanceof SmartFolderEditor) {
				
				SmartFolderEditorInput smartFolderEditorInput;
				
				smartFolderEditorInput = (SmartFolderEditorInput) activeEditor.getEditorInput();
				
				if (smartFolderEditorInput.getCategory().getId() != null) {
					editorType = 5;
					editorEntityId = smartFolderEditorInput.getCategory().getId();
				}
				
			}
			
			// Example: showChapter for folder 7 while chapter 7 is the active page gives type 1 ==
			// 1 and id 7 == 7. The result is 2 with no prompt, and the caller only re-activates
			// the editor. Type -1 never matches, because the page codes run from 0 to 5.
			if (type == editorType && entityId != null && editorEntityId != -1L && entityId.longValue() == editorEntityId) {
				choice = 2;
				return choice;
			}
			
		}
		
		
		// Only a dirty page triggers a prompt. A clean page, or no active page, falls through to
		// 1, and the caller then replaces the page without asking.
		if (activeEditor != null && activeEditor.isDirty()) {

			// Only these four page kinds get a title and an icon. Any other dirty page is prompted
			// with an empty title and a null icon.
			if (activeEditor instanceof CookBookEditor) {

				entityTitleName = saveCookBookTitle;
				titleIcon = PluginActivator.getDefault().getImage("cookbook");

			} else if (activeEditor instanceof ChapterEditor) {

				entityTitleName = saveChapterTitle;
				titleIcon = PluginActivator.getDefault().getImage("chapter");

			} else if (activeEditor instanceof RecipeEditor) {

				entityTitleName = saveRecipeTitle;
				titleIcon = PluginActivator.getDefault().getImage("recipe");

			} else if (activeEditor instanceof CategoryEditor) {

				entityTitleName = saveCategoryTitle;
				titleIcon = PluginActivator.getDefault().getImage("category");
			}

			// The dirty page is activated first, so the user sees the page that the modal question
			// refers to.
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			workbenchPage.activate(activeEditor);

			choice = NotificationService.getInstance().askEditorSave(entityTitleName, activeEditor.getEditorInput().getName(), titleIcon);

			// Answer 0 means save. If the save leaves the editor dirty, for example because it
			// failed or was cancelled, the result is 2 and the caller keeps the current page.
			if (choice == 0) {

				activeEditor.doSave(new NullProgressMonitor());

				return activeEditor.isDirty() ? 2 : 1;

			} else if (choice == 2) {

				return 2;

			} else if (choice == 3) {

				// 3 is passed through unchanged; the caller then opens the requested entity in a
				// new editor and leaves the dirty page alone.
				return 3;
			}

		}

		// Any other answer, including 1, lands here. The caller then overwrites the page without
		// saving it.
		return 1;
	}
    
	/**
     * Gets or opens the cook book editor
     * @param workbenchPage
     * @return abstract editor
     */
    public static AbstractCookBookEditor getOrOpenCookBookEditor(IWorkbenchPage workbenchPage) throws PartInitException {
    	
    	IEditorPart activeEditor;
    	IEditorReference[] editorReferences;
    	AbstractCookBookEditor abstractEditor;
    	
    	abstractEditor = null;
    	// If the active editor is already a cookbook editor it is used directly; otherwise the
    	// page's other editors are searched.
    	activeEditor = workbenchPage.getActiveEditor();
    	
    	if (!(activeEditor instanceof AbstractCookBookEditor)) {
    		
    	    // getSortedEditors needs the internal WorkbenchPage type, so this cast assumes the
    	    // page passed in is one.
    	    editorReferences = ((WorkbenchPage) workbenchPage).getSortedEditors();
    	    
    	    for (final IEditorReference ref : editorReferences) {

    	        // getEditor(false) does not restore editors that were never opened in this
    	        // session; those return null and are skipped. The loop does not break, so the last
    	        // match in the sorted order wins.
    	        final IEditorPart editor = ref.getEditor(false);

    	        if (editor instanceof AbstractCookBookEditor) {
    	        	abstractEditor = (AbstractCookBookEditor) editor;
    	        }
    	    }
    	    
    	} else {
    		
    		abstractEditor = ((AbstractCookBookEditor) activeEditor);

    	}
    	
    	// No cookbook editor exists, so a new one is opened. Every new editor in this class gets a
    	// fresh ReusableFormEditorInput that is locked before openEditor is called.
    	if (abstractEditor == null) {
    		
    		ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
    		reusableFormEditorInput.lock(true);

    		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
    		
    		// The toolbar controller is fetched before its static setter is called. Back
    		// navigation starts disabled because the new editor has no earlier page.
    		ToolbarController.getInstance();
    		ToolbarController.setBackEnabled(false);
    		
    	}
    	
    	return abstractEditor;
    }

	/**
	 * Opens the cook book editor
	 * @param input
	 * @param workbenchPage
	 * @param openNew open new editor or reuse existing
	 * @return abstract cook book editor
	 */
	public final AbstractCookBookEditor openCookBookEditor(ReusableFormEditorInput reusableFormEditorInput, CookBookEditorInput input, IWorkbenchPage workbenchPage, boolean openNew) throws PartInitException {
		
		AbstractCookBookEditor abstractEditor;
		CookBookEditor cookBookEditor;

		// A new editor part is always opened here; the existing one is not reused.
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");

		cookBookEditor = abstractEditor.getCookBookEditor();

		// showCookBookInEditor replaces the page and already applies the tab rule. The same rule
		// is applied again below, after the page is in place.
		showCookBookInEditor(input, abstractEditor, cookBookEditor);

		// A cook book with a null id is new. The edit tab gets focus, and "1" is stored as the tab
		// preference, so the next page opened also starts on tab 1.
		if (input.getCookBook().getId() == null) {

			cookBookEditor.focusEditTab();

			IPreferenceStore cpt = PlatformUI.getPreferenceStore();
			cpt.putValue("Editor.TabIndex", "1");

		} else {

			// The stored tab index is reused, except that 2 maps to 0. A stored 2 opens tab 0; a
			// stored 1 opens tab 1. An unset int preference reads as 0.
			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");

			if (tabIndex == 2) {
				tabIndex = 0;
			}

			cookBookEditor.selectTab(tabIndex);
		}

		// navigateTo runs last, after the page, tab and title are set up.
		abstractEditor.navigateTo(input);

		return abstractEditor;
	}	
	
	/**
	 * Opens the cookbook library editor
	 * @param reusableFormEditorInput form editor input
	 * @param input cookbook library editor input
	 * @param workbenchPage workbench page
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openCookBookLibraryEditor(ReusableFormEditorInput reusableFormEditorInput, CookBookLibraryEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		CookBookLibraryEditor cookBookLibraryEditor;
		AbstractCookBookEditor abstractEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		cookBookLibraryEditor = abstractEditor.getCookBookLibraryEditor();

		// The current page is removed before the new one is added, so the page count stays the
		// same and the editor swaps its content page instead of growing tabs. Every open and show
		// method here follows this order.
		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(cookBookLibraryEditor, input);
		
		// showLibrary builds its widgets in the container composite. It must run after addPage and
		// before setActiveEditor.
		cookBookLibraryEditor.showLibrary(abstractEditor.getContainerComposite());

		abstractEditor.setActiveEditor(cookBookLibraryEditor);

		abstractEditor.setCurrentPageText("Cookbook Library");
		
		abstractEditor.setPartName(cookBookLibraryEditor.getPartName());
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("library"));
		
		// Same tab rule as for cook books: a stored 2 becomes 0, and any other value is used as
		// is.
		int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");
		
		if (tabIndex == 2) {
			tabIndex = 0;
		}
		
		cookBookLibraryEditor.selectTab(tabIndex);
		
        abstractEditor.navigateTo(input);

		return abstractEditor;
	}
	
	/**
	 * Opens the category home editor
	 * @param reusableFormEditorInput form editor input
	 * @param input category home editor input
	 * @param workbenchPage workbench page
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openCategoryHomeEditor(ReusableFormEditorInput reusableFormEditorInput, CategoryHomeEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		CategoryHomeEditor categoryHomeEditor;
		AbstractCookBookEditor abstractEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		categoryHomeEditor = abstractEditor.getCategoryHomeEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(categoryHomeEditor, input);
		
		// Unlike the library, the category home page selects its tab before it becomes the active
		// editor.
		categoryHomeEditor.activate(abstractEditor.getContainerComposite());

		int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");
		
		if (tabIndex == 2) {
			tabIndex = 0;
		}
		
		categoryHomeEditor.selectTab(tabIndex);
		
		abstractEditor.setActiveEditor(categoryHomeEditor);
		
		abstractEditor.setCurrentPageText("Category Home");
		
		abstractEditor.setPartName(categoryHomeEditor.getPartName());
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("category"));
		
        abstractEditor.navigateTo(input);
		
		return abstractEditor;
	}

	/**
	 * Opens the Smart Folder home editor
	 * @param reusableFormEditorInput form editor input
	 * @param input smart folder home editor input
	 * @param workbenchPage workbench page
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openSmartFolderHomeEditor(ReusableFormEditorInput reusableFormEditorInput, SmartFolderHomeEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		SmartFolderHomeEditor smartFolderHomeEditor;
		AbstractCookBookEditor abstractEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		smartFolderHomeEditor = abstractEditor.getSmartFolderHomeEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(smartFolderHomeEditor, input);
		
		// The smart folder home page selects no tab; it only shows its home view.
		smartFolderHomeEditor.showHome(abstractEditor.getContainerComposite());

		abstractEditor.setActiveEditor(smartFolderHomeEditor);
		
		abstractEditor.setCurrentPageText("Smart Folders");
		
		abstractEditor.setPartName(smartFolderHomeEditor.getPartName());
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("smart_folder_root"));
		
        abstractEditor.navigateTo(input);
        
		return abstractEditor;
	}
	
	/**
	 * Opens the menu home editor
	 * @param reusableFormEditorInput form editor input
	 * @param input menu home editor input
	 * @param workbenchPage workbench page
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openMenuHomeEditor(ReusableFormEditorInput reusableFormEditorInput, MenuHomeEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		AbstractCookBookEditor abstractEditor;
		MenuHomeEditor menuHomeEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		menuHomeEditor = abstractEditor.getMenuHomeEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(menuHomeEditor, input);
		
		// initView fills the container composite; the tab selection after it relies on those
		// widgets already existing.
		menuHomeEditor.initView(abstractEditor.getContainerComposite());
		
		int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");
		
		if (tabIndex == 2) {
			tabIndex = 0;
		}
		
		menuHomeEditor.selectTab(tabIndex);
		
		abstractEditor.setActiveEditor(menuHomeEditor);
		
		abstractEditor.setCurrentPageText("Menu Home");
		
		abstractEditor.setPartName(menuHomeEditor.getPartName());

		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("menu"));
        
		abstractEditor.navigateTo(input);
		
		return abstractEditor;
	}
	
	/**
	 * Opens the chapter editor
	 * @param input
	 * @param workbenchPage
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openChapterEditor(ReusableFormEditorInput reusableFormEditorInput, ChapterEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		AbstractCookBookEditor abstractEditor;
		ChapterEditor chapterEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		chapterEditor = abstractEditor.getChapterEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(chapterEditor, input);
		
		// The chapter input is applied before the tab choice, because focusNameField and selectTab
		// both act on the controls that setChapterInput fills.
		chapterEditor.setChapterInput(input, abstractEditor.getContainerComposite());
		
		// A folder with a null id is a new chapter. The name field gets focus and tab 1 is stored
		// for later pages.
		if (input.getFolder().getId() == null) {

			chapterEditor.focusNameField();

			IPreferenceStore cpt = PlatformUI.getPreferenceStore();
			cpt.putValue("Editor.TabIndex", "1");

		} else {

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");

			if (tabIndex == 2) {
				tabIndex = 0;
			}

			chapterEditor.selectTab(tabIndex);
		}
		
		abstractEditor.setActiveEditor(chapterEditor);

		abstractEditor.setCurrentPageText("Chapter Editor");

		abstractEditor.setPartName(chapterEditor.getPartName());
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("chapter"));
        
		abstractEditor.navigateTo(input);
		
		return abstractEditor;
	}

	/**
	 * Opens the category editor
	 * @param input
	 * @param workbenchPage
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openCategoryEditor(ReusableFormEditorInput reusableFormEditorInput, CategoryEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		AbstractCookBookEditor abstractEditor;
		CategoryEditor categoryEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		categoryEditor = abstractEditor.getCategoryEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(categoryEditor, input);
		
		// The category is rendered first. A category with a null id then shows its edit tab and
		// stores tab 1; a saved one gets the stored tab with 2 mapped to 0.
		categoryEditor.openInEditor(input, abstractEditor.getContainerComposite());
		
		if (input.getCategory().getId() == null) {

			categoryEditor.showEditTab();

			IPreferenceStore cpt = PlatformUI.getPreferenceStore();
			cpt.putValue("Editor.TabIndex", "1");

		} else {

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");

			if (tabIndex == 2) {
				tabIndex = 0;
			}

			categoryEditor.selectTab(tabIndex);
		}
		
		abstractEditor.setActiveEditor(categoryEditor);

		abstractEditor.setCurrentPageText("Category Editor");
		
		abstractEditor.setPartName(categoryEditor.getPartName());
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("category"));
	    
		abstractEditor.navigateTo(input);
		
		return abstractEditor;
	}

	/**
	 * Opens the Smart Folder editor
	 * @param input
	 * @param workbenchPage
	 * @return abstract editor
	 */
	public static AbstractCookBookEditor openSmartFolderEditor(ReusableFormEditorInput reusableFormEditorInput, SmartFolderEditorInput input, IWorkbenchPage workbenchPage) throws PartInitException {
		
		AbstractCookBookEditor abstractEditor;
		SmartFolderEditor smartFolderEditor;
		
		abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		
		smartFolderEditor = abstractEditor.getSmartFolderEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(smartFolderEditor, input);
		
		// A smart folder page has no tab rule; openEditor both renders the folder and fills the
		// container.
		smartFolderEditor.openEditor(input, abstractEditor.getContainerComposite());
		
		abstractEditor.setActiveEditor(smartFolderEditor);

		abstractEditor.setCurrentPageText("Smart Folder Editor");
		
		abstractEditor.setPartName(smartFolderEditor.getPartName());
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("smart_folder"));
	    
		abstractEditor.navigateTo(input);
		
		return abstractEditor;
	}
	
	/**
	 * Opens a new tab and displays the recipe
	 * @param input
	 * @param workbenchPage
	 */
	public static void openRecipeEditor(ReusableFormEditorInput reusableFormEditorInput, RecipeEditorInput input, IWorkbenchPage workbenchPage, Recipe recipe, boolean reuse) throws PartInitException {

		// With reuse, the recipe opens as its own RecipeEditor part under the recipe editor id.
		// openEditor activates an existing part when one has an equal input, instead of creating
		// another.
		if (reuse) {

			RecipeEditor recipeEditor = (RecipeEditor) workbenchPage.openEditor(input, "com.taldelin.dralevia.ui.editors.recipeEditor");

			recipeEditor.initFromInput(input);
			recipeEditor.setRecipe(recipe);
			recipeEditor.populate(true);
			recipeEditor.updateSourceLink();
			
			recipeEditor.handleScannedRecipe();
			
			// markModified2 runs last, after the page is populated and the scanned-recipe handling
			// is done.
			recipeEditor.markModified2();

		} else {

			// Without reuse, a new multi-page editor is opened and its embedded recipe editor is
			// loaded.
			AbstractCookBookEditor abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");

			RecipeEditor recipeEditor = abstractEditor.getRecipeEditor();
	
			// The input and the recipe are set before the page swap, so the page added next
			// already carries this recipe.
			recipeEditor.initFromInput(input);
			recipeEditor.setRecipe(recipe);
			
			abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
			
			abstractEditor.addPage(abstractEditor.getRecipeEditor(), input);
			abstractEditor.setActiveEditor(recipeEditor);
	
			recipeEditor.populate(true);
	
			// The recipe page uses the stored tab index as it is; unlike the other pages, a stored
			// 2 is not mapped to 0.
			recipeEditor.selectTab(PlatformUI.getPreferenceStore().getInt("Editor.TabIndex"));
	
			abstractEditor.setCurrentPageText("Recipe Editor");
			
			abstractEditor.setPartName(recipeEditor.getPartName());
	
			abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("recipe"));
			
			abstractEditor.navigateTo(input);
		}
	}


	/**
	 * Gets the menu planning view if it is open
	 * @return menu planning view or null
	 */
	public static MenuPlanningView getMenuPlanningView() {

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
		// findView returns null when the view is not open in the active page, and the cast passes
		// that null through to the caller.
		MenuPlanningView menuPlanningView = (MenuPlanningView) workbenchPage.findView("com.taldelin.dralevia.ui.views.MenuPlanningView");

		return menuPlanningView;
	}
	
	/**
	 * Shows a recipe in the cookbook editor, in the kitchen view when that is active.
	 * A dirty editor is offered for saving first.
	 * 
	 * @param workbenchPage the workbench page
	 * @param recipe the recipe to show
	 * @param inputParam the recipe editor input
	 * @param openNew open new editor flag
	 * @return the cookbook editor
	 */
	public final AbstractCookBookEditor showRecipe(IWorkbenchPage workbenchPage, Recipe recipe, RecipeEditorInput inputParam, boolean openNew) throws PartInitException {
		
		AbstractCookBookEditor cookBookEditor;
		int confirmationResult;
		
		// Only a saved recipe (non-null id) opened while the kitchen view is active takes the
		// kitchen path; new recipes always use the normal recipe page.
		if (recipe.getId() != null && PerspectiveManager.isKitchenViewActive()) {
			
			// The returned instance is not used; the call only makes sure the singleton exists.
			// The other show methods do the same.
			getInstance();
			
			cookBookEditor = getOrOpenCookBookEditor(workbenchPage);
			// Code 4 is compared against the id in inputParam, not the id of the recipe argument,
			// so the two are expected to agree.
			confirmationResult = confirmEditorSwitch(cookBookEditor, 4, inputParam.getRecipe().getId(), true);
			
			// For result 2 neither branch runs, and the current page stays; the editor is still
			// activated below.
			if (confirmationResult == 1) {
				
				showRecipeInKitchen(recipe, inputParam, cookBookEditor);
				
			} else if (confirmationResult == 3) {
				
				ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
				reusableFormEditorInput.lock(true);
				
				cookBookEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
				
				showRecipeInKitchen(recipe, inputParam, cookBookEditor);
				
				// Only the newly opened editor gets navigateTo here; the in-place path leaves the
				// existing editor's navigation to showRecipeInKitchen.
				cookBookEditor.navigateTo(inputParam);
				
			}

			workbenchPage.activate(cookBookEditor);

			// The kitchen path returns before the recently-viewed and view-count updates below, so
			// recipes opened in the kitchen view are not recorded there.
			return cookBookEditor;

		}
		
		getInstance();

		cookBookEditor = getOrOpenCookBookEditor(workbenchPage);
		// Same confirmation as above, but with code 2 for the normal recipe page.
		confirmationResult = confirmEditorSwitch(cookBookEditor, 2, inputParam.getRecipe().getId(), true);


		if (confirmationResult == 1) {
			
			showRecipeInEditor(recipe, inputParam, cookBookEditor);
			
		} else if (confirmationResult == 3) {
			
			cookBookEditor = openRecipeInNewEditor(workbenchPage, recipe, inputParam, openNew);
			
		}

		workbenchPage.activate(cookBookEditor);

		// The recently-viewed list and the view count are updated for every result, including 2,
		// where the page was not changed.
		SmartFolderManager.getInstance().updateRecentlyViewed(recipe);
		
		SmartFolderManager.getInstance().countView(recipe);
		
		return cookBookEditor;
	}

	/**
	 * Shows the kitchen view recipe editor
	 * @param recipe
	 * @param recipeEditorInput
	 * @param cookBookEditor
	 */
	private static void showRecipeInKitchen(Recipe recipe, RecipeEditorInput recipeEditorInput, AbstractCookBookEditor cookBookEditor) throws PartInitException {

		IEditorPart activeEditor;
		KitchenViewRecipeEditor kitchenViewRecipeEditor;
		
		// The kitchen page is loaded with the input and the recipe before any page swap, so the
		// page that is added already holds the recipe.
		kitchenViewRecipeEditor = cookBookEditor.getKitchenViewRecipeEditor();
		kitchenViewRecipeEditor.initFromInput(recipeEditorInput);
		kitchenViewRecipeEditor.setRecipe(recipe);
		
		activeEditor = cookBookEditor.getActiveEditor();
		// If the active page is already the kitchen editor it is kept, and only its content is
		// reloaded; otherwise the current page is swapped for it.
		if (activeEditor == null || !(activeEditor instanceof KitchenViewRecipeEditor)) {
			cookBookEditor.removePage(cookBookEditor.getCurrentPageIndex());
			cookBookEditor.addPage(kitchenViewRecipeEditor, recipeEditorInput);
			cookBookEditor.setActiveEditor(kitchenViewRecipeEditor);
		}
		
		// A recipe with a null id is loaded as new; a saved one is reloaded from the input just
		// set.
		if (recipe.getId() == null) {
			kitchenViewRecipeEditor.loadRecipe();
		} else {
			kitchenViewRecipeEditor.reload();
		}
		
		// The kitchen theme is applied on every show, because reload and the page swap may rebuild
		// the page's controls.
		PerspectiveManager.applyKitchenTheme(kitchenViewRecipeEditor);

		cookBookEditor.setCurrentPageText("Recipe Editor");
		cookBookEditor.setPartName(kitchenViewRecipeEditor.getPartName());
		cookBookEditor.applyTitleImage(PluginActivator.getDefault().getImage("recipe"));
	}

	/**
	 * Opens an editor and displays the recipe
	 * @param input
	 */
	public final AbstractCookBookEditor openRecipeInNewEditor(IWorkbenchPage workbenchPage, Recipe recipe, RecipeEditorInput recipeEditorInput, boolean openNew) throws PartInitException {

		ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
		reusableFormEditorInput.lock(true);
		
		// A separate editor part is opened, so a dirty page in the current editor keeps its
		// unsaved changes.
		AbstractCookBookEditor cookBookEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");

		showRecipeInEditor(recipe, recipeEditorInput, cookBookEditor);
		
		cookBookEditor.navigateTo(recipeEditorInput);
		
		return cookBookEditor;
	}
	
	/**
	 * Opens an editor and displays the internet search
	 * @param query the search text or parameters
	 */
	public final AbstractCookBookEditor openInternetSearchInNewEditor(IWorkbenchPage workbenchPage, Object query, InternetSearchEditorInput internetSearchEditorInput, boolean openNew) throws PartInitException {

		ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
		reusableFormEditorInput.lock(true);
		
		// As for recipes, the search opens in a new editor so the current page is left untouched.
		AbstractCookBookEditor cookBookEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");

		showSearchInEditor(query, internetSearchEditorInput, cookBookEditor);
		
		cookBookEditor.navigateTo(internetSearchEditorInput);

		return cookBookEditor;
	}
	
	/**
	 * Shows the recipe editor
	 * @param recipe the recipe to show
	 * @param editor the cook book editor
	 */
	public static void showRecipeInEditor(Recipe recipe, RecipeEditorInput recipeEditorInput, AbstractCookBookEditor cookBookEditor) throws PartInitException {
		
		RecipeEditor recipeEditor;
		IEditorPart activeEditor;
		
		// The embedded recipe page is reused; its input and recipe are replaced before it is
		// shown.
		recipeEditor = cookBookEditor.getRecipeEditor();
		recipeEditor.initFromInput(recipeEditorInput);
		recipeEditor.setRecipe(recipe);
		
		activeEditor = cookBookEditor.getActiveEditor();
		// The page is swapped only when the active page is not already a RecipeEditor; otherwise
		// the same page is refilled in place.
		if (activeEditor == null || !(activeEditor instanceof RecipeEditor)) {
			cookBookEditor.removePage(cookBookEditor.getCurrentPageIndex());
			cookBookEditor.addPage(recipeEditor, recipeEditorInput);
			cookBookEditor.setActiveEditor(recipeEditor);
		}
		
		// A new recipe (null id) goes through loadRecipe. A saved one is populated, gets its
		// source link, takes the stored tab unmapped, and then has its scanned-recipe handling
		// applied.
		if (recipe.getId() == null) {
			recipeEditor.loadRecipe();
		} else {
			recipeEditor.populate(true);
			recipeEditor.updateSourceLink();
			
			recipeEditor.selectTab(PlatformUI.getPreferenceStore().getInt("Editor.TabIndex"));
			
			recipeEditor.handleScannedRecipe();
		}

        cookBookEditor.setCurrentPageText("Recipe Editor");
        cookBookEditor.setPartName(recipeEditor.getPartName());
        cookBookEditor.applyTitleImage(PluginActivator.getDefault().getImage("recipe"));
	}
	
	/**
	 * Internet search of a string (ie. a search term like "cheese" or "chicken dinner"). This can be called from 
	 * anywhere.
	 * 
	 * @param query the search text or parameters
	 */
	public final AbstractCookBookEditor showInternetSearch(IWorkbenchPage workbenchPage, Object query, InternetSearchEditorInput inputParam, boolean openNew) throws PartInitException {
		
		AbstractCookBookEditor cookBookEditor;
		int confirmationResult;
		
		getInstance();

		cookBookEditor = getOrOpenCookBookEditor(workbenchPage);
		// Type -1 and id -1 never match the same-entity test, so only the dirty-page prompt can
		// stop the search from replacing the page.
		confirmationResult = confirmEditorSwitch(cookBookEditor, -1, -1L, true);

		if (confirmationResult == 1) {
			
			showSearchInEditor(query, inputParam, cookBookEditor);
			
		} else if (confirmationResult == 3) {
			
			// On 3 the search opens in a new editor, and the openNew argument of this method is
			// not passed on.
			cookBookEditor = openInternetSearchInNewEditor(workbenchPage, query, inputParam, true);
			
		}

		workbenchPage.activate(cookBookEditor);

		return cookBookEditor;
	}
	
    /**
     * Shows the search editor
     * @param editor the cook book editor
     */
    public static void showSearchInEditor(Object query, InternetSearchEditorInput inputParam, AbstractCookBookEditor cookBookEditor) throws PartInitException {
    	
    	InternetSearchEditor internetSearchEditor;
    	IEditorPart activeEditor;
    	
    	internetSearchEditor = cookBookEditor.getInternetSearchEditor();
    	// The input is applied to the search page before any page swap, as with the other show
    	// methods.
    	internetSearchEditor.applyInput(inputParam);
    	
    	activeEditor = cookBookEditor.getActiveEditor();
    	// A page that is already a SearchEditor is kept; any other page is swapped for the
    	// internet search page.
    	if (activeEditor == null || !(activeEditor instanceof SearchEditor)) {
    		cookBookEditor.removePage(cookBookEditor.getCurrentPageIndex());
    		cookBookEditor.addPage(internetSearchEditor, inputParam);
    		cookBookEditor.setActiveEditor(internetSearchEditor);
    	}
    	
		try {
			// A String runs a text search, and InternetSearchParameters runs a structured search.
			// Any other query type only shows the page without searching.
			if (query instanceof String) {
				internetSearchEditor.searchFor(query.toString());
			} else if (query instanceof InternetSearchParameters) {
				internetSearchEditor.search((InternetSearchParameters) query);
			}			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
    	
		cookBookEditor.setCurrentPageText(LabelMessages.getMessage("search.internettitle"));
	    cookBookEditor.setPartName(LabelMessages.getMessage("search.internettitle"));
        cookBookEditor.applyTitleImage(PluginActivator.getDefault().getImage("search"));
        
    }
	
    /**
     * Shows the cook book editor
     * @param input the cook book editor input
     */
    public final AbstractCookBookEditor showCookBook(IWorkbenchPage workbenchPage, CookBookEditorInput cookBookEditorInput, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	CookBookEditor cookBookEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);
		cookBookEditor = abstractEditor.getCookBookEditor();
		// Code 0 with the book's id makes a request for the cook book already on show return 2,
		// leaving the page as it is.
		confirmationResult = confirmEditorSwitch(abstractEditor, 0, cookBookEditorInput.getCookBook().getId(), true);

		if (confirmationResult == 1) {
			
			showCookBookInEditor(cookBookEditorInput, abstractEditor, cookBookEditor);
			
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			// On 3 the book opens in a new editor through openCookBookEditor, which also calls
			// navigateTo.
			abstractEditor = openCookBookEditor(reusableFormEditorInput, cookBookEditorInput, workbenchPage, openNew);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }
    
	/**
	 * Shows the cook book editor
	 * @param cookBookEditorInput
	 * @param abstractEditor
	 * @param cookBookEditor
	 */
	public static void showCookBookInEditor(CookBookEditorInput cookBookEditorInput, AbstractCookBookEditor abstractEditor, CookBookEditor cookBookEditor) throws PartInitException {

		// Unlike the recipe and search pages, the cook book page is always swapped, even when it
		// is already the active page.
		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(cookBookEditor, cookBookEditorInput);
		
		// showInput renders the book into the container. The active editor and the part name are
		// set only after that, so getPartName reflects the new book.
		cookBookEditor.showInput(cookBookEditorInput, abstractEditor.getContainerComposite());

		abstractEditor.setActiveEditor(cookBookEditor);
		abstractEditor.setCurrentPageText("Cookbook Editor");
		abstractEditor.setPartName(cookBookEditor.getPartName());
        
		// A book with a null id gets the edit tab and stores tab 1. A saved book gets the stored
		// index, with 2 mapped to 0.
		if (cookBookEditorInput.getCookBook().getId() == null) {

			cookBookEditor.focusEditTab();

			IPreferenceStore cpt = PlatformUI.getPreferenceStore();
			cpt.putValue("Editor.TabIndex", "1");

		} else {

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");

			if (tabIndex == 2) {
				tabIndex = 0;
			}

			cookBookEditor.selectTab(tabIndex);
		}
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("cookbook"));
	}

	/**
     * Shows the chapter editor
     * @param chapterEditorInput the chapter editor input
     * @return abstract editor
     */
    public final AbstractCookBookEditor showChapter(IWorkbenchPage workbenchPage, ChapterEditorInput chapterEditorInput, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);
		// Code 1 with the folder id skips the prompt when the same chapter is already the active
		// page.
		confirmationResult = confirmEditorSwitch(abstractEditor, 1, chapterEditorInput.getFolder().getId(), true);

		if (confirmationResult == 1) {
			
			showChapterInEditor(chapterEditorInput, abstractEditor);
			
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			// On 3 a new editor is opened with the chapter through openChapterEditor, which also
			// calls navigateTo.
			abstractEditor = openChapterEditor(reusableFormEditorInput, chapterEditorInput, workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;

    }
    
    /**
     * Shows the category editor
     * @param categoryEditorInput the category editor input
     * @return abstract editor
     */
    public final AbstractCookBookEditor showCategory(IWorkbenchPage workbenchPage, CategoryEditorInput categoryEditorInput, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);
		// Code 3 with the category id; an unsaved category (null id) never counts as the same
		// entity.
		confirmationResult = confirmEditorSwitch(abstractEditor, 3, categoryEditorInput.getCategory().getId(), true);

		if (confirmationResult == 1) {
			
			showCategoryInEditor(categoryEditorInput, abstractEditor);
			
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			abstractEditor = openCategoryEditor(reusableFormEditorInput, categoryEditorInput, workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }
    
    /**
     * Shows the smart folder editor
     * @param smartFolderEditorInput the smart folder editor input
     * @return abstract editor
     */
    public final AbstractCookBookEditor showSmartFolder(IWorkbenchPage workbenchPage, SmartFolderEditorInput smartFolderEditorInput, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);
		// Code 5 with the smart folder's category id, matching what confirmEditorSwitch reads from
		// a SmartFolderEditorInput.
		confirmationResult = confirmEditorSwitch(abstractEditor, 5, smartFolderEditorInput.getCategory().getId(), true);

		if (confirmationResult == 1) {
			
			showSmartFolderInEditor(smartFolderEditorInput, abstractEditor);
			
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			abstractEditor = openSmartFolderEditor(reusableFormEditorInput, smartFolderEditorInput, workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }

	/**
	 * Shows the smart folder editor
	 * @param smartFolderEditorInput
	 * @param abstractEditor
	 */
	public static void showSmartFolderInEditor(SmartFolderEditorInput smartFolderEditorInput, AbstractCookBookEditor abstractEditor) throws PartInitException {
		
		SmartFolderEditor smartFolderEditor = abstractEditor.getSmartFolderEditor();
		
		// Same page swap as the open method, without opening a new part. The part name is not
		// updated here.
		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(smartFolderEditor, smartFolderEditorInput);
		
		smartFolderEditor.openEditor(smartFolderEditorInput, abstractEditor.getContainerComposite());
		
		abstractEditor.setActiveEditor(smartFolderEditor);

		abstractEditor.setCurrentPageText("Smart Folder Editor");
		
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("smart_folder"));
		
	}

	/**
	 * Shows the category editor
	 * @param categoryEditorInput
	 * @param abstractEditor
	 */
	public static void showCategoryInEditor(CategoryEditorInput categoryEditorInput, AbstractCookBookEditor abstractEditor) throws PartInitException {

		CategoryEditor categoryEditor = abstractEditor.getCategoryEditor();
		
		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
        
		abstractEditor.addPage(categoryEditor, categoryEditorInput);
		
		// The category is rendered into the container first, so showEditTab and selectTab act on
		// existing controls.
		categoryEditor.openInEditor(categoryEditorInput, abstractEditor.getContainerComposite());
		
		if (categoryEditorInput.getCategory().getId() == null) {

			categoryEditor.showEditTab();

			IPreferenceStore cpt = PlatformUI.getPreferenceStore();
			cpt.putValue("Editor.TabIndex", "1");

		} else {

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");

			if (tabIndex == 2) {
				tabIndex = 0;
			}

			categoryEditor.selectTab(tabIndex);
		}

		abstractEditor.setActiveEditor(categoryEditor);
		abstractEditor.setCurrentPageText("Category Editor");
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("category"));
	}

	/**
	 * Shows the chapter editor
	 * @param chapterEditorInput
	 * @param abstractEditor
	 */
	public static void showChapterInEditor(ChapterEditorInput chapterEditorInput, AbstractCookBookEditor abstractEditor) throws PartInitException {
		
		ChapterEditor chapterEditor = abstractEditor.getChapterEditor();

		abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
		
		abstractEditor.addPage(chapterEditor, chapterEditorInput);
		// The part name is taken from the chapter page before setChapterInput runs.
		abstractEditor.setPartName(chapterEditor.getPartName());
		
		chapterEditor.setChapterInput(chapterEditorInput, abstractEditor.getContainerComposite());

		if (chapterEditorInput.getFolder().getId() == null) {

			chapterEditor.focusNameField();

			IPreferenceStore cpt = PlatformUI.getPreferenceStore();
			cpt.putValue("Editor.TabIndex", "1");

		} else {

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");

			if (tabIndex == 2) {
				tabIndex = 0;
			}

			chapterEditor.selectTab(tabIndex);
		}

		abstractEditor.setActiveEditor(chapterEditor);
		abstractEditor.setCurrentPageText("Chapter Editor");
		abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("chapter"));
	}

	/**
     * Shows the cook book library editor
     * @return abstract editor
     */
    public final AbstractCookBookEditor showCookBookLibrary(IWorkbenchPage workbenchPage, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);

		// Library, category home, smart folder home and menu home pages pass -1 and -1L, so a
		// request is never treated as the same page and only a dirty page can block it.
		confirmationResult = confirmEditorSwitch(abstractEditor, -1, -1L, true);

		if (confirmationResult == 1) {

			CookBookLibraryEditor cookBookLibraryEditor = abstractEditor.getCookBookLibraryEditor();

			abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
			// Each call builds a new CookBookLibraryEditorInput for the page.
			abstractEditor.addPage(cookBookLibraryEditor, new CookBookLibraryEditorInput());
			abstractEditor.setPartName(cookBookLibraryEditor.getPartName());
			
			cookBookLibraryEditor.showLibrary(abstractEditor.getContainerComposite());

			abstractEditor.setActiveEditor(cookBookLibraryEditor);
			abstractEditor.setCurrentPageText("Cookbook Library");
		       
			// The library page applies the stored tab, with 2 mapped to 0, like the other home
			// pages that have tabs.
			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");
			
			if (tabIndex == 2) {
				tabIndex = 0;
			}
			
			cookBookLibraryEditor.selectTab(tabIndex);
	       
	        abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("library"));
	        
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			abstractEditor = openCookBookLibraryEditor(reusableFormEditorInput, new CookBookLibraryEditorInput(), workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }
	
    /**
     * Shows the category home editor
     * @return abstract editor
     */
    public final AbstractCookBookEditor showCategoryHome(IWorkbenchPage workbenchPage, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);

		confirmationResult = confirmEditorSwitch(abstractEditor, -1, -1L, true);

		if (confirmationResult == 1) {

			CategoryHomeEditor categoryHomeEditor = abstractEditor.getCategoryHomeEditor();

			abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
			// The category home page gets a new CategoryHomeEditorInput on each call, and the part
			// name is set before activate renders it.
			abstractEditor.addPage(categoryHomeEditor, new CategoryHomeEditorInput());
			abstractEditor.setPartName(categoryHomeEditor.getPartName());
			
			categoryHomeEditor.activate(abstractEditor.getContainerComposite());

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");
			
			if (tabIndex == 2) {
				tabIndex = 0;
			}
			
			categoryHomeEditor.selectTab(tabIndex);
			
			abstractEditor.setActiveEditor(categoryHomeEditor);
			abstractEditor.setCurrentPageText("Category Home");
	        abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("category"));
	        
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			abstractEditor = openCategoryHomeEditor(reusableFormEditorInput, new CategoryHomeEditorInput(), workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }
    
    /**
     * Shows the smart folder home editor
     * @return abstract editor
     */
    public final AbstractCookBookEditor showSmartFolderHome(IWorkbenchPage workbenchPage, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);

		confirmationResult = confirmEditorSwitch(abstractEditor, -1, -1L, true);

		if (confirmationResult == 1) {

			SmartFolderHomeEditor smartFolderHomeEditor = abstractEditor.getSmartFolderHomeEditor();

			abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
			abstractEditor.addPage(smartFolderHomeEditor, new SmartFolderHomeEditorInput());
			abstractEditor.setPartName(smartFolderHomeEditor.getPartName());
			
			// The smart folder home page has no tab selection; showHome alone fills the container.
			smartFolderHomeEditor.showHome(abstractEditor.getContainerComposite());

			abstractEditor.setActiveEditor(smartFolderHomeEditor);
			abstractEditor.setCurrentPageText("Smart Folders");
	        abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("smart_folder_root"));
	        
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			abstractEditor = openSmartFolderHomeEditor(reusableFormEditorInput, new SmartFolderHomeEditorInput(), workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }
    
    /**
     * Shows the menu home editor
     * @return abstract editor
     */
    public final AbstractCookBookEditor showMenuHome(IWorkbenchPage workbenchPage, boolean openNew) throws PartInitException {
    	
    	AbstractCookBookEditor abstractEditor;
    	int confirmationResult;
    	
    	getInstance();

		abstractEditor = getOrOpenCookBookEditor(workbenchPage);

		confirmationResult = confirmEditorSwitch(abstractEditor, -1, -1L, true);

		if (confirmationResult == 1) {

			MenuHomeEditor menuHomeEditor = abstractEditor.getMenuHomeEditor();

			abstractEditor.removePage(abstractEditor.getCurrentPageIndex());
			abstractEditor.addPage(menuHomeEditor, new MenuHomeEditorInput());
			abstractEditor.setPartName(menuHomeEditor.getPartName());
			
			// initView must run before selectTab, because the tabs are created by it.
			menuHomeEditor.initView(abstractEditor.getContainerComposite());

			int tabIndex = PlatformUI.getPreferenceStore().getInt("Editor.TabIndex");
			
			if (tabIndex == 2) {
				tabIndex = 0;
			}
			
			menuHomeEditor.selectTab(tabIndex);
			
			abstractEditor.setActiveEditor(menuHomeEditor);
			abstractEditor.setCurrentPageText("Menu Home");
	        abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("menu"));
	        
		} else if (confirmationResult == 3) {
			
			ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			
			abstractEditor = openMenuHomeEditor(reusableFormEditorInput, new MenuHomeEditorInput(), workbenchPage);
			
		}
		
		workbenchPage.activate(abstractEditor);
		
		return abstractEditor;
    }
	
    /**
     * Selects an item in a table by the item index
     * @param item the item index to select
     * @param table the table to select the rows in
     */
    public static void selectItemAt(int item, TableViewer table) {
    	
    	Table nativeTable;
    	
    	nativeTable = table.getTable();
    	
    	int itemCount = nativeTable.getItemCount();
    	
    	// An empty table is left as it is.
    	if (itemCount == 0) return;
    	
    	// Only the one-past-end index is clamped. After deleting the last of 5 rows, item 5
    	// becomes 4 and the new last row is selected.
    	if (item == itemCount) {
    		item = itemCount - 1;
    	}
    	
    	// The true flag makes the viewer reveal the selected row.
    	table.setSelection(new StructuredSelection(nativeTable.getItem(item).getData()), true);
    }
    
    /**
     * Does a soft refresh of the smart folder view
     */
    public static void refreshSmartFolders() {
    	
    	WorkbenchPage workbenchPage;
    	IEditorReference[] editorReferences;
    	
    	// Only the active window's page is searched, and the cast assumes it is the internal
    	// WorkbenchPage type.
    	workbenchPage = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	editorReferences = workbenchPage.getSortedEditors();
    	
        for (final IEditorReference ref : editorReferences) {

        	final IEditorPart editor;
        	
            // Editors that were never restored return null from getEditor(false) and are skipped,
            // since null fails the instanceof test.
            editor = ref.getEditor(false);

            if (editor instanceof AbstractCookBookEditor) {
               final AbstractCookBookEditor cookBookEditor;

               cookBookEditor = (AbstractCookBookEditor) editor;

               // Only a smart folder page that is the active page of its editor is reloaded; other
               // pages pick up changes when they are next shown.
               if (cookBookEditor.getActiveEditor() != null && cookBookEditor.getActiveEditor() instanceof SmartFolderEditor) {
            	   ((SmartFolderEditor) cookBookEditor.getActiveEditor()).reloadBrowser();
               }

            }

        }

    }
    
	/**
	 * Does a soft refresh of the chapter editors showing the given folder.
	 * @param editorReferences 
	 * @param folder 
	 */
	public static void refreshChapterEditors(IEditorReference[] editorReferences, Folder folder, WorkbenchPage workbenchPage) {
		
        for (final IEditorReference ref : editorReferences) {

        	final IEditorPart editor;
        	
            editor = ref.getEditor(false);

            if (editor instanceof AbstractCookBookEditor) {
               final AbstractCookBookEditor cookBookEditor;
               final IEditorPart activeEditor;

               cookBookEditor = (AbstractCookBookEditor) editor;
               activeEditor = cookBookEditor.getActiveEditor();
               // Only the active page of each cookbook editor is checked. A chapter page that is
               // not active is not refreshed.
               if (activeEditor != null && activeEditor instanceof ChapterEditor) {
            	   
            	   ChapterEditor chapterEditor;
            	   ChapterEditorInput chapterEditorInput;
            	   
            	   chapterEditor = (ChapterEditor) activeEditor;
            	   chapterEditorInput = (ChapterEditorInput) chapterEditor.getEditorInput();

                   // Chapters whose folder or id is null are unsaved and cannot match the changed
                   // folder.
                   if (chapterEditorInput.getFolder() != null && chapterEditorInput.getFolder().getId() != null) {
                	   // Subtracting the two ids unboxes them to long, so the ids are compared by
                	   // value rather than by Long reference. The folder and its id must not be
                	   // null here.
                	   if (chapterEditorInput.getFolder().getId() - folder.getId() == 0) {
                    	   
                    	   if (editor.isDirty()) {

                 	    	  Image image;
                 	    	  int choice;
                 	    	  
                 	    	  image = PluginActivator.getDefault().getImage("chapter");
                 	    	  
                 	    	  // The editor is activated so the user sees the page the refresh
                 	    	  // question is about.
                 	    	  workbenchPage.activate(editor);
                  	    	  
                 	    	  choice = NotificationService.getInstance().askRefresh(saveChapterTitle, folder.getTitle(), image);
                 	    	  
                 	    	  // Answer 0 saves first; if the editor is still dirty after the save,
                 	    	  // the reload is skipped and the unsaved content stays on screen.
                 	    	  if (choice == 0) {
                 	    		  
                 	    		 editor.doSave(new NullProgressMonitor());
                 	    		  
                 	    		 if (editor.isDirty()) {
                 	    			continue;
                 	    		 }

                 	    	  } else if (choice == 1) {
                 	    		  
                 	    		  // reload without saving
                 	    		  
                 	    	  } else {
                 	    		  
                 	    		  // Any answer other than 0 or 1 skips this editor and leaves its
                 	    		  // edits untouched.
                 	    		  continue;
                 	    		  
                 	    	  }
                    		  
                    	   }

                    	   // The page is rebuilt from the same input object, which re-reads the
                    	   // folder it holds.
                    	   chapterEditor.setChapterInput(chapterEditorInput, cookBookEditor.getContainerComposite());
                    	   
                    	   
                       }
                   }
               }
            }
        }
	}
	
	/**
	 * Does a soft refresh of the category editors showing the given folder.
	 * @param editorReferences 
	 * @param folder 
	 */
	public static void refreshCategoryEditors(IEditorReference[] editorReferences, Folder folder, WorkbenchPage workbenchPage) {
		
        for (final IEditorReference ref : editorReferences) {

        	final IEditorPart editor;
        	
            editor = ref.getEditor(false);

            if (editor instanceof AbstractCookBookEditor) {
               final AbstractCookBookEditor cookBookEditor;
               final IEditorPart activeEditor;

               cookBookEditor = (AbstractCookBookEditor) editor;
               activeEditor = cookBookEditor.getActiveEditor();
               if (activeEditor != null && activeEditor instanceof CategoryEditor) {
            	   
            	   CategoryEditor categoryEditor;
            	   CategoryEditorInput categoryEditorInput;
            	   
            	   categoryEditor = (CategoryEditor) activeEditor;
            	   categoryEditorInput = (CategoryEditorInput) categoryEditor.getEditorInput();

                   if (categoryEditorInput.getCategory() != null && categoryEditorInput.getCategory().getId() != null) {
                	   // The category id is compared with the changed folder's id by value,
                	   // through unboxing to long.
                	   if (categoryEditorInput.getCategory().getId() - folder.getId() == 0) {
                    	   
                    	   if (editor.isDirty()) {

                			  Image image;
                 	    	  int choice;
                 	    	  
                 	    	  image = PluginActivator.getDefault().getImage("category");
                 	    	  
                 	    	  workbenchPage.activate(editor);
                  	    	  
                 	    	  choice = NotificationService.getInstance().askRefresh(saveCategoryTitle, folder.getTitle(), image);
                  	    	  
                 	    	  if (choice == 0) {
                 	    		  
                 	    		 editor.doSave(new NullProgressMonitor());
                 	    		  
                 	    		 // The page is reopened only when the save left the editor clean.
                 	    		 // Answer 1 reopens it without saving, and any other answer leaves
                 	    		 // the page as it was.
                 	    		 if (!editor.isDirty()) {
                 	    			categoryEditor.openInEditor(categoryEditorInput, cookBookEditor.getContainerComposite());
                 	    		 }
                 	    		 
                 	    	  } else if (choice == 1) {
                 	    		  
                 	    		  categoryEditor.openInEditor(categoryEditorInput, cookBookEditor.getContainerComposite());
                 	    		  
                 	    	  }
                    		  
                    	   } else {
                			   
                			  // A clean category page is reloaded at once, with no prompt.
                			  categoryEditor.openInEditor(categoryEditorInput, cookBookEditor.getContainerComposite());

                    	   }
                    	   
                    	   
                       }
                   }
               }
            }
        }
	}
	
	/**
	 * Does a soft refresh of the cook book editors showing the given book.
	 * @param book 
	 */
	public static void refreshCookBookEditors(IEditorReference[] editorReferences, CookBook book, WorkbenchPage workbenchPage) {
		
		// A null book ends the refresh at once, before any editor is touched.
		if (book == null) return;
		
        for (final IEditorReference ref : editorReferences) {

        	final IEditorPart editor;
        	
            editor = ref.getEditor(false);

            if (editor instanceof AbstractCookBookEditor) {
               final AbstractCookBookEditor cookBookEditor;
               final IEditorPart activeEditor;

               cookBookEditor = (AbstractCookBookEditor) editor;
               activeEditor = cookBookEditor.getActiveEditor();
               if (activeEditor != null && activeEditor instanceof CookBookEditor) {
            	   
            	   CookBookEditor cookBookEditor1;
            	   CookBookEditorInput cookBookEditorInput1;
            	   
            	   cookBookEditor1 = (CookBookEditor) activeEditor;
            	   cookBookEditorInput1 = (CookBookEditorInput) cookBookEditor1.getEditorInput();

                   if (cookBookEditorInput1.getCookBook() != null && cookBookEditorInput1.getCookBook().getId() != null) {
                	   // Matching is by book id value. A book page whose input holds a null book
                	   // or a null id is skipped.
                	   if (cookBookEditorInput1.getCookBook().getId() - book.getId() == 0) {
                    	   
                    	   if (editor.isDirty()) {

                 	    	  Image image;
                 	    	  int choice;
                 	    	  
                 	    	  image = PluginActivator.getDefault().getImage("cookbook");
                 	    	  
                 	    	  workbenchPage.activate(editor);
                  	    	  
                 	    	  choice = NotificationService.getInstance().askRefresh(saveCookBookTitle, book.getTitle(), image);
                 	    	  
                 	    	  if (choice == 0) {
                 	    		  
                 	    		 editor.doSave(new NullProgressMonitor());
                 	    		  
                 	    		 // A save that leaves the editor dirty skips the reload, so the
                 	    		 // user's edits are not overwritten.
                 	    		 if (editor.isDirty()) {
                 	    			continue;
                 	    		 }

                 	    	  } else if (choice == 1) {
                 	    		  
                 	    		  // reload without saving
                 	    		  
                 	    	  } else {
                 	    		  
                 	    		  continue;
                 	    		  
                 	    	  }
                    		  
                    	   }

                    	   // The page is re-rendered from the same input object into its editor's
                    	   // container.
                    	   cookBookEditor1.showInput(cookBookEditorInput1, cookBookEditor.getContainerComposite());
                    	   
                    	   
                       }
                   }
               }
            }
        }

	}

	/**
	 * Refreshes the recipe editor
	 * @param recipeDescriptor
	 * @param editor
	 * @param workbenchPage
	 */
	public static void refreshRecipeEditor(RecipeDescriptor recipeDescriptor, IEditorPart editor, WorkbenchPage workbenchPage) {

		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		// The caller must pass a RecipeEditor whose input is a RecipeEditorInput; both casts
		// depend on it.
		RecipeEditorInput editorInput = (RecipeEditorInput) ((RecipeEditor) editor).getEditorInput();

		if (editorInput.getRecipe() != null && editorInput.getRecipe().getId() != null) {
			// Only an editor showing the same recipe id is refreshed, and the ids are compared by
			// value through unboxing.
			if (editorInput.getRecipe().getId() - recipeDescriptor.getId() == 0) {

				if (editor.isDirty()) {

					Image image = PluginActivator.getDefault().getImage("recipe");
					workbenchPage.activate(editor);

					// A dirty page is activated and the user is asked first; answer 0 saves,
					// answer 1 discards, and any other answer keeps the page as it is.
					int choice = NotificationService.getInstance().askRefresh(saveRecipeTitle, recipeDescriptor.getTitle(), image);

					if (choice == 0) {

						editor.doSave(new NullProgressMonitor());

						if (!editor.isDirty()) {

							// The recipe is fetched again after a successful save, so the page
							// shows the stored state rather than its in-memory copy.
							Recipe newRecipe = recipeService.findRecipe(recipeDescriptor.getId());

							// Both the input and the editor get the same new recipe object, so
							// later reads through either one agree.
							editorInput.setRecipe(newRecipe);
							((RecipeEditor) editor).setRecipe(newRecipe);

							((RecipeEditor) editor).reload();

						}
					} else if (choice == 1) {

						Recipe newRecipe = recipeService.findRecipe(recipeDescriptor.getId());

						editorInput.setRecipe(newRecipe);
						((RecipeEditor) editor).setRecipe(newRecipe);

						((RecipeEditor) editor).reload();

					}

				} else {

					// A clean page is reloaded from the service at once, with no prompt.
					Recipe newRecipe = recipeService.findRecipe(recipeDescriptor.getId());

					editorInput.setRecipe(newRecipe);
					((RecipeEditor) editor).setRecipe(newRecipe);

					((RecipeEditor) editor).reload();

				}

			}
		}

	}
	
	/**
	 * Finds or opens the browser page
	 * @param url
	 * @return pinnable
	 */
	public static RssPinnable findOrOpenBrowserPage(String url) {
		
	    IWorkbench workbench;
	    IWorkbenchWindow workbenchWindow;
	    WorkbenchPage workbenchPage;
	    IEditorReference[] editorReferences;
	    
		workbench = PlatformUI.getWorkbench();
		workbenchWindow = workbench.getActiveWorkbenchWindow();
		workbenchPage = (WorkbenchPage) workbenchWindow.getActivePage();
		
	    // getSortedEditors needs the internal page type, which is why the active page is cast to
	    // WorkbenchPage here.
	    editorReferences = workbenchPage.getSortedEditors();
    
    	for (final IEditorReference ref : editorReferences) {

    		final IEditorPart editor = ref.getEditor(false);
    		
    		if (editor instanceof AbstractCookBookEditor) {
               final AbstractCookBookEditor abstractEditor = (AbstractCookBookEditor) editor;

               // The first cookbook editor whose active page is an RssPinnable is reused: it
               // navigates to the url, is activated and is returned.
               if (abstractEditor.getActivePageInstance() != null) {
	               if (abstractEditor.getActivePageInstance() instanceof RssPinnable) {
	            	   
	    			   ((RssPinnable) abstractEditor.getActivePageInstance()).navigate(url);

					   workbenchPage.activate(abstractEditor);
					   
					   return (RssPinnable) abstractEditor.getActivePageInstance();
	               }
               }
               
    		}
    		
    	}
    	
		// No browser page was found, so a new locked editor is opened with the url as its home
		// page.
		ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
		reusableFormEditorInput.lock(true);
		
	   	// nothing found. open new tab.
		AbstractCookBookEditor abstractEditor;
		try {
			
			abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		 	abstractEditor.showHomePage(url);
			
			ToolbarController.getInstance();
			ToolbarController.setBackEnabled(false);
		   	
		   // The new editor's active page is cast to RssPinnable, which relies on showHomePage
		   // having made the browser page active.
		   return (RssPinnable) abstractEditor.getActivePageInstance();
		   
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	
		// Null is returned only when the new editor could not be opened; the exception is printed.
		return null;

	}
	
	/**
	 * Opens the browser page
	 * @param url
	 * @return pinnable
	 */
	public static RssPinnable openBrowserPage(String url) {
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
	    
		ReusableFormEditorInput reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
		reusableFormEditorInput.lock(true);
		
		AbstractCookBookEditor abstractEditor;
		try {
			
			// A new editor is always opened here, even if a browser page already exists;
			// findOrOpenBrowserPage is the reusing variant.
			abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
		 	abstractEditor.showHomePage(url);
			
			ToolbarController.getInstance();
			ToolbarController.setBackEnabled(false);
		   	
		   return (RssPinnable) abstractEditor.getActivePageInstance();
		   
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	
		return null;

	}
	
	/**
	 * Put a recipe
	 * @param id 
	 * @param recipe
	 */
	public final void putRecipe(long id, Recipe recipe) {
		// The long id is boxed to a Long key, matching the lookup in getRecipe. Each entity type
		// below has its own LruCache created with 50.
		recipeCache.put(id, recipe);
	}

	/**
	 * Get a recipe
	 * @param id
	 * @return recipe
	 */
	public final Recipe getRecipe(long id) {
		
		Recipe recipe;
		
		// A miss returns whatever LruCache.get gives for an absent key; nothing here falls back to
		// the recipe service.
		recipe = this.recipeCache.get(id);
		
		return recipe;
	}
	
	/**
	 * Put a menu
	 * @param id 
	 * @param menu
	 */
	public final void putMenu(long id, Menu menu) {
		menuCache.put(id, menu);
	}

	/**
	 * Get a menu
	 * @param id
	 * @return menu
	 */
	public final Menu getMenu(long id) {
		
		Menu menu;
		
		menu = this.menuCache.get(id);
		
		return menu;
	}

	/**
	 * Put file bytes into the cache
	 * @param filePath
	 * @param bytes
	 */
	public final void putFileBytes(String filePath, byte[] bytes) {
		// The bytes are stored by path for a single later read through getFileBytes.
		fileCache.put(filePath, bytes);
	}

	/**
	 * Takes the cached bytes of a file, or reads the file when none are cached
	 * @param filePath
	 * @return bytes
	 */
	public final byte[] getFileBytes(String filePath) {
		
		// The cache entry is read once and removed at once, so the bytes are handed over only
		// once.
		byte[] bytes = fileCache.get(filePath);
		
		fileCache.remove(filePath);
		
		// Example: after putFileBytes("a.jpg", b), the first getFileBytes("a.jpg") returns b and
		// the second call reads a.jpg from disk.
		if (bytes == null) {
			bytes = AppFileUtils.readFileBytes(new File(filePath));
		}
		
		return bytes;
	}

	/**
	 * Put a folder
	 * @param id
	 * @param folder
	 */
	public final void putFolder(long id, Folder folder) {
		folderCache.put(id, folder);
	}

	/**
	 * Get a folder
	 * @param id
	 * @return folder
	 */
	public final Folder getFolder(long id) {
		
		Folder folder;
		
		folder = this.folderCache.get(id);
		
		return folder;
	}

	/**
	 * Put a category
	 * @param id
	 * @param category
	 */
	public final void putCategory(long id, Category category) {
		categoryCache.put(id, category);
	}

	/**
	 * Get a category
	 * @param id
	 * @return category
	 */
	public final Category getCategory(long id) {
		
		Category category;
		
		category = this.categoryCache.get(id);
		
		return category;
	}

	/**
	 * Put a book
	 * @param id
	 * @param cookBook
	 */
	public final void putCookBook(long id, CookBook cookBook) {
		cookBookCache.put(id, cookBook);
	}

	/**
	 * Get a cook book
	 * @param id
	 * @return cook book
	 */
	public final CookBook getCookBook(long id) {
		
		CookBook cookBook;
		
		cookBook = this.cookBookCache.get(id);
		
		return cookBook;
	}

	/**
	 * Open the recipe capture perspective
	 * @param openNewEditor 
	 */
	public final void openRecipeCapture(boolean openNewEditor) {
		
		IWorkbenchPage workbenchPage;
		IEditorPart editorPart;
		MPartStack mPartStack;
		MPartSashContainerElement mPartSashContainerElement;
		EModelService eModelService;
		MElementContainer mStackParent;
		MElementContainer mElementParent;
		IEditorReference[] editorReferences;
		List<MElementContainer> activeElements;
		MUIElement mElement;
		IWorkbench workbench;
		IWorkbenchWindow workbenchWindow;
		WorkbenchPage workbenchPageI;
		PartSite partSite;
    	boolean multiStack;
		
		multiStack = false;
		workbenchPage = null;
		workbenchPageI = null;
		editorPart = null;

		// The recipe capture perspective is switched to before the editor layout is inspected; the
		// false argument is passed to switchPerspective unchanged.
		PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeCapturePerspective", false);

		workbench = PlatformUI.getWorkbench();
		workbenchWindow = workbench.getActiveWorkbenchWindow();
		workbenchPage = workbenchWindow.getActivePage();
		editorPart = workbenchPage.getActiveEditor();
		workbenchPageI = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// The editor references are read from the page after the switch, because the perspective
		// may hold a different set of editor stacks.
		editorReferences = workbenchPageI.getEditorReferences();
		
		if (editorReferences.length > 1) {
			activeElements = new ArrayList<MElementContainer>();
			// Editors that were never restored are skipped, and each remaining editor's parent
			// container is recorded once.
			for(IEditorReference iEditorReference : editorReferences) {
				if (iEditorReference.getEditor(false) == null) {
					continue;
				}
				partSite = (PartSite) iEditorReference.getEditor(false).getSite();
				mElementParent = partSite.getModel().getParent();
				if (!activeElements.contains(mElementParent)) {
					activeElements.add(mElementParent);
				}
			}
			// More than one distinct parent means the editors are already split across stacks, so
			// no new stack is created.
			if (activeElements.size() > 1) {
				multiStack = true;
			}
		}

		if (multiStack) {

			// recipeCapturing is set before the views are restored, so code reading it during the
			// restore already sees capture mode.
			recipeCapturing = true;

	    	// If either capture view is missing, the perspective is reset so both views exist
	    	// again before they are restored.
	    	if (PerspectiveManager.getBookshelfView() == null || PerspectiveManager.getRecipeView() == null) {
	    		PerspectiveManager.switchPerspectiveAndReset("com.taldelin.dralevia.ui.application.recipeCapturePerspective");
	    	}
	    	
	    	PerspectiveManager.restoreView(workbenchPage, "com.taldelin.dralevia.ui.views.bookshelfView");
	    	PerspectiveManager.restoreView(workbenchPage, "com.taldelin.dralevia.ui.views.recipeView");
	    	
			// The references are read again because the reset may have rebuilt the page's editor
			// parts.
			workbenchPageI = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			editorReferences = workbenchPageI.getEditorReferences();

			// This step needs at least two editors, and the last reference must have a restored
			// editor, because its parent stack is the target.
			if (editorReferences.length > 1 && editorReferences[editorReferences.length - 1].getEditor(false) != null) {

				/* the stack we want is in the last editor in the collection */
				partSite = (PartSite) editorReferences[editorReferences.length - 1].getEditor(false).getSite();
				mStackParent = partSite.getModel().getParent();
				// The active editor's parent stack is compared with the target so the part moves
				// only when the two differ.
				mElementParent = ((PartSite) editorPart.getSite()).getModel().getParent();

				if (mElementParent != mStackParent) {
					// The part is added to the target stack before it is removed from its old one,
					// and only when both parents are part stacks.
					if (mStackParent instanceof MPartStack && mElementParent instanceof MPartStack) {
						((MPartStack) mStackParent).getChildren().add(((PartSite) editorPart.getSite()).getModel());
						((MPartStack) mElementParent).getChildren().remove(((PartSite) editorPart.getSite()).getModel());
					}
				}

				// The active editor is activated again after the move, so focus returns to the
				// page the user was working in.
				if (editorPart != null) {
					workbenchPageI.activate(editorPart);
				}
			}

			showPerspectiveAlert();
			
			// The split layout already existed, so the return skips the stack creation below.
			return;
		}
		
		recipeCapturing = true;

		// -- prepare services/data
		eModelService = PlatformUI.getWorkbench().getService(EModelService.class);

		editorReferences = workbenchPage.getEditorReferences();
		// With a single editor there is nothing to split off; the new stack is created only when
		// two or more editors exist.
		if (editorReferences.length > 1) {

			// The active editor's model part is moved into a new part stack and made that stack's
			// selected element.
			final MPart mPart = ((PartSite) workbenchPage.getActiveEditor().getSite()).getModel();
			mElement = findPrimaryStack(mPart, eModelService);
			mPartStack = BasicFactoryImpl.eINSTANCE.createPartStack();
			mPartStack.getChildren().add(mPart);
			mPartStack.setSelectedElement(mPart);
			mPartSashContainerElement = (MPartSashContainerElement) mElement;
			int place;
			// openNewEditor places the new stack to the right of the primary stack, and otherwise
			// below it. The 0.5 ratio gives each side half the area.
			if (openNewEditor) {
				place = EModelService.RIGHT_OF;
			} else {
				place = EModelService.BELOW;
			}
			eModelService.insert(mPartStack, mPartSashContainerElement, place, 0.5f);
		}

		if (editorPart != null) {
			workbenchPage.activate(editorPart);
		}

		// The capture views are checked and restored after the split, the same way as in the
		// multi-stack branch.
		if (PerspectiveManager.getBookshelfView() == null || PerspectiveManager.getRecipeView() == null) {
    		PerspectiveManager.switchPerspectiveAndReset("com.taldelin.dralevia.ui.application.recipeCapturePerspective");
    	}
		
    	PerspectiveManager.restoreView(workbenchPage, "com.taldelin.dralevia.ui.views.bookshelfView");
    	PerspectiveManager.restoreView(workbenchPage, "com.taldelin.dralevia.ui.views.recipeView");

		showPerspectiveAlert();
	}
	
	/**
	 * Show perspective alert
	 */
	private static void showPerspectiveAlert() {
		
		boolean alert;
		Shell shell;
		IPreferenceStore preferenceStore;
		
		preferenceStore = PlatformUI.getPreferenceStore();
		
		// The dialog shows while this boolean is false, which includes when it was never set,
		// because getBoolean defaults to false.
		alert = preferenceStore.getBoolean("PERSPECTIVE_CHANGED_ALERT");
		
		if (!alert) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			PerspectiveChangedDialog perspectiveChangedDialog = new PerspectiveChangedDialog(shell);
			perspectiveChangedDialog.open();
		}
		
	}

	/**
	 * Finds the primary data stack of the element's window, or else the first matching stack
	 * 
	 * @param element
	 * @param service
	 * @return the stack or null
	 */
    private MUIElement findPrimaryStack(MStackElement element, EModelService service) {
    	
        // Part stacks are searched in the element's top-level window in presentation scope,
        // filtered by TabStackSelector, which gets this instance, the element and the service.
        List<MPartStack> stacks = service.findElements(service.getTopLevelWindowFor(element), MPartStack.class, EModelService.PRESENTATION, new TabStackSelector(this, element, service));
        
        if (stacks.size() > 0) {
        	Iterator<MPartStack> iterator = stacks.iterator();
        	while (iterator.hasNext()) {
        		MPartStack mPartStack = iterator.next();
        		// org.eclipse.e4.primaryDataStack is the id of the e4 editor area's main stack,
        		// and it is preferred when the selector lets it through.
        		if (mPartStack.getElementId().equals("org.eclipse.e4.primaryDataStack")) {
        			return mPartStack;
        		}
        	}
        	// Without that stack, the first stack found is used. Null comes back only when the
        	// selector matched none, and the caller then casts that null.
        	return stacks.get(0);
        }
        return null;
    }

    /**
     * Ungroups the main stacks in the recipe perspective
     */
	public static void ungroupEditorStacks() {
		
		IWorkbenchWindow workbenchWindow;
		WorkbenchPage workbenchPage;
		IEditorPart editorPart;
		IEditorReference[] editorReferences;
		MElementContainer stack1;
		MPartStack mPartStack;
		MElementContainer mElementParent;
		PartSite partSite;
		
		workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		workbenchPage = (WorkbenchPage) workbenchWindow.getActivePage();
		editorPart = workbenchPage.getActiveEditor();

		editorReferences = workbenchPage.getEditorReferences();

		// With one editor or none there is nothing to merge, so only the two capture views are
		// minimized.
		if (editorReferences.length <= 1) {
			PerspectiveManager.minimizeView(workbenchWindow.getActivePage(), "com.taldelin.dralevia.ui.views.bookshelfView");
			PerspectiveManager.minimizeView(workbenchWindow.getActivePage(), "com.taldelin.dralevia.ui.views.recipeView");
			return;
		}

		// The first editor's parent is the target, so all editors end up in the stack of the first
		// reference.
		partSite = (PartSite) editorReferences[0].getEditor(false).getSite();
		stack1 = partSite.getModel().getParent();

		for (IEditorReference editorReference : editorReferences) {
			partSite = (PartSite) editorReference.getEditor(false).getSite();
			mElementParent = partSite.getModel().getParent();
			// An editor already in the target stack is left in place.
			if (mElementParent != stack1) {
				// The part is moved only when both parents are part stacks; it is removed from its
				// old stack before it is added to the target.
				if (stack1 instanceof MPartStack && mElementParent instanceof MPartStack) {
					mPartStack = (MPartStack) mElementParent;
					partSite = (PartSite) editorReference.getEditor(false).getSite();
					mPartStack.getChildren().remove(partSite.getModel());
					partSite = (PartSite) editorReference.getEditor(false).getSite();
					mPartStack = (MPartStack) stack1;
					mPartStack.getChildren().add(partSite.getModel());
				}
			}
		}

		// The editor that was active before the merge is activated again, so focus stays on the
		// same page after the regrouping.
		if (editorPart != null) {
			workbenchPage.activate(editorPart);
		}
		
		// The two capture views are minimized after the regrouping, the same way as in the
		// single-editor case.
		PerspectiveManager.minimizeView(workbenchWindow.getActivePage(), "com.taldelin.dralevia.ui.views.bookshelfView");
		PerspectiveManager.minimizeView(workbenchWindow.getActivePage(), "com.taldelin.dralevia.ui.views.recipeView");

	}

	/**
	 * @return the shoppingList
	 */
	public final ShoppingList getShoppingList() {
		return shoppingList;
	}

	/**
	 * @param shoppingList
	 *            the shoppingList to set
	 */
	public final void setShoppingList(ShoppingList shoppingList) {
		this.shoppingList = shoppingList;
	}

	/**
	 * @return the searchTerm
	 */
	public final String getSearchTerm() {
		return searchTerm;
	}

	/**
	 * @param searchTerm
	 *            the searchTerm to set
	 */
	public final void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	/**
	 * @return the bookInfos
	 */
	public final List<BookInfo> getBookInfos() {
		return bookInfos;
	}

	/**
	 * @param bookInfos
	 *            the bookInfos to set
	 */
	public final void setBookInfos(List<BookInfo> bookInfos) {
		this.bookInfos = bookInfos;
	}

	/**
	 * @return the sampleBookInfos
	 */
	public final List<BookInfo> getSampleBookInfos() {
		return sampleBookInfos;
	}

	/**
	 * @param sampleBookInfos
	 *            the sampleBookInfos to set
	 */
	public final void setSampleBookInfos(List<BookInfo> sampleBookInfos) {
		this.sampleBookInfos = sampleBookInfos;
	}

	/**
	 * @return the pluginInfos
	 */
	public final List<PluginInfo> getPluginInfos() {
		return pluginInfos;
	}

	/**
	 * @param pluginInfos
	 *            the pluginInfos to set
	 */
	public final void setPluginInfos(List<PluginInfo> pluginInfos) {
		this.pluginInfos = pluginInfos;
	}

	/**
	 * @return the featuredPluginInfos
	 */
	public final List<PluginInfo> getFeaturedPluginInfos() {
		return featuredPluginInfos;
	}

	/**
	 * @param featuredPluginInfos the featuredPluginInfos to set
	 */
	public final void setFeaturedPluginInfos(List<PluginInfo> featuredPluginInfos) {
		this.featuredPluginInfos = featuredPluginInfos;
	}

	/**
	 * @return the themeInfos
	 */
	public final List<ThemeInfo> getThemeInfos() {
		return themeInfos;
	}

	/**
	 * @param themeInfos the themeInfos to set
	 */
	public final void setThemeInfos(List<ThemeInfo> themeInfos) {
		this.themeInfos = themeInfos;
	}

	/**
	 * @return the featuredThemeInfos
	 */
	public final List<ThemeInfo> getFeaturedThemeInfos() {
		return featuredThemeInfos;
	}

	/**
	 * @param featuredThemeInfos the featuredThemeInfos to set
	 */
	public final void setFeaturedThemeInfos(List<ThemeInfo> featuredThemeInfos) {
		this.featuredThemeInfos = featuredThemeInfos;
	}
	
    /**
	 * Opens each of the recipes in a new editor.
	 * 
	 * @param recipeDescriptors the recipe descriptors
	 */
	public static void openRecipes(List<RecipeDescriptor> recipeDescriptors) {

	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
	    IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
	    RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
	    Recipe recipe;
	    
	    for (RecipeDescriptor descriptor : recipeDescriptors) {
	       	
	    	// Each descriptor is looked up in the recipe service, and descriptors whose recipe no
	    	// longer exists are skipped.
	    	recipe = recipeService.findRecipe(descriptor.getId());
	    	
	    	if (recipe == null) {
	    		continue;
	    	}
	    	
	    	RecipeEditorInput recipeEditorInput = null;
	    	ReusableFormEditorInput reusableFormEditorInput = null;
	    	
		   	reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
		   	reusableFormEditorInput.lock(true);
		   	
		   	// The chapter id comes from the recipe's chapter, so the chapter lookup is expected to
		   	// find one for every recipe that exists.
		   	recipeEditorInput = new RecipeEditorInput(recipe, true, null, recipeService.findChapterOfRecipe(recipe.getId()).getId());

			try {
				
				getInstance();
				
				// reuse is false, so each recipe gets its own new multi-page editor rather than
				// one shared page.
				openRecipeEditor(reusableFormEditorInput, recipeEditorInput, workbenchPage, recipe, false);  					
 				
				// Each opened recipe is recorded as recently viewed and counted; a recipe that
				// failed to open is not.
				SmartFolderManager.getInstance().updateRecentlyViewed(recipe);
				
				SmartFolderManager.getInstance().countView(recipe);
				
			} catch (PartInitException e) {
				// A failure to open one recipe is printed, and the loop goes on with the next
				// descriptor.
				e.printStackTrace();
			}
			
	    }

	}

	/**
	 * Displays the cloud sync dialog
	 * @param dialogMode the dialog mode
	 * @param dialogMessage the dialog message
	 * @param syncLease the cloud sync lease
	 * @param forceRunning force running state
	 * @param shell the shell of the parent window
	 */
	public final void showSyncDialog(DialogMode dialogMode, DialogMessage dialogMessage, SyncLease syncLease, boolean forceRunning, Shell shell) {
		
		// Delegates with the pending flag false; dialogMessage is passed on but not given to the
		// dialog.
		showSyncDialogWithOption(dialogMode, dialogMessage, syncLease, forceRunning, shell, false);
		
	}
	
	/**
	 * Displays the cloud sync dialog
	 * @param dialogMode the dialog mode
	 * @param dialogMessage the dialog message
	 * @param syncLease the cloud sync lease
	 * @param forceRunning force running state
	 * @param shell the shell of the parent window
	 * @param syncPending sync pending flag
	 */
	public static void showSyncDialogWithOption(DialogMode dialogMode, DialogMessage dialogMessage, SyncLease syncLease, boolean forceRunning, Shell shell, boolean syncPending) {
		
		CloudSyncDialog cloudSyncDialog;
		
		// A null shell falls back to the active workbench window's shell, so callers outside a
		// dialog can pass null.
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		
		cloudSyncDialog = new CloudSyncDialog(shell, dialogMode, syncLease, forceRunning);
		
		// The pending flag is set before open, so the dialog already has it when it appears.
		cloudSyncDialog.setSyncPending(syncPending);
		
		cloudSyncDialog.open();
		
	}

	/**
	 * Uploads search terms to the server
	 */
	public final void uploadSearchTerms() {
		
		File file;
		List<String> lines;
		StringBuffer stringBuffer;
		
	    // The terms file lives in the workspace; when it is absent there is nothing to send.
	    file = FileSupport.getWorkspaceFile("cterms");
		
		if (!file.exists()) {
			return;
		}
		
		// The flag is created by postSearchTerm after a successful post, so once a batch has gone
		// out, later calls return here.
		if (FeatureUtil.flagExists("cterms")) {
			return;
		}
		
		try {
			
			// The file is read whole into lines, using the platform default charset.
			lines = FileUtils.readLines(file);
			stringBuffer = new StringBuffer();
			
			for (String line : lines)  {
				
				// test is the current batch with the next line added, built to check the size
				// before the batch itself is changed.
				String test = new String(stringBuffer.toString());
				
				if (!test.isEmpty()) {
					test += "\n";
				}
				
				test += line;

				// Batches are capped at 5120 bytes, counted in the platform default encoding. For
				// lines of 3000 and 2500 bytes, the second would make 5501, so the first line is
				// posted alone and a new batch starts with the second.
				if (test.getBytes().length <= 1024 * 5)  {

					if (!stringBuffer.toString().isEmpty()) {
						stringBuffer.append("\n");
					}
					
					stringBuffer.append(line);
					
				} else {
					
					// The full batch is posted before the new line starts the next one; a line is
					// never split, even when it is longer than the cap.
					postSearchTerm(stringBuffer.toString().trim());
					
					stringBuffer = new StringBuffer();
					
					stringBuffer.append(line);
					
				}
			
			}
			
			// The last partial batch is sent after the loop, so no line is left unsent.
			if (!stringBuffer.toString().isEmpty()) {
				postSearchTerm(stringBuffer.toString().trim());
			}
		
		} catch (IOException e) {
			// A read failure is printed, no flag is created, and the upload is tried again on a
			// later call.
			e.printStackTrace();
		}
	    
	}
	
	/**
	 * Post a search term
	 * @param search
	 */
    private static void postSearchTerm(String search) {
    	
    	String url;
    	HttpClient httpclient;
    	HttpPost httppost;
    	BufferedReader in;
    	HttpResponse response;
    	List<NameValuePair> postParameters;
    	
    	httpclient = new DefaultHttpClient();
    	url = "http://www.vendor.example/searchterms.php";
    	httppost = new HttpPost(url);
    	// The platform's user agent string is sent as the request header.
    	httppost.addHeader("user-agent", PlatformSupport.userAgent());
    	
    	try {
 			
    		postParameters = new ArrayList<NameValuePair>(1);
    		postParameters.add(new BasicNameValuePair("term", search));
    		
			// The batch is sent as one form field named term, so the newlines between the terms
			// are URL-encoded inside a single value.
			httppost.setEntity(new UrlEncodedFormEntity(postParameters));

			response = httpclient.execute(httppost);
    		
 			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		
			// The response body is read to its end and discarded; only the absence of an exception
			// counts as success.
			while (in.readLine() != null) { }

			// The flag is created after each successful post, which makes later uploadSearchTerms
			// calls return early.
			FeatureUtil.createFlag("cterms");
 		
 		} catch (IOException e) {
 			// A failed post is printed and the flag is not created, so the terms are sent again
 			// next time.
 			e.printStackTrace();
 		}
 		
    }

	/**
	 * Opens the review cookbook library
	 * @param workbenchPage workbench page
	 */
	public static void openReviewLibrary(IWorkbenchPage workbenchPage) {

		ReusableFormEditorInput reusableFormEditorInput;
		AbstractCookBookEditor abstractEditor;

		try {
			// The library, plugin list and themes are loaded before the page opens, so the browser
			// functions registered below can use them.
			LibraryDialog.loadLibrary();
			LibraryDialog.loadPluginList();
			LibraryDialog.loadThemes();
			reusableFormEditorInput = new ReusableFormEditorInput("Cookbook");
			reusableFormEditorInput.lock(true);
			// A new editor is always opened for the store page; an existing store page is not
			// reused.
			abstractEditor = (AbstractCookBookEditor) workbenchPage.openEditor(reusableFormEditorInput, "com.taldelin.dralevia.ui.AbstractEditor");
			abstractEditor.showHomePage("http://localhost:5918/review-library");
			abstractEditor.setPartName("Cook'n Store");
			abstractEditor.applyTitleImage(PluginActivator.getDefault().getImage("review"));
			// Each browser function is built on the active page's browser; most also get the
			// active part's shell, which they can use as a dialog parent.
			new PurchaseCookbookFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser(), workbenchPage.getActivePart().getSite().getShell());
			new BuyCookbookFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser(), workbenchPage.getActivePart().getSite().getShell());
			new PurchaseThemeFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser(), workbenchPage.getActivePart().getSite().getShell());
			new PurchasePluginFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser(), workbenchPage.getActivePart().getSite().getShell());
			new ExternalCookbookDownloadBrowserFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser());
			new ReDownloadCookbookFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser(), workbenchPage.getActivePart().getSite().getShell());
			new BuyThemeFunction(((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser(), workbenchPage.getActivePart().getSite().getShell());
		} catch (Exception e) {
			// Any failure, including a page that is not an RssPinnable, is printed and stops the
			// remaining registrations.
			e.printStackTrace();
		}
    }

	/**
	 * Refreshes all web views
	 */
	public static void refreshWebViews() {

		WorkbenchPage workbenchPage;
		IEditorReference[] editorReferences;

		workbenchPage = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		editorReferences = workbenchPage.getSortedEditors();
		
		for (final IEditorReference editorReference : editorReferences) {
			
			final IEditorPart editor = editorReference.getEditor(false);
			 
			if (editor instanceof AbstractCookBookEditor) {
				 
				final AbstractCookBookEditor abstractEditor = (AbstractCookBookEditor) editor;

				if (abstractEditor.getActivePageInstance() != null) {
					// Every cookbook editor whose active page is an RssPinnable is refreshed.
					// Pages that are not active are left alone.
					if (abstractEditor.getActivePageInstance() instanceof RssPinnable) { 

						 ((RssPinnable) abstractEditor.getActivePageInstance()).refreshBrowser();
						   
					}
		        }
			 
			}
			 
		}
		 
	}

	/**
	 * Refreshes all store views
	 */
	public static void refreshStoreViews() {

		WorkbenchPage workbenchPage;
		IEditorReference[] editorReferences;

		workbenchPage = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		editorReferences = workbenchPage.getSortedEditors();
		
		for (final IEditorReference editorReference : editorReferences) {
			
			final IEditorPart editor = editorReference.getEditor(false);
			 
			if (editor instanceof AbstractCookBookEditor) {
				 
				final AbstractCookBookEditor abstractEditor = (AbstractCookBookEditor) editor;

				if (abstractEditor.getActivePageInstance() != null) {
					if (abstractEditor.getActivePageInstance() instanceof RssPinnable) { 

						// The start page url is read for each matching editor. Only browsers whose
						// current url starts with it are refreshed.
						String storeReviewUrl = StartPageTemplates.getStartPageUrl();
						
						if (((RssPinnable) abstractEditor.getActivePageInstance()).getBrowser().getUrl().startsWith(storeReviewUrl)) {
							((RssPinnable) abstractEditor.getActivePageInstance()).refreshBrowser();
						}
						
					}
		        }
			 
			}
			 
		}
		 
	}
	
	/** button chosen in the ok cancel dialog, set by the dialog runnable */
	int buttonResult = 0;
	
	/**
	 * Shows the ok cancel dialog
	 * @param pretty pretty theme flag
	 * @return button result (cancel or ok button id)
	 */
	public final int showOkCancelDialog(boolean pretty) {
		
		String[] buttonLabels;
		
		buttonLabels = new String[] {ButtonMessages.getMessage("ok"), ButtonMessages.getMessage("cancel")};
		
		// The result is reset before the dialog runs, so an earlier answer is never returned.
		buttonResult = 0;
		
		// syncExec runs the runnable on the UI thread and waits for it. The runnable holds this
		// instance, so the buttonResult read next is the one it set.
		Display.getDefault().syncExec(new PinterestLimitRunnable(this, buttonLabels));
		
		// 0 is returned when the runnable does not set buttonResult.
		return buttonResult;
	}

	/**
	 * Shows pinterest error
	 * @param pretty pretty theme flag
	 */
	public final void showPinterestError(boolean pretty) {
		
		String[] buttonLabels;
		
		buttonLabels = new String[] { ButtonMessages.getMessage("ok") };
		
		// Without the pretty theme, a plain dialog with a single OK button is shown through
		// NotificationService, and the method returns.
		if (!pretty) {
            NotificationService.getInstance().showDialog(AppMessages.getMessage("pinterest.api.invalid.user.title"), AppMessages.getMessage("pinterest.api.invalid.user.msg"), null, buttonLabels);
            return;
		} 

        // The themed dialog is shown on the UI thread, and syncExec waits for it to finish.
        Display.getDefault().syncExec(new PinterestInvalidUserRunnable(this, buttonLabels));
	}

	/**
	 * Gets book list file
	 * @return file
	 */
	private static File getBookListFile() {
		
		File file;
		
		// A copy already present in the temp folder is used without downloading again.
		file = FileSupport.getTempFile("booklist.txt");
		
		if (file.exists()) {
			return file;
		}

		try {
			// Any download failure is ignored; the exists check below decides whether a copy
			// arrived.
			FileUtils.copyURLToFile(new URL("http://vendor.example/metadata/booklist.txt"), file);
		} catch (Exception e) {
		
		}

		if (file.exists()) {
			return file;
		}

		// Without a temp copy, the book list shipped in the data folder is used.
		return FileSupport.getDataFile("booklist.txt");
	}

	/**
	 * Loads the book list
	 * @return books
	 */
	private List<BookInfo> loadBookList() {
		
		List<BookInfo> books;
		BookInfo bookInfo;
		Scanner scanner;
		String part;
		
		books = new ArrayList<BookInfo>();
		
		try {
			scanner = new Scanner(getBookListFile());
			// Each line is one token, and each token is trimmed before it is matched.
			scanner.useDelimiter("[\n]");
			bookInfo = null;
			
			while (scanner.hasNext()) {
				part = scanner.next().trim();
				
				// "AppName:" starts a new book, and the next line holds its app name. Later lines
				// fill in this book until the next "AppName:".
				if (part.equals("AppName:")) {
					bookInfo = new BookInfo();
					bookInfo.setImage("");
					part = scanner.next().trim();
					bookInfo.setAppName(part);
					// Single quotes become \' and double quotes become &quot;. Example: Mom's
					// "Best" becomes Mom\'s &quot;Best&quot;.
					bookInfo.setAppNameEscaped(bookInfo.getAppName().replace("'", "\\'").replace("\"", "&quot;"));
					System.out.println(bookInfo.getAppNameEscaped());
					books.add(bookInfo);
					continue;
				} else if (part.startsWith("http://")) {
					if (bookInfo != null) {
						if (bookInfo.getUrl() == null || bookInfo.getUrl().isEmpty()) {
							bookInfo.setUrl(part);
						} else {
							bookInfo.setImage(part);
						}
					}
				} else if (part.startsWith("$")) {
					bookInfo.setPrice(part);
					part = scanner.next().trim();
					bookInfo.setSku(part);
					part = scanner.next().trim();
					bookInfo.setDownloadUrl(part);
					part = scanner.next().trim();
					bookInfo.setThemeName(part);
				} else {
					if (bookInfo != null) {
						bookInfo.setCookbook(part);
						bookInfo.setBookName(part);
						bookInfo.setBookNameEscaped(part.replace("'", "\\'").replace("\"", "&quot;"));
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is printed, and the books parsed so far are returned, which is an
			// empty list in that case.
			e.printStackTrace();
		}
		
		return books;
	}

	/** the books loaded from the book list */
	private List<BookInfo> cachedBooks;
	
	/**
	 * @return the cachedBooks, loaded when empty
	 */
	public final List<BookInfo> getCachedBooks() {
		// The list is reloaded when it is null or empty, so an empty result from a missing file is
		// tried again on the next call.
		if (cachedBooks == null || cachedBooks.isEmpty()) {
			cachedBooks = loadBookList();
		}
		return cachedBooks;
	}

	/**
	 * Updates the search quick links
	 * @param descriptor recipe descriptor
	 */
	public static void updateSearchEditors(RecipeDescriptor descriptor) {

		IWorkbenchWindow workbenchWindow;
		IWorkbenchPage workbenchPage;
		IEditorPart editorPart;
		
		workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		workbenchPage = workbenchWindow.getActivePage();
		
		IEditorReference[] references = workbenchPage.getEditorReferences();
		
		// Only SearchEditor parts at the top level of the page are updated. Editors that were
		// never restored return null and are skipped.
		for (IEditorReference editorReference : references) {
			editorPart = editorReference.getEditor(false);
			if (editorPart instanceof SearchEditor) {
				((SearchEditor) editorPart).updateQuickLinks(descriptor);
			}
		}
		
	}

	/**
	 * Synchronizes all active editors
	 */
	public static void syncActiveEditors() {
		
		IWorkbenchWindow workbenchWindow;
		IWorkbenchPage workbenchPage;
		IEditorPart editorPart;
		
		workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		workbenchPage = workbenchWindow.getActivePage();
		
		IEditorReference[] references = workbenchPage.getEditorReferences();
		
		for (IEditorReference editorReference : references) {
			
			editorPart = editorReference.getEditor(false);
			
			if (editorPart instanceof AbstractCookBookEditor) {
				
				AbstractCookBookEditor abstractEditor = (AbstractCookBookEditor) editorPart;
				
				// Each cookbook editor's active page is refreshed by its kind: a cook book page
				// refreshes its preview, a chapter page its browser, and other pages are left
				// alone.
				if (abstractEditor.getActiveEditor() != null) {
					
					if (abstractEditor.getActiveEditor() instanceof CookBookEditor) {

						((CookBookEditor) abstractEditor.getActiveEditor()).refreshPreviewIfVisible();

					} else if (abstractEditor.getActiveEditor() instanceof ChapterEditor) {

						((ChapterEditor) abstractEditor.getActiveEditor()).refreshBrowser();

					}
					
				}
				
			}
			
		}

	}

}
