/*
 * Routes each request to show a cookbook, chapter, category, recipe, library, category home or
 * menu home page into a shared multi-page host editor, and keeps open editors in step when those
 * records are changed or deleted. Most open methods first find or create the host through
 * getAbstractEditorInstance. They then ask checkForOpenedEditor whether the host's current page
 * may be replaced, must stay, or needs a separate host, and finally call a replace or openNew
 * method that swaps the page, picks a tab and sets title, part name and image. The single shared
 * instance also holds id-keyed maps whose get methods remove the entry they return, so each stored
 * value is handed over once. Further helpers select table rows, toggle navigation commands, switch
 * perspectives, clone recipes and menus, delete the media of removed books and chapters, and hand
 * URLs and mail links to the system.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Media;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.MediaService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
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
import com.taldelin.dralevia.ui.editors.MenuHomeEditor;
import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support.FileLocations;
import com.taldelin.dralevia.ui.support.PlatformSupport;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.internal.provisional.action.ICoolBarManager2;
import org.eclipse.jface.internal.provisional.action.ToolBarContributionItem2;
import org.eclipse.jface.internal.provisional.action.ToolBarManager2;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;

/**
 * This class contains utility methods used by the views and editors.
 */
public class EditorHelper {
	/**
	 * Titles for the save prompts; checkForOpenedEditor and the refresh detail methods pick the
	 * cookbook, chapter, recipe or category title from the kind of page that holds unsaved edits
	 * and pass it to MessageBoxHelper with the record's name.
	 */
	public static final String SAVE_FOOD_GROUP = "Save Food Group?";
	public static final String SAVE_UNIT = "Save Unit?";
	public static final String SAVE_BRAND = "Save Brand?";
	public static final String SAVE_FOOD = "Save Ingredient?";
	public static final String SAVE_MENU = "Save Menu?";
	public static final String SAVE_CATEGORY = "Save Category?";
	public static final String SAVE_RECIPE = "Save Recipe?";
	public static final String SAVE_CHAPTER = "Save Chapter?";
	public static final String SAVE_COOK_BOOK = "Save Cookbook?";

	/**
	 * Created by getInstance on its first call and then shared, so the hand-over maps below are
	 * common to every caller.
	 */
	private static EditorHelper helper = null;
	/**
	 * Plugin log taken from the activator when the class loads; the catch blocks in this class
	 * write ERROR statuses to it under the plug-in id.
	 */
	private static ILog logger = PluginActivator.getDefault().getLog();
	/**
	 * Result codes of checkForOpenedEditor: TRUE lets the caller replace the host's current page,
	 * FALSE means leave the page as it is, and NEW asks the caller to open a separate host editor.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 2;
	public static final int NEW = 3;
	/**
	 * Page kinds passed to checkForOpenedEditor as editorTypeToBeOpened; the library and home
	 * openers pass -1, which matches none of these, so their target is never treated as already
	 * shown.
	 */
	public static final int COOKBOOK_TYPE = 0;
	public static final int CHAPTER_TYPE = 1;
	public static final int RECIPE_TYPE = 2;
	public static final int CATEGORY_TYPE = 3;

	/**
	 * Hand-over maps keyed by record id, and images by name; each get method reads and then
	 * removes its entry, so a value stored once can be taken only once.
	 */
	HashMap<Long, Recipe> recipes = new HashMap<Long, Recipe>();
	HashMap<Long, Folder> chapters = new HashMap<Long, Folder>();
	HashMap<Long, CookBook> books = new HashMap<Long, CookBook>();
	HashMap<Long, Category> categories = new HashMap<Long, Category>();
	HashMap<String, byte[]> images = new HashMap<String, byte[]>();

	/**
	 * Private, so the only instance is the one getInstance creates.
	 */
	private EditorHelper() {
		super();
	}

	/**
	 * @return Singleton instance of this class
	 */
	public static EditorHelper getInstance() {
		// Lazily creates the single instance; all state of this class lives in it, so callers
		// share the maps only by going through this method.
		if (helper == null) {
			helper = new EditorHelper();
		}
		return helper;
	}

	/**
	 * If the name of the element found in the viewer matches with name param
	 * then this element is set as a selection.
	 * 
	 * @param viewer
	 * @param name
	 */
	public void setTableViewerSelection(TableViewer viewer, String name) {
		// Matching compares each row's displayed text, which is the first column's text, without
		// regard to case, so the name "soup" selects a row showing "Soup".
		TableItem[] items = viewer.getTable().getItems();
		// An empty table leaves the viewer's selection untouched.
		if (items.length > 0) {
			// Defaults to the first row's element, so when no row text matches the name the first
			// row is selected and revealed instead.
			Object revealedElement = items[0].getData();
			for (int i = 0; i < items.length; i++) {
				String currentElement = items[i].getText();
				if (currentElement.equalsIgnoreCase(name)) {
					revealedElement = items[i].getData();
					// Stops at the first match; later rows with the same text are never chosen.
					break;
				}
			}
			// Selection is set before reveal so the chosen element is both selected and scrolled
			// into view.
			viewer.setSelection(new StructuredSelection(revealedElement));
			viewer.reveal(revealedElement);
		}
	}

	/**
	 * Sets the first element of passed viewer as the default selection
	 * 
	 * @param viewer
	 */
	public void setTableViewerFirstElementSelected(TableViewer viewer) {
		// Selects and reveals the element behind the first row; an empty table is left as it is.
		TableItem[] items = viewer.getTable().getItems();
		if (items.length > 0) {
			Object data = items[0].getData();
			// A first row without data leaves the selection unchanged.
			if (data != null) {
				viewer.setSelection(new StructuredSelection(data));
				viewer.reveal(data);
			}
		}
	}

	public void setListViewerFirstElementSelected(ListViewer viewer) {
		// Reads the SWT List's strings only to learn whether it holds any entry before selecting.
		String[] items = viewer.getList().getItems();
		if (items.length > 0) {
			// Selects through the SWT List widget by index rather than through the viewer's
			// selection.
			viewer.getList().select(0);
		}
	}

	/**
	 * Checks whether the active editor already shows the element to be opened
	 * and, if its contents are dirty, asks whether they should be saved.
	 * 
	 * @param editor
	 * @return TRUE if the content can be replaced, FALSE if not, NEW if a new
	 *         editor should be opened
	 */
	public int checkForOpenedEditor(AbstractCookBookEditor editor, int editorTypeToBeOpened, Long id, boolean check) {
		// Starts at 0, the value of COOKBOOK_TYPE; when the active page is none of the four tested
		// types the id below stays -1, so the same-item test still fails.
		int editorOpened = 0;
		// The host's current content page; when it is null both the type lookup and the save
		// prompt are skipped and TRUE is returned.
		IEditorPart activeEditor = editor.getActiveEditor();
		// check turns the already-shown test on; with check false only the unsaved-changes prompt
		// runs.
		if (check) {
			// -1 stands for an unknown id and is also kept when the shown record has a null id
			// because it was never saved.
			long editorInstanceId = -1;
			if (activeEditor instanceof CookBookEditor) {
				editorOpened = COOKBOOK_TYPE;
				Long tempId = ((CookBookEditorInput) activeEditor.getEditorInput()).getCookBook().getId();
				if (tempId != null) {
					editorInstanceId = tempId.longValue();
				}
			} else if (activeEditor instanceof ChapterEditor) {
				editorOpened = CHAPTER_TYPE;
				Long tempId = ((ChapterEditorInput) activeEditor.getEditorInput()).getChapter().getId();
				if (tempId != null) {
					editorInstanceId = tempId.longValue();
				}
			} else if (activeEditor instanceof RecipeEditor) {
				editorOpened = RECIPE_TYPE;
				Long tempId = ((RecipeEditorInput) activeEditor.getEditorInput()).getRecipe().getId();
				if (tempId != null) {
					editorInstanceId = tempId.longValue();
				}
			} else if (activeEditor instanceof CategoryEditor) {
				editorOpened = CATEGORY_TYPE;
				Long tempId = ((CategoryEditorInput) activeEditor.getEditorInput()).getCategory().getId();
				if (tempId != null) {
					editorInstanceId = tempId.longValue();
				}
			}
			// Example: opening recipe 42 while the host's RecipeEditor already shows recipe 42
			// returns FALSE before any prompt, so the caller keeps the page and only activates the
			// host; a null requested id never matches.
			if (editorTypeToBeOpened == editorOpened) {
				if (id != null && editorInstanceId != -1) {
					if(id.longValue() == editorInstanceId){
						return FALSE;	
					}
				}
			}
		}
		// A page with unsaved edits is never replaced silently: the user is asked first, with
		// title and image chosen by page type; a dirty page of any other type gets an empty title
		// and no image.
		if (activeEditor != null && activeEditor.isDirty()) {
			Image image = null;
			String text = "";
			if (activeEditor instanceof CookBookEditor) {
				text = SAVE_COOK_BOOK;
				image = PluginActivator.getDefault().getImage("cookbook");
			} else if (activeEditor instanceof ChapterEditor) {
				text = SAVE_CHAPTER;
				image = PluginActivator.getDefault().getImage("chapter");
			} else if (activeEditor instanceof RecipeEditor) {
				text = SAVE_RECIPE;
				image = PluginActivator.getDefault().getImage("recipe");
			} else if (activeEditor instanceof CategoryEditor) {
				text = SAVE_CATEGORY;
				image = PluginActivator.getDefault().getImage("category");
			}
			// Brings the host to the front so the prompt appears over the page it refers to.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.activate(activeEditor);
			// The prompt shows the editor input's name, so the user sees which record holds the
			// unsaved edits.
			int value = MessageBoxHelper.getInstance().displayEditorSaveChanges(text, activeEditor.getEditorInput().getName(), image);
			// On OK the page is saved with a progress monitor that reports nowhere, and
			// replacement is allowed only if the save left the editor clean; otherwise FALSE keeps
			// the page with its unsaved edits on screen.
			if (value == MessageDialog.OK) {
				activeEditor.doSave(new NullProgressMonitor());
				// Here the local named dirty is true when the editor is clean after the save.
				boolean dirty = !activeEditor.isDirty();
				if (dirty == true) {
					return TRUE;
				}
				return FALSE;
			}
			// Answer 2 keeps the current page and answer 3 asks for a separate host; any other
			// answer falls through to TRUE, so the page is replaced without saving.
			if (value == 2) {
				return FALSE;
			}
			if (value == 3) {
				return NEW;
			}
		}
		// Reached when nothing blocks the swap: no active page, a clean page, or an answer other
		// than OK, 2 or 3.
		return TRUE;
	}

