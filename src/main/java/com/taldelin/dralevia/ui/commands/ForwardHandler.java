/*
 * Handles the forward toolbar command by choosing one of four branches from the active editor and
 * the active part, then moving that part one step forward in its own history and showing the entry
 * it lands on. Each branch that navigates first deals with unsaved work: cookbook editors get a
 * switch confirmation, the other parts get a save prompt. It then asks the part for its next
 * entry, re-reads stored objects by id through ServiceFactory, and hands them to EditorManager or
 * to the part itself. Once a next entry is found, the branch sets the ToolbarController back and
 * forward buttons from the part's history index and size.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.ReusableFormEditorInput;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.CategoryEditorInput;
import com.taldelin.dralevia.ui.editors.CategoryHomeEditorInput;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookLibraryEditorInput;
import com.taldelin.dralevia.ui.editors.InternetSearchEditorInput;
import com.taldelin.dralevia.ui.editors.MenuHomeEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderEditorInput;
import com.taldelin.dralevia.ui.editors.SmartFolderHomeEditorInput;
import com.taldelin.dralevia.ui.history.NavigationState;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.model.InternetSearch;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.support2.ToolbarController;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.webux.browser.AccountIdFunction;
import com.taldelin.dralevia.ui.webux.browser.SelectThemeFunction;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Toolbar "forward" command. It advances whichever history the active part keeps: an
 * AbstractCookBookEditor, a RecipeEditor or the MenuPlanningView, tried in that order. A
 * NavigationState editor only has the handler's enabled state refreshed, as in BackHandler.
 */
public class ForwardHandler extends AbstractHandler implements IElementUpdater {
	
	/**
	 * One logger shared by all instances, fetched once when the class loads; every caught
	 * navigation failure is written here as an ERROR status under the plugin id.
	 */
	private static ILog log = PluginActivator.getDefault().getLog();

	/**
	 * Always returns null; the outcome shows up in the workbench and the toolbar, not in the
	 * return value.
	 */
	public Object execute(ExecutionEvent event){
		IEditorPart editorPart;
		// This check runs before anything else, so a NavigationState editor never navigates here.
		// An enablement context is built instead, holding the editor's dirty flag when a next
		// entry exists and FALSE otherwise.
		if ((editorPart = HandlerUtil.getActiveEditor(event)) != null
				&& (editorPart instanceof NavigationState)) {
			NavigationState history = (NavigationState) editorPart;
			boolean isDirty = false;
			if (history.hasNext()) {
				isDirty = history.isDirty();
				setEnabled(new EvaluationContext(null, isDirty));
			} else {
				setEnabled(new EvaluationContext(null, Boolean.FALSE));
			}
			return null;
		}

		// Reached only when the active editor is not a NavigationState or there is none. From here
		// the active part picks the branch, so a focused MenuPlanningView takes precedence over
		// whatever editor is active.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchPage page = window.getActivePage();
		
		IWorkbenchPart activePart = page.getActivePart();
		if (!(activePart instanceof MenuPlanningView)
				&& editorPart instanceof AbstractCookBookEditor) {
			AbstractCookBookEditor editor = (AbstractCookBookEditor) editorPart;

			// confirmEditorSwitch settles unsaved changes first. The code goes on only for 1,
			// which reuses this editor, or 3, which opens the target in a new locked editor; any
			// other value stops the command.
			int result = EditorManager.getInstance().confirmEditorSwitch(
					editor, -1, -1L, false);
			if (result != 1 && result != 3) {
				return null;
			}
			
			Object input;
			// goForward returns the next history entry. Null ends the command with an info notice,
			// before the try, so no toolbar update happens.
			if ((input = editor.goForward()) == null) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("last.editor.opened"),
						PluginActivator.getDefault().getImage("home"));
				return null;
			}
			
