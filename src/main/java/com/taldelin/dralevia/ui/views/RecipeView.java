/*
 * Workbench view that shows a tree of the recipes in the container held by the static field
 * selection, which is a cookbook, category or folder chosen on the bookshelf. createPartControl
 * builds the tree viewer with its providers, listeners, drag source and drop support, then creates
 * the actions and the context menu and sets the tree input to selection. init reads the saved
 * container type and id into static fields, restoreExpandedSelection looks them up in
 * BookshelfView's cookbook and category lists, and the bookshelf is asked to select the result;
 * saveState writes the tree input's type and id back. setInput, clearHistory and a completed
 * refreshView each end by writing the recipe count into the part name.
 */
package com.taldelin.dralevia.ui.views;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Content;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.DescriptorType;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.SearchEditor;
import com.dralevia.ui.DescriptorTransfer;
import com.dralevia.ui.ProgressDialog;
import com.taldelin.dralevia.ui.sorting.ContentTitleComparator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.ViewPart;

/**
 * View that lists the recipes of the cookbook, category or folder that is
 * currently selected on the bookshelf.
 */

public class RecipeView extends ViewPart 
{

	/**
	 * Created in createPartControl, so it is null until that runs; refreshView checks for this.
	 */
	TreeViewer treeViewer;

	Action newRecipeAction;

	Action deleteAction;

	Action openInTabAction;

	Action defaultAction;
	
	private Action clearAction;

	Action emailAction;

	Action printAction;

	Action exportHtmlAction;

	Action exportCookAction;

	Action exportTextAction;

	Action exportPdfAction;

	Action copyAction;

	Action duplicateAction;

	/**
	 * Static, so it is shared by every RecipeView and read by static helpers; setInput and
	 * restoreExpandedSelection assign it, and fillContextMenu and clearHistory read it.
	 */
	public static Object selection;

	/**
	 * Prefix joined with a file name for most action icons; the clear, e-mail, print and recipe
	 * icons use full paths instead.
	 */
	private final String iconPath = "resources/images/icons/"; 
	
	private final Object nullContext = null;
	
	private final boolean flagUnused = false;
	
	// tree type that was expanded ...
	private static String treeType = "";

	// .. and its id
	private static String treeExpandedId = "";
	
	/**
	 * Read when the class loads, so PluginActivator.getDefault() must already return an instance
	 * at that point.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();

	/**
	 * One listener per view, created with it and added to the tree in createPartControl.
	 */
	private RecipeSelectionListener selectionListener = new RecipeSelectionListener(this);

	private boolean spareFlag = false;

	public RecipeView() 
	{
	}

	private boolean dirty;
	
	private boolean changed = false;
	
	final com.taldelin.dralevia.ui.callbacks.ContentActions recipeMover = new com.taldelin.dralevia.ui.callbacks.ContentActions();
	
	/**
	 * Replaces the tree control's menu with a newly built one; it needs treeViewer, so it works
	 * only after createPartControl.
	 */
	public final void refreshContextMenu() 
	{
		this.createContextMenu();
	}
	
	
	private final boolean fixedFlag = false;

	private CookBookEditor cookBookEditor = new CookBookEditor();

	private final Object spareObject = null;

	private boolean extraFlag = false;

	private final List<SearchEditor.Model> searchModels = null;

	protected boolean editFlag = false;
	
