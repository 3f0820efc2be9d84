/*
 * Holds the bookshelf as static lists that loadData fills from the services. These are the
 * sections (Smart Folders in version 12, then Cookbook Library, Categories, Menus and Search), the
 * cookbooks with their sorted chapters, the categories with their recipes, the smart folders, the
 * menus and the search results. The tree viewer is built on this view and shows those lists. Edits
 * are merged into the same objects by id, through refreshAfterChange and its helpers, so tree
 * items keep their identity and expansion. Selection is kept in step with the recipe view through
 * the static RecipeView.selection and that view's tree. init reads the expanded ids saved by
 * saveState, and createPartControl restores them after loading. createSelectionActions aliases
 * actions built earlier in createPartControl, so it has to run after them.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.CookBookDescriptor;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.CookBookService;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.MenuPlannerService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.Dialogs;
import com.dralevia.ui.HomePage;
import com.taldelin.dralevia.ui.editors.SearchEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.sorting.ContentDisplayOrdinalComparator;
import com.taldelin.dralevia.ui.sorting.ContentTitleComparator;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;

/**
 * Bookshelf view.
 * 
 */
@SuppressWarnings("unchecked")
public class BookshelfView extends ViewPart {

	/** the tree viewer */
	TreeViewer treeViewer;
	/** collapse all action. */
	Action collapseAllAction;
	/** new item action. */
	Action newItemAction;
	/** delete action. */
	Action deleteAction;
	/** open in tab action. */
	Action openInTabAction;

	/**
	 * Run after a selection only when history is requested; createSelectionActions also exposes it
	 * as backButton, so it must exist before that call.
	 */
	private Action noOpAction;

	Action clearAction;

	Action emailAction;

	Action printAction;

	Action exportHtmlAction;
	Action exportDraleviaAction;
	Action exportEpubAction;
	Action exportTextAction;
	Action exportWordAction;
	Action exportPdfAction;
	Action copyMenuAction;
	Action copyAction;
	Action duplicateAction;
	Action pasteAction;

	/**
	 * Rebuilt from scratch on each loadData call. rootItems, bookshelves and bookshelfInput refer
	 * to this same list object, so they change with it but would not follow a reassignment of this
	 * field.
	 */
	protected static List<String> sectionNames = new ArrayList<String>();

	/**
	 * The static model is shared by every instance of the view. loadData clears and refills these
	 * lists, while the refresh methods change the objects inside them in place, so tree elements
	 * stay the same objects between refreshes.
	 */
	public static List<CookBook> cookBooks = new ArrayList<CookBook>();
	public static List<Category> categories = new ArrayList<Category>();
	/**
	 * Smart folders. The list is filled only when Version.isVersion12() holds; otherwise it stays
	 * empty, and the refreshRecently/refreshMostViewed methods return at once.
	 */
	public static List<Category> recentCategories = new ArrayList<Category>();
	public static List<Menu> menus = new ArrayList<Menu>();
	/**
	 * The recipes listed under the "Search" section. setSearchResults replaces the contents, and
	 * findRecipeDescriptorInView searches here when the parent is null or "Search".
	 */
	public static List<RecipeDescriptor> searchResults = new ArrayList<RecipeDescriptor>();

	private final String iconPath = "resources/images/icons/";

	/**
	 * The only instance of ContentActions here. It is used for reloadBookshelf and
	 * moveDescriptorToTarget; the other ContentActions calls in this class are static.
	 */
	final ContentActions contentActions = new ContentActions();

	public boolean loaded = false;

	/**
	 * The descriptor buffer. selectedDescriptors, draggedDescriptors, getDescriptorBuffer and
	 * getBookshelfRecipes all hand out this one list object.
	 */
	public static List<Descriptor> descriptors = new ArrayList<Descriptor>();
	/**
	 * init fills this from the memento before createPartControl reads it. Entries are section
	 * names or descriptor ids as decimal strings, for example "Cookbook Library" and "12".
	 */
	private final Vector<String> expandedIds = new Vector<String>();

	public static boolean refreshPending = false;
	public static boolean selectionPending = false;

	public static int updateCount = 0;
	public static int errorCount = 0;

	/**
	 * Loads data.
	 */
	public static void loadData() {

		// The section list is cleared first, so calling loadData again does not add the section
		// names twice.
		sectionNames.clear();

		// In version 12, "Smart Folders" is added before the other four names, so it comes first
		// in the list.
		if (Version.isVersion12())
			sectionNames.add("Smart Folders");

		sectionNames.add("Cookbook Library");
		sectionNames.add("Categories");
		sectionNames.add("Menus");
		sectionNames.add("Search");

		// Clearing all five lists means a reload replaces the model objects rather than adding to
		// them. Any element the viewer held before is no longer in the model, which is why
		// reloadAndRefresh refreshes the viewer and re-expands the nodes afterwards.
		cookBooks.clear();
		categories.clear();
		recentCategories.clear();
		menus.clear();
		searchResults.clear();

		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();

		// Everything is fetched up front. The folder set is changed below as chapters are handed
		// out to cookbooks.
		Set<Folder> allFolders = folderService.findAllFolders();
		Set<Category> allCategories = categoryService.findAllCategories();
		List<Category> allRecentCategories = categoryService.findAllSmartFolders();
		List<Menu> allMenus = menuPlannerService.getAllMenu();
		Set<CookBook> cookBookTemp = cookBookService.findAllCookBooks();

		// A folder becomes a chapter of a cookbook when its parentId equals the cookbook's id. For
		// example, a folder with parentId 7 goes to cookbook 7. Folders with a null parentId match
		// no cookbook.
		for (CookBook cookBook : cookBookTemp) {

			List<Folder> chapters = new ArrayList<Folder>();

			for (Folder folder : allFolders)
				if (folder.getParentId() != null && folder.getParentId().longValue() == cookBook.getId().longValue())
					chapters.add(folder);

			// Removing the matched chapters means each folder is given to at most one cookbook,
			// and the later cookbooks scan fewer folders.
			allFolders.removeAll(chapters);

			// Chapters are ordered by display ordinal. The content is a fresh ArrayList in both
			// branches, so the later add and sort calls in the refresh methods work on a list the
			// view owns.
			Collections.sort(chapters, new ContentDisplayOrdinalComparator());
			cookBook.setContent(chapters.isEmpty() ? new ArrayList() : new ArrayList(chapters));
			cookBooks.add(cookBook);

		}

		// Each category's content is its recipe descriptors, fetched by category id and sorted by
		// title. The categories list itself keeps the service's iteration order here;
		// refreshAfterChange later sorts it by ordinal.
		for (Iterator iterator2 = allCategories.iterator(); iterator2.hasNext();) {

			Category category = (Category) iterator2.next();
			List<RecipeDescriptor> recipes = recipeService.getRecipesFromCategoryId(category.getId().longValue());
			category.setContent(recipes.isEmpty() ? new ArrayList() : new ArrayList(recipes));
			categories.add(category);
			// This sorts after the category has been added; the list being sorted is the same
			// object that setContent just received.
			Collections.sort(category.getContent(), new ContentTitleComparator());

		}

		// Outside version 12 this block is skipped, so recentCategories stays empty and
		// findRecentCategory returns null for every title.
		if (Version.isVersion12()) {

			for (Iterator iterator3 = allRecentCategories.iterator(); iterator3.hasNext();) {

				Category recentCategory = (Category) iterator3.next();
				List<Object> descriptors2 = new ArrayList();

				// The kind of smart folder is chosen by exact title match. Each of the three known
				// titles has its own source of recipe ids, and every id is turned into a
				// descriptor one at a time, in the order the service returns them. A smart folder
				// with any other title gets empty content.
				if (recentCategory.getTitle().equals("Recently Added Recipes")) {

					for (Iterator iterator4 = categoryService.findRecentlyAddedRecipeIds().iterator(); iterator4.hasNext();) {
						Long recipeId = (Long) iterator4.next();
						RecipeDescriptor recipeDescripor = recipeService.findRecipeDescriptor(recipeId);
						descriptors2.add(recipeDescripor);
					}

				} else if (recentCategory.getTitle().equals("Recently Viewed Recipes")) {
					for (Iterator iterator5 = categoryService.findMostRecentlyViewedRecipeIds().iterator(); iterator5.hasNext();) {
						Long recipeId = (Long) iterator5.next();
						RecipeDescriptor recipeDescripor = recipeService.findRecipeDescriptor(recipeId);
						descriptors2.add(recipeDescripor);
					}

				} else if (recentCategory.getTitle().equals("Most Viewed Recipes")) {
					for (Iterator iterator6 = categoryService.findMostViewedRecipeIds().iterator(); iterator6.hasNext();) {
						Long recipeId = (Long) iterator6.next();
						RecipeDescriptor recipeDescripor = recipeService.findRecipeDescriptor(recipeId);
						descriptors2.add(recipeDescripor);
					}
				}

				// The content is replaced with a new mutable list, even when it is empty.
				recentCategory.setContent(descriptors2.isEmpty() ? new ArrayList() : new ArrayList(descriptors2));
				recentCategories.add(recentCategory);

			}

		}

		// Menus are added in the order the service returns them; refreshMenus is what sorts them
		// by ordinal.
		menus.addAll(allMenus);

	}

	/**
	 * The whole build runs inside one try. An exception is only printed, so the view can be left
	 * partly built, for example with some actions still null.
	 */
	@Override
	public void createPartControl(Composite parent) {

		try {
			// SWT.MULTI allows several items to be selected, which getSelectedItems and
			// isMultiSelectionContaining rely on.
			treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

			treeViewer.setContentProvider(new BookshelfContentProvider(this));
			treeViewer.setLabelProvider(new BookshelfLabelProvider(this));
			treeViewer.getControl().addKeyListener(new BookshelfKeyListener(this));
			treeViewer.addTreeListener(new TreeExpansionListener(this));
			treeViewer.getControl().addMouseListener(new BookshelfMouseListener(this));
			treeViewer.getControl().addMouseMoveListener(new BookshelfMouseMoveListener(this));

			// The same transfer type is used by the drag source and the drop target, so a drag
			// inside the tree carries descriptors from one to the other.
			Transfer[] descriptorTransfers = new Transfer[] { DescriptorTransfer.getInstance() };

			// Drags may offer copy or move, but the drop support below accepts DND.DROP_MOVE only.
			DragSource source = new DragSource(treeViewer.getTree(), DND.DROP_COPY | DND.DROP_MOVE);
			source.setTransfer(descriptorTransfers);
			source.addDragListener(new BookshelfDragSourceAdapter(this));

			treeViewer.addDropSupport(DND.DROP_MOVE, descriptorTransfers, new BookshelfDropAdapter(this, treeViewer));

			treeViewer.addSelectionChangedListener(new BookshelfSelectionListener(this));

			// The static lists have to be filled before the refresher runs, so it has a model to
			// show. RecipeView.loadData is loaded here as well.
			loadData();
			RecipeView.loadData();
			// syncExec runs the refresher on the UI thread and waits for it. Because
			// createPartControl is already on the UI thread, the refresher runs right away.
			Display.getDefault().syncExec(new BookshelfRefresher(this));

			// The text set here is only the starting value. It is cleared before the action is
			// added to the toolbar, and configureActions sets it again each time the context menu
			// is filled.
			openInTabAction = new ToggleFlagAction(this);
			openInTabAction.setText("Open in New Tab");
			openInTabAction.setToolTipText("Open in New Tab");

			String iconImage25 = "";

			// In version 11 an "_11" variant of each icon is chosen; the same choice is repeated
			// for the other actions below.
			if (Version.isVersion11())
				iconImage25 = "icon_library_16_11.png";
			else
				iconImage25 = "icon_library_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage25));

			collapseAllAction = new CollapseAllAction2(this);
			collapseAllAction.setText("Collapse All");
			collapseAllAction.setToolTipText("Collapse All");
			String iconImage = "";

			if (Version.isVersion11())
				iconImage = "icon_collapse_all_16_11.png";
			else
				iconImage = "icon_collapse_all_16.png";

			collapseAllAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage));

