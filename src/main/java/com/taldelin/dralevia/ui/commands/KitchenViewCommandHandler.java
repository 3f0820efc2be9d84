/*
 * Switches to the kitchen view perspective and points its KitchenView at the item open in the
 * active cook book editor. The query string is built from the ids behind the inner active editor:
 * a cook book gives "c=<id>", a chapter gives "f=<id>&c=<cook book id>", and a recipe gives
 * "r=<id>&f=<chapter id>&c=<cook book id>". The chapter and cook book are found through the recipe
 * and folder services. An item whose id is still null gets a notice, and the command ends without
 * switching.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.service.FolderService;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditor;
import com.taldelin.dralevia.ui.editors.ChapterEditorInput;
import com.taldelin.dralevia.ui.editors.CookBookEditor;
import com.taldelin.dralevia.ui.editors.CookBookEditorInput;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditorInput;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.KitchenView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Allows user to make context-sensitive query
 */
public class KitchenViewCommandHandler extends AbstractHandler {

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) {
		
		/* Return the active workbench's window */
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		/* Return the active page (in case there are the multiple pages) */
		IWorkbenchPage page = window.getActivePage();
		
		/* Return the active editor when creating this action */
		IEditorPart editor = page.getActiveEditor();
		
		/* Stays null when no cook book editor is active */
		String address_bar = null;
		
		// When the active editor is not a cook book editor, or it has no inner active editor,
		// address_bar stays null and the view is still navigated with null.
		if (editor instanceof AbstractCookBookEditor) {
			/* Return the active editor if the editor is one of the CookBookEditors */
			AbstractCookBookEditor cook_book_editor = (AbstractCookBookEditor) editor;
			
			if (cook_book_editor.getActiveEditor() != null) {
				IEditorPart active_editor = cook_book_editor.getActiveEditor();
				
				StringBuffer address_bar_buffer = new StringBuffer();
				
				/* If the active editor is a CookBookEditor */
				if (active_editor instanceof CookBookEditor) {
					CookBookEditor active_cook_book = (CookBookEditor) active_editor;
					
					CookBookEditorInput editor_input =
						(CookBookEditorInput) active_cook_book.getEditorInput();
					
					// A null id gets a notice, and "-1" is the sentinel tested below to stop the
					// command.
					if (editor_input.getCookBook().getId() == null) {
						NotificationService.getInstance().showInfo(
								AppMessages.getMessage("wait"),
								AppMessages.getMessage("kitchen.view.invalid.cookbook.msg"),
								null);

						address_bar = "-1";
					} else {
						address_bar_buffer
							.append("c=")
							.append(editor_input.getCookBook().getId());
						address_bar = address_bar_buffer.toString();
					}
				/* If the active editor is a ChapterEditor */
				} else if (active_editor instanceof ChapterEditor) {
					ChapterEditor active_chapter = (ChapterEditor) active_editor;
					
					ChapterEditorInput editor_input =
						(ChapterEditorInput) active_chapter.getEditorInput();
					
					if (editor_input.getFolder().getId() == null) {
						
						NotificationService.getInstance().showInfo(
								AppMessages.getMessage("wait"),
								AppMessages.getMessage("kitchen.view.invalid.chapter.msg"),
								null);
						
						address_bar = "-1";
					} else {
						
						FolderService service = ServiceFactory.getInstance().getFolderService();
						Folder folder = editor_input.getFolder();
						
						// For chapter 5 in cook book 3 this builds "f=5&c=3".
						address_bar_buffer
							.append("f=")
							.append(folder.getId())
							.append("&c=")
							.append(service.findCookBookForFolder(folder.getId()).getId());
						address_bar = address_bar_buffer.toString();
					}
				/* If the active editor is a RecipeEditor */
				} else if (active_editor instanceof RecipeEditor) {
					RecipeEditor active_recipe = (RecipeEditor) active_editor;
					
					RecipeEditorInput editor_input =
						(RecipeEditorInput) active_recipe.getEditorInput();
					
					if (editor_input.getRecipe().getId() == null) {
						NotificationService.getInstance().showInfo(
								AppMessages.getMessage("wait"),
								AppMessages.getMessage("kitchen.view.invalid.recipe.msg"),
								null);
						
						address_bar = "-1";
					} else {
						
						RecipeService recipe_service = ServiceFactory.getInstance().getRecipeService();
						FolderService folder_service = ServiceFactory.getInstance().getFolderService();
						
						Recipe recipe = editor_input.getRecipe();
						// The recipe's chapter is looked up first and then that chapter's cook
						// book, so recipe 12 in chapter 5 of cook book 3 gives "r=12&f=5&c=3".
						Folder folder = recipe_service.findChapterOfRecipe(recipe.getId());
						
						address_bar_buffer
							.append("r=")
							.append(recipe.getId())
							.append("&f=")
							.append(folder.getId())
							.append("&c=")
							.append(folder_service.findCookBookForFolder(folder.getId()).getId());
						address_bar = address_bar_buffer.toString();
					}
				} else {
					// Any other inner editor type leaves the query empty, so the view is navigated
					// with "" rather than null.
					address_bar = address_bar_buffer.toString();
				}
			}
		}
		
		// The reference comparison matches the "-1" literal assigned above, because identical
		// string literals share one interned instance; in that case the perspective is left
		// unchanged.
		if (address_bar == "-1") return null;
		
		// The perspective is switched before the view is fetched; if getKitchenView returns null,
		// no navigation happens.
		PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.kitchenViewPerspective", false);
		
		KitchenView view = PerspectiveManager.getKitchenView();
		
		if (view != null) {
			view.navigateWithQuery(address_bar);
		}
		
		return null;
	}
}