	/**
	 * Retrieve the list of recipes in this category
	 * 
	 * @param category
	 * @return
	 */
	public static Object[] getCategoryRecipes(final Category category) 
	{
		final CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
		// Three titles are matched literally, and each selects its own id query. The ids are
		// resolved one by one into recipe descriptors, keeping the order the service returns. The
		// title must be non-null, because equals is called on it.
		if (category.getTitle().equals("Most Viewed Recipes")) 
		{
			final List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
			final List<Long> descIds = categoryService.findMostViewedRecipeIds();
			// Each id costs a separate descriptor lookup through the recipe service.
			for (final Long id : descIds) 
			{
				recipes.add(ServiceFactory.getInstance().getRecipeService().findRecipeDescriptor(id));
			}
			return recipes.toArray(new RecipeDescriptor[0]);
		} 
		else 
		{
			if (category.getTitle().equals("Recently Viewed Recipes")) 
			{
				final List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
				final List<Long> descIds = categoryService.findMostRecentlyViewedRecipeIds();
				for (final Long id : descIds) 
				{
					recipes.add(ServiceFactory.getInstance().getRecipeService().findRecipeDescriptor(id));
				}
				return recipes.toArray(new RecipeDescriptor[0]);
			} 
			else 
			{
				if (category.getTitle().equals("Recently Added Recipes")) 
				{
					final List<RecipeDescriptor> recipes = new ArrayList<RecipeDescriptor>();
					final List<Long> descIds = categoryService.findRecentlyAddedRecipeIds();
					for (final Long id : descIds) 
					{
						recipes.add(ServiceFactory.getInstance().getRecipeService().findRecipeDescriptor(id));
					}
					return recipes.toArray(new RecipeDescriptor[0]);
				}
			}
		}
		// Any other category is filled from its membership.
		return categoryService.findRecipesForCategory(category
				.getId()).toArray(new RecipeDescriptor[0]);
	}
	public void createPartControl(Composite parent) 
	{
		// Any exception during setup is caught and logged below, so a failure part way through
		// leaves the later actions and listeners unassigned.
		try 
		{
			ServiceFactory.getInstance().getRecipeService();
			// SWT.MULTI lets several rows be selected at once, so getSelectedItems can return more
			// than one element.
			treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL
					| SWT.V_SCROLL);
			treeViewer.setContentProvider(new RecipeContentProvider(this));
			treeViewer.setLabelProvider(new RecipeLabelProvider(this));
			treeViewer.getControl().addKeyListener(new RecipeKeyListener(this));
			
			treeViewer.getControl().addMouseMoveListener(new RecipeMouseMoveListener(this));
			
			treeViewer.getControl().addMouseListener(new RecipeMouseListener(this));    
			
			// support dragging descriptors from the recipe tree
	        Transfer[] types = new Transfer[] {DescriptorTransfer.getInstance()};
			// The tree acts as a drag source allowing move or copy, and as a drop target (set up
			// below) accepting move only; both use DescriptorTransfer.
			DragSource dragSource = new DragSource(treeViewer.getTree(), DND.DROP_MOVE | DND.DROP_COPY);
			dragSource.setTransfer(types);
			dragSource.addDragListener(new RecipeDragSourceListener(this));

	        // recieve drops
			treeViewer.addDropSupport(DND.DROP_MOVE, types, new RecipeDropAdapter(this, treeViewer));
			// selection may already hold the container restored in init from the memento.
			treeViewer.setInput(selection);
			openInTabAction = new ReapplyRecipesAction(this);
			openInTabAction.setText("Open in New Tab");
			openInTabAction.setToolTipText("Open in New Tab");
			
			// Each versioned icon has a second file that is used when Version.isVersion11() is
			// true.
			final String iconOpen = (!Version.isVersion11()) ? "icon_library_16.png" : "icon_library_16_11.png";
			openInTabAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconPath + iconOpen));

			newRecipeAction = new NewRecipeAction(this);
			newRecipeAction.setText("New Recipe");
			newRecipeAction.setToolTipText("New Recipe");
			
			final String iconRecipe = (!Version.isVersion11()) ? "icon_newrecipe_16.png" : "icon_newrecipe_16_11.png";
			newRecipeAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconPath + iconRecipe));

			newRecipeAction.setEnabled(true);

			deleteAction = new DeleteAction(this);
			deleteAction.setText("Delete");
			deleteAction.setToolTipText("Delete Recipe");
			
			final String iconDelete = (!Version.isVersion11()) ? "icon_delete_16.png" : "icon_delete_16_11.png";
			deleteAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconPath + iconDelete));

			clearAction = new ClearSelectionAction(this);
			clearAction.setText("Clear");
			clearAction.setToolTipText("Clear");
			
			// This path is used as is instead of being built from iconPath.
			final String iconClear = "resources/images/icons/delete icon.jpg";
			ImageDescriptor id = PluginActivator.getImageDescriptor(iconClear);
			clearAction.setImageDescriptor(id);
			
			emailAction = new OpenEditDialogAction(this);
			emailAction.setText("E-Mail");
			emailAction.setToolTipText("E-Mail");
			final String iconMail = "resources/images/icons/icon_email_16.png";
			emailAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconMail));

			copyAction = new RefreshAction(this);
			copyAction.setText("Copy");
			copyAction.setToolTipText("Copy");
			
			final String iconCopy = (!Version.isVersion11()) ? "icon_copy_16.png" : "icon_copy_16_11.png";
			copyAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconPath + iconCopy));

			duplicateAction = new AddToFolderAction(this);
			duplicateAction.setText("Duplicate");
			duplicateAction.setToolTipText("Duplicate");
			
			final String iconPaste = (!Version.isVersion11()) ? "icon_paste_16.png" : "icon_paste_16_11.png";
			duplicateAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconPath + iconPaste));

			printAction = new PrintRecipesAction(this);
			printAction.setText("Print");
			printAction.setToolTipText("Print");
			final String iconPrint = "resources/images/icons/icon_print_16.png";
			printAction.setImageDescriptor(PluginActivator.
		      getImageDescriptor(iconPrint));

			exportHtmlAction = new ExportDescriptorsAction(this);
			exportHtmlAction.setText("Export to HTML");
			exportHtmlAction.setToolTipText("Export to HTML");

			exportCookAction = new ExportDraleviaFileAction(this);
			exportCookAction.setText("Export to Cook'n File");
			exportCookAction.setToolTipText("Export to Cook'n File");

			exportTextAction = new ExportTextFileAction(this);
			exportTextAction.setText("Export to Text File");
			exportTextAction.setToolTipText("Export to Text File");

			exportPdfAction = new ExportPdfAction(this);
			exportPdfAction.setText("Export to PDF");
			exportPdfAction.setToolTipText("Export to PDF");

			defaultAction = new RecipeNoOpAction(this);

			// Must run after the viewer exists, because the menu is attached to its control.
			createContextMenu();

