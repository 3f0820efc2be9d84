/*
 * Opens the item chosen in the bookshelf tree in a matching editor. A non-empty selection is
 * delegated to the view's default action, and an empty one shows a prompt. The remaining branches
 * dispatch on the tree object's type: cookbook library, cookbook, category home, category, folder
 * as chapter, or recipe descriptor. For cookbooks, chapters and recipes, checkForOpenedEditor
 * returns 1 to reuse the current abstract editor by swapping its page, or 3 to open a new editor.
 * Every failure is logged to the plugin log, and execute returns null on each path.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.AbstractCookBookEditorInput;
import com.taldelin.dralevia.ui.EditorHelper;
import com.taldelin.dralevia.ui.MessageBoxHelper;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.BookshelfView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class FileOpenHandler extends AbstractHandler {
	public static final String ID = "com.taldelin.dralevia.ui.commands.fileOpenHandler";
	/**
	 * Icon for the "Wait!" message box, loaded once per handler instance.
	 */
	Image image = PluginActivator.getDefault().getImage("home");
	private static ILog logger = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) throws ExecutionException {

		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();

			// findView returns null when the bookshelf view is not open; the resulting
			// NullPointerException is caught by the outer catch and logged.
			BookshelfView view = (BookshelfView) page
					.findView("com.taldelin.dralevia.ui.views.bookshelfView");

			TreeViewer viewer = view.getTreeViewer();
			ISelection selection = viewer.getSelection();
			// A non-empty selection is handled entirely by the view's default action, and the
			// handler returns.
			if (!selection.isEmpty()) {
				view.getDefaultAction().run();
				return null;
			}
			// getFirstElement yields null for an empty structured selection, which leads to the
			// prompt below.
			final BookshelfView.TreeObject obj = (BookshelfView.TreeObject) ((IStructuredSelection) selection)
					.getFirstElement();

			if (!selection.isEmpty()) {
				viewer.expandToLevel(obj, 1);
				viewer.update(obj, null);
			}

			if (obj == null) {
				MessageBoxHelper.getInstance().displayMessageBox("Wait!",
						" Please Select Any of Object in Tree to Open", image);
				return null; // no selection
			}

			// Matches either a cookbook object or a node whose name equals "Cookbook Library"
			// ignoring case. The library node opens the library editor and records a library input
			// in its history.
			if (obj.getTypeInstance() instanceof CookBook
					|| obj.getName().equalsIgnoreCase("Cookbook Library")) {
				// open cookbookeditor with cookbook input

				if (obj.toString().equals("Cookbook Library")) {
					AbstractCookBookEditor ed = EditorHelper.getInstance()
							.openCookBookLibraryEditor(page, false);
					ed.addToHistory(new CookBookLibraryEditorInput());
					return null;
				}
				CookBookEditorInput input = new CookBookEditorInput(
						(CookBook) obj.getTypeInstance());
				
				try {
					AbstractCookBookEditor editor = null;
					
					editor = EditorHelper.getInstance()
							.getAbstractEditorInstance(page);
					
					// The second argument selects the item kind in this file: 0 for a cookbook, 1
					// for a chapter, 2 for a recipe. Only results 1 and 3 change the editor; any
					// other result leaves it as returned by getAbstractEditorInstance.
					int value = EditorHelper.getInstance()
							.checkForOpenedEditor(editor, 0,
									input.getCookBook().getId(), true);

					if (value == 1) {
						CookBookEditor cookbookEditor = editor
								.getCookBookEditor();
						// The page at the current index is removed before the cookbook page is
						// added, then the page title, part name, icon and history are updated to
						// match.
						editor.removePage(editor.getCurrentPageIndex());
						editor.addPage(cookbookEditor, input);
						cookbookEditor.setEditorInput(input,
								editor.getEditorContainer());
						editor.setActiveEditor(cookbookEditor);
						editor.setPageTitle("Cookbook Editor");
						editor.setPartName(cookbookEditor.getPartName());
						editor.setImage(PluginActivator.getDefault().getImage(
								"cookbook"));
						editor.addToHistory(input);

					} else if (value == 3) {
						// The new editor gets a fresh abstract input flagged as new, plus the
						// cookbook input to show.
						AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput(
								"cookbook");
						abstractEditorInput.setNew(true);
						editor = EditorHelper.getInstance()
								.openNewCookBookEditor(abstractEditorInput,
										input, page, false);

					}

					// Activates the reused, newly opened or unchanged editor, whichever resulted
					// above.
					page.activate(editor);

				} catch (PartInitException e) {
					IStatus status = new Status(IStatus.ERROR,
							"com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}
				return null;
			}
			// The "Categories" node opens the category home editor, while a Category object opens
			// its own editor; both record their input in history.
			if (obj.toString().equals("Categories")
					|| obj.getTypeInstance() instanceof Category) {
				if (!obj.toString().equals("Categories")) {
					
					CategoryEditorInput input = new CategoryEditorInput(
							(Category) obj.getTypeInstance());

					try {
						AbstractCookBookEditor ed = EditorHelper.getInstance()
								.openCategoryEditor(page, input, false);

						ed.addToHistory(input);
					} catch (PartInitException e) {
						IStatus status = new Status(IStatus.ERROR,
								"com.taldelin.dralevia.ui", e.getMessage(), e);
						logger.log(status);
					}
				} else {
					AbstractCookBookEditor ed = EditorHelper.getInstance()
							.openCategoryHomeEditor(page, false);

					ed.addToHistory(new CategoryHomeEditorInput());
				}

				return null;
			}
			if (obj.getTypeInstance() instanceof Folder) {
				Folder folder = (Folder) obj.getTypeInstance();
				FolderService impl = ServiceFactory.getInstance()
						.getFolderService();
				// A chapter input needs the id of its owning cookbook; a null lookup result throws
				// here and is logged by the outer catch.
				ChapterEditorInput input = new ChapterEditorInput(folder, impl
						.findCookBookForFolder(folder.getId()).getId());

				try {
					AbstractCookBookEditor editor = null;
					
					// Obtains the abstract editor through page.openEditor with a "Cookbook" input,
					// rather than through getAbstractEditorInstance as the cookbook branch does.
					editor = (AbstractCookBookEditor) page.openEditor(
							new AbstractCookBookEditorInput("Cookbook"),
							"com.taldelin.dralevia.ui.AbstractEditor");
					
					int value = EditorHelper.getInstance()
							.checkForOpenedEditor(editor, 1,
									input.getChapter().getId(), true);

					if (value == 1) {
						ChapterEditor chapEditor = editor.getChapterEditor();
						editor.removePage(editor.getCurrentPageIndex());
						editor.addPage(editor.getChapterEditor(), input);
						chapEditor.setEditorInput(input,
								editor.getEditorContainer());
						editor.setActiveEditor(chapEditor);
						editor.setPageTitle("Chapter Editor");
						editor.setPartName(chapEditor.getPartName());
						editor.setImage(PluginActivator.getDefault()
								.getImage("chapter"));
						editor.addToHistory(input);
					} else if (value == 3) {
						AbstractCookBookEditorInput abstractEditorInput = new AbstractCookBookEditorInput(
								"cookbook");
						abstractEditorInput.setNew(true);
						editor = EditorHelper.getInstance()
								.openNewChapterEditor(abstractEditorInput,
										input, page, false);

					}
				} catch (PartInitException e) {
					IStatus status = new Status(IStatus.ERROR,
							"com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}

				return null;
			}
			if (obj.getTypeInstance() instanceof RecipeDescriptor) {

				RecipeService rcpServ = ServiceFactory.getInstance()
						.getRecipeService();
				Recipe recipe = rcpServ.findRecipe(((RecipeDescriptor) obj
						.getTypeInstance()).getId());

				// The category is taken from the parent tree item of the first selected item, and
				// only when that parent wraps a Category; otherwise it stays null. A top-level
				// item has no parent, so this throws and the outer catch logs it.
				TreeItem items[] = viewer.getTree().getSelection();
				TreeItem parent = items[0].getParentItem();
				Category category = null;

				if (((BookshelfView.TreeObject) parent.getData()).getTypeInstance() instanceof Category) {
					category = (Category) ((BookshelfView.TreeObject) parent.getData())
							.getTypeInstance();
				}

				try {
					// A recipe without a chapter makes findChapterOfRecipe's result null, which
					// throws here and is caught as a PartInitException would not be, by the outer
					// catch.
					RecipeEditorInput input = new RecipeEditorInput(recipe,
							true, category, rcpServ
									.findChapterOfRecipe(recipe.getId()).getId());

					AbstractCookBookEditor editor = (AbstractCookBookEditor) page
							.openEditor(
									new AbstractCookBookEditorInput("Cookbook"),
									"com.taldelin.dralevia.ui.AbstractEditor");
					int value = EditorHelper.getInstance()
							.checkForOpenedEditor(editor, 2,
									input.getRecipe().getId(), true);

					if (value == 1) {
						RecipeEditor recEditor = editor.getRecipeEditor();
						// The recipe editor receives its input and recipe before the page swap;
						// update() then runs after it becomes the active page.
						recEditor.setEditorInput(input);
						recEditor.setRecipe(recipe);
						editor.removePage(editor.getCurrentPageIndex());
						editor.addPage(editor.getRecipeEditor(), input);
						editor.setActiveEditor(recEditor);
						recEditor.update();
						editor.setPageTitle("Recipe Editor");
						editor.setPartName(recEditor.getPartName());
						editor.setImage(PluginActivator.getDefault().getImage(
								"recipe"));
						editor.addToHistory(input);

					} else if (value == 3) {
						editor = EditorHelper.getInstance()
								.openNewRecipeEditor(page, recipe, input, false);
					}

				} catch (PartInitException e) {
					IStatus status = new Status(IStatus.ERROR,
							"com.taldelin.dralevia.ui", e.getMessage(), e);
					logger.log(status);
				}
			}//end of recipe descriptor
		} catch(Exception ex) {
			// Catches every Exception, including failed casts and null lookups, and logs it under
			// the plugin id, so execute never throws ExecutionException.
			IStatus status = new Status(IStatus.ERROR,
					"com.taldelin.dralevia.ui", ex.getMessage(), ex);
			logger.log(status);
		}

		return null;
	}

}