			try {
				// Each object-bearing entry is handled the same way. An object with an id is
				// re-read from its service so the editor shows what is stored now, and one without
				// an id is shown as kept in history. Then result 3 opens a new editor and result 1
				// refills the current one.
				if (input instanceof CookBookEditorInput) {
					CookBookEditorInput cookBookEditorInput = (CookBookEditorInput) input;
					CookBook cookBook = ((CookBookEditorInput) input)
							.getCookBook();
					if (cookBook.getId() != null)
						cookBookEditorInput.setCookBook(ServiceFactory
								.getInstance().getCookBookService().findCookBook(cookBook.getId()));
					// A new editor gets a locked ReusableFormEditorInput, and editor is reassigned
					// so that activation and the toolbar update in finally act on the new editor.
					if (result == 3) {
						ReusableFormEditorInput eInput = new ReusableFormEditorInput(
								"cookbook");
						eInput.lock(true);
						editor = EditorManager
								.getInstance().openCookBookEditor(eInput,
										cookBookEditorInput, page, true);
					} else {
						EditorManager.getInstance().showCookBookInEditor(
								cookBookEditorInput, editor, editor
										.getCookBookEditor());
					}
					page.activate(editor);
				} else if (input instanceof RecipeEditorInput) {
					RecipeEditorInput recipeEditorInput = (RecipeEditorInput) input;
					Recipe recipe = recipeEditorInput.getRecipe();
					if (recipe.getId() != null)
						recipeEditorInput.setRecipe(ServiceFactory
								.getInstance().getRecipeService().findRecipe(recipe.getId()));
					// In the kitchen perspective the recipe is shown through showRecipe and then
					// navigated to in the editor that call returns, whatever the result was. This
					// path neither reassigns editor nor activates the page.
					if (PerspectiveManager.isKitchenViewActive()) {
						AbstractCookBookEditor cookBookEditor = EditorManager
								.getInstance().showRecipe(page, recipe,
										recipeEditorInput, true);
						
						cookBookEditor.navigateTo(recipeEditorInput);
					} else {
						if (result == 3) {
							editor = EditorManager.getInstance()
									.openRecipeInNewEditor(page, recipe,
											recipeEditorInput, true);
						} else {
							EditorManager.getInstance()
									.showRecipeInEditor(
											recipeEditorInput.getRecipe(),
											recipeEditorInput, editor);
						}
						page.activate(editor);
					}
				} else if (input instanceof ChapterEditorInput) {
					ChapterEditorInput folderEditorInput = (ChapterEditorInput) input;
					Folder chapter = folderEditorInput.getFolder();
					if (chapter.getId() != null)
						folderEditorInput.setFolder(ServiceFactory
								.getInstance().getFolderService().findFolder(chapter.getId()));
					if (result == 3) {
						ReusableFormEditorInput eInput = new ReusableFormEditorInput(
								"cookbook");
						eInput.lock(true);
						editor = EditorManager.getInstance().openChapterEditor(
								eInput, folderEditorInput, page);
					} else {
						EditorManager.getInstance().showChapterInEditor(
								folderEditorInput, editor);
					}
					page.activate(editor);
				} else if (input instanceof CategoryEditorInput) {
					CategoryEditorInput categoryEditorInput = (CategoryEditorInput) input;
					Folder category = categoryEditorInput.getCategory();
					if (category.getId() != null)
						categoryEditorInput.setCategory(ServiceFactory
								.getInstance().getCategoryService().findCategory(category.getId()));
					if (result == 3) {
						ReusableFormEditorInput eInput = new ReusableFormEditorInput(
								"cookbook");
						eInput.lock(true);
						editor = EditorManager.getInstance().openCategoryEditor(
								eInput, categoryEditorInput, page);
					} else {
						EditorManager.getInstance().showCategoryInEditor(
								categoryEditorInput, editor);
					}
					page.activate(editor);
				} else if (input instanceof SmartFolderEditorInput) {
					SmartFolderEditorInput categoryEditorInput = (SmartFolderEditorInput) input;
					Folder category = categoryEditorInput.getCategory();
					if (category.getId() != null)
						categoryEditorInput.setCategory(ServiceFactory
								.getInstance().getCategoryService().findSmartFolderById(category.getId()));
					if (result == 3) {
						ReusableFormEditorInput eInput = new ReusableFormEditorInput(
								"cookbook");
						eInput.lock(true);
						editor = EditorManager.getInstance().openSmartFolderEditor(
								eInput, categoryEditorInput, page);
					} else {
						EditorManager.getInstance().showSmartFolderInEditor(
								categoryEditorInput, editor);
					}
					page.activate(editor);
				} else if (input instanceof InternetSearchEditorInput) {
					InternetSearchEditorInput searchInput = (InternetSearchEditorInput) input;
					// Searches are not re-read by id; the InternetSearch held by the history entry
					// is reused as it is.
					InternetSearch search = searchInput.getSearch();
					if (result == 3) {
						editor = EditorManager.getInstance()
								.openInternetSearchInNewEditor(page, search,
										searchInput, true);
					} else {
						EditorManager.getInstance().showSearchInEditor(
								search, searchInput, editor);
					}
					
					page.activate(editor);
				} else if (input instanceof CookBookLibraryEditorInput) {
					// Home-style entries carry no object. EditorManager shows the matching home
					// page on the page, and editor is neither reassigned nor activated.
					EditorManager.getInstance().showCookBookLibrary(page, true);
				} else if (input instanceof CategoryHomeEditorInput) {
					EditorManager.getInstance().showCategoryHome(page, true);
				} else if (input instanceof SmartFolderHomeEditorInput) {
					EditorManager.getInstance().showSmartFolderHome(page, true);
				} else if (input instanceof MenuHomeEditorInput) {
					EditorManager.getInstance().showMenuHome(page, true);
				} else if (input instanceof String) {								
					
					// A String entry is treated as an address and opens in a new home editor with
					// an unlocked input. A browser function object is attached only for the fixed
					// theme-selection address or for addresses starting with the social app URL.
					AbstractCookBookEditor browserEditor = (AbstractCookBookEditor) page.openEditor(
							new ReusableFormEditorInput("Cook'n Home"),
							"com.taldelin.dralevia.ui.AbstractEditor");
					String url = input.toString();
					browserEditor.showHomePage(url);
					String socialAppUrl = ServiceFactory.getInstance().getSocialService().getSocialAppUrl();
					if(url.equals("http://localhost:5918/select-ui-theme")){
						new SelectThemeFunction(browserEditor.getBrowser());
					} else if(url.startsWith(socialAppUrl)){
						new AccountIdFunction(browserEditor.getBrowser());
					}
				}
			} catch (PartInitException e) {
				// Only PartInitException is caught here; any other exception propagates, though
				// finally still runs first.
				Status status = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(status);
			} finally {
				// Runs even after a logged failure. Back is disabled at index 0 and forward at the
				// last index: with a history size of 3, index 0 disables back, index 2 disables
				// forward, and index 1 enables both.
				if (editor.getHistoryIndex() == 0)
					ToolbarController.getInstance().setBackEnabled(false);
				else
					ToolbarController.getInstance().setBackEnabled(true);

				if (editor.getHistoryIndex() == editor
						.getHistorySize() - 1)
					ToolbarController.getInstance().setForwardEnabled(false);
				else
					ToolbarController.getInstance().setForwardEnabled(true);
			}
		} else if (!(activePart instanceof MenuPlanningView)
				&& editorPart instanceof RecipeEditor) {
			// A standalone RecipeEditor keeps its own history and settles unsaved changes through
			// a save dialog rather than confirmEditorSwitch.
			RecipeEditor editor = (RecipeEditor) editorPart;
			if (editor.isDirty()) {
				// Result 0 saves and stops if the editor is still dirty afterwards, 2 stops, and
				// any other value goes on without saving before the next input replaces the form.
				int result = NotificationService.getInstance()
						.askSaveChanges(
								EditorManager.saveRecipeTitle,
								editor.getEditorInput().getName(),
								PluginActivator.getDefault().getImage(
										"recipe"));
				if (result == 0) {
					editor.doSave(new NullProgressMonitor());
					boolean isDirty = editor.isDirty();
					if (isDirty)
						return null;
				} else if (result == 2)
					return null;
			}
			IEditorInput input;
			// getNextInput returns null when there is nothing further. The command then ends with
			// an info notice, before the toolbar update.
			if ((input = editor.getNextInput()) == null) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("first.editor.opened"),
						PluginActivator.getDefault().getImage("home"));
				return null;
			}
			
			try {
				// The cast assumes every history entry is a RecipeEditorInput. The broad catch
				// below logs any failure, including a failed cast, and finally still refreshes the
				// toolbar.
				RecipeEditorInput recipeEditorInput = (RecipeEditorInput) input;
				Recipe recipe = recipeEditorInput.getRecipe();
				if (recipe.getId() != null)
					recipeEditorInput.setRecipe(ServiceFactory
							.getInstance().getRecipeService().findRecipe(recipe.getId()));

				editor.initFromInput(recipeEditorInput);
				// setRecipe is passed the recipe now held by the input.
				editor.setRecipe(recipeEditorInput.getRecipe());
				editor.reload();
				editor.markModified2();

				page.activate(editor);
			} catch (Exception e) {
				Status status = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(status);
			} finally {
				if (editor.getHistoryIndex() == 0)
					ToolbarController.getInstance().setBackEnabled(false);
				else
					ToolbarController.getInstance().setBackEnabled(true);

				if (editor.getHistoryIndex() == editor
						.getHistorySize() - 1)
					ToolbarController.getInstance().setForwardEnabled(false);
				else
					ToolbarController.getInstance().setForwardEnabled(true);
			}
		} else if (activePart != null
				&& activePart instanceof MenuPlanningView) {
			// The menu planner is handled whenever it is the active part, regardless of the active
			// editor; its save prompt is titled with the current menu's title.
			MenuPlanningView editor = (MenuPlanningView) activePart;
			if (editor.isDirty()) {
				int result = NotificationService.getInstance()
						.askSaveChanges(
								EditorManager.saveMenuTitle,
								editor.getCurrentMenu().getTitle(),
								PluginActivator.getDefault().getImage(
										"menu"));
				if (result == 0) {
					editor.doSave(new NullProgressMonitor());
					boolean isDirty = editor.isDirty();
					if (isDirty)
						return null;
				} else if (result == 2)
					return null;
			}
			Menu menu = null;
			// goForward returns the next Menu, or null at the end of history, which ends the
			// command with an info notice and no toolbar update.
			if ((menu = editor.goForward()) == null) {
				NotificationService.getInstance().showInfo(AppMessages.getMessage("wait"),
						AppMessages.getMessage("last.editor.opened"),
						PluginActivator.getDefault().getImage("home"));
				return null;
			}
			
			try {
				// A menu with an id is replaced by the stored copy from the menu planner service
				// before it becomes the current menu; a menu without an id is shown as it is.
				if (menu.getId() != null)
					menu = ServiceFactory.getInstance()
							.getMenuPlannerService().getMenu(menu.getId());
				editor.setCurrentMenu(menu);
			} catch (Exception e) {
				Status status = new Status(IStatus.ERROR,
						"com.taldelin.dralevia.ui", e.getMessage(), e);
				log.log(status);
			} finally {
				if (editor.getHistoryIndex() == 0)
					ToolbarController.getInstance().setBackEnabled(false);
				else
					ToolbarController.getInstance().setBackEnabled(true);

				if (editor.getHistoryIndex() == editor
						.getHistorySize() - 1)
					ToolbarController.getInstance().setForwardEnabled(false);
				else
					ToolbarController.getInstance().setForwardEnabled(true);
			}
		}
		return null;
	}

	@SuppressWarnings("restriction")
	public void updateElement(UIElement element, Map parameters) {
		// The icon is chosen on every element update: the _11 image when Version.isVersion11() is
		// true, the plain forward icon otherwise.
		if (Version.isVersion11()) {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_forward_32_11.png"));
		} else {
			element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_forward_32.png"));
		}
	}

}