	/**
	 * This method returns the existing abstract editor instance which
	 * encapsulates opened tab editors otherwise it creates a new editor
	 * instance.
	 * 
	 * @param page
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor getAbstractEditorInstance(IWorkbenchPage page) throws PartInitException {
		// Prefers the page's active editor when it is already a host, so requests normally land in
		// the host the user is looking at.
		IEditorPart part = page.getActiveEditor();
		AbstractCookBookEditor editor = null;
		// Without a break the last host in the array from getSortedEditors wins when several are
		// open; getEditor(false) does not restore editors, so ones not yet restored return null
		// and are skipped.
		if (!(part instanceof AbstractCookBookEditor)) {
			IEditorReference[] references = ((WorkbenchPage) page).getSortedEditors();
			for (IEditorReference reference : references) {
				IEditorPart editorPart = reference.getEditor(false);
				if (editorPart instanceof AbstractCookBookEditor) {
					editor = (AbstractCookBookEditor) editorPart;
				}
			}
		} else {
			editor = (AbstractCookBookEditor) part;
		}
		// With no host anywhere a new one is opened with an input marked new, and the back command
		// is disabled so navigation starts from this host's first page.
		if (editor == null) {
			AbstractCookBookEditorInput edInp = new AbstractCookBookEditorInput("Cookbook");
			edInp.setNew(true);
			editor = (AbstractCookBookEditor) page.openEditor(edInp, "com.taldelin.dralevia.ui.AbstractEditor");
			enableOrDisableBackNavigator(false);
		}
		return editor;
	}

	/**
	 * This method opens a new editor with the passed cookBook instance.
	 * 
	 * @param input
	 * @param cookBookInp
	 * @param page
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewCookBookEditor(AbstractCookBookEditorInput input, CookBookEditorInput cookBookInp, IWorkbenchPage page, boolean fromBrowser) throws PartInitException {
		// Every openNew method first opens a fresh host with the given input; this one hands the
		// page swap to replaceCookBookInput and then sets the tab again.
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
		CookBookEditor cookbookEditor = editor.getCookBookEditor();
		replaceCookBookInput(cookBookInp, editor, cookbookEditor, fromBrowser);
		// A cookbook with a null id has never been saved, so the edit tab gets focus; a saved one
		// opens on the view tab from the browser, else on the tab index stored under the
		// preference key CookbookEditor.TabIndex.
		if (cookBookInp.getCookBook().getId() == null) {
			cookbookEditor.setEditTabFocus();
		} else {
			if (fromBrowser) {
				cookbookEditor.setViewTabFocus();
			} else {
				cookbookEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("CookbookEditor.TabIndex"));
			}
		}
		// History is written only after the page is in place; a PartInitException from openEditor
		// leaves the history unchanged.
		editor.addToHistory(cookBookInp);
		return editor;
	}

	/**
	 * This method opens a new cookbook library editor
	 * 
	 * @param input
	 * @param libInput
	 * @param page
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewCookBookLibraryEditor(AbstractCookBookEditorInput input, CookBookLibraryEditorInput libInput, IWorkbenchPage page, boolean fromBrowser)
			throws PartInitException {
		// Opens a fresh host and fills it with the library page; library pages have no
		// unsaved-record case, so only the browser flag decides the tab.
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
		CookBookLibraryEditor libEditor = editor.getCookBookLibraryEditor();
		// The current page is removed before the library page is added, so the swap replaces a
		// page rather than appending one.
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(libEditor, libInput);
		// The library page receives its input together with the host's container.
		libEditor.setInitialInput(libInput, editor.getEditorContainer());
		editor.setActiveEditor(libEditor);
		editor.setPageTitle("Cookbook Library");
		editor.setPartName(libEditor.getPartName());
		editor.setImage(PluginActivator.getDefault().getImage("library"));
		// From the browser the view tab gets focus; otherwise the tab index stored under
		// CookbookLibrary.TabIndex is restored.
		if (fromBrowser) {
			libEditor.setViewTabFocus();
		} else {
			libEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("CookbookLibrary.TabIndex"));
		}

		editor.addToHistory(libInput);
		return editor;
	}

	/**
	 * This method opens a new category home editor
	 * 
	 * @param input
	 * @param catHomeInput
	 * @param page
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewCategoryHomeEditor(AbstractCookBookEditorInput input, CategoryHomeEditorInput catHomeInput, IWorkbenchPage page, boolean fromBrowser)
			throws PartInitException {
		// Same sequence as the library opener, using the category home page and the
		// Category.TabIndex preference key, with the category image.
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
		CategoryHomeEditor catHomeEditor = editor.getCategoryHomeEditor();
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(catHomeEditor, catHomeInput);
		catHomeEditor.setInitialInput(catHomeInput, editor.getEditorContainer());
		if (fromBrowser) {
			catHomeEditor.setViewTabFocus();
		} else {
			catHomeEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("Category.TabIndex"));
		}
		editor.setActiveEditor(catHomeEditor);
		editor.setPageTitle("Category Home");
		editor.setPartName(catHomeEditor.getPartName());
		editor.setImage(PluginActivator.getDefault().getImage("category"));

		editor.addToHistory(catHomeInput);
		return editor;
	}

	/**
	 * This method opens a new menu home editor
	 * 
	 * @param input
	 * @param menuHomeInput
	 * @param page
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewMenuHomeEditor(AbstractCookBookEditorInput input, MenuHomeEditorInput menuHomeInput, IWorkbenchPage page, boolean fromBrowser)
			throws PartInitException {
		// Same sequence again for the menu home page, restoring the tab stored under Menu.TabIndex
		// and showing the menu image.
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
		MenuHomeEditor menuHomeEditor = editor.getMenuHomeEditor();
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(menuHomeEditor, menuHomeInput);
		menuHomeEditor.setInitialInput(menuHomeInput, editor.getEditorContainer());
		if (fromBrowser) {
			menuHomeEditor.setViewTabFocus();
		} else {
			menuHomeEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("Menu.TabIndex"));
		}
		editor.setActiveEditor(menuHomeEditor);
		editor.setPageTitle("Menu Home");
		editor.setPartName(menuHomeEditor.getPartName());
		editor.setImage(PluginActivator.getDefault().getImage("menu"));

		editor.addToHistory(menuHomeInput);
		return editor;
	}

	/**
	 * This method opens the passed chapter in a new editor
	 * 
	 * @param input
	 * @param chapterInput
	 * @param page
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewChapterEditor(AbstractCookBookEditorInput input, ChapterEditorInput chapterInput, IWorkbenchPage page, boolean fromBrowser) throws PartInitException {
		// Fills a fresh host with the chapter page; the part name is read from the chapter page
		// after its input is set.
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
		ChapterEditor chapEditor = editor.getChapterEditor();
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(chapEditor, chapterInput);
		chapEditor.setEditorInput(chapterInput, editor.getEditorContainer());
		// A chapter with no id is new, so the edit tab gets focus whatever fromBrowser says.
		if (chapterInput.getChapter().getId() == null) {
			chapEditor.setEditTabFocus();
		} else {
			if (fromBrowser) {
				chapEditor.setViewTabFocus();
			} else {
				chapEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("ChapterEditor.TabIndex"));
			}
		}
		editor.setActiveEditor(chapEditor);
		editor.setPageTitle("Chapter Editor");
		editor.setPartName(chapEditor.getPartName());
		editor.setImage(PluginActivator.getDefault().getImage("chapter"));

		editor.addToHistory(chapterInput);
		return editor;
	}

	/**
	 * This method opens the passed category in a new editor
	 * 
	 * @param input
	 * @param catInput
	 * @param page
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewCategoryEditor(AbstractCookBookEditorInput input, CategoryEditorInput catInput, IWorkbenchPage page, boolean fromBrowser) throws PartInitException {
		// Fills a fresh host with the category page, choosing the tab the same way as for chapters
		// but from the CategoryInfoEditor.TabIndex key.
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
		CategoryEditor catEditor = editor.getCategoryEditor();
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(catEditor, catInput);
		catEditor.setEditorInput(catInput, editor.getEditorContainer());
		// A category with no id is new and opens on its edit tab.
		if (catInput.getCategory().getId() == null) {
			catEditor.setEditTabFocus();
		} else {
			if (fromBrowser) {
				catEditor.setViewTabFocus();
			} else {
				catEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("CategoryInfoEditor.TabIndex"));
			}

		}
		editor.setActiveEditor(catEditor);
		editor.setPageTitle("Category Editor");
		editor.setPartName(catEditor.getPartName());
		editor.setImage(PluginActivator.getDefault().getImage("category"));

		editor.addToHistory(catInput);
		return editor;
	}

	/**
	 * This method opens the passed recipe in new editor
	 * 
	 * @param input
	 * @param recipeInp
	 * @param page
	 * @param recipe
	 * @param search
	 * @throws PartInitException
	 */
	public void openNewRecipeEditor(AbstractCookBookEditorInput input, RecipeEditorInput recipeInp, IWorkbenchPage page, Recipe recipe, boolean search) throws PartInitException {
		// With search true the recipe opens in a standalone RecipeEditor under its own editor id,
		// outside any host, titled as a search result and with no history entry.
		if (search) {
			RecipeEditor recEditor = (RecipeEditor) page.openEditor(recipeInp, "com.taldelin.dralevia.ui.editors.recipeEditor");
			recEditor.setEditorInput(recipeInp);
			recEditor.setRecipe(recipe);
			recEditor.update();
			recEditor.setSearchResultTitle("Search Result Editor");
		} else {
			// Without search the recipe goes into a fresh host, like the other openNew methods.
			AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor");
			RecipeEditor recEditor = editor.getRecipeEditor();
			recEditor.setEditorInput(recipeInp);
			recEditor.setRecipe(recipe);
			editor.removePage(editor.getCurrentPageIndex());
			// The same RecipeEditor object that received the input and recipe above is added as
			// the host's page.
			editor.addPage(editor.getRecipeEditor(), recipeInp);
			editor.setActiveEditor(recEditor);
			recEditor.update();
			// This path always restores the stored RecipeEditor.TabIndex, with no separate case
			// for new recipes or browser requests.
			recEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("RecipeEditor.TabIndex"));
			editor.setPageTitle("Recipe Editor");
			editor.setPartName(recEditor.getPartName());
			editor.setImage(PluginActivator.getDefault().getImage("recipe"));

			editor.addToHistory(recipeInp);
		}

	}

	/**
	 * This method returns the instance of menu planning view if opened
	 * 
	 * @return
	 */
	public MenuPlanningView getMenuPlanningView() {
		// findView returns null when the view is not open on the active page, and callers then
		// receive null.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MenuPlanningView view = (MenuPlanningView) page.findView("com.taldelin.dralevia.ui.views.MenuPlanningView");
		return view;
	}

	/**
	 * This method returns the current index of the passed editor with respect
	 * to its position in the editor navigation folder.
	 * 
	 * @param references
	 * @param part
	 * @return
	 */
	private int getPosition(IEditorReference[] references, IEditorPart part) {
		// Returns the position of part among the references, or 0 when it is absent, so absence
		// cannot be told from the first position.
		int location = 0;
		for (int i = 0; i < references.length; i++) {
			// Compared by identity; getEditor(false) yields null for editors not yet restored,
			// which never equals a live part.
			if (references[i].getEditor(false) == part) {
				location = i;
				break;
			}
		}
		return location;
	}

	/**
	 * This method opens the recipe in the same parent editor which manages
	 * recipes. In case there are no opened recipe editors then it will host the
	 * recipe in the parent editor.
	 * 
	 * @param page
	 * @param recipe
	 * @param editorInput
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openRecipeEditor(IWorkbenchPage page, Recipe recipe, RecipeEditorInput editorInput, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		// Uses the host from getAbstractEditorInstance and asks whether its page may change: TRUE
		// reuses it in place, NEW opens a second host, FALSE leaves it alone.
		editor = getInstance().getAbstractEditorInstance(page);
		int value = checkForOpenedEditor(editor, RECIPE_TYPE,editorInput.getRecipe().getId(), true);
		if (value == TRUE) {
			// Replacing in place adds no history entry on this path.
			replaceRecipeInput(recipe, editorInput, editor, fromBrowser);
		} else if (value == NEW) {
			editor = openNewRecipeEditor(page, recipe, editorInput, fromBrowser);
		}
		// The resulting host is activated in all three cases.
		page.activate(editor);
		return editor;
	}

	/**
	 * This method opens a new editor which hosts the recipe.
	 * 
	 * @param page
	 * @param recipe
	 * @param editorInput
	 * @param fromBrowser
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openNewRecipeEditor(IWorkbenchPage page, Recipe recipe, RecipeEditorInput editorInput, boolean fromBrowser) throws PartInitException {
		// Opens a fresh host with an input marked new, fills it through replaceRecipeInput and
		// records the recipe in its history; openRecipeEditor and openRecipeIngredientEditor fall
		// back to this method.
		AbstractCookBookEditorInput edInp = new AbstractCookBookEditorInput("Cookbook");
		edInp.setNew(true);
		AbstractCookBookEditor editor = (AbstractCookBookEditor) page.openEditor(edInp, "com.taldelin.dralevia.ui.AbstractEditor");
		replaceRecipeInput(recipe, editorInput, editor, fromBrowser);
		editor.addToHistory(editorInput);
		return editor;
	}

	/**
	 * This method opens an already existing recipe editor or a new recipe
	 * editor based on its presence in the parent editor navigation folder.
	 * 
	 * @param page
	 * @param recipe
	 * @param editorInput
	 * @param recipeEditor
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openRecipeIngredientEditor(IWorkbenchPage page, Recipe recipe, RecipeEditorInput editorInput, RecipeEditor recipeEditor, boolean fromBrowser)
			throws PartInitException {
		// Looks for a host other than the one showing recipeEditor, so the recipe shown there is
		// not replaced by the one being opened.
		AbstractCookBookEditor editor = null;
		IEditorReference[] references = ((WorkbenchPage) page).getSortedEditors();
		for (IEditorReference reference : references) {
			// Only the first acceptable host is kept; a host whose active page is recipeEditor is
			// reset to null and the scan goes on. Example: editors [A showing recipeEditor, B
			// showing a chapter] end with B chosen.
			if (editor == null) {
				IEditorPart editorPart = reference.getEditor(false);
				if (editorPart instanceof AbstractCookBookEditor) {
					editor = (AbstractCookBookEditor) editorPart;
					if (editor.getActiveEditor() instanceof RecipeEditor) {
						RecipeEditor recEditor = (RecipeEditor) editor.getActiveEditor();
						if (recEditor == recipeEditor) {
							editor = null;
						}
					}
				}
			}
		}
		// No other host exists, so a new one is opened and activated without any prompt.
		if (editor == null) {
			editor = openNewRecipeEditor(page, recipe, editorInput, fromBrowser);
			page.activate(editor);
			return editor;
		}
		// Activated before the check so any save prompt appears over the host about to change.
		page.activate(editor);
		// Asks whether the chosen host's page may change, with the same-recipe test switched on.
		int value = checkForOpenedEditor(editor, RECIPE_TYPE , editorInput.getRecipe().getId(), true);
		if (value == TRUE) {
			replaceRecipeInput(recipe, editorInput, editor, fromBrowser);
			// A replaced page is recorded in history here.
			editor.addToHistory(editorInput);
		} else if (value == NEW) {
			// The input is marked new before it is handed to the separate host.
			editorInput.setNew(true);
			editor = openNewRecipeEditor(page, recipe, editorInput, fromBrowser);
		}
		return editor;
	}

	/**
	 * This method sets the selected recipe in the editor input
	 * 
	 * @param recipe
	 * @param editorInput
	 * @throws PartInitException
	 */
	public void replaceRecipeInput(Recipe recipe, RecipeEditorInput editorInput, AbstractCookBookEditor editor, boolean fromBrowser) throws PartInitException {
		// The host keeps a RecipeEditor object ready; it gets the input and recipe before any page
		// swap, so the page shows the new recipe once added.
		RecipeEditor recEditor = editor.getRecipeEditor();
		recEditor.setEditorInput(editorInput);
		recEditor.setRecipe(recipe);
		IEditorPart part = editor.getActiveEditor();
		// A host already showing a recipe keeps its page and only changes content; otherwise the
		// current page is removed and the recipe page added and activated.
		if (part == null || !(part instanceof RecipeEditor)) {
			editor.removePage(editor.getCurrentPageIndex());
			editor.addPage(editor.getRecipeEditor(), editorInput);
			editor.setActiveEditor(recEditor);
		}
		// A recipe with a null id is unsaved, so its controls are cleared; a saved recipe is
		// loaded into the controls and opens on tab 0 from the browser, else on the stored
		// RecipeEditor.TabIndex.
		if (recipe.getId() == null) {
			recEditor.clearControls();
		} else {
			recEditor.update();
			if (fromBrowser) {
				recEditor.setFolderSelectionIndex(0);
			} else {
				recEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("RecipeEditor.TabIndex"));
			}
		}
		editor.setPageTitle("Recipe Editor");
		editor.setPartName(recEditor.getPartName());
		// The image is looked up using the recipe's image url as the key rather than a fixed name.
		editor.setImage(PluginActivator.getDefault().getImage(recipe.getImageurl()));
	}

	/**
	 * This method opens the cookbook in the same parent editor which manages
	 * recipes. In case there are no opened recipe editors then it will host the
	 * recipe in the parent editor.
	 * 
	 * @param page
	 * @param input
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openCookBookEditor(IWorkbenchPage page, CookBookEditorInput input, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		// Finds or creates the host, asks whether its page may change, then replaces in place
		// (TRUE), builds a separate host (NEW) or leaves it (FALSE).
		editor = getInstance().getAbstractEditorInstance(page);
		// The cookbook page is taken from the host found above; on NEW a separate host supplies
		// its own page instead.
		CookBookEditor cookbookEditor = editor.getCookBookEditor();
		int value = checkForOpenedEditor(editor,COOKBOOK_TYPE, input.getCookBook().getId(), true);
		if (value == TRUE) {
			replaceCookBookInput(input, editor, cookbookEditor, fromBrowser);
		} else if (value == NEW) {
			AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput("Cookbook");
			abstractEditorInput.setNew(true);
			editor = openNewCookBookEditor(abstractEditorInput, input, page, fromBrowser);
		}
		page.activate(editor);
		return editor;
	}

	/**
	 * This method sets the selected cookbook in the editor input
	 * 
	 * @param input
	 * @throws PartInitException
	 */
	public void replaceCookBookInput(CookBookEditorInput input, AbstractCookBookEditor editor, CookBookEditor cookbookEditor, boolean fromBrowser) throws PartInitException {
		// The page is replaced even when the host already shows a cookbook, so the cookbook page
		// is always re-added with the new input.
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(cookbookEditor, input);
		cookbookEditor.setEditorInput(input, editor.getEditorContainer());
		editor.setActiveEditor(cookbookEditor);
		editor.setPageTitle("Cookbook Editor");
		editor.setPartName(cookbookEditor.getPartName());
		// A null id marks an unsaved cookbook and selects the edit tab; saved cookbooks use the
		// view tab from the browser, else the tab stored under CookbookEditor.TabIndex.
		if (input.getCookBook().getId() == null) {
			cookbookEditor.setEditTabFocus();
		} else if (fromBrowser) {
			cookbookEditor.setViewTabFocus();
		} else {
			cookbookEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("CookbookEditor.TabIndex"));
		}
		// The image is set last, after the page and tab are in place.
		editor.setImage(PluginActivator.getDefault().getImage("cookbook"));
	}

	/**
	 * This method opens the chapter in the same parent editor which manages
	 * recipes. In case there are no opened recipe editors then it will host the
	 * recipe in the parent editor.
	 * 
	 * @param page
	 * @param chapterInput
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openChapterEditor(IWorkbenchPage page, ChapterEditorInput chapterInput, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		// Same flow as openCookBookEditor for chapters: the shared host is reused, replaced in
		// place, or a separate host is opened when the prompt asks for one.
		editor = getInstance().getAbstractEditorInstance(page);
		int value = checkForOpenedEditor(editor, CHAPTER_TYPE,chapterInput.getChapter().getId(), true);
		if (value == TRUE) {
			replaceChapterInput(chapterInput, editor, fromBrowser);
		} else if (value == NEW) {
			AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput("Cookbook");
			abstractEditorInput.setNew(true);
			editor = openNewChapterEditor(abstractEditorInput, chapterInput, page, fromBrowser);
		}
		page.activate(editor);
		return editor;
	}

	/**
	 * This method opens the category in the same parent editor which manages
	 * recipes. In case there are no opened recipe editors then it will host the
	 * recipe in the parent editor.
	 * 
	 * @param page
	 * @param catInput
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openCategoryEditor(IWorkbenchPage page, CategoryEditorInput catInput, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		// Same flow for categories, with the category id given to the same-item test.
		editor = getInstance().getAbstractEditorInstance(page);
		int value = checkForOpenedEditor(editor,CATEGORY_TYPE, catInput.getCategory().getId(), true);
		if (value == TRUE) {
			replaceCategoryInput(catInput, editor, fromBrowser);
		} else if (value == NEW) {
			AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput("Cookbook");
			abstractEditorInput.setNew(true);
			editor = openNewCategoryEditor(abstractEditorInput, catInput, page, fromBrowser);
		}
		page.activate(editor);
		return editor;
	}

	/**
	 * This method sets the category in the input passed to the editor.
	 * 
	 * @param catInput
	 * @throws PartInitException
	 */
	public void replaceCategoryInput(CategoryEditorInput catInput, AbstractCookBookEditor editor, boolean fromBrowser) throws PartInitException {
		// Swaps the host's page for the category page, picks the tab by the same rules as for
		// chapters and sets title and image; no history entry is written here.
		CategoryEditor catEditor = editor.getCategoryEditor();
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(catEditor, catInput);
		catEditor.setEditorInput(catInput, editor.getEditorContainer());
		// A category with a null id is new and gets the edit tab.
		if (catInput.getCategory().getId() == null) {
			catEditor.setEditTabFocus();
		} else if (fromBrowser) {
			catEditor.setViewTabFocus();
		} else {
			catEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("CategoryInfoEditor.TabIndex"));
		}
		editor.setActiveEditor(catEditor);
		editor.setPageTitle("Category Editor");
		editor.setImage(PluginActivator.getDefault().getImage("category"));
	}

	/**
	 * This method sets the chapter in the input passed to the editor.
	 * 
	 * @param chapterInput
	 * @throws PartInitException
	 */
	public void replaceChapterInput(ChapterEditorInput chapterInput, AbstractCookBookEditor editor, boolean fromBrowser) throws PartInitException {
		// Swaps the host's page for the chapter page and picks the tab; callers that want history,
		// such as updateChapterEditor, add it themselves.
		ChapterEditor chapEditor = editor.getChapterEditor();
		editor.removePage(editor.getCurrentPageIndex());
		editor.addPage(chapEditor, chapterInput);
		editor.setPartName(chapEditor.getPartName());
		chapEditor.setEditorInput(chapterInput, editor.getEditorContainer());
		// A chapter with a null id is new and gets the edit tab; saved chapters use the view tab
		// from the browser or the stored ChapterEditor.TabIndex.
		if (chapterInput.getChapter().getId() == null) {
			chapEditor.setEditTabFocus();
		} else if (fromBrowser) {
			chapEditor.setViewTabFocus();
		} else {
			chapEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("ChapterEditor.TabIndex"));
		}
		editor.setActiveEditor(chapEditor);
		editor.setPageTitle("Chapter Editor");
		editor.setImage(PluginActivator.getDefault().getImage("chapter"));
	}

	/**
	 * This method shows the cookbook library view in the editor.
	 * 
	 * @param page
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openCookBookLibraryEditor(IWorkbenchPage page, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		editor = getInstance().getAbstractEditorInstance(page);
		// Type -1 and id -1 match no page, so only the unsaved-changes prompt decides, and the
		// library page is rebuilt even when already shown.
		int value = checkForOpenedEditor(editor,-1,new Long(-1), true);
		if (value == TRUE) {
			CookBookLibraryEditor libEditor = editor.getCookBookLibraryEditor();
			editor.removePage(editor.getCurrentPageIndex());
			// A fresh library input is created on every call.
			CookBookLibraryEditorInput input = new CookBookLibraryEditorInput();
			editor.addPage(libEditor, input);
			editor.setPartName(libEditor.getPartName());
			libEditor.setInitialInput(input, editor.getEditorContainer());
			editor.setActiveEditor(libEditor);
			editor.setPageTitle("Cookbook Library");
			if (fromBrowser) {
				libEditor.setViewTabFocus();
			} else {
				// Outside the browser the tab stored under CookbookLibrary.TabIndex is restored.
				libEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("CookbookLibrary.TabIndex"));
			}
			editor.setImage(PluginActivator.getDefault().getImage("library"));
		} else if (value == NEW) {
			AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput("Cookbook");
			abstractEditorInput.setNew(true);
			// The separate host gets its own fresh library input.
			editor = openNewCookBookLibraryEditor(abstractEditorInput, new CookBookLibraryEditorInput(), page, fromBrowser);
		}
		page.activate(editor);
		return editor;
	}

	/**
	 * This method shows the category home view in the editor.
	 * 
	 * @param page
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openCategoryHomeEditor(IWorkbenchPage page, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		editor = getInstance().getAbstractEditorInstance(page);
		// Same handling as the library opener for the category home page, rebuilt with a fresh
		// input on every TRUE answer.
		int value = checkForOpenedEditor(editor,-1,new Long(-1), true);
		if (value == TRUE) {
			CategoryHomeEditor catHomeEditor = editor.getCategoryHomeEditor();
			editor.removePage(editor.getCurrentPageIndex());
			CategoryHomeEditorInput input = new CategoryHomeEditorInput();
			editor.addPage(catHomeEditor, input);
			editor.setPartName(catHomeEditor.getPartName());
			catHomeEditor.setInitialInput(input, editor.getEditorContainer());
			if (fromBrowser) {
				catHomeEditor.setViewTabFocus();
			} else {
				catHomeEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("Category.TabIndex"));
			}
			editor.setActiveEditor(catHomeEditor);
			editor.setPageTitle("Category Home");
			editor.setImage(PluginActivator.getDefault().getImage("category"));
		} else if (value == NEW) {
			AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput("Cookbook");
			abstractEditorInput.setNew(true);
			editor = openNewCategoryHomeEditor(abstractEditorInput, new CategoryHomeEditorInput(), page, fromBrowser);
		}
		page.activate(editor);
		return editor;
	}

	/**
	 * This method shows the menu home view in the editor.
	 * 
	 * @param page
	 * @return
	 * @throws PartInitException
	 */
	public AbstractCookBookEditor openMenuHomeEditor(IWorkbenchPage page, boolean fromBrowser) throws PartInitException {
		AbstractCookBookEditor editor = null;
		editor = getInstance().getAbstractEditorInstance(page);
		// Same handling for the menu home page.
		int value = checkForOpenedEditor(editor,-1,new Long(-1), true);
		if (value == TRUE) {
			MenuHomeEditor menuHomeEditor = editor.getMenuHomeEditor();
			editor.removePage(editor.getCurrentPageIndex());
			MenuHomeEditorInput input = new MenuHomeEditorInput();
			editor.addPage(menuHomeEditor, input);
			editor.setPartName(menuHomeEditor.getPartName());
			menuHomeEditor.setInitialInput(input, editor.getEditorContainer());
			if (fromBrowser) {
				menuHomeEditor.setViewTabFocus();
			} else {
				menuHomeEditor.setFolderSelectionIndex(WorkbenchPlugin.getDefault().getPreferenceStore().getInt("Menu.TabIndex"));
			}
			editor.setActiveEditor(menuHomeEditor);
			editor.setPageTitle("Menu Home");
			editor.setImage(PluginActivator.getDefault().getImage("menu"));
		} else if (value == NEW) {
			AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput("Cookbook");
			abstractEditorInput.setNew(true);
			editor = openNewMenuHomeEditor(abstractEditorInput, new MenuHomeEditorInput(), page, fromBrowser);
		}
		page.activate(editor);
		return editor;
	}

	/**
	 * This method enables or disables the back and forward navigation commands
	 * and enables the capture command.
	 */
	public void enableOrDisableNavigators(boolean value) {
		// Prints the workspace folder path to standard output on every call.
		System.out.println("ApplicationWorkbenchAdvisor.workspacePath ="
				+ FileLocations.WORKSPACE_FOLDER_PATH);
		// Commands are looked up by id in the workbench command service; each setEnabled call
		// passes an evaluation context whose default variable is the Boolean for the command's
		// handler to read.
		ICommandService cmdServ = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		Command cmd = cmdServ
				.getCommand("com.taldelin.dralevia.ui.commands.backCommand");
		// Back and forward both follow value.
		cmd.setEnabled(new EvaluationContext(null, new Boolean(value)));
		cmd = cmdServ.getCommand("com.taldelin.dralevia.ui.commands.forwardCommand");
		cmd.setEnabled(new EvaluationContext(null, new Boolean(value)));
		cmd = cmdServ.getCommand("com.taldelin.dralevia.ui.commands.captureCommand");
		// The capture command is enabled whatever value is passed.
		cmd.setEnabled(new EvaluationContext(null, new Boolean(true)));
	}

	/**
	 * Enables or disables the back navigator
	 */
	public void enableOrDisableBackNavigator(boolean value) {
		// Touches only the back command, leaving forward and capture as they are.
		ICommandService cmdServ = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		Command cmd = cmdServ
				.getCommand("com.taldelin.dralevia.ui.commands.backCommand");
		cmd.setEnabled(new EvaluationContext(null, new Boolean(value)));
	}

	/**
	 * Enables or disables the forward navigator
	 */
	public void enableOrDisableForwardNavigator(boolean value) {
		// Touches only the forward command.
		ICommandService cmdServ = PlatformUI
				.getWorkbench().getService(ICommandService.class);
		Command cmd = cmdServ
				.getCommand("com.taldelin.dralevia.ui.commands.forwardCommand");
		cmd.setEnabled(new EvaluationContext(null, new Boolean(value)));
	}

	/**
	 * This method returns the BookshelfView view
	 * 
	 * @return
	 */
	public BookshelfView getBookShelfView() {
		// Returns the bookshelf view of the active page, or null when that view is not open there.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		BookshelfView view = (BookshelfView) page.findView("com.taldelin.dralevia.ui.views.bookshelfView");
		return view;
	}

	/**
	 * This method shows the given perspective and updates the selection of
	 * the perspective toolbar items.
	 * 
	 * @param perspectiveId
	 */
	public void switchToPerspective(String perspectiveId) {
		try {
			// Without an active window nothing is changed.
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return;
			}
			// showPerspective may throw WorkbenchException, which is caught below and logged,
			// leaving the toolbar untouched.
			PlatformUI.getWorkbench().showPerspective(perspectiveId, activeWorkbenchWindow);
			ICoolBarManager2 toolBar = (ICoolBarManager2) ((WorkbenchWindow) activeWorkbenchWindow).getCoolBarManager2();
			IContributionItem[] toolBars = toolBar.getItems();
			for (IContributionItem item : toolBars) {
				// Prints each cool bar item's id to standard output.
				System.out.println(item.getId());
				// Only the perspective toolbar's contribution is changed; other cool bar items are
				// passed over.
				if (item.getId().equalsIgnoreCase("com.taldelin.dralevia.ui.toolbars.perspectiveToolbar")) {
					ToolBarContributionItem2 perspectiveToolBar = (ToolBarContributionItem2) item;
					ToolBarManager2 perspectiveBar = (ToolBarManager2) perspectiveToolBar.getToolBarManager();
					Control control = perspectiveBar.getControl2();
					if (control instanceof ToolBar) {
						// Items 0 and 1 of the perspective toolbar act as a pair of toggles: the
						// menu planning perspective selects item 1, the recipe browser perspective
						// selects item 0, and any other id leaves both as they were; the toolbar
						// needs at least two items.
						ToolItem[] perspectives = ((ToolBar) control).getItems();
						if (perspectiveId.equals("com.taldelin.dralevia.ui.application.MenuPlanningPerspectiveWithView")) {
							perspectives[1].setSelection(true);
							perspectives[0].setSelection(false);
						} else if (perspectiveId.equals("com.taldelin.dralevia.ui.application.recipeBrowserPerspective")) {
							perspectives[1].setSelection(false);
							perspectives[0].setSelection(true);
						}
					}
				}
			}
		} catch (WorkbenchException e) {
			// The failure is logged under the plug-in id; the caller is not told.
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			logger.log(status);
		}
	}

	/**
	 * This method sets the selection in the table. The index is the value which
	 * is selected after elements are deleted from the table.
	 * 
	 * @param index
	 * @param viewer
	 */
	public void setTableViewerSelection(int index, TableViewer viewer) {
		// Picks the row to select after rows were deleted, where index is the position of the
		// first deleted row.
		Table table = viewer.getTable();
		int numberOfItems = table.getItemCount();
		int indexToBeSelected = index;
		// An empty table has nothing to select.
		if (numberOfItems == 0) {
			return;
		}
		// Only an index equal to the item count is pulled back to the last row. Example: 5 rows
		// remain and index is 5, so row 4 is selected.
		if (index == numberOfItems) {
			indexToBeSelected = numberOfItems - 1;
		}
		// The second argument makes the viewer reveal the selected row.
		viewer.setSelection(new StructuredSelection(table.getItem(indexToBeSelected).getData()), true);
	}

	/**
	 * True only when both ids are set and equal, so two unsaved categories are never treated as
	 * the same.
	 */
	private boolean isCategoryAlreadyOpened(CategoryEditorInput input, CategoryEditor categoryEditor) {
		CategoryEditorInput oldInput = (CategoryEditorInput) categoryEditor.getEditorInput();
		Long oldId = oldInput.getCategory().getId();
		Long newId = input.getCategory().getId();
		if (oldId != null && newId != null) {
			if (oldId.longValue() == newId.longValue()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Closes the recipe editor which has the same recipe as the one passed
	 * 
	 * @param activePage
	 * @param editors
	 * @param recipe
	 */
	public void closeRecipeEditor(IWorkbenchPage activePage, IEditorReference[] editors, RecipeDescriptor recipe) {
		// Closes every editor showing the recipe: hosts whose current page is a RecipeEditor and
		// standalone RecipeEditors such as search results; the descriptor's id must not be null.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof RecipeEditor) {
					RecipeEditorInput inp = (RecipeEditorInput) ((RecipeEditor) activeEditor).getEditorInput();
					// Editors showing an unsaved recipe (null id) never match.
					if (inp.getRecipe().getId() != null && recipe.getId().longValue() == inp.getRecipe().getId().longValue()) {
						// Closed with save false, so unsaved edits are dropped without a prompt.
						activePage.closeEditor(editor, false);
					}
				}
			} else if (editor instanceof RecipeEditor) {
				RecipeEditorInput inp = (RecipeEditorInput) ((RecipeEditor) editor).getEditorInput();
				if (inp.getRecipe().getId() != null && recipe.getId().longValue() == inp.getRecipe().getId().longValue()) {
					activePage.closeEditor(editor, false);
				}
			}
		}
	}

	/**
	 * Updates the editors which show the same recipe as the one passed
	 * 
	 * @param activePage
	 * @param editors
	 * @param recipe
	 * @param newRecipe
	 */
	public void updateRecipeEditor(IWorkbenchPage activePage, IEditorReference[] editors, RecipeDescriptor recipe, Recipe newRecipe) {
		// Gives every editor showing the old recipe a new input built for newRecipe, both hosted
		// recipe pages and standalone RecipeEditors.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof RecipeEditor) {
					RecipeEditorInput inp = (RecipeEditorInput) ((RecipeEditor) activeEditor).getEditorInput();
					if (inp.getRecipe().getId() != null && recipe.getId().longValue() == inp.getRecipe().getId().longValue()) {
						RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
						// The chapter id for the new input comes from the recipe service's lookup
						// of newRecipe's chapter, which must find one.
						RecipeEditorInput editorInp = new RecipeEditorInput(newRecipe, true, null, recipeService.findChapterOfRecipe(newRecipe.getId()).getId());
						((RecipeEditor) activeEditor).setEditorInput(editorInp);
						((RecipeEditor) activeEditor).setRecipe(newRecipe);
						// Each matching editor is activated before its controls are reloaded and
						// its history is extended.
						activePage.activate(activeEditor);
						((RecipeEditor) activeEditor).update();
						((AbstractCookBookEditor) editor).addToHistory(editorInp);
					}
				}
			} else if (editor instanceof RecipeEditor) {
				RecipeEditorInput inp = (RecipeEditorInput) ((RecipeEditor) editor).getEditorInput();
				if (inp.getRecipe().getId() != null && recipe.getId().longValue() == inp.getRecipe().getId().longValue()) {
					// Standalone editors get the same treatment, with the entry going into the
					// RecipeEditor's own history.
					RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
					RecipeEditorInput editorInp = new RecipeEditorInput(newRecipe, true, null, recipeService.findChapterOfRecipe(newRecipe.getId()).getId());
					((RecipeEditor) editor).setEditorInput(editorInp);
					((RecipeEditor) editor).setRecipe(newRecipe);
					activePage.activate(editor);
					((RecipeEditor) editor).update();
					((RecipeEditor) editor).addToHistory(editorInp);
				}
			}
		}
	}

	/**
	 * closes the chapter editor which has the same chapter as the one passed
	 * 
	 * @param activePage
	 * @param editors
	 * @param folder
	 */
	public void closeChapterEditor(IWorkbenchPage activePage, IEditorReference[] editors, Folder folder) {
		// Closes hosts whose current page shows the given chapter, without saving; pages showing a
		// chapter with a null id are not expected here, since the comparison reads its id.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof ChapterEditor) {
					ChapterEditorInput inp = (ChapterEditorInput) ((ChapterEditor) activeEditor).getEditorInput();
					// A folder with a null id matches nothing.
					if (folder.getId() != null && folder.getId().longValue() == inp.getChapter().getId().longValue()) {
						activePage.closeEditor(editor, false);
					}
				}
			}
		}
	}

	/**
	 * closes the category editor which has the same category as the one passed
	 * 
	 * @param activePage
	 * @param editors
	 * @param folder
	 */
	public void closeCategoryEditor(IWorkbenchPage activePage, IEditorReference[] editors, Folder folder) {
		// Same check for hosts whose current page is a CategoryEditor, comparing the folder's id
		// with the shown category's id.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof CategoryEditor) {
					CategoryEditorInput inp = (CategoryEditorInput) ((CategoryEditor) activeEditor).getEditorInput();
					if (folder.getId() != null && folder.getId().longValue() == inp.getCategory().getId().longValue()) {
						activePage.closeEditor(editor, false);
					}
				}
			}
		}

	}

	/**
	 * closes the cookbook editor which has the same cookbook as the one passed
	 * 
	 * @param activePage
	 * @param editors
	 * @param folder
	 */
	public void closeCookBookEditor(IWorkbenchPage activePage, IEditorReference[] editors, CookBook folder) {
		// Same check for hosts whose current page is a CookBookEditor.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof CookBookEditor) {
					CookBookEditorInput inp = (CookBookEditorInput) ((CookBookEditor) activeEditor).getEditorInput();
					if (folder.getId() != null && folder.getId().longValue() == inp.getCookBook().getId().longValue()) {
						activePage.closeEditor(editor, false);
					}
				}
			}
		}
	}

	/**
	 * closes the category editor which has the same category as the one passed
	 * 
	 * @param activePage
	 * @param editors
	 * @param folder
	 */
	public void closeCategoryEditor(IWorkbenchPage activePage, IEditorReference[] editors, Category folder) {
		// This overload looks only at standalone CategoryEditor parts, not at category pages
		// inside hosts, and closes matches without saving.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof CategoryEditor) {
				CategoryEditor activeEditor = (CategoryEditor) editor;
				CategoryEditorInput inp = (CategoryEditorInput) activeEditor.getEditorInput();
				if (folder.getId() != null && folder.getId().longValue() == inp.getCategory().getId().longValue()) {
					activePage.closeEditor(editor, false);
				}
			}
		}
	}

	/**
	 * Reopens the chapter editor which has the same chapter as the one passed
	 * with the new chapter
	 * 
	 * @param activePage
	 * @param editors
	 * @param folder
	 * @param newFolder
	 */
	public void updateChapterEditor(IWorkbenchPage activePage, IEditorReference[] editors, Folder folder, Folder newFolder) {
		// Finds hosts showing the old chapter and shows newFolder through openChapterEditor, which
		// targets the shared host from getAbstractEditorInstance and may prompt about unsaved
		// edits.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof ChapterEditor) {
					ChapterEditorInput inp = (ChapterEditorInput) ((ChapterEditor) activeEditor).getEditorInput();
					if (folder.getId() != null && folder.getId().longValue() == inp.getChapter().getId().longValue()) {
						FolderService folderServiceImpl = ServiceFactory.getInstance().getFolderService();
						// The cookbook holding newFolder is looked up so the new input carries its
						// id; the lookup must find one.
						CookBook cookbook = folderServiceImpl.findCookBookForFolder(newFolder.getId());
						inp = new ChapterEditorInput(newFolder, cookbook.getId());
						try {
							// The history entry is added after openChapterEditor, because the
							// in-place path through replaceChapterInput writes none itself.
							AbstractCookBookEditor ed = EditorHelper.getInstance().openChapterEditor(activePage, inp, false);
							ed.addToHistory(inp);
						} catch (PartInitException e) {
							// A failed open is logged and printed; the loop then goes on to the
							// remaining editors.
							IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
							logger.log(status);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Reopens the category editor which has the same category as the one
	 * passed with the new category
	 * 
	 * @param activePage
	 * @param editors
	 * @param category
	 * @param newCategory
	 */
	public void updateCategoryEditor(IWorkbenchPage activePage, IEditorReference[] editors, Folder category, Folder newCategory) {
		// Same flow for categories, reopening through openCategoryEditor.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof CategoryEditor) {
					CategoryEditorInput inp = (CategoryEditorInput) ((CategoryEditor) activeEditor).getEditorInput();
					if (category.getId() != null && category.getId().longValue() == inp.getCategory().getId().longValue()) {
						CategoryService folderServiceImpl = ServiceFactory.getInstance().getCategoryService();
						// The category is reloaded from the service by newCategory's id, so the
						// editor shows the stored state rather than the passed object.
						Category cat = folderServiceImpl.getCategory(newCategory.getId());
						inp = new CategoryEditorInput(cat);
						try {
							AbstractCookBookEditor ed = EditorHelper.getInstance().openCategoryEditor(activePage, inp, false);
							ed.addToHistory(inp);
						} catch (PartInitException e) {
							IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
							logger.log(status);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the library view
	 */
	public void refreshLibraryEditor() {
		// Each host whose current page is the library gets a fresh library input; hosts on other
		// pages are left alone.
		WorkbenchPage page = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference reference : page.getSortedEditors()) {
			IEditorPart part = reference.getEditor(false);
			if (part instanceof AbstractCookBookEditor) {
				AbstractCookBookEditor ed = (AbstractCookBookEditor) part;
				if (ed.getActiveEditor() != null && ed.getActiveEditor() instanceof CookBookLibraryEditor) {
					((CookBookLibraryEditor) ed.getActiveEditor()).setInitialInput(new CookBookLibraryEditorInput(), ed.getEditorContainer());
				}
			}
		}
	}

	/**
	 * Refreshes the category home view
	 */
	public void refreshCategoryHomeEditor() {
		// Same refresh for hosts currently showing the category home page.
		WorkbenchPage page = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference reference : page.getSortedEditors()) {
			IEditorPart part = reference.getEditor(false);
			if (part instanceof AbstractCookBookEditor) {
				AbstractCookBookEditor ed = (AbstractCookBookEditor) part;
				if (ed.getActiveEditor() != null && ed.getActiveEditor() instanceof CategoryHomeEditor) {
					((CategoryHomeEditor) ed.getActiveEditor()).setInitialInput(new CategoryHomeEditorInput(), ed.getEditorContainer());
				}
			}
		}
	}

	/**
	 * Refreshes the menu home view
	 */
	public void refreshMenuHomeEditor() {
		// Same refresh for hosts currently showing the menu home page.
		WorkbenchPage page = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (IEditorReference reference : page.getSortedEditors()) {
			IEditorPart part = reference.getEditor(false);
			if (part instanceof AbstractCookBookEditor) {
				AbstractCookBookEditor ed = (AbstractCookBookEditor) part;
				if (ed.getActiveEditor() != null && ed.getActiveEditor() instanceof MenuHomeEditor) {
					((MenuHomeEditor) ed.getActiveEditor()).setInitialInput(new MenuHomeEditorInput(), ed.getEditorContainer());
				}
			}
		}
	}

	/**
	 * Refreshes the chapter details
	 * 
	 * @param editors
	 * @param folder
	 * @param page
	 */
	public void refreshChapterDetails(IEditorReference[] editors, Folder folder, WorkbenchPage page) {
		// Reloads every chapter page showing the given folder; folder's id must be set, since it
		// is read for the comparison.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof ChapterEditor) {
					ChapterEditorInput inp = (ChapterEditorInput) ((ChapterEditor) activeEditor).getEditorInput();
					if (inp.getChapter() != null && inp.getChapter().getId() != null && inp.getChapter().getId().longValue() == folder.getId().longValue()) {
						// A page with unsaved edits is activated and the user is asked before
						// anything is reloaded.
						if (editor.isDirty()) {
							Image image = PluginActivator.getDefault().getImage("chapter");
							page.activate(editor);
							// OK saves and reloads only if the save left the editor clean; CANCEL
							// reloads and drops the edits; any other answer leaves the page and
							// its edits as they are.
							int value = MessageBoxHelper.getInstance().displayEditorRefreshYesNo(EditorHelper.SAVE_CHAPTER, folder.getTitle(), image);
							if (value == MessageDialog.OK) {
								editor.doSave(new NullProgressMonitor());
								// Reloading passes the same input object back to the page with the
								// host's container.
								if (editor.isDirty() == false) {
									((ChapterEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
								}
							} else if (value == MessageDialog.CANCEL) {
								((ChapterEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
							}
						} else {
							((ChapterEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
						}
					}
				}
			}
		}
	}

	/**
	 * @param editors
	 * @param category
	 * @param page
	 */
	public void refreshCategoryDetails(IEditorReference[] editors, Folder category, WorkbenchPage page) {
		// Same reload logic for category pages, with the category title and image in the prompt.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof CategoryEditor) {
					CategoryEditorInput inp = (CategoryEditorInput) ((CategoryEditor) activeEditor).getEditorInput();
					if (inp.getCategory() != null && inp.getCategory().getId() != null && inp.getCategory().getId().longValue() == category.getId().longValue()) {
						if (editor.isDirty()) {
							Image image = PluginActivator.getDefault().getImage("category");
							page.activate(editor);
							int value = MessageBoxHelper.getInstance().displayEditorRefreshYesNo(EditorHelper.SAVE_CATEGORY, category.getTitle(), image);
							if (value == MessageDialog.OK) {
								editor.doSave(new NullProgressMonitor());
								if (editor.isDirty() == false) {
									((CategoryEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
								}
							} else if (value == MessageDialog.CANCEL) {
								((CategoryEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
							}
						} else {
							((CategoryEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
						}
					}
				}
			}
		}
	}

	/**
	 * @param editors
	 * @param cookBook
	 * @param page
	 */
	public void refreshCookBookDetails(IEditorReference[] editors, CookBook cookBook, WorkbenchPage page) {
		// Same reload logic for cookbook pages.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof CookBookEditor) {
					CookBookEditorInput inp = (CookBookEditorInput) ((CookBookEditor) activeEditor).getEditorInput();
					if (inp.getCookBook() != null && inp.getCookBook().getId() != null && inp.getCookBook().getId().longValue() == cookBook.getId().longValue()) {
						if (editor.isDirty()) {
							Image image = PluginActivator.getDefault().getImage("cookbook");
							page.activate(editor);
							int value = MessageBoxHelper.getInstance().displayEditorRefreshYesNo(EditorHelper.SAVE_COOK_BOOK, cookBook.getTitle(), image);
							if (value == MessageDialog.OK) {
								editor.doSave(new NullProgressMonitor());
								if (editor.isDirty() == false) {
									((CookBookEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
								}
							} else if (value == MessageDialog.CANCEL) {
								((CookBookEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
							}
						} else {
							((CookBookEditor) activeEditor).setEditorInput(inp, ((AbstractCookBookEditor) editor).getEditorContainer());
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the opened recipe if it is shown for a category, otherwise
	 * refreshes it
	 * 
	 * @param activePage
	 * @param editors
	 * @param desc
	 */
	public void closeOrUpdateRecipeEditors(IWorkbenchPage activePage, IEditorReference[] editors, RecipeDescriptor desc) {
		// Handles every host whose current page shows the recipe: pages opened with a category are
		// closed without saving, the rest are refreshed.
		for (IEditorReference editorRef : editors) {
			IEditorPart editor = editorRef.getEditor(false);
			if (editor instanceof AbstractCookBookEditor) {
				IEditorPart activeEditor = ((AbstractCookBookEditor) editor).getActiveEditor();
				if (activeEditor != null && activeEditor instanceof RecipeEditor) {
					RecipeEditorInput inp = (RecipeEditorInput) ((RecipeEditor) activeEditor).getEditorInput();
					if (inp.getRecipe().getId() != null && desc.getId().longValue() == inp.getRecipe().getId().longValue()) {
						// An input with a category gets closed, whatever its state.
						if (inp.getCategory() != null) {
							activePage.closeEditor(editor, false);
						} else {
							// A page with unsaved edits goes through refreshRecipeEditor's prompt;
							// a clean one only reloads its controls.
							if (activeEditor.isDirty()) {
								activePage.activate(activeEditor);
								refreshRecipeEditor(inp.getRecipe(), activeEditor, (WorkbenchPage) activePage);
							} else {
								((RecipeEditor) activeEditor).update();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reloads the recipe shown in the editor from the database, asking first
	 * whether unsaved changes should be saved.
	 * 
	 * @param recipe
	 * @param activeEditor
	 * @param page
	 */
	public void refreshRecipeEditor(RecipeDescriptor recipe, IEditorPart activeEditor, WorkbenchPage page) {
		// Reloads the recipe from the service into both the editor input and the RecipeEditor so
		// the two agree; activeEditor must be a RecipeEditor.
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		RecipeEditorInput inp = (RecipeEditorInput) ((RecipeEditor) activeEditor).getEditorInput();
		// Does nothing unless the shown recipe has an id equal to the descriptor's id.
		if (inp.getRecipe() != null && inp.getRecipe().getId() != null && inp.getRecipe().getId().longValue() == recipe.getId().longValue()) {
			if (activeEditor.isDirty()) {
				Image image = PluginActivator.getDefault().getImage("recipe");
				page.activate(activeEditor);
				int value = MessageBoxHelper.getInstance().displayEditorRefreshYesNo(EditorHelper.SAVE_RECIPE, recipe.getTitle(), image);
				// OK saves and reloads only when the save cleared the unsaved state; CANCEL
				// reloads and drops the edits; any other answer keeps the page as it is.
				if (value == MessageDialog.OK) {
					activeEditor.doSave(new NullProgressMonitor());
					if (activeEditor.isDirty() == false) {
						Recipe temp = recipeService.findRecipe(recipe.getId());
						inp.setRecipe(temp);
						((RecipeEditor) activeEditor).setRecipe(temp);
						((RecipeEditor) activeEditor).update();
					}
				} else if (value == MessageDialog.CANCEL) {
					Recipe temp = recipeService.findRecipe(recipe.getId());
					inp.setRecipe(temp);
					((RecipeEditor) activeEditor).setRecipe(temp);
					((RecipeEditor) activeEditor).update();
				}
			} else {
				// A clean page is reloaded without asking.
				Recipe temp = recipeService.findRecipe(recipe.getId());
				inp.setRecipe(temp);
				((RecipeEditor) activeEditor).setRecipe(temp);
				((RecipeEditor) activeEditor).update();
			}
		}
	}

	/**
	 * Displays the trial version dialog.
	 */
	public void displayTrialVersionDialog() {
		// Shows a question dialog with two buttons whose first label is the default; open blocks
		// until it closes and returns the chosen button index.
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		final Image image = PluginActivator.getDefault().getImage("app");
		String[] buttonLabels = { "&Tell Me More!", "&Continue", };
		MessageDialog dialog = new MessageDialog(shell, "Welcome to Cook'n!", image, "Welcome to the Cook'n Recipe Browser. This software let's you browse and search recipes. " +
				"You can adjust serving sizes, analyze nutritional values, make menus, shopping lists, and more!" +
				"\n\nIf you would like to organize your own recipes, including the recipes you find on the Internet, you should consider upgrading from the Cook'n Recipe BROWSER to the Cook'n Recipe Organizer! Cook'n is the #1 best-selling recipe organizer available with over 1 million copies sold!" +
				"\n\nUpgrade today and save 20% with coupon code: UpgradeNow"
				, MessageDialog.QUESTION, buttonLabels, 0);
		int value = dialog.open();
		// Index 0, the first label, opens the upgrade page in the system browser; any other result
		// does nothing.
		if (value == 0) {
			openUrl("http://www.vendor.example/upgrade.html?CID=BrowserUpgrade");
		}
	}

	/**
	 * This method opens given URL in users default browser
	 * 
	 * @param url
	 *            The file or url to open.
	 */
	public static void openUrl(String url) {
		// os.name is lower-cased and searched for "win" and then "mac"; any other system goes
		// through the shell chain below.
		String os = System.getProperty("os.name").toLowerCase();
		Runtime rt = Runtime.getRuntime();
		try {
			if (os.indexOf("win") >= 0) {
				// On Windows the SWT Program class hands the URL to the system's default handler.
				Program.launch(url);
			} else if (os.indexOf("mac") >= 0) {
				// Here the system open command receives the URL as a separate argument.
				rt.exec(new String[] { "open", url });
			} else {
				// try each known browser in turn until one starts
				String[] browsers = { "epiphany", "firefox", "mozilla",
						"konqueror", "netscape", "opera", "links", "lynx" };

				// Builds a command such as epiphany "$1" || firefox "$1" || and so on, so the
				// shell starts each browser in turn until one exits successfully.
				StringBuffer cmd = new StringBuffer();
				for (int i = 0; i < browsers.length; i++)
					cmd.append(
							(i == 0 ? "" : " || ") + browsers[i]
									+ " \"$1\" ");

				// The URL reaches the shell only as the positional parameter $1, with "sh" filling
				// $0, and is never spliced into the command text; exec does not wait for the
				// browser.
				rt.exec(new String[] { "sh", "-c", cmd.toString(), "sh", url });
			}
		} catch (IOException e) {
			// A failure to start the process is printed and logged, and the caller is not told.
			e.printStackTrace();
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			logger.log(status);
		}

	}

	/**
	 * This method returns a cloned instance of recipe which is saved in
	 * database.
	 * 
	 * @param recipe
	 * @return
	 */
	public Recipe getClonedRecipe(Recipe recipe) {
		// Builds a new Recipe with the source's id, so the copy refers to the same stored record;
		// ingredients are rebuilt by cloneIngredients and come back sorted by display order.
		Recipe recipObj = new Recipe();
		recipObj.setId(recipe.getId());
		recipObj.setCategories(recipe.getCategories());
		recipObj.setCookTime(recipe.getCookTime());
		recipObj.setCookTimeString(recipe.getCookTimeString());
		recipObj.setDescription(recipe.getDescription());
		recipObj.setDisplayOrder(recipe.getDisplayOrder());
		recipObj.setIngredients(cloneIngredients(recipe
				.getIngredients().toArray(new Ingredient[] {})));
		recipObj.setInstructions(recipe.getInstructions());
		recipObj.setPrepTime(recipe.getPrepTime());
		recipObj.setPrepTimeString(recipe.getPrepTimeString());
		recipObj.setRank(recipe.getRank());
		recipObj.setServes(recipe.getServes());
		recipObj.setTitle(recipe.getTitle());
		recipObj.setYield(recipe.getYield());
		recipObj.setImageurl(recipe.getImageurl());
		return recipObj;
	}

	/**
	 * This method returns a cloned instance of menu.
	 * 
	 * @param menu
	 * @return
	 */
	public Menu getClonedMenu(Menu menu, ArrayList<Ingredient> ingredients) {
		// The ingredients come from the separate list argument, not from the menu, and are rebuilt
		// and sorted by cloneIngredients.
		Menu menuObj = new Menu();
		menuObj.setId(menu.getId());
		menuObj.setDescription(menu.getDescription());
		menuObj.setDisplayOrder(menu.getDisplayOrder());
		menuObj.setIngredients(cloneIngredients(ingredients
				.toArray(new Ingredient[] {})));
		menuObj.setTitle(menu.getTitle());
		return menuObj;
	}

	/**
	 * This method returns the cloned instances of ingredients.
	 * 
	 * @param ingredients
	 * @return
	 */
	private Collection<Ingredient> cloneIngredients(Ingredient[] ingredients) {
		// Each ingredient becomes a new object; brand and food are looked up again by id through
		// the ingredient service, and are null when the source has none or no id.
		ArrayList<Ingredient> clonedIngredientList = new ArrayList<Ingredient>();
		IngredientService ingService = ServiceFactory.getInstance()
				.getIngredientService();
		RecipeService recipeService = ServiceFactory.getInstance()
				.getRecipeService();
		for (Ingredient ingredient : ingredients) {
			// The new ingredient keeps the source's id.
			Ingredient ingredientClone = new Ingredient();
			ingredientClone.setId(ingredient.getId());
			ingredientClone.setAmount(ingredient.getAmount());
			ingredientClone.setBrand(null);
			if (ingredient.getBrand() != null) {
				if (ingredient.getBrand().getId() != null) {
					ingredientClone.setBrand(ingService
							.getBrandById(ingredient.getBrand().getId()));
				}
			}
			ingredientClone.setDisplayOrder(ingredient.getDisplayOrder());
			ingredientClone.setFood(null);
			if (ingredient.getFood() != null) {
				if (ingredient.getFood().getId() != null) {
					ingredientClone.setFood(ingService.getFoodItem(ingredient
							.getFood().getId()));
				}
			}
			if (ingredient.getRecipeDescriptor() != null) {
				if (ingredient.getRecipeDescriptor().getId() != null) {
					ingredientClone.setRecipeDescriptor(recipeService
							.findRecipeDescriptor(ingredient
									.getRecipeDescriptor().getId()));
				}
			}
			ingredientClone.setPostQualifier(ingredient.getPostQualifier());
			ingredientClone.setPreQualifier(ingredient.getPreQualifier());
			ingredientClone.setRecipeDescriptor(ingredient
					.getRecipeDescriptor());
			// An ingredient pointing to a recipe but with no amount gets an empty Amount holding
			// an empty Unit instead of null.
			if (ingredient.getRecipeDescriptor() != null
					&& ingredient.getAmount() == null) {
				Amount amount = new Amount();
				amount.setUnit(new Unit());
				ingredientClone.setAmount(amount);
			}
			clonedIngredientList.add(ingredientClone);
		}
		// The rebuilt list is returned sorted by display order.
		return getSortedIngredients(clonedIngredientList);
	}

	/**
	 * Returns the ingredients sorted by their display order.
	 * 
	 * @param ingredients
	 * @return
	 */
	private Collection<Ingredient> getSortedIngredients(Collection<Ingredient> ingredients) {
		// Exchange sort by ascending display order that swaps whenever a later item has a lower
		// order. Example: orders [3, 1, 2] become [1, 3, 2] and then [1, 2, 3]; items with equal
		// order may end up in a different relative order.
		Ingredient[] ings = new Ingredient[ingredients.size()];
		ings = ingredients.toArray(ings);
		for (int i = 0; i < ings.length - 1; i++) {
			for (int j = i + 1; j < ings.length; j++) {
				if (ings[j].getDisplayOrder() < ings[i].getDisplayOrder()) {
					Ingredient temp = ings[i];
					ings[i] = ings[j];
					ings[j] = temp;
				}
			}
		}
		// The sorted array is copied into a new list, which is returned.
		ArrayList<Ingredient> clonedIngredientList = new ArrayList<Ingredient>();
		for (Ingredient ing : ings) {
			clonedIngredientList.add(ing);
		}
		return clonedIngredientList;
	}

	/**
	 * Sets the recipe inside hash map
	 * 
	 * @param id
	 * @param recipe
	 */
	public void setRecipeinMap(long id, Recipe recipe) {
		// Stores the recipe for a single later getRecipeinMap call; a second put for the same id
		// replaces the first.
		recipes.put(new Long(id), recipe);
	}

	/**
	 * Returns the recipe corresponding to the passed id from hash map
	 * 
	 * @param id
	 * @return
	 */
	public Recipe getRecipeinMap(long id) {
		// Reads and then removes the entry. Example: after setRecipeinMap(7, r), the first
		// getRecipeinMap(7) returns r and a second one returns null.
		Recipe recipe = recipes.get(new Long(id));
		recipes.remove(new Long(id));
		return recipe;
	}

	/**
	 * Inserts the image in hash map
	 * 
	 * @param image
	 * @param content
	 */
	public void setImageinMap(String image, byte[] content) {
		// Stores image bytes under the image name for one later getImageinMap call.
		images.put(image, content);
	}

	/**
	 * Returns the image bytes.
	 * 
	 * @param image
	 * @return
	 */
	public byte[] getImageinMap(String image) {
		// Returns the bytes once and removes them, so a repeat call returns null.
		byte[] content = images.get(image);
		images.remove(image);
		return content;
	}

	/**
	 * Sets the chapter in hash map
	 * 
	 * @param id
	 * @param folder
	 */
	public void setChapterinMap(long id, Folder folder) {
		// Stores the chapter for one later getChapterinMap call.
		chapters.put(new Long(id), folder);
	}

	/**
	 * Returns the chapter corresponding to passed id from hash map.
	 * 
	 * @param id
	 * @return
	 */
	public Folder getChapterinMap(long id) {
		// Returns the chapter once and removes it.
		Folder folder = chapters.get(new Long(id));
		chapters.remove(new Long(id));
		return folder;
	}

	/**
	 * Sets the category in hash map
	 * 
	 * @param id
	 * @param category
	 */
	public void setCategoryinMap(long id, Category category) {
		// Stores the category for one later getCategoryinMap call.
		categories.put(new Long(id), category);
	}

	/**
	 * Returns the category corresponding to passed id from hash map.
	 * 
	 * @param id
	 * @return
	 */
	public Category getCategoryinMap(long id) {
		// Returns the category once and removes it.
		Category cat = categories.get(new Long(id));
		categories.remove(new Long(id));
		return cat;
	}

	/**
	 * Sets the given cookbook in hash map
	 * 
	 * @param id
	 * @param folder
	 */
	public void setCookBookinMap(long id, CookBook folder) {
		// Stores the cookbook for one later getCookBookinMap call.
		books.put(new Long(id), folder);
	}

	/**
	 * Returns the cookbook corresponding to given id from hash map
	 * 
	 * @param id
	 * @return
	 */
	public CookBook getCookBookinMap(long id) {
		// Returns the cookbook once and removes it.
		CookBook book = books.get(new Long(id));
		books.remove(new Long(id));
		return book;
	}

	/**
	 * @return true if the web site could be reached
	 */
	public boolean isConnectedToInternet() {
		// Opens a stream to a fixed web address and returns true once that succeeds; any
		// IOException, such as no network or an unknown host, yields false, and the caller waits
		// while the connection is tried.
		boolean connected = false;
		URL u;
		try {
			u = new URL("http://www.vendor.example");
			u.openStream();
			connected = true;
		} catch (MalformedURLException e) {
			connected = false;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			connected = false;
		}
		return connected;
	}

	/**
	 * On Windows the name is a relative path inside the .metadata folder; elsewhere it is just the
	 * file name preceded by the file separator, as in /err.log.
	 */
	public String getErrFileName() {
		if (PlatformSupport.isWin()) {
			return ".metadata" + File.separator + "err.log";
		}
		return File.separator + "err.log";
	}

	/**
	 * Same Windows and non-Windows forms, for err1.log.
	 */
	public String getErr1FileName() {
		if (PlatformSupport.isWin()) {
			return ".metadata" + File.separator + "err1.log";
		}
		return File.separator + "err1.log";
	}

	/**
	 * Same forms, for out.log.
	 */
	public String getOutFileName() {
		if (PlatformSupport.isWin()) {
			return ".metadata" + File.separator + "out.log";
		}
		return File.separator + "out.log";
	}

	/**
	 * Same forms, for upgrade.log.
	 */
	public String getUpgradeFileName() {
		if (PlatformSupport.isWin()) {
			return ".metadata" + File.separator + "upgrade.log";
		}
		return File.separator + "upgrade.log";
	}

	/**
	 * @return true on Windows
	 */
	public boolean isWindows() {
		// Defers to PlatformSupport, which openMail uses through this method.
		return PlatformSupport.isWin();
	}

	/**
	 * For each folder that findAllFoldersWithParent returns for the book, deletes the image, audio
	 * and video media of its recipes and of the folder itself, then raises the deleted-recipes
	 * counter once and deletes the book's own media.
	 */
	public void setRecipesDeleted(CookBook book) {
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		Set<Folder> folders = folderService.findAllFoldersWithParent(book.getId());
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		int count = 0;
		for (Folder folder : folders) {
			List<RecipeDescriptor> recipes = recipeService.getRecipeDescriptorsByParentId(folder.getId());
			// Recipe counts add up over the folders. Example: chapters holding 3 and 4 recipes
			// give a count of 7.
			count += recipes.size();
			for (RecipeDescriptor recipe : recipes) {
				// Each owner is asked for at most one image, one audio and one video; each lookup
				// that returns null is skipped.
				Media media = mediaService.findImage(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
				if (media != null) {
					mediaService.deleteMedia(media.getId());
				}
				media = mediaService.findAudio(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
				if (media != null) {
					mediaService.deleteMedia(media.getId());
				}
				media = mediaService.findVideo(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
				if (media != null) {
					mediaService.deleteMedia(media.getId());
				}
			}
			Media media = mediaService.findImage(folder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
			if (media != null) {
				mediaService.deleteMedia(media.getId());
			}
			media = mediaService.findAudio(folder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
			if (media != null) {
				mediaService.deleteMedia(media.getId());
			}
			media = mediaService.findVideo(folder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
			if (media != null) {
				mediaService.deleteMedia(media.getId());
			}
		}
		// The counter is raised once with the total, after all folders are processed.
		recipeService.incrementRecipesDeleted(count);
		// The cookbook's own media is deleted last, under the cookbook type.
		Media media = mediaService.findImage(book.getId(), TypeInfo.valueOfType(TypeInfo.COOKBOOK));
		if (media != null) {
			mediaService.deleteMedia(media.getId());
		}
		media = mediaService.findAudio(book.getId(), TypeInfo.valueOfType(TypeInfo.COOKBOOK));
		if (media != null) {
			mediaService.deleteMedia(media.getId());
		}
		media = mediaService.findVideo(book.getId(), TypeInfo.valueOfType(TypeInfo.COOKBOOK));
		if (media != null) {
			mediaService.deleteMedia(media.getId());
		}
	}

	/**
	 * Handles one folder: deletes the image, audio and video of each of its recipes, raises the
	 * deleted-recipes counter by their number, then deletes the folder's own media.
	 */
	public void setRecipesDeleted(Folder folder) {
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		int count = 0;
		MediaService mediaService = ServiceFactory.getInstance().getMediaService();
		List<RecipeDescriptor> recipes = recipeService.getRecipeDescriptorsByParentId(folder.getId());
		for (RecipeDescriptor recipe : recipes) {
			Media media = mediaService.findImage(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
			if (media != null) {
				mediaService.deleteMedia(media.getId());
			}
			media = mediaService.findAudio(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
			if (media != null) {
				mediaService.deleteMedia(media.getId());
			}
			media = mediaService.findVideo(recipe.getId(), TypeInfo.valueOfType(TypeInfo.RECIPE));
			if (media != null) {
				mediaService.deleteMedia(media.getId());
			}
		}
		// Example: a folder with 5 recipes raises the counter by 5.
		count += recipes.size();
		recipeService.incrementRecipesDeleted(count);
		Media media = mediaService.findImage(folder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
		if (media != null) {
			mediaService.deleteMedia(media.getId());
		}
		media = mediaService.findAudio(folder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
		if (media != null) {
			mediaService.deleteMedia(media.getId());
		}
		media = mediaService.findVideo(folder.getId(), TypeInfo.valueOfType(TypeInfo.CHAPTER));
		if (media != null) {
			mediaService.deleteMedia(media.getId());
		}

	}

	/**
	 * Opens mailto links with the system mail program.
	 * 
	 * @param event
	 */
	public void openMail(LocationEvent event) {
		// Only locations starting with mailto:, in any letter case, are handled; other locations
		// are left to the browser.
		if (event.location.toLowerCase().startsWith("mailto:")) {
			try {
				// Windows hands the link to the default mail program through SWT; other systems
				// use the open command.
				if (EditorHelper.getInstance().isWindows()) {
					Program.launch(event.location);
				} else {
					Runtime.getRuntime().exec(new String[] { "open", event.location });
				}
				// Clearing doit cancels the browser's own navigation to the link; it is reached
				// only when the launch raised no IOException, so after a failed start the browser
				// still tries the link.
				event.doit = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