//			 add double click listener
			treeViewer.addDoubleClickListener(new RecipeDoubleClickListener(this));
			
//			 add selection listener
			treeViewer.addSelectionChangedListener(selectionListener);

			// Only the new and delete actions go on the view toolbar.
			IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
			// The open-in-tab text is emptied here; configureActions sets it back to Open in New
			// Tab each time the context menu is filled.
			openInTabAction.setText("");
			toolBarManager.add(newRecipeAction);
			toolBarManager.add(deleteAction);

			// The count stays 0, leaving the part name as plain Recipes, unless
			// Version.isVersion12() is true. Tree.getItemCount counts only top-level items.
			int recipeCount = 0;
			if (Version.isVersion12()) {
				recipeCount = treeViewer.getTree().getItemCount();
			}
			this.updatePartName(recipeCount);
		} 
		catch (Exception e) 
		{
			// The exception message and the exception itself go into the plugin log with ERROR
			// severity.
			IStatus errorStat = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e
					.getMessage(), e);
			log.log(errorStat);
		}
		// Prints the current time in milliseconds to standard output each time the control is
		// built, including after a logged error.
		System.out.println(System.currentTimeMillis());
	}

	public static void restoreExpandedSelection() 
	{
		// Nothing changes unless both the saved id and the saved type are non-empty; in that case
		// selection keeps its previous value. Types are compared against the strings saveState
		// writes: COOKBOOK, CATEGORY and FOLDER.
		if (treeExpandedId != null && !treeExpandedId.isEmpty()) 
		{
			if (treeType != null && !treeType.isEmpty()) 
			{
				if (treeType.equals("COOKBOOK")) 
				{
					// Ids are compared as strings because the memento stores them with toString,
					// so a saved "42" matches a cookbook whose id is 42.
					for (final CookBook cookBook : BookshelfView.cookBooks) 
					{
						if (cookBook.getId().toString().equals(treeExpandedId)) 
						{
							selection = cookBook;
							break;
						}
					}
				} 
				else 
				{
					if (treeType.equals("CATEGORY")) 
					{
						for (final Category category : BookshelfView.categories) 
						{
							if (category.getId().toString().equals(treeExpandedId)) 
							{
								selection = category;
								break;
							}
						}
					} 
					else 
					{
						if (treeType.equals("FOLDER")) 
						{
							// Only the items in each cookbook's getContent list are checked. The
							// break leaves only the inner loop, so the remaining cookbooks are
							// still scanned and the last match wins.
							for (final CookBook cookBook : BookshelfView.cookBooks) 
							{
								for (final Content content : (List<Content>) (List) cookBook.getContent()) 
								{
									if ((content instanceof Descriptor) && ((Descriptor) content).getId().
									toString().equals(treeExpandedId)) 
									{
										selection = content;
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	void createContextMenu() 
	{
		final MenuManager mgr = new MenuManager("#PopupMenu");
		// With setRemoveAllWhenShown the menu is emptied before every showing, and the menu
		// listener refills it each time; this is how the items follow the current selection.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new RecipeMenuListener(this));
		final Menu menu = mgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
	}

	/**
	 * Resets the texts of the delete, copy, duplicate and open-in-tab actions on every call, which
	 * undoes the empty toolbar text set in createPartControl. It returns New Recipe and switches
	 * the open action's icon only for a RecipeDescriptor; for anything else it returns null.
	 */
	String configureActions(Object selection) 
	{
		String recipeText = null;
		if (selection instanceof RecipeDescriptor) 
		{
			recipeText = "New Recipe";
			openInTabAction.setImageDescriptor(PluginActivator.
			      getImageDescriptor("resources/images/icons/icon_recipes_16.png"));
		}
		deleteAction.setText("Delete");
		deleteAction.setToolTipText("Delete");
		copyAction.setText("Copy");
		duplicateAction.setText("Duplicate");
		openInTabAction.setText("Open in New Tab");
		return recipeText;
	}

	public void setFocus() 
	{
	}

	public final TreeViewer getTreeViewer() 
	{
		return this.treeViewer;
	}

	public final void clearHistory() 
	{
		
		// selection must be a Descriptor, or the cast throws. The question dialog is opened
		// without a parent shell.
		final boolean confirmed = MessageDialog.openQuestion(null, "Clear History",
			"Do you want to clear history of " + ((Descriptor) selection).getTitle() + "?");

		if (!confirmed) return;

		// delegate to domain object
		final String smartFolderName = ((Descriptor) selection).getTitle();
		final CategoryService catService = ServiceFactory.getInstance().getCategoryService();
		// The smart folder is found by the selected descriptor's title, not by its id.
		final Category smartFolder = catService.findSmartFolderByName(smartFolderName);
		catService.clearSmartFolderHistory(smartFolder.getId());

		final Descriptor selected = (Descriptor) RecipeView.selection;
		// The history is already cleared in the service. The in-memory content is emptied as well
		// only when the selection is a smart-folder Category, and the recipe view found through
		// PerspectiveManager is then refreshed to show the empty list.
		if ((RecipeView.selection instanceof Category)
				&& (selected.getDescriptorType() == DescriptorType.SMART_FOLDER)) 
		{
			((Category) RecipeView.selection).getContent().clear();
			final RecipeView tempView = PerspectiveManager.getRecipeView();
			if (tempView != null) 
			{
				tempView.treeViewer.refresh();
			}
		}

		EditorManager.getInstance();
		smartFolder.getId();
		// Smart folders are refreshed through EditorManager once their history has been cleared.
		EditorManager.refreshSmartFolders();
		
		int recipeCount = 0;
		if (Version.isVersion12()) 
		{
			recipeCount = this.treeViewer.getTree().getItemCount();
		}
		this.updatePartName(recipeCount);
		
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException 
	{
		super.init(site, memento);
		ServiceFactory.getInstance().getRecipeService();
		// retrieve the previously expanded tree
		if (memento != null)
		{
			// IMemento.getString returns null for a missing key, so both fields can become null;
			// restoreExpandedSelection checks for null as well as for empty.
			treeType = memento.getString("RECIPE_TREE_EXPANDED_TYPE");
			treeExpandedId = memento.getString("RECIPE_TREE_EXPANDED_ID");
		}
		// Setting the title image and firing PROP_TITLE lets the tab show the recipe icon.
		this.setTitleImage(PluginActivator.getDefault().getImage("recipe"));
		this.firePropertyChange(IWorkbenchPart.PROP_TITLE);
		
		// restore the previous input and pass it to the bookshelf
		restoreExpandedSelection();
		// When a bookshelf view is found, it is asked to select the restored container, so both
		// views show the same element.
		final BookshelfView tempView = PerspectiveManager.getBookshelfView();
		if (tempView != null)
		{
			tempView.selectElement(selection, null, false);
		}
	}
	
	@Override
	public void saveState(IMemento memento) 
	{
		super.saveState(memento);

		// Empty strings are written when the input is null or of another type, and
		// restoreExpandedSelection treats them as nothing to restore.
		final String NULL_LITERAL = "";
		// This local treeType hides the static field, which stays unchanged here.
		String treeType = NULL_LITERAL;
		String id = NULL_LITERAL;
		final Object target = treeViewer.getInput();
		
		// get the currently expanded tree branch
		if (target != null)
		{
			if (target instanceof CookBook) 
			{
				treeType = "COOKBOOK";
				// A cookbook with id 42 is saved as type COOKBOOK with id "42".
				id = ((CookBook) target).getId().toString();
			} 
			else if (target instanceof Category)
			{
				treeType = "CATEGORY";
				id = ((Category) target).getId().toString();
			} 
			else if (target instanceof Folder)
			{
				treeType = "FOLDER";
				id = ((Folder) target).getId().toString();
			}
		}
		// save selection value
		memento.putString("RECIPE_TREE_EXPANDED_ID", id);

		// save value of node that was expanded
		memento.putString("RECIPE_TREE_EXPANDED_TYPE", treeType);
	}

	@Override
	public Object getAdapter(Class type) 
	{
		// Each IContextProvider request gets a new MyContextProvider; every other adapter type is
		// passed on to ViewPart.
		if (type.equals(IContextProvider.class)) 
		{
			return new MyContextProvider(this);
		}
		return super.getAdapter(type);
	}
	
	public final Action getDeleteAction()
	{
		return this.deleteAction;
	}
	
	public final void markDirty(boolean flag)
	{
		this.dirty = true;
	}
	
	public final void markChanged(boolean flag)
	{
		this.changed = true;
	}
	
	/**
	 * Prepares the print preview of the given recipes while a progress dialog
	 * is shown.
	 */
	public static void printPreview(List<RecipeDescriptor> descriptors) 
	{
		// Reads the toggle state of the abbreviated-units command and passes it, together with the
		// descriptors, to a PrintRunnable that runs under a progress dialog.
		final ICommandService cmdService = PlatformUI
				.getWorkbench().getService(ICommandService.class);

		final String ACTION = "com.taldelin.dralevia.ui.commands.useAbbreviatedUnitsCommand";
		final Command command = cmdService.getCommand(ACTION);
		final Command cmd = command;

		final String STATE = "org.eclipse.ui.commands.toggleState";

		// get the current unit's state
		final boolean useAbbreviatedUnits = Boolean.valueOf(cmd.getState(STATE).getValue().toString());
		
		final ProgressDialog progress = new ProgressDialog(PlatformUI.
				getWorkbench().getActiveWorkbenchWindow().getShell(), "Preparing Print Preview ..");
		final PrintRunnable svc = new PrintRunnable(useAbbreviatedUnits, descriptors);
		try 
		{
			// Exceptions from the runnable and interruptions are printed to the error stream and
			// are not rethrown to the caller.
			progress.run(true, true, svc);
		}
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}

	public final void setInput(Object object) 
	{
		// The static selection is updated together with the tree, so fillContextMenu's
		// smart-folder check and clearHistory work on the new container.
		selection = object;
		this.treeViewer.setInput(selection);
		int recipeCount = 0;
		if (Version.isVersion12()) 
		{
			recipeCount = this.treeViewer.getTree().getItemCount();
		}
		this.updatePartName(recipeCount);
	}
	
	public static List<Content> getRecipesInCookBook(final CookBook cookbook) 
	{
		List<Content> recipes = new ArrayList<Content>();
		// Only Folder children are expanded into their recipes, and other content is skipped. The
		// recipes from all folders are merged and then sorted by title, so the order of the
		// folders does not carry over.
		for (Content content : (List<Content>) (List) cookbook.getContent()) 
		{
			if (content instanceof Folder) 
			{
				recipes.addAll(ServiceFactory.getInstance().getRecipeService().findAllRecipeDescsWithParent(((Folder) content).getId()));
			}
		}
		Collections.sort(recipes, new ContentTitleComparator());
		return recipes;
	}

	public static List<Content> getRecipesInFolder(final Folder folder) 
	{
		final List<Content> recipes = new ArrayList<Content>();

		// Takes only the recipes whose parent is this folder, then sorts them by title.
		recipes.addAll(ServiceFactory.getInstance().getRecipeService()
				.findAllRecipeDescsWithParent(folder.getId()));

		Collections.sort((List) recipes, new ContentTitleComparator());

		return recipes;
	}
	
	/**
	 * Method that sets the part name to include the current recipe count.
	 */
	public final void updatePartName(int recipeCount) 
	{
		// A count of 0 gives the name Recipes, and a count of 12 gives Recipes (12).
		final String recipeCountText = (recipeCount == 0) ? "" : (" (" + recipeCount + ")");
		this.setPartName("Recipes" + recipeCountText);
		// Also fires PROP_TITLE, so listeners that watch the title are told of the change.
		this.firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	/**
	 * Returns the elements selected in the recipe tree, or an empty list.
	 */
	List getSelectedItems() 
	{
		// The cast holds because a TreeViewer gives a TreeSelection.
		final TreeSelection treeSelection = (TreeSelection) treeViewer.getSelection();
		if (treeSelection.isEmpty()) 
		{
			// When nothing is selected, a new empty list is returned instead of the selection's
			// own list.
			return new ArrayList();
		}
		return treeSelection.toList();
	}

	void showMessage(String message) 
	{
		MessageDialog.openInformation(treeViewer.getControl().getShell(), "Bookshelf", message);
	}

	/**
	 * Fills the context menu depending on the selected recipe and the current
	 * bookshelf selection.
	 */
	void fillContextMenu(IMenuManager manager) 
	{
		final ISelection treeSelection = treeViewer.getSelection();
		final Object firstElement = ((IStructuredSelection) treeSelection).getFirstElement();
		// recipeText stays null unless the first selected element is a RecipeDescriptor.
		final String recipeText = configureActions(firstElement);
		final IStructuredSelection bookshelfSelection = (IStructuredSelection) PerspectiveManager
				.getBookshelfView().getViewer().getSelection();
		if (!bookshelfSelection.isEmpty()) 
		{
			final Object bookshelfElement = bookshelfSelection.getFirstElement();
			// && binds tighter than ||, so this branch is taken for a recipe when the bookshelf
			// element's text is not Search, or for any Menu element whatever the bookshelf shows.
			// A Menu gets only the open action, plus delete if the container is not a smart
			// folder.
			if (firstElement instanceof RecipeDescriptor && !bookshelfElement.toString().equals("Search")
					|| firstElement instanceof com.taldelin.dralevia.core.model.Menu) 
			{
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(new Separator());
				if (firstElement instanceof RecipeDescriptor) 
				{
					manager.add(emailAction);
					manager.add(printAction);
					manager.add(copyAction);
					manager.add(duplicateAction);
					final MenuManager exportMenu = new MenuManager("Export",
							PluginActivator.getImageDescriptor("resources/images/icons/icon_export_16.gif"), null);
					exportMenu.add(exportCookAction);
					exportMenu.add(exportTextAction);
					exportMenu.add(exportHtmlAction);
					exportMenu.add(exportPdfAction);
					manager.add(exportMenu);
				}
				// smart folders do not allow deleting recipes
				if (!(selection instanceof Category)
						|| ((Category) selection).getDescriptorType() != DescriptorType.SMART_FOLDER) 
				{
					manager.add(deleteAction);
				}
			} 
			else if (firstElement instanceof RecipeDescriptor && bookshelfElement.toString().equals("Search")) 
			{
				manager.add(new Separator());
				manager.add(openInTabAction);
				manager.add(emailAction);
				manager.add(printAction);
				manager.add(exportHtmlAction);
				manager.add(copyAction);
				manager.add(duplicateAction);
				manager.add(deleteAction);
				manager.add(exportCookAction);
			}
			// This runs whenever the bookshelf selection is non-empty, even when neither branch
			// added any items.
			newRecipeAction.setText(recipeText);
		}
	}


	/** Set by a drag: the next mouse up in the tree opens nothing. */
	boolean flagProtected = false;

	/**
	 * Restores the listed container (RecipeView.selection) from the state saved with the
	 * workbench, once the bookshelf lists are loaded.
	 */
	public static void loadData() 
	{
		restoreExpandedSelection();
	}

	public final TreeViewer getViewer() 
	{
		return this.treeViewer;
	}

	/** The selected elements of the recipe tree, or an empty list. */
	List getSelections() 
	{
		return getSelectedItems();
	}

	/** The selected elements of the recipe tree as a new list. */
	List<Object> getDescriptors() 
	{
		return new ArrayList<Object>(getSelectedItems());
	}

	void add2ContextMenu2(IMenuManager manager) 
	{
		fillContextMenu(manager);
	}

	/** The tool tip of the new recipe action for the selected element. */
	String getActionToolTip(Object element) 
	{
		// Returns New Recipe for a RecipeDescriptor and null for anything else; as a side effect
		// it resets the action texts through configureActions.
		return configureActions(element);
	}

	void displayEmptySpace(String message) 
	{
		// Shows the message in an information dialog titled Bookshelf.
		showMessage(message);
	}

	/** Reads the listed recipes again and updates the recipe count. */
	public final void refreshView() 
	{
		// Returns without any effect before the tree exists or after its control is disposed.
		if (this.treeViewer == null || this.treeViewer.getControl().isDisposed())
		{
			return;
		}
		// refresh asks the content provider for the children again, so recipes added or removed
		// since the last read are shown.
		this.treeViewer.refresh();
		int recipeCount = 0;
		if (Version.isVersion12()) 
		{
			recipeCount = this.treeViewer.getTree().getItemCount();
		}
		this.updatePartName(recipeCount);
	}
}