			newItemAction = new OpenSelectedAction(this);
			newItemAction.setText("New Item");
			newItemAction.setToolTipText("New Item");

			String iconImage23 = "";

			if (Version.isVersion11())
				iconImage23 = "icon_newrecipe_16_11.png";
			else
				iconImage23 = "icon_newrecipe_16.png";

			newItemAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage23));

			deleteAction = new DeleteAction(this);
			deleteAction.setText("Delete");
			deleteAction.setToolTipText("Delete Item");

			String iconImage28 = "";

			if (Version.isVersion11())
				iconImage28 = "icon_delete_16_11.png";
			else
				iconImage28 = "icon_delete_16.png";

			deleteAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage28));

			// This icon is a fixed file name and has no version 11 variant.
			clearAction = new ClearCacheAction(this);
			clearAction.setText("Clear");
			clearAction.setToolTipText("Clear");

			ImageDescriptor img2;

			img2 = PluginActivator.getImageDescriptor("resources/images/icons/delete icon.jpg");

			clearAction.setImageDescriptor(img2);

			emailAction = new CheckSelectionAction(this);
			emailAction.setText("E-Mail");
			emailAction.setToolTipText("E-Mail");

			ImageDescriptor emailImage = PluginActivator.getImageDescriptor("resources/images/icons/icon_email_16.png");

			emailAction.setImageDescriptor(emailImage);

			// The "Paste" label is given to a ReloadAllAction, and "Copy" and "Duplicate" go to
			// the action classes built next. What these items do when run is defined by those
			// classes, not by the labels.
			pasteAction = new ReloadAllAction(this);
			pasteAction.setText("Paste");
			pasteAction.setToolTipText("Paste");
			String iconImage33 = "";

			if (Version.isVersion11())
				iconImage33 = "icon_paste_16_11.png";
			else
				iconImage33 = "icon_paste_16.png";

			pasteAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage33));

			copyAction = new ReloadAction(this);
			copyAction.setText("Copy");
			copyAction.setToolTipText("Copy");
			String iconImage14 = "";

			if (Version.isVersion11())
				iconImage14 = "icon_copy_16_11.png";
			else
				iconImage14 = "icon_copy_16.png";

			copyAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage14));

			duplicateAction = new AddRecipesToFolderAction(this);
			duplicateAction.setText("Duplicate");
			duplicateAction.setToolTipText("Duplicate");

			ImageDescriptor paste = PluginActivator.getImageDescriptor("resources/images/icons/icon_paste_16.png");

			duplicateAction.setImageDescriptor(paste);

			printAction = new PrintAction(this);
			printAction.setText("Print");
			printAction.setToolTipText("Print");

			ImageDescriptor printImage = PluginActivator.getImageDescriptor("resources/images/icons/icon_print_16.png");

			printAction.setImageDescriptor(printImage);

			exportHtmlAction = new ExportHtmlAction(this);
			exportHtmlAction.setText("Export to HTML");
			exportHtmlAction.setToolTipText("Export to HTML");

			exportDraleviaAction = new ExportDraleviaAction(this);
			exportDraleviaAction.setText("Export to Cook'n File");
			exportDraleviaAction.setToolTipText("Export to Cook'n File");

			// The EPub action is created only when the workspace file "plugin.kindle" exists.
			// fillContextMenu checks the same file before adding the action.
			if (FileSupport.getWorkspaceFile("plugin.kindle").exists()) {
				exportEpubAction = new ExportEPubAction(this);
				exportEpubAction.setText("Export to EPub File");
				exportEpubAction.setToolTipText("Export to Epub File");
			}

			exportPdfAction = new ExportPdfAction2(this);
			exportPdfAction.setText("Export to PDF");
			exportPdfAction.setToolTipText("Export to PDF");

			exportTextAction = new ExportTextAction(this);
			exportTextAction.setText("Export to Text File");
			exportTextAction.setToolTipText("Export to Text File");

			exportWordAction = new ExportWordAction(this);
			exportWordAction.setText("Export to Word File");
			exportWordAction.setToolTipText("Export to Word File");

			copyMenuAction = new AddMenuAction(this);
			copyMenuAction.setText("Copy Menu");
			copyMenuAction.setToolTipText("Copy Menu");
			// iconImage33 is reused here for the menu icon.
			iconImage33 = "";

			if (Version.isVersion11())
				iconImage33 = "iicon_menus_16_11.png";
			else
				iconImage33 = "icon_menus_16.png";

			copyMenuAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage33));

			// createSelectionActions aliases noOpAction, deleteAction, exportDraleviaAction,
			// newItemAction, copyAction and clearAction, so it must come after all of them are
			// built.
			noOpAction = new BookshelfNoOpAction(this);
			createSelectionActions();

			// The context menu is set up after the actions exist, because it is filled from them.
			hookContextMenu();

			IActionBars bars = getViewSite().getActionBars();
			IToolBarManager mgr = bars.getToolBarManager();

			// Clearing the text makes the toolbar button show only its icon.
			openInTabAction.setText("");

			mgr.add(openInTabAction);
			mgr.add(collapseAllAction);
			mgr.add(newItemAction);
			mgr.add(deleteAction);

			// Uses the ids read from the memento in init. When there are none, only "Cookbook
			// Library" is expanded.
			restoreExpandedState(expandedIds);
		} catch (Exception ex) {

			ex.printStackTrace();

		}

	}

	/**
	 * Expanded state is restored for section names and cookbooks only; chapters and categories are
	 * not matched by id. For example, ids {"Cookbook Library","12"} expand the library section and
	 * cookbook 12.
	 */
	public final void restoreExpandedState(Vector<String> expandedIds) {

		if (expandedIds != null && !expandedIds.isEmpty()) {

			for (Iterator iterator = sectionNames.iterator(); iterator.hasNext();) {

				Object e = iterator.next();

				if (e.equals("Cookbook Library"))

					for (Iterator iterator1 = cookBooks.iterator(); iterator1.hasNext();) {

						Object cookBook = iterator1.next();

						// Only cookbooks whose id string is among the saved ids are expanded.
						// expandToLevel also expands the cookbook's ancestors, so the section
						// opens with it.
						if (Descriptor.class.isAssignableFrom(cookBook.getClass()) && expandedIds.contains(((Descriptor) cookBook).getId().toString()))
							treeViewer.expandToLevel(cookBook, 1);

					}

				// Sections are Strings in the tree, so they are matched by name. A section missing
				// from the ids is collapsed, even after one of its cookbooks opened it just above.
				if (expandedIds.contains(e.toString()))
					treeViewer.expandToLevel(e, 1);
				else
					treeViewer.collapseToLevel(e, 1);

			}

		} else if (sectionNames != null) {

			for (Iterator iterator = sectionNames.iterator(); iterator.hasNext();) {

				Object e = iterator.next();

				// With no saved state, only the library section is expanded, one level deep.
				if (e.equals("Cookbook Library"))

					treeViewer.expandToLevel(e, 1);

			}

		}

	}

	/**
	 * Hooks context menu.
	 */
	final void hookContextMenu() {

		// Because setRemoveAllWhenShown is true, the menu is emptied before each showing. Its
		// listener therefore has to add the items again every time; fillContextMenu builds them
		// from the current selection.
		MenuManager menuMgr = new MenuManager("#PopupMenu");

		menuMgr.setRemoveAllWhenShown(true);

		menuMgr.addMenuListener(new BookshelfMenuListener(this));

		org.eclipse.swt.widgets.Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets other contributions be added to it for this
		// viewer.
		getSite().registerContextMenu(menuMgr, treeViewer);

	}

	/**
	 * Configures actions.
	 * 
	 * @param obj
	 *            the object
	 * 
	 * @return the string
	 */
	private String configureActions(Object obj) {
		// Returns the "New …" label for newItemAction and sets the openInTabAction icon to match
		// the element. Section names are matched by toString before any type checks. obj must not
		// be null, because toString is called on it first. Categories and menus get no label, so
		// the result is null for them.
		String actionLabel = null;

		if (obj.toString().equals("Cookbook Library")) {
			actionLabel = "New Cookbook";
			String iconImage5 = "";

			if (Version.isVersion11())
				iconImage5 = "icon_library_16_11.png";
			else
				iconImage5 = "icon_library_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage5));
		}

		else if (obj.toString().equals("Categories")) {
			actionLabel = "New Category";
			String iconImage26 = "";

			if (Version.isVersion11())
				iconImage26 = "icon_catagories_16_11.png";
			else
				iconImage26 = "icon_favorites_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage26));
		}

		else if (obj.toString().equals("Smart Folders")) {
			actionLabel = "New Smart Folder";

			ImageDescriptor smartFolder = PluginActivator.getImageDescriptor("resources/images/icons/icon_smart_folder_root_16.png");

			openInTabAction.setImageDescriptor(smartFolder);
		}

		else if (obj.toString().equals("Menus")) {
			actionLabel = "New Menu";
			String iconImage2 = "";

			if (Version.isVersion11())
				iconImage2 = "icon_menus_16_11.png";
			else
				iconImage2 = "icon_menus_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage2));
		}

		else if (obj instanceof CookBook) {
			actionLabel = "New Chapter";
			String iconImage7 = "";

			if (Version.isVersion11())
				iconImage7 = "icon_cookbook_16_11.png";
			else
				iconImage7 = "icon_cookbook_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage7));
		}

		else if (obj instanceof Category) {

			// Smart folders and plain categories get different icons, and neither gets a "New …"
			// label.
			if (((Category) obj).getDescriptorType() == DescriptorType.SMART_FOLDER) {
				ImageDescriptor smartFolder = PluginActivator.getImageDescriptor("resources/images/icons/icon_smart_folder_root_16.png");

				openInTabAction.setImageDescriptor(smartFolder);

			} else {

				String iconImage8 = "";

				if (Version.isVersion11())
					iconImage8 = "icon_catagories_16_11.png";
				else
					iconImage8 = "icon_favorites_16.png";

				openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage8));
			}
		} else if (obj instanceof Folder) {
			actionLabel = "New Recipe";
			String iconImage9 = "";

			if (Version.isVersion11())
				iconImage9 = "icon_chapter_16_11.png";
			else
				iconImage9 = "icon_chapter_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage9));

		} else if (obj.toString().equals("Search"))
			actionLabel = "Clear";
		else if (obj instanceof Menu) {
			String iconImage10 = "";

			if (Version.isVersion11())
				iconImage10 = "icon_menus_16_11.png";
			else
				iconImage10 = "icon_menus_16.png";

			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/" + iconImage10));

		} else if (obj instanceof RecipeDescriptor) {
			actionLabel = "New Recipe";
			openInTabAction.setImageDescriptor(PluginActivator.getImageDescriptor("resources/images/icons/icon_recipes_16.png"));

		}
		// The labels are reset every time the menu is filled, which also undoes the text that was
		// cleared on openInTabAction during toolbar setup.
		deleteAction.setText("Delete");
		deleteAction.setToolTipText("Delete");

		copyAction.setText("Copy");
		duplicateAction.setText("Duplicate");
		pasteAction.setText("Paste");

		openInTabAction.setText("Open in New Tab");
		// For example, a CookBook gives "New Chapter", the "Search" section gives "Clear", and a
		// Category gives null.
		return actionLabel;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setFocus() {
	}

	/**
	 * Gets tree viewer.
	 * 
	 * @return the tree viewer
	 */
	public final TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		// The workbench calls init before createPartControl, so expandedIds is ready when the tree
		// is built. "Cookbook Library,12" becomes the two entries "Cookbook Library" and "12".
		// StringTokenizer skips empty tokens, so an empty string adds nothing.
		super.init(site, memento);
		if (memento != null) {
			String treeInfo = memento.getString("TREE_EXPANDED_STATE_INFO");
			if (treeInfo != null) {
				StringTokenizer st = new StringTokenizer(treeInfo, ",");
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					expandedIds.add(token);
				}
			}
		}
		// Sets the tab image, and the title-changed event is fired so the workbench redraws the
		// tab.
		setTitleImage(PluginActivator.getDefault().getImage("library"));
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		// Saves the expanded elements as one comma-joined string that init can read. Only
		// Descriptor ids and String section names are written. For example, the expanded library
		// and cookbook 12 give "Cookbook Library,12" once the trailing comma is trimmed.
		String treeInfo = new String();
		super.saveState(memento);
		for (Object element : treeViewer.getExpandedElements()) {
			if (element instanceof Descriptor) {
				String s = ((Descriptor) element).getId() + ",";
				treeInfo = treeInfo.concat(s);
			} else if (element instanceof String) {
				String s = element.toString() + ',';
				treeInfo = treeInfo.concat(s);
			}
		}
		// With nothing expanded the string is empty; it is stored like that, and the next
		// createPartControl then falls back to expanding only the library.
		if (!treeInfo.isEmpty() && treeInfo.endsWith(",")) {
			treeInfo = treeInfo.substring(0, treeInfo.length() - 1);
		}
		memento.putString("TREE_EXPANDED_STATE_INFO", treeInfo);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class type) {
		// Asking for IContextProvider returns a new help context provider each time; every other
		// type goes to ViewPart.
		if (type.equals(IContextProvider.class))
			return new MyContextProvider(this);
		else
			return super.getAdapter(type);
	}

	/**
	 * Gets delete action.
	 * 
	 * @return the delete action
	 */
	public final Action getDeleteAction() {
		return deleteAction;
	}

	/**
	 * Gets open in tab action.
	 * 
	 * @return the open in tab action
	 */
	public final Action getOpenInTabAction() {
		return openInTabAction;
	}

	/**
	 * Refresh after change.
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param parent
	 *            the parent
	 */
	public final void refreshAfterChange(Object descriptor, Object parent) {
		// Merges an edited element back into the static model, chosen by its type, and then
		// refreshes open editors and the recipe view. The bookshelf tree itself is not refreshed
		// here; refreshElement does that after calling this method.
		RecipeView recipeView = PerspectiveManager.getRecipeView();
		if (descriptor instanceof Category) {

			CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

			Set<Category> allCategories = categoryService.findAllCategories();
			for (Iterator iterator1 = allCategories.iterator(); iterator1.hasNext();) {
				Category category = (Category) iterator1.next();
				Category category1;
				// A category already shown is updated in place. Recipes are matched by id in its
				// content, and any not found there are appended. A new category is built from
				// scratch and added.
				if ((category1 = (Category) findCategory(category)) != null) {

					// Fields are copied onto the object already in the tree, so the viewer keeps
					// the same element and its expansion.
					category1.setDisplayOrdinal(category.getDisplayOrdinal());
					category1.setTitle(category.getTitle());
					category1.setDescription(category.getDescription());

					// Recipes are only updated or appended in this branch; none are taken out of
					// the category.
					List<RecipeDescriptor> recipes = recipeService.getRecipesFromCategoryId(category.getId());

					for (Iterator iterator2 = recipes.iterator(); iterator2.hasNext();) {

						RecipeDescriptor rd = (RecipeDescriptor) iterator2.next();
						RecipeDescriptor rd1 = findRecipeInContent(rd, category1.getContent());

						if (rd1 != null) {

							rd1.setDescription(rd.getDescription());
							rd1.setDisplayOrdinal(rd.getDisplayOrdinal());
							rd1.setTitle(rd.getTitle());

						} else
							category1.getContent().add(rd);
					}

					Collections.sort(category1.getContent(), new ContentTitleComparator());

				} else {
					List<RecipeDescriptor> recipeDescriptorList = recipeService.getRecipesFromCategoryId(category.getId().longValue());

					category.setContent(recipeDescriptorList.isEmpty() ? new ArrayList() : new ArrayList(recipeDescriptorList));

					Collections.sort(category.getContent(), new ContentTitleComparator());

					categories.add(category);
				}
			}

			// After the merge, categories are ordered by display ordinal.
			Collections.sort(categories, new ContentDisplayOrdinalComparator());

			CookbookActions.refreshOpenEditors();
			if (recipeView != null)
				recipeView.getTreeViewer().refresh();

		} else if (descriptor instanceof CookBook) {
			refreshCookBook((CookBook) descriptor);
			CookbookActions.refreshOpenEditors();
			if (recipeView != null)
				recipeView.getTreeViewer().refresh();

		} else if (descriptor instanceof Menu) {

			refreshMenus();
			CookbookActions.refreshOpenEditors();
			if (recipeView != null)
				recipeView.getTreeViewer().refresh();

		} else if (descriptor instanceof RecipeDescriptor) {

			refreshRecipe((RecipeDescriptor) descriptor);
			CookbookActions.refreshOpenEditors();

			if (recipeView != null)
				recipeView.getTreeViewer().refresh();
		} else if (descriptor instanceof Folder) {
			// A chapter is handled only when its cookbook is passed as the parent; refreshElement
			// looks that cookbook up for folders.
			if (parent instanceof CookBook) {
				refreshChapter((Folder) descriptor, (CookBook) parent);
				CookbookActions.refreshOpenEditors();

				if (recipeView != null)
					recipeView.getTreeViewer().refresh();

			}

		}
	}

	/**
	 * Refresh cook book.
	 * 
	 * @param cookBook
	 *            the cook book
	 */
	private void refreshCookBook(CookBook cookBook) {

		// Finds the cookbook among all cookbook descriptors by id and loads it in full. A cookbook
		// already shown gets its fields and each chapter refreshed. A new one is built with its
		// chapters and recipes and added in ordinal order. If no descriptor has the id, nothing
		// changes.
		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

		List<CookBookDescriptor> cookBookDescriptors = cookBookService.findAllCookBookDescriptors();

		for (Iterator iterator1 = cookBookDescriptors.iterator(); iterator1.hasNext();) {
			CookBookDescriptor cookBookDescriptor = (CookBookDescriptor) iterator1.next();

			if (cookBook.getId().longValue() == cookBookDescriptor.getId().longValue()) {
				CookBook cookBook1;
				CookBook cookBook1TreeObj;

				cookBook1 = cookBookService.findCookBook(cookBookDescriptor.getId());

				if ((cookBook1TreeObj = (CookBook) findCookBook(cookBook1)) != null) {

					cookBook1TreeObj.setTitle(cookBook1.getTitle());
					cookBook1TreeObj.setDescription(cookBook1.getDescription());
					cookBook1TreeObj.setDisplayOrdinal(cookBook1.getDisplayOrdinal());

					Set<Folder> folders1 = folderService.findAllFoldersWithParent(cookBook1.getId());

					for (Iterator iterator2 = folders1.iterator(); iterator2.hasNext();) {

						Folder folder1 = (Folder) iterator2.next();
						// refreshChapter finds the tree cookbook by id, so passing the freshly
						// loaded cookBook1 rather than the tree object works.
						refreshChapter(folder1, cookBook1);

					}

				} else {

					Set<Folder> folders = folderService.findAllFoldersWithParent(cookBook1.getId());

					for (Iterator iterator2 = folders.iterator(); iterator2.hasNext();) {
						Folder folder = (Folder) iterator2.next();

						// In a new cookbook, each chapter's recipes are ordered by display
						// ordinal, unlike categories, which are ordered by title.
						List<RecipeDescriptor> recipes = recipeService.findRecipesByChapterId(folder.getId().longValue());

						folder.setContent(recipes.isEmpty() ? new ArrayList() : new ArrayList(recipes));

						Collections.sort(folder.getContent(), new ContentDisplayOrdinalComparator());

					}

					cookBook1.setContent(folders.isEmpty() ? new ArrayList() : new ArrayList(folders));
					Collections.sort(cookBook1.getContent(), new ContentDisplayOrdinalComparator());

					cookBooks.add(cookBook1);

					// The whole list of cookbooks is sorted again after each addition.
					Collections.sort(cookBooks, new ContentDisplayOrdinalComparator());

				}
			}
		}
	}

	/**
	 * Refresh recipe.
	 * 
	 * @param recipeDescriptor
	 *            the recipe descriptor
	 */
	private static void refreshRecipe(RecipeDescriptor recipeDescriptor) {

		// Updates a recipe in three places: the search results (a null parent searches
		// searchResults), each category that holds it, and its chapter under the cookbook.
		RecipeDescriptor recipeDescriptor1TreeObj;

		if ((recipeDescriptor1TreeObj = (RecipeDescriptor) findRecipeDescriptorInView(recipeDescriptor, null)) != null) {
			recipeDescriptor1TreeObj.setTitle(recipeDescriptor.getTitle());
			recipeDescriptor1TreeObj.setDescription(recipeDescriptor.getDescription());
			recipeDescriptor1TreeObj.setDisplayOrdinal(recipeDescriptor.getDisplayOrdinal());

		}
		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();
		FolderService folderService = ServiceFactory.getInstance().getFolderService();

		Set<Category> categoriesForRecipe = categoryService.findCategoriesForRecipe(recipeDescriptor.getId());

		for (Iterator iterator = categoriesForRecipe.iterator(); iterator.hasNext();) {

			Category category = (Category) iterator.next();

			// The recipe is looked up by id in the shown category's content. Otherwise a
			// descriptor is fetched and appended.
			RecipeDescriptor recipeDescriptorTreeObj = findRecipeInContent(recipeDescriptor, ((Category) findCategory(category)).getContent());

			Category cat;

			cat = (Category) findCategory(category);

			if (recipeDescriptorTreeObj != null) {

				recipeDescriptorTreeObj.setTitle(recipeDescriptor.getTitle());
				recipeDescriptorTreeObj.setDescription(recipeDescriptor.getDescription());
				recipeDescriptorTreeObj.setDisplayOrdinal(recipeDescriptor.getDisplayOrdinal());

			} else {

				// When the category's content does not have the recipe, its descriptor is fetched
				// as seen from that category and then appended.
				RecipeDescriptor recipeDescriptor1 = recipeService.getRecipeFromCategoryId(category.getId(), recipeDescriptor.getId());

				cat.getContent().add(recipeDescriptor1);

			}

			// Category content is kept in title order after each change.
			Collections.sort(cat.getContent(), new ContentTitleComparator());
		}

		// The chapter is found from the recipe's parentId first. If no folder has that id, the
		// service is asked for the recipe's chapter. One of the two must give a folder, because
		// its parentId is read next.
		Folder parentFolder = null;
		if ((parentFolder = folderService.findFolder(recipeDescriptor.getParentId())) == null)
			parentFolder = recipeService.findChapterOfRecipe(recipeDescriptor.getId());

		CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();
		CookBook parentCookBook = cookBookService.findCookBook(parentFolder.getParentId());
		Folder folderTreeObj;
		// When the chapter is not in the tree yet, its content is loaded, it is added to the
		// cookbook and the cookbook's chapters are resorted.
		if ((folderTreeObj = (Folder) findFolderObject(parentFolder, parentCookBook)) == null) {
			CookBook parentCookBookTreeObj;
			if ((parentCookBookTreeObj = (CookBook) findCookBook(parentCookBook)) != null) {

				List recipes = recipeService.findRecipesByChapterId(parentFolder.getId().longValue());

				parentFolder.setContent(recipes.isEmpty() ? new ArrayList() : new ArrayList(recipes));
				parentCookBookTreeObj.getContent().add(parentFolder);

				Collections.sort(parentCookBookTreeObj.getContent(), new ContentDisplayOrdinalComparator());

			}

		} else {

			RecipeDescriptor recipeDescriptorTreeObj;
			// With a Folder parent, findRecipeDescriptorInView searches the recipe view's
			// top-level items, not the chapter's content. The descriptor is therefore updated only
			// when the recipe view currently lists it.
			if ((recipeDescriptorTreeObj = (RecipeDescriptor) findRecipeDescriptorInView(recipeDescriptor, folderTreeObj)) != null) {
				recipeDescriptorTreeObj.setTitle(recipeDescriptor.getTitle());
				recipeDescriptorTreeObj.setDescription(recipeDescriptor.getDescription());
				recipeDescriptorTreeObj.setDisplayOrdinal(recipeDescriptor.getDisplayOrdinal());

			}

		}

	}

	/**
	 * Refresh chapter.
	 * 
	 * @param chapter
	 *            the chapter
	 * @param parentCookBook
	 *            the parent cook book
	 */
	private static void refreshChapter(Folder chapter, CookBook parentCookBook) {

		// Merges one chapter into its cookbook in the tree. If the cookbook is not shown it
		// returns early. If the chapter is not shown it adds the chapter with its recipes.
		// Otherwise it updates the chapter's fields and appends any recipes it is missing, matched
		// by id. Finally the cookbook's chapters are sorted by ordinal.
		Folder chapterTreeObj = (Folder) findFolderObject(chapter, parentCookBook);
		CookBook parentCookBookTreeObj = null;
		for (Iterator iterator = cookBooks.iterator(); iterator.hasNext();) {
			CookBook cookBook = (CookBook) iterator.next();
			if (cookBook.getId().longValue() == parentCookBook.getId().longValue()) {
				parentCookBookTreeObj = cookBook;
				break;
			}

		}

		// the cook book is not shown in the bookshelf
		if (parentCookBookTreeObj == null)
			return;

		FolderService folderService = ServiceFactory.getInstance().getFolderService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

		// The chapter is read again from the service, so its title, ordinal and description come
		// from stored data rather than from the argument.
		Folder updatedFolder = folderService.findFolder(chapter.getId());

		Folder chapter1TreeObj;

		if ((chapter1TreeObj = (Folder) findFolderObject(chapter, parentCookBookTreeObj)) != null) {

			chapter1TreeObj.setTitle(updatedFolder.getTitle());
			chapter1TreeObj.setDisplayOrdinal(updatedFolder.getDisplayOrdinal());
			chapter1TreeObj.setDescription(updatedFolder.getDescription());

			List<RecipeDescriptor> recipes = recipeService.findRecipesByChapterId(chapter.getId());

			if (chapterTreeObj.getContent() == null)
				chapterTreeObj.setContent(new ArrayList());
			// Example: the tree chapter holds recipes 1 and 2, and the service returns 2 and 3.
			// Only recipe 3 is appended, giving 1, 2, 3 before sorting. Recipe 1 stays even though
			// the service no longer returned it.
			if (!chapterTreeObj.getContent().isEmpty()) {

				for (Iterator iterator2 = recipes.iterator(); iterator2.hasNext();) {

					RecipeDescriptor rd = (RecipeDescriptor) iterator2.next();

					boolean containsRd = false;

					for (Iterator iterator3 = chapterTreeObj.getContent().iterator(); iterator3.hasNext();) {

						Content content = (Content) iterator3.next();
						if (content instanceof RecipeDescriptor && ((RecipeDescriptor) content).getId().longValue() == rd.getId().longValue()) {
							containsRd = true;
							break;
						}

					}

					if (!containsRd)

						chapterTreeObj.getContent().add(rd);

				}
			} else {

				// An empty chapter takes the service list as it is, without the per-id check.
				chapterTreeObj.getContent().addAll(recipes);

			}
			Collections.sort(chapterTreeObj.getContent(), new ContentDisplayOrdinalComparator());

		} else {
			List<RecipeDescriptor> recipes = recipeService.findRecipesByChapterId(chapter.getId());

			updatedFolder.setContent(recipes.isEmpty() ? new ArrayList() : new ArrayList(recipes));

			// A chapter not yet shown is added with a fresh content list; the cookbook's chapters
			// are sorted by ordinal after the branch.
			parentCookBookTreeObj.getContent().add(updatedFolder);

			Collections.sort(updatedFolder.getContent(), new ContentDisplayOrdinalComparator());

		}
		
		Collections.sort(parentCookBookTreeObj.getContent(), new ContentDisplayOrdinalComparator());

	}

	/**
	 * Refresh menus.
	 */
	private static void refreshMenus() {
		
		// Menus already shown get their ordinal, title and description updated. New ones are
		// appended, and the list is then sorted by ordinal. Menus no longer returned by the
		// service stay in the list.
		Menu menuTreeObj;

		MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();
		List<Menu> allMenus = menuPlannerService.getAllMenu();

		for (Iterator iterator = allMenus.iterator(); iterator.hasNext();) {

			Menu menu = (Menu) iterator.next();
			if ((menuTreeObj = (Menu) findMenu(menu)) != null) {

				menuTreeObj.setDisplayOrdinal(menu.getDisplayOrdinal());
				menuTreeObj.setTitle(menu.getTitle());
				menuTreeObj.setDescription(menu.getDescription());

			} else
				menus.add(menu);
		
		}

		Collections.sort(menus, new ContentDisplayOrdinalComparator());

	}

	/**
	 * Adds items to.
	 * 
	 * @param itemsList
	 *            the items list
	 * @param targetObj
	 *            the target obj
	 * @param shouldMove
	 *            the should move
	 */
	public final void addItemsTo(List<Object> itemsList, Object targetObj, boolean shouldMove) {

		// Handles items dropped or pasted onto a target. Only chapter descriptors are taken into a
		// cookbook, and only recipe descriptors into a category or a chapter; any other item is
		// skipped. A null list does nothing.
		if (itemsList == null)
			return;
		if (targetObj instanceof CookBook) {

			FolderService folderService = ServiceFactory.getInstance().getFolderService();

			for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {
				Object obj = iterator.next();
				if (obj instanceof Descriptor) {
					Descriptor objDescriptor = (Descriptor) obj;
					// Types are compared through value(), not by reference.
					if (objDescriptor.getContentType().value() == DescriptorType.CHAPTER.value()) {
						Folder folder = folderService.findFolder(objDescriptor.getId());

						// A chapter whose name clashes with one already in the cookbook is
						// reported in an info dialog and skipped, and the loop goes on with the
						// next item.
						if (DescriptorActions.hasFolderNamedLike(folder, (CookBook) targetObj)) {

							Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("chapter.already.exists.book", objDescriptor.getTitle()), PluginActivator.getDefault().getImage("app"));

							continue;
						}

						// A move changes the chapter's parent with a null ordinal, removes it from
						// its old place in the tree, and reloads the target cookbook.
						if (shouldMove) {
							ContentActions.moveToParent((Descriptor) folder, ((CookBook) targetObj).getId(), (Double) null);
							ContentActions.removeFromBookshelf(folder, null, treeViewer);
							contentActions.reloadBookshelf((CookBook) targetObj);
						} else {
							Long newFolderId;
							// pasteDescriptor gives the new chapter's id, or null. The copy is
							// added to the tree only when an id comes back.
							if ((newFolderId = ContentActions.pasteDescriptor(folder, ((CookBook) targetObj), true)) != null)
								ContentActions.addToBookshelf(folderService.findFolder(newFolderId), ((CookBook) targetObj), treeViewer);
						}
					}
				}
			}

		} else if (targetObj instanceof Category) {
			CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

			for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {

				Object obj = iterator.next();

				if (obj instanceof Descriptor) {
					Descriptor objDescriptor = (Descriptor) obj;
					if (objDescriptor.getContentType().value() == DescriptorType.RECIPE.value()) {
						Recipe recipe = recipeService.findRecipe(objDescriptor.getId());

						Category targetCategory = (Category) targetObj;

						// The recipe is linked to the category with SyncOption.SYNC.
						categoryService.addRecipeToCategory(recipe, targetCategory, null, null, SyncOption.SYNC);

						for (Iterator iterator1 = categories.iterator(); iterator1.hasNext();) {
							Category category = (Category) iterator1.next();
							if (category.getId().longValue() == targetCategory.getId().longValue()) {
								List<RecipeDescriptor> recipes = recipeService.getRecipesFromCategoryId(targetCategory.getId().longValue());

								ArrayList recipeDescriptorList = recipes.isEmpty() ? new ArrayList() : new ArrayList(recipes);

								// The category's content is replaced with the service's full list
								// rather than merged, then the tree is refreshed.
								category.getContent().clear();
								category.getContent().addAll(recipeDescriptorList);

								treeViewer.refresh();
							}

							RecipeView recipeView = PerspectiveManager.getRecipeView();

							if (recipeView != null)
								recipeView.getTreeViewer().refresh();

						}

					}
				}
			}

		} else if (targetObj instanceof Folder) {
			RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

			for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {

				Object obj = iterator.next();

				if (obj instanceof Descriptor) {
					Descriptor objDescriptor = (Descriptor) obj;
					if (objDescriptor.getContentType().value() == DescriptorType.RECIPE.value()) {

						Folder targetFolder = (Folder) targetObj;

						// A recipe whose name clashes with one in the chapter is reported and
						// skipped.
						if (DescriptorActions.hasRecipeNamedLike(objDescriptor, targetFolder)) {

							Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("recipe.exists.in.chapter", objDescriptor.getTitle()), PluginActivator.getDefault().getImage("app"));

							continue;
						}

						// When the descriptor's id is 0 and HomePage.currentRecipe is set, that
						// current recipe is added to the folder instead of looking the id up.
						// currentRecipe is then set to null, so it is added only once.
						if (objDescriptor.getId().longValue() == 0L && HomePage.currentRecipe != null) {

							Long newRecipeId;

							if ((newRecipeId = ContentActions.addRecipeToFolder(HomePage.currentRecipe, targetFolder.getId().longValue())) != null)
								ContentActions.addToBookshelf(recipeService.findRecipeDescriptor(newRecipeId), targetFolder, treeViewer);

							HomePage.currentRecipe = null;
						} else {

							Recipe recipe = recipeService.findRecipe(objDescriptor.getId());

							if (shouldMove) {
								FolderService folderService = ServiceFactory.getInstance().getFolderService();
								// The old chapter is read before moveToParent changes the recipe's
								// parent, so removeFromBookshelf can find the recipe under it.
								Folder parentFolder = folderService.findFolder(recipe.getParentId());
								ContentActions.moveToParent((Descriptor) recipe, targetFolder.getId(), (Double) null);
								ContentActions.removeFromBookshelf(recipe, parentFolder, treeViewer);
								contentActions.reloadBookshelf(targetFolder);
							} else {

								Long newRecipeId;
								if ((newRecipeId = ContentActions.pasteDescriptor(recipe, ((Folder) targetObj), true)) != null)
									ContentActions.addToBookshelf(recipeService.findRecipe(newRecipeId), targetFolder, treeViewer);
							}

						}

					}
				}
			}

		}
	}

	/**
	 * Reorder items.
	 * 
	 * @param itemsList
	 *            the items list
	 * @param targetObj
	 *            the target obj
	 * @param shouldMove
	 *            the should move
	 * @param ordinal
	 *            the ordinal
	 */
	public final void reorderItems(List<Object> itemsList, Object targetObj, boolean shouldMove, int ordinal) {

		// Reorders items dropped onto a sibling of the same type by calling
		// moveDescriptorToTarget, with a wait cursor shown until the finally block puts the
		// default cursor back. Chapters from another cookbook are first moved or copied into the
		// target's cookbook and then reordered.
		Shell shell = getSite().getShell();

		try {
			Cursor cursor = new Cursor(shell.getDisplay(), SWT.CURSOR_WAIT);
			shell.setCursor(cursor);

			// Each branch takes only descriptors of the same type as the target: cookbooks onto a
			// cookbook, categories onto a category, menus onto a menu, chapters onto a chapter.
			if (targetObj instanceof CookBook) {

				CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();

				for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj instanceof Descriptor) {
						Descriptor objDescriptor = (Descriptor) obj;
						if (objDescriptor.getContentType().value() == DescriptorType.COOK_BOOK.value()) {
							CookBook cookBook = cookBookService.findCookBook(objDescriptor.getId());
							CookBook targetCookBook = (CookBook) targetObj;
							double targetOrdinal = targetCookBook.getDisplayOrdinal().doubleValue();
							contentActions.moveDescriptorToTarget(cookBook, targetCookBook);
							treeViewer.refresh();
						}
					}
				}

			} else if (targetObj instanceof Category) {

				CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();

				for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj instanceof Descriptor) {
						Descriptor objDescriptor = (Descriptor) obj;
						if (objDescriptor.getContentType().value() == DescriptorType.CATEGORY.value()) {
							Category category = categoryService.findCategory(objDescriptor.getId());
							Category targetCategory = (Category) targetObj;
							double targetOrdinal = targetCategory.getDisplayOrdinal().doubleValue();
							contentActions.moveDescriptorToTarget(category, targetCategory);
							treeViewer.refresh();
						}
					}
				}

			} else if (targetObj instanceof Menu) {

				MenuPlannerService menuPlannerService = ServiceFactory.getInstance().getMenuPlannerService();

				for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj instanceof Descriptor) {
						Descriptor objDescriptor = (Descriptor) obj;
						if (objDescriptor.getContentType().value() == DescriptorType.MENU.value()) {
							Menu menu = menuPlannerService.getMenu(objDescriptor.getId());
							Menu targetMenu = (Menu) targetObj;
							double targetOrdinal = targetMenu.getDisplayOrdinal().doubleValue();
							contentActions.moveDescriptorToTarget(menu, targetMenu);
							treeViewer.refresh();
						}
					}
				}

			} else if (targetObj instanceof Folder) {

				FolderService folderService = ServiceFactory.getInstance().getFolderService();
				CookBookService cookBookService = ServiceFactory.getInstance().getCookBookService();

				for (Iterator iterator = itemsList.iterator(); iterator.hasNext();) {
					Object obj = iterator.next();
					if (obj instanceof Descriptor) {
						Descriptor objDescriptor = (Descriptor) obj;
						if (objDescriptor.getContentType().value() == DescriptorType.CHAPTER.value()) {
							Folder targetFolder = (Folder) targetObj;
							CookBook targetCookBook = cookBookService.findCookBook(targetFolder.getParentId());
							double targetOrdinal = targetFolder.getDisplayOrdinal().doubleValue();
							Folder sourceFolder = folderService.findFolder(objDescriptor.getId());
							// Only a chapter from a different cookbook needs the name check and
							// the move or copy before it is reordered.
							if (targetFolder.getParentId().longValue() != sourceFolder.getParentId().longValue()) {
								if (DescriptorActions.hasFolderNamedLike(sourceFolder, targetCookBook)) {
									Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("chapter.already.exists.book", objDescriptor.getTitle()), PluginActivator.getDefault().getImage("app"));
									continue;
								}
								if (shouldMove) {
									// The moved chapter takes the target chapter's ordinal in its
									// new cookbook.
									ContentActions.moveToParent(sourceFolder, targetCookBook.getId(), targetOrdinal);
									ContentActions.removeFromBookshelf(sourceFolder, null, treeViewer);
									ContentActions.addToBookshelf(sourceFolder, targetCookBook, treeViewer);
								} else {
									Long newFolderId;
									if ((newFolderId = ContentActions.pasteDescriptor(sourceFolder, targetCookBook, true)) != null) {
										ContentActions.addToBookshelf(folderService.findFolder(newFolderId), targetCookBook, treeViewer);
										// After a copy, sourceFolder becomes the new chapter, so
										// the reorder below places the copy rather than the
										// original. If the paste returns null, the original
										// chapter is reordered instead.
										sourceFolder = folderService.findFolder(newFolderId);
									}
								}
							}
							contentActions.moveDescriptorToTarget(sourceFolder, targetFolder);
							treeViewer.refresh();
						}
					}
				}

			}

		} finally

		{
			shell.setCursor(null);
		}

	}

	/**
	 * Select descriptor.
	 * 
	 * @param obj
	 *            the obj
	 * @param parent
	 *            the parent
	 * @param saveHist
	 *            the save hist
	 */
	public final void selectDescriptor(Object obj, Object parent, boolean saveHist) {

		// Selects an element in the tree and keeps the recipe view in step with it. It returns
		// early when the first selected element is already the same section name, or the same
		// descriptor id.
		StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();

		if (!selection.isEmpty()) {

			Object currentObj = selection.getFirstElement();
			if (obj instanceof String && currentObj instanceof String && obj.equals(currentObj))
				return;
			if (obj instanceof Descriptor && currentObj instanceof Descriptor) {

				Descriptor descriptor = (Descriptor) obj;
				Descriptor descriptor1 = (Descriptor) currentObj;

				if (descriptor.getId() != null && descriptor1.getId() != null && descriptor.getId().longValue() == descriptor1.getId().longValue())
					return;
			}

		}

		Object objToSelect = null;
		objToSelect = findTreeObject(obj, parent);

		// An element not found in the tree is dropped, except for a Recipe that is not a Menu,
		// which goes on to the recipe handling below.
		if (objToSelect == null) {
			if (obj instanceof Recipe && !(obj instanceof Menu)) {
			} else
				return;
		}

		// For the search section, "Search" becomes both the recipe view's input and its selection;
		// findTreeObject gives back the same string.
		if (obj.equals("Search")) {
			treeViewer.setSelection(new StructuredSelection("Search"), true);
			RecipeView.selection = obj;

			RecipeView recipeView = PerspectiveManager.getRecipeView();

			if (recipeView != null) {
				recipeView.getTreeViewer().setInput(RecipeView.selection);
				recipeView.getTreeViewer().refresh();
				recipeView.getTreeViewer().setSelection(new StructuredSelection(objToSelect), true);

			}
		}

		else if (obj instanceof RecipeDescriptor && !(obj instanceof Menu)) {

			// A recipe that is not in the view and has a null id cannot be selected, so the method
			// stops.
			if (objToSelect == null) {

				if (((RecipeDescriptor) obj).getId() == null)

					return;

			}

			RecipeView recipeView = PerspectiveManager.getRecipeView();

			// When the recipe view shows a cookbook and the parent is a chapter, the cookbook
			// stays selected if the chapter belongs to it. Otherwise the selection switches to the
			// chapter. Example: cookbook 5 and a chapter with parentId 5 leave the selection as it
			// is; parentId 6 selects the chapter.
			if (RecipeView.selection instanceof CookBook && parent instanceof Folder) {

				CookBook cookBook;

				if ((cookBook = (CookBook) RecipeView.selection).getId().longValue() != ((parent instanceof CookBook) ? ((CookBook) parent).getId().longValue() : ((Folder) parent).getParentId().longValue()))

					RecipeView.selection = (parent == null) ? "Search" : findFolderObject((Folder) parent, null);

			} else

				RecipeView.selection = (parent == null) ? "Search" : ((parent instanceof Category) ? findCategory((Category) parent) : findFolderObject((Folder) parent, null));

			Object parentObject;

			if (parent instanceof CookBook && RecipeView.selection instanceof Folder) {

				if ((parentObject = findCookBook((CookBook) parent)) != null)

					treeViewer.expandToLevel(parentObject, 1);

			}

			// The bookshelf selects the recipe's container, not the recipe. The recipe is selected
			// in the recipe view below.
			treeViewer.setSelection(new StructuredSelection(RecipeView.selection), true);

			if (recipeView != null) {
				recipeView.getTreeViewer().refresh();

				Object objectInView;
				if ((objectInView = findRecipeDescriptorInView((RecipeDescriptor) obj, parent)) != null)
					recipeView.getTreeViewer().setSelection(new StructuredSelection(objectInView), true);

				// The history action runs only when saveHist is true and the recipe view is open.
				if (!saveHist)
					return;
				noOpAction.run();
			}
		} else {

			// The tree is refreshed before selecting, so an element that was just added already
			// has an item.
			treeViewer.refresh();

			treeViewer.setSelection(new StructuredSelection(objToSelect), true);

			Object parentObject;

			// A chapter's cookbook is expanded first, and the chapter is then selected again, so
			// its item exists and is shown.
			if (parent instanceof CookBook && objToSelect instanceof Folder)

				if ((parentObject = findCookBook((CookBook) parent)) != null) {

					treeViewer.expandToLevel(parentObject, 1);

					treeViewer.setSelection(new StructuredSelection(objToSelect), true);

				}

			// A category, chapter or cookbook also becomes the recipe view's input and
			// RecipeView.selection.
			if ((objToSelect instanceof Category || objToSelect instanceof Folder || objToSelect instanceof CookBook)) {

				RecipeView recipeView = PerspectiveManager.getRecipeView();

				if (recipeView != null) {
					RecipeView.selection = objToSelect;
					recipeView.setInput(objToSelect);
					recipeView.getTreeViewer().refresh();
				}

			}

			if (!saveHist)
				return;

			noOpAction.run();

		}
	}

	/**
	 * Find tree object.
	 * 
	 * @param obj
	 *            the obj
	 * @param parent
	 *            the parent
	 * 
	 * @return the object
	 */
	public static Object findTreeObject(Object obj, Object parent) {
		// Maps an element to the object the tree holds for it. A String maps to itself only when
		// it is one of the five section names; any other string gives null. Objects of other types
		// are matched by id in the static lists.
		Object objToSelect = null;

		if (obj instanceof String) {
			if (obj.equals("Cookbook Library"))
				objToSelect = "Cookbook Library";
			else if (obj.equals("Categories"))
				objToSelect = "Categories";
			else if (obj.equals("Menus"))
				objToSelect = "Menus";
			else if (obj.equals("Search"))
				objToSelect = "Search";
			else if (obj.equals("Smart Folders"))
				objToSelect = "Smart Folders";

		} else if (obj instanceof CookBook)
			objToSelect = findCookBook((CookBook) obj);
		else if (obj instanceof Category) {

			// When the parent is "Smart Folders", only smart folders are searched. Otherwise
			// findCategory looks in plain categories first and then in smart folders.
			if (parent != null && parent.toString().equals("Smart Folders"))
				objToSelect = findSmartCategory((Category) obj);
			else
				objToSelect = findCategory((Category) obj);

		} else if (obj instanceof Menu)
			objToSelect = findMenu((Menu) obj);

		else if (obj instanceof RecipeDescriptor)
			objToSelect = findRecipeDescriptorInView((RecipeDescriptor) obj, parent);

		else if (obj instanceof Folder)
			objToSelect = findFolderObject((Folder) obj, parent);

		return objToSelect;
	}

	/**
	 * Find chapter object.
	 * 
	 * @param folder
	 *            the chapter
	 * @param parent
	 *            the parent
	 * 
	 * @return the object
	 */
	public static Object findFolderObject(Folder folder, Object parent) {
		// Finds the cookbook the chapter belongs to: first from its own parentId, then from a
		// CookBook parent, then from the service. It then looks for the chapter by id in that
		// cookbook's content. Example: a chapter with id 40, a null parentId and a parent of
		// cookbook 7 is looked for in cookbook 7. A parent that is not a CookBook is ignored.
		Long parentId = folder.getParentId();

		if (parentId == null && parent instanceof CookBook)

			parentId = ((CookBook) parent).getId();

		CookBook cookBook;

		if (parentId == null) {

			FolderService folderService = ServiceFactory.getInstance().getFolderService();

			if ((cookBook = folderService.findCookBookForFolder(folder.getId())) != null)

				parentId = cookBook.getId();

		}

		if (parentId == null)

			return null;

		Folder prevObj;

		for (Iterator iterator = cookBooks.iterator(); iterator.hasNext();)

			if ((cookBook = (CookBook) iterator.next()).getId().longValue() == parentId.longValue()) {

				for (Iterator iterator1 = cookBook.getContent().iterator(); iterator1.hasNext();) {

					Content content = (Content) iterator1.next();

					if (content instanceof Folder && (prevObj = (Folder) content).getId().longValue() == folder.getId().longValue()) return prevObj;

				}

				// The search stops at the first cookbook with a matching id, whether or not the
				// chapter is found in it.
				return null;
			}

		return null;

	}

	/**
	 * Find recipe descriptor in view.
	 * 
	 * @param rd
	 *            the rd
	 * @param parent
	 *            the parent
	 * 
	 * @return the object
	 */
	private static Object findRecipeDescriptorInView(RecipeDescriptor rd, Object parent) {

		// For a Category or Folder parent, the recipe is looked for among the recipe view's
		// top-level items, so the result depends on what that view shows at the moment. It is null
		// when the view is closed or empty. A null or "Search" parent searches searchResults; any
		// other parent gives null.
		if (parent instanceof Category) {
			RecipeView recipeView;

			if ((recipeView = PerspectiveManager.getRecipeView()) != null) {

				TreeItem[] treeItemList;

				if ((treeItemList = recipeView.getTreeViewer().getTree().getItems()) != null && treeItemList.length > 0) {
					TreeItem[] aTreeItem;

					int k = (aTreeItem = treeItemList).length;

					TreeItem treeItem;
					RecipeDescriptor s;

					for (int j = 0; j < k; j++) {
						Object element;

						if ((element = (treeItem = aTreeItem[j]).getData()) instanceof RecipeDescriptor)

							if ((s = (RecipeDescriptor) element).getId().longValue() == rd.getId().longValue())

								return s;

					}

				}

			}

			return null;

		}

		if (parent instanceof Folder) {

			RecipeView recipeView;

			if ((recipeView = PerspectiveManager.getRecipeView()) != null) {

				TreeItem[] treeItemList;

				if ((treeItemList = recipeView.getTreeViewer().getTree().getItems()) != null && treeItemList.length > 0) {
					TreeItem[] aTreeItem;

					int k = (aTreeItem = treeItemList).length;

					TreeItem treeItem;
					RecipeDescriptor s;

					for (int j = 0; j < k; j++) {
						Object element;

						if ((element = (treeItem = aTreeItem[j]).getData()) instanceof RecipeDescriptor && (s = (RecipeDescriptor) element).getId().longValue() == rd.getId().longValue()) {
							return s;
						}

					}

				}

			}
			return null;

		}

		if (parent == null || parent.equals("Search")) {

			RecipeDescriptor s;

			for (Iterator iterator = searchResults.iterator(); iterator.hasNext();)

				if ((s = (RecipeDescriptor) iterator.next()).getId().longValue() == rd.getId().longValue()) return s;

		}
		return null;

	}

	/** Finds the recipe with the same id in the given content list, or null. */
	private static RecipeDescriptor findRecipeInContent(RecipeDescriptor rd, List content) {
		if (content == null)
			return null;
		for (Object o : content)
			if (o instanceof RecipeDescriptor && ((RecipeDescriptor) o).getId().longValue() == rd.getId().longValue())
				return (RecipeDescriptor) o;
		return null;
	}

	/**
	 * Find menu.
	 * 
	 * @param menu
	 *            the menu
	 * 
	 * @return the object
	 */
	private static Object findMenu(Menu menu) {
		// Looks a menu up by id in the static menus list, or returns null.
		Menu temp;

		for (Iterator iterator = menus.iterator(); iterator.hasNext();)

			if ((temp = (Menu) iterator.next()).getId().longValue() == menu.getId().longValue())

				return temp;

		return null;

	}

	/**
	 * Find category.
	 * 
	 * @param category
	 *            the category
	 * 
	 * @return the object
	 */
	private static Object findCategory(Category category) {
		// Plain categories are checked before smart folders, so a smart folder is found only when
		// no plain category has the same id.
		Category temp;

		for (Iterator iterator = categories.iterator(); iterator.hasNext();)

			if ((temp = (Category) iterator.next()).getId().longValue() == category.getId().longValue()) {
				return temp;
			}

		return findSmartCategory(category);
	}

	/**
	 * Find recent category.
	 * 
	 * @param category
	 *            the category
	 * 
	 * @return the object
	 */
	private static Object findSmartCategory(Category category) {
		Category temp;

		for (Iterator iterator = recentCategories.iterator(); iterator.hasNext();)

			if ((temp = (Category) iterator.next()).getId().longValue() == category.getId().longValue()) return temp;

		return null;
	}

	/**
	 * Find cook book.
	 * 
	 * @param cb
	 *            the cb
	 * 
	 * @return the object
	 */
	public static Object findCookBook(CookBookDescriptor cb) {
		// Every cookbook is read as a CookBookDescriptor, so any descriptor with an id can be
		// looked up; a full CookBook is not needed.
		CookBookDescriptor temp;

		for (Iterator iterator = cookBooks.iterator(); iterator.hasNext();)

			if ((temp = (CookBookDescriptor) iterator.next()).getId().longValue() == cb.getId().longValue()) return temp;

		return null;
	}

	/**
	 * Gets the descriptors.
	 * 
	 * @return the descriptors
	 */
	public static List<Descriptor> getDescriptors() {
		return descriptors;
	}

	/**
	 * Sets the search results.
	 * 
	 * @param models
	 *            the new search results
	 */
	public static void setSearchResults(List<SearchEditor.Model> models) {
		// The results are cleared, then each model's recipe descriptor is added in order. The
		// loop's update step adds rd after the body has set it. An empty list leaves no results.
		searchResults.clear();
		RecipeDescriptor rd;

		for (Iterator iterator = models.iterator(); iterator.hasNext(); searchResults.add(rd))

			rd = ((SearchEditor.Model) iterator.next()).getRecipeDescriptor();

	}

	/**
	 * Type label.
	 * 
	 * @param dt
	 *            the dt
	 * 
	 * @return the string
	 */
	static String typeLabel(DescriptorType dt) {
		// Any other type, or null, gives an empty string; typePluralLabel below follows the same
		// rule.
		if (dt == DescriptorType.CATEGORY)
			return "Category";
		if (dt == DescriptorType.MENU)
			return "Menu";
		if (dt == DescriptorType.COOK_BOOK)
			return "Cookbook";
		if (dt == DescriptorType.CHAPTER)
			return "Chapter";
		if (dt == DescriptorType.RECIPE)
			return "Recipe";
		else
			return "";
	}

	/**
	 * Type plural label.
	 * 
	 * @param dt
	 *            the dt
	 * 
	 * @return the string
	 */
	static String typePluralLabel(DescriptorType dt) {
		if (dt == DescriptorType.CATEGORY)
			return "categories";
		if (dt == DescriptorType.MENU)
			return "menus";
		if (dt == DescriptorType.COOK_BOOK)
			return "cookbooks";
		if (dt == DescriptorType.CHAPTER)
			return "chapters";
		if (dt == DescriptorType.RECIPE)
			return "recipes";
		else
			return "";
	}

	/**
	 * Refresh recently added recipes.
	 */
	public final void refreshRecentlyAdded() {

		// Refills the "Recently Added Recipes" smart folder in place, in the order of the
		// service's ids. This is the same list the tree holds, so a refresh is enough. The recipe
		// view is refreshed only when its input is this smart folder. Without smart folders, for
		// example outside version 12, it returns at once.
		Category recentlyAddedCategory;

		if ((recentlyAddedCategory = findRecentCategory("Recently Added Recipes")) == null) return;

		List recipeDescriptors = recentlyAddedCategory.getContent();

		recipeDescriptors.clear();

		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

		for (Iterator iterator = categoryService.findRecentlyAddedRecipeIds().iterator(); iterator.hasNext();) {
			Long recipeId = (Long) iterator.next();
			recipeDescriptors.add(recipeService.findRecipeDescriptor(recipeId));

		}

		treeViewer.refresh();

		RecipeView recipeView;
		if ((recipeView = PerspectiveManager.getRecipeView()) != null && recipeView.getTreeViewer().getInput() instanceof Category) {
			Category cat;
			if ((cat = (Category) recipeView.getTreeViewer().getInput()).getDescriptorType() == DescriptorType.SMART_FOLDER && cat.getId().longValue() == recentlyAddedCategory.getId().longValue())
				recipeView.getTreeViewer().refresh();
		}

	}

	/**
	 * Refresh recently viewed recipes.
	 */
	public final void refreshRecentlyViewed() {
		Category recentlyAddedCategory;

		if ((recentlyAddedCategory = findRecentCategory("Recently Viewed Recipes")) == null) return;

		List recipeDescriptors = recentlyAddedCategory.getContent();

		recipeDescriptors.clear();

		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();

		RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

		// The ids and the descriptors come from two calls. The descriptors are then sorted with a
		// RecipeIdOrderComparator built from the id list before they are added.
		List<Long> ids = categoryService.findMostRecentlyViewedRecipeIds();
		List<RecipeDescriptor> desc = categoryService.findMostRecentlyViewedRecipes();
		Collections.sort(desc, new RecipeIdOrderComparator(this, ids));
		recipeDescriptors.addAll(desc);

		treeViewer.refresh();

		RecipeView recipeView;
		if ((recipeView = PerspectiveManager.getRecipeView()) != null && recipeView.getTreeViewer().getInput() instanceof Category) {
			Category cat;
			if ((cat = (Category) recipeView.getTreeViewer().getInput()).getDescriptorType() == DescriptorType.SMART_FOLDER && cat.getId().longValue() == recentlyAddedCategory.getId().longValue())
				recipeView.getTreeViewer().refresh();
		}

	}

	/**
	 * Refresh most viewed recipes.
	 */
	public final void refreshMostViewed() {

		Category viewedCategory;

		if ((viewedCategory = findRecentCategory("Most Viewed Recipes")) == null) return;

		List recipeDescriptors = viewedCategory.getContent();

		recipeDescriptors.clear();

		CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();

		// This follows the same steps as refreshRecentlyViewed, for the "Most Viewed Recipes"
		// smart folder.
		List<Long> ids = categoryService.findMostViewedRecipeIds();
		List<RecipeDescriptor> desc = categoryService.findMostViewedRecipes();
		Collections.sort(desc, new RecipeIdOrderComparator(this, ids));
		recipeDescriptors.addAll(desc);

		treeViewer.refresh();

		RecipeView recipeView;
		if ((recipeView = PerspectiveManager.getRecipeView()) != null && recipeView.getTreeViewer().getInput() instanceof Category) {
			Category cat;
			if ((cat = (Category) recipeView.getTreeViewer().getInput()).getDescriptorType() == DescriptorType.SMART_FOLDER && cat.getId().longValue() == viewedCategory.getId().longValue())
				recipeView.getTreeViewer().refresh();
		}

	}

	/**
	 * Find recent category.
	 * 
	 * @param category
	 *            the category
	 * 
	 * @return the category
	 */
	private static Category findRecentCategory(String category) {
		// Smart folders are found by exact title. It returns null when none are loaded.
		Category temp;

		if (recentCategories == null || recentCategories.isEmpty()) return null;

		for (Iterator iterator = recentCategories.iterator(); iterator.hasNext();)

			if ((temp = (Category) iterator.next()).getTitle().equals(category)) return temp;

		return null;
	}

	/**
	 * Checks if is multi selection containing.
	 * 
	 * @param cookBookId
	 *            the cook book id
	 * 
	 * @return true, if is multi selection containing
	 */
	public final boolean isMultiSelectionContaining(Long cookBookId) {

		// Gives true only when more than one element is selected and one of them is a cookbook
		// with this id. Selecting cookbooks 3 and 9 with id 9 gives true; selecting cookbook 9
		// alone gives false.
		StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();

		if (selection.size() <= 1) return false;
		CookBookDescriptor cb;

		for (Iterator iterator = selection.toList().iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			// Elements that are not cookbooks, such as sections or chapters, are skipped.
			if (!(element instanceof CookBook) && !(element instanceof CookBookDescriptor))continue;
			cb = (CookBookDescriptor) element;

			if (cb == null || cookBookId == null) continue;

			if (cb.getId().longValue() == cookBookId.longValue()) return true;
		}

		return false;

	}

	/**
	 * Gets the selected items.
	 * 
	 * @return the selected items, or an empty list
	 */
	List getSelectedItems() {
		// The viewer's selection must be a TreeSelection. An empty selection gives a new empty
		// list.
		TreeSelection selection = (TreeSelection) treeViewer.getSelection();

		if (selection.isEmpty())
			return new ArrayList();

		return selection.toList();
	}

	/**
	 * Shows an information message.
	 * 
	 * @param message
	 *            the message
	 */
	void showMessage(String message) {
		MessageDialog.openInformation(treeViewer.getControl().getShell(), "Bookshelf", message);
	}

	/**
	 * Fills the context menu for the current selection.
	 * 
	 * @param manager
	 *            the menu manager
	 */
	void fillContextMenu(IMenuManager manager) {

		// Fills the menu from the first selected element. configureActions runs first, to set
		// icons and the "New …" label, and the label is put on newItemAction at the end. Some
		// element must be selected, because toString is called on it.
		ISelection selection = treeViewer.getSelection();
		Object firstElement = ((IStructuredSelection) selection).getFirstElement();
		String actionLabel = configureActions(firstElement);

		if (firstElement.toString().equals("Smart Folders")) {
			manager.add(new Separator());
			manager.add(openInTabAction);
			manager.add(collapseAllAction);
		} else if (!firstElement.toString().equals("Cookbook Library") && !firstElement.toString().equals("Categories") && !firstElement.toString().equals("Menus")) {

			// && binds tighter than ||, so this branch is taken by a recipe with no parent
			// descriptor, or by any Menu.
			if (firstElement instanceof RecipeDescriptor && ((RecipeDescriptor) firstElement).getParentDescriptor() == null || firstElement instanceof Menu) {
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(collapseAllAction);
				manager.add(new Separator());

				if (firstElement instanceof Menu) {
					manager.add(copyMenuAction);
					manager.add(exportDraleviaAction);
				} else if (firstElement instanceof RecipeDescriptor) {
					manager.add(emailAction);

					MenuManager exportMenu = new MenuManager("Export", PluginActivator.getImageDescriptor("resources/images/icons/icon_export_16.gif"), null);
					exportMenu.add(exportDraleviaAction);
					exportMenu.add(exportTextAction);
					exportMenu.add(exportHtmlAction);
					exportMenu.add(exportPdfAction);
					manager.add(exportMenu);

					manager.add(copyAction);
					manager.add(duplicateAction);
				}

				manager.add(deleteAction);
				manager.add(printAction);

			} else if (firstElement.toString().equals("Search")) {
				manager.add(new Separator());
				manager.add(collapseAllAction);
				manager.add(new Separator());
				manager.add(clearAction);
				manager.add(new Separator());
			} else if (firstElement instanceof RecipeDescriptor && ((RecipeDescriptor) firstElement).getParentDescriptor() == null) {
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(collapseAllAction);
				manager.add(emailAction);
				manager.add(printAction);
				manager.add(copyAction);
			} else if (firstElement instanceof Category) {
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(collapseAllAction);

				// Only plain categories (type CATEGORY) get Delete and, in version 11, Word
				// export; smart folders get neither.
				if (((Category) firstElement).getDescriptorType() == DescriptorType.CATEGORY) {
					manager.add(new Separator());
					manager.add(deleteAction);

					if (Version.isVersion11())
						manager.add(exportWordAction);
				}
			} else if (firstElement instanceof CookBook) {
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(collapseAllAction);
				manager.add(new Separator());
				manager.add(newItemAction);
				manager.add(new Separator());
				manager.add(pasteAction);
				manager.add(deleteAction);
				manager.add(printAction);

				MenuManager exportMenu = new MenuManager("Export", PluginActivator.getImageDescriptor("resources/images/icons/icon_export_16.gif"), null);
				exportMenu.add(exportDraleviaAction);

				// EPub export is offered only when "plugin.kindle" exists, the same check that
				// decided whether the action was created.
				if (FileSupport.getWorkspaceFile("plugin.kindle").exists())
					exportMenu.add(exportEpubAction);

				exportMenu.add(exportTextAction);
				exportMenu.add(exportHtmlAction);
				exportMenu.add(exportPdfAction);

				if (Version.isVersion11())
					exportMenu.add(exportWordAction);

				manager.add(exportMenu);
			} else if (firstElement instanceof Folder) {
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(collapseAllAction);
				manager.add(new Separator());
				manager.add(newItemAction);
				manager.add(new Separator());
				manager.add(copyAction);
				manager.add(pasteAction);
				manager.add(deleteAction);
				manager.add(printAction);

				MenuManager exportMenu = new MenuManager("Export", PluginActivator.getImageDescriptor("resources/images/icons/icon_export_16.gif"), null);
				exportMenu.add(exportDraleviaAction);
				exportMenu.add(exportTextAction);
				exportMenu.add(exportPdfAction);
				manager.add(exportMenu);
			} else {
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(collapseAllAction);
				manager.add(new Separator());
				manager.add(newItemAction);
				manager.add(new Separator());
				manager.add(deleteAction);
			}

		} else {
			// The Cookbook Library, Categories and Menus sections offer the new-item action,
			// labelled "New Cookbook", "New Category" or "New Menu" by configureActions.
			manager.add(new Separator());
			manager.add(openInTabAction);
			manager.add(collapseAllAction);
			manager.add(new Separator());
			manager.add(newItemAction);
		}

		// This runs after the menu is filled; the label is null when configureActions found none.
		newItemAction.setText(actionLabel);
	}


	// ------------------------------------------------------------------ shared state of the
	// view's listeners, actions and of other parts that work with the bookshelf

	/** The root section names the tree shows (the same list as sectionNames). */
	public static final List<String> rootItems = sectionNames;
	/** The sections of the bookshelf (the same list as sectionNames); empty before the first load. */
	public static final List<String> bookshelves = sectionNames;
	/** The tree input; the content provider answers the root items for it. */
	public static final Object bookshelfInput = rootItems;
	/** The cookbooks of the "Cookbook Library" section (the same list as cookBooks). */
	public static final List<CookBook> cookbooks = cookBooks;
	/** Same list as cookBooks. */
	public static final List<CookBook> books = cookBooks;
	/** The smart folders of the "Smart Folders" section (the same list as recentCategories). */
	public static final List<Category> smartFolders = recentCategories;
	/** The recipes the "Search" section lists (the same list as searchResults). */
	public static final List<RecipeDescriptor> bookshelfRecipes = searchResults;
	/** The search results the "Clear" action empties (the same list as searchResults). */
	public static final List<RecipeDescriptor> cache = searchResults;
	/**
	 * The copied descriptors: "Copy" collects the selected ones into this list (the same list as
	 * descriptors, the descriptor buffer), "Paste" and "Duplicate" read it.
	 */
	public static final List<Descriptor> selectedDescriptors = descriptors;
	/** The descriptors "Paste" puts into the selected cookbook or chapter (the same list). */
	public static final List<Descriptor> draggedDescriptors = descriptors;
	/** The chapters copied in an editor, to be pasted into a cookbook. */
	private static final List<Folder> selectedFolders = new ArrayList<Folder>();
	/** The content type removals from the bookshelf root are made for. */
	public static DescriptorType rootContentType = DescriptorType.RECIPE;

	/** Mouse state shared by the bookshelf and recipe view listeners. */
	public static boolean rightButtonDown = false;
	public static boolean dragDetected = false;
	public static boolean dragDetectSent = false;
	public static boolean skipNextMenu = false;
	public static int mouseDownX = 0;
	public static int mouseDownY = 0;

	/** Set when a tree node was expanded or collapsed, so that mouse up does not open it. */
	boolean treeExpansionChanged = false;

	/**
	 * The actions whose state follows the selection (see BookshelfSelectionListener): delete,
	 * export, copy (move), clear (search), open (properties) and history (back) are the view's own
	 * actions; rename opens the selected element's editor, where it is renamed.
	 */
	Action renameButton;
	Action deleteButton;
	Action moveButton;
	Action exportButton;
	Action propertiesButton;
	Action searchButton;
	Action backButton;
	private Action refreshAction;

	/** Makes the selection-driven actions and the refresh action; called from createPartControl. */
	final void createSelectionActions() {
		// Every button except renameButton is another name for an action already built.
		// renameButton is a new OpenSelectedAction, the same class as newItemAction, labelled
		// "Rename". refreshAction reloads the model and keeps the expanded nodes.
		deleteButton = deleteAction;
		exportButton = exportDraleviaAction;
		renameButton = new OpenSelectedAction(this);
		renameButton.setText("Rename");
		propertiesButton = newItemAction;
		moveButton = copyAction;
		searchButton = clearAction;
		backButton = noOpAction;
		refreshAction = new Action("Refresh") {
			@Override
			public void run() {
				reloadAndRefresh();
			}
		};
	}

	public final TreeViewer getViewer() {
		return treeViewer;
	}

	/** The selected tree elements, in selection order (empty when nothing is selected). */
	public final List<Object> getSelectedElements() {
		// Copying into a new list means callers can change the result without touching the
		// viewer's selection.
		return new ArrayList<Object>(getSelectedItems());
	}

	public static List<Descriptor> getDescriptorBuffer() {
		return descriptors;
	}

	public static List<Folder> getSelectedFolders() {
		return selectedFolders;
	}

	/** The recipes "Copy" in the recipe list collects for "Paste" (the descriptor buffer). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<RecipeDescriptor> getBookshelfRecipes() {
		// The cast is unchecked; callers get the same list object as descriptors, seen as recipe
		// descriptors.
		return (List) draggedDescriptors;
	}

	public final Action getRefreshAction() {
		return refreshAction;
	}

	/** The action that opens the selected elements, as a double-click does. */
	public final Action getDefaultAction() {
		// A new action is built on each call. It opens every selected element with the flag set to
		// false.
		return new Action() {
			@Override
			public void run() {
				for (Object element : getSelectedElements()) {
					ContentActions.openEditorWithFlag(element, null, false);
				}
			}
		};
	}

	public static void fillMenu(BookshelfView view, IMenuManager manager) {
		view.fillContextMenu(manager);
	}

	/** Opens the tree's context menu at the pointer. */
	public final void showContextMenu() {
		// Shows the tree's menu where the pointer is, and does nothing when there is no menu or it
		// has been disposed.
		org.eclipse.swt.widgets.Menu menu = treeViewer.getControl().getMenu();
		if (menu != null && !menu.isDisposed())
			menu.setVisible(true);
	}

	/** The text the tree shows for an element. */
	public static String getItemText(BookshelfView view, Object element) {
		// The viewer's label provider has to be an ILabelProvider for this cast.
		return ((org.eclipse.jface.viewers.ILabelProvider) view.treeViewer.getLabelProvider()).getText(element);
	}

	public static String getContentTypeName(DescriptorType dt) {
		return typeLabel(dt);
	}

	public static String getContentTypePluralName(DescriptorType dt) {
		return typePluralLabel(dt);
	}

	public static String getTypeLabel(DescriptorType dt) {
		return typeLabel(dt);
	}

	public static String getTypeLabelPlural(DescriptorType dt) {
		return typePluralLabel(dt);
	}

	// ------------------------------------------------------------------ finding elements

	public static Object findEntry(Descriptor descriptor, Object parent) {
		return findTreeObject(descriptor, parent);
	}

	// ------------------------------------------------------------------ adding and refreshing

	public final void addElements(List<Object> items, Object target, boolean move) {
		addItemsTo(items, target, move);
	}

	public final void insertElements(List<Object> items, Object target, boolean move, int ordinal) {
		reorderItems(items, target, move, ordinal);
	}

	/**
	 * Shows a new or changed element: the bookshelf model is read again for it from the services.
	 * The second argument is the parent (a progress monitor or null when there is none).
	 */
	public final void addElement(Object element, Object parent) {
		refreshElement(element, parent);
	}

	public final void addNode(Object element, Object parent) {
		refreshElement(element, parent);
	}

	/**
	 * The monitor is not used here, and the parent passed on is null.
	 */
	public final void refresh(Object element, IProgressMonitor monitor) {
		refreshElement(element, null);
	}

	public final void loadCookBook(CookBook cookBook, IProgressMonitor monitor) {
		refreshElement(cookBook, null);
	}

	public final void showBook(CookBook cookBook, IProgressMonitor monitor) {
		refreshElement(cookBook, null);
	}

	public final void refreshItem(Object element, Object parent, boolean select) {
		refreshElement(element, parent);
		// Selection here never adds history, and only a Descriptor parent is passed on.
		if (select)
			selectDescriptor(element, parent instanceof Descriptor ? parent : null, false);
	}

	public final void refreshElement(Object element, Object parent) {
		// A chapter given without its cookbook gets one from the service. A chapter with a null id
		// gets a null parent, so refreshAfterChange leaves it unchanged. The tree is refreshed
		// only when it exists and is not disposed.
		if (element instanceof Folder && !(parent instanceof CookBook)) {
			FolderService folderService = ServiceFactory.getInstance().getFolderService();
			Folder folder = (Folder) element;
			parent = folder.getId() == null ? null : folderService.findCookBookForFolder(folder.getId());
		}
		refreshAfterChange(element, parent instanceof Descriptor ? parent : null);
		if (treeViewer != null && !treeViewer.getControl().isDisposed())
			treeViewer.refresh();
	}

	/**
	 * Reads the whole bookshelf model again from the services (any thread); the tree is refreshed
	 * by the caller on the UI thread.
	 */
	public static void reloadBookshelves() {
		// Only the static model is reloaded; no widget is touched.
		loadData();
	}

	/** Reloads the bookshelf and refreshes the tree, keeping the expanded nodes. */
	private void reloadAndRefresh() {
		// loadData replaces every model object, so the viewer would lose its expanded nodes. They
		// are recorded first in the same form saveState uses, and expanded again after the
		// refresh. Expanded chapters are not restored, because restoreExpandedState handles only
		// sections and cookbooks.
		Vector<String> expanded = new Vector<String>();
		for (Object element : treeViewer.getExpandedElements()) {
			if (element instanceof Descriptor)
				expanded.add(String.valueOf(((Descriptor) element).getId()));
			else if (element instanceof String)
				expanded.add(element.toString());
		}
		reloadBookshelves();
		treeViewer.refresh();
		restoreExpandedState(expanded);
	}

	public final void expandElements(Vector<String> ids) {
		restoreExpandedState(ids);
	}

	// ------------------------------------------------------------------ selecting elements

	public final void selectElement(Object element, Object parent, boolean saveHistory) {
		// A null element is ignored. Clearing the selection first stops selectDescriptor returning
		// early for an element that is already selected.
		if (element != null) {
			// selected again even when it still is (ViewRefreshTask cleared the recipe view's list)
			treeViewer.getTree().deselectAll();
			selectDescriptor(element, parent, saveHistory);
		}
	}

	public final void select(Object element, Object parent) {
		selectElement(element, parent, false);
	}

	public final void selectNode(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	public final void selectShelf(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	public final void selectCookBook(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	/** Selects a category, or a smart folder when the section is "Smart Folders". */
	public final void selectCategory(Category category, String section, boolean saveHistory) {
		// The section string is passed as the parent, so findTreeObject searches smart folders
		// when it is "Smart Folders".
		selectElement(category, section, saveHistory);
	}

	public final void selectRecipe(Object recipe, Object parent, boolean saveHistory) {
		selectElement(recipe, parent, saveHistory);
	}

	public final void showRecipe(Object recipe, Object parent) {
		selectElement(recipe, parent, false);
	}

	public final void showFolder(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	public final void showMenu(Object menu, Object parent) {
		selectElement(menu, parent, false);
	}

	public final void showMenu(Object menu, Object parent, boolean saveHistory) {
		selectElement(menu, parent, saveHistory);
	}

	public final void showBook(Object cookBook, Object parent, boolean saveHistory) {
		selectElement(cookBook, parent, saveHistory);
	}

	public final void revealNode(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	public final void showSearch(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	public final void openSearch(Object element, Object parent, boolean saveHistory) {
		selectElement(element, parent, saveHistory);
	}

	/**
	 * A named node of a tree that carries a bookshelf element (a cookbook, chapter, category,
	 * menu or recipe) as its type instance, with the node it hangs under.
	 */
	public static class TreeObject {

		private String name;
		private Object typeInstance;
		/**
		 * The constructor does not set this; it stays null until setParent is called.
		 */
		private Object parent;

		public TreeObject(String name, Object typeInstance) {
			this.name = name;
			this.typeInstance = typeInstance;
		}

		public String getName() {
			return name;
		}

		public Object getTypeInstance() {
			return typeInstance;
		}

		public void setTypeInstance(Object typeInstance) {
			this.typeInstance = typeInstance;
		}

		public Object getParent() {
			return parent;
		}

		/** Hangs the node under another one; null detaches it. */
		public void setParent(Object parent) {
			this.parent = parent;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class DeleteAction extends Action {

	  BookshelfView view;

	  /**
	   * DeleteAction constructor.  Set up the Action.
	   */
	  public DeleteAction(BookshelfView view) {
	    this.view = view;
	  }

	  /**
	   * Run the Delete Action while showing the busy cursor.
	   */
	  public void run() {
	    // The delete work is wrapped in a DeleteCursorRunnable, which gets this action, and runs
	    // with the busy cursor showing; showWhile returns only after the runnable finishes.
	    DeleteCursorRunnable runnable = new DeleteCursorRunnable(this);
	    BusyIndicator.showWhile(Display.getCurrent(), runnable);
	  }
	}

	/**
	 * An <code>IContextProvider</code> for the bookshelf view.
	 */
	public static class MyContextProvider implements IContextProvider {
  
	  private BookshelfView view;
  
	  /**
	   * MyContextProvider constructor.
	   */
	  public MyContextProvider(BookshelfView view) {
	    super();
	    this.view = view;
	  }

	  /** Return the context change mask. */
	  public int getContextChangeMask() {
	    // A mask of 0 means the help context does not change with the selection.
	    return 0;
	  }

	  /** Return the IContext object for this IContextProvider. */
	  public IContext getContext(Object target) {
	    // Every target gets the same help context id.
	    return HelpSystem.getContext("com.taldelin.dralevia.ui.bookshelfview");
	  }

	  /** Return the search expression for this IContextProvider. */
	  public String getSearchExpression(Object target) {
	    // No search expression is given for dynamic help.
	    return null;
	  }
	}
}
