package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.RecipeService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.TableItem;

/** deletes the recipes selected in the chapter editor */
class RecipeDeleteRunnable implements Runnable {
		
		/** the containing runnable */
		private WaitCursorRunnable context;
		
		/** the constructor */
		RecipeDeleteRunnable(WaitCursorRunnable c) {
			this.context = c;
		}
		
		/** runs the delete operation */
		public void run() {
			// change the cursor
			context.shell.setCursor(context.waitCursor);
			try {
				// The saving flag is set for the whole delete and is never cleared here.
				context.listener.editor.saving = true;
				boolean answer = false;

				// retrieve the selected items
		        ISelection selection = context.listener.editor.recipeViewer.getSelection(); 
				int count = context.listener.editor.recipeViewer.getTable().getSelectionCount();
				
				RecipeService recipeService = ServiceFactory.getInstance().getRecipeService();

				// if no recipes exist in this chapter/title/index item, display message
				if (context.listener.editor.recipeViewer.getTable().getItemCount() == 0) {
					NotificationService.getInstance().showInfo(
									AppMessages.getMessage("wait"),
									AppMessages
											.getMessage("no.recipes.to.delete"),
									context.listener.editor.chapterImage);
					return;
				}
				
				context.shell.setCursor(context.waitCursor);
				// no selection was made, so instruct the user on what to do
				if (count==0) {
					NotificationService
							.getInstance()
							.showInfo(AppMessages.getMessage("wait"),
									AppMessages
											.getMessage("select.recipe.to.delete"),
									context.listener.editor.chapterImage);
					return;
				}
				
				context.shell.setCursor(context.waitCursor);
		        // ask for confirmation
		        if (count>1) {
		        	// prompt for multiple deletion
		        	answer = MessageDialog.openQuestion(null, 
		        			(AppMessages.getMessage("confirm.multiple.recipe.delete")), 
		        			(AppMessages.getMessage("multiple.recipe.delete.warn",Integer.valueOf(count))));
		        }
		        else {
		            // get the item to delete
		            RecipeDescriptor desc = (RecipeDescriptor)((IStructuredSelection) selection).getFirstElement();
	            	answer = MessageDialog.openQuestion(null,
                            AppMessages
                                    .getMessage(
                                            "delete.with.name.title",
                                            desc.getTitle().replace("&", "&&")),
                            AppMessages
                                    .getMessage(
                                            "single.entity.delete.warn",
                                            desc.getTitle().replace("&", "&&")));
		        }
		        
		        context.shell.setCursor(context.waitCursor);
		        if (answer) {
		    		// get the index of the first selected item
		    		int index = context.listener.editor.recipeViewer.getTable().getSelectionIndices()[0];
		    		
					// Delete every selected item.
		    		TableItem[] selectedItems = context.listener.editor.recipeViewer.getTable().getSelection();
		    		
		        	// The descriptors are copied first because removing rows changes the table's
		        	// selection while the loop runs.
		        	ArrayList<RecipeDescriptor> selectedItemsList = new ArrayList<RecipeDescriptor>();
		    		for (TableItem item : selectedItems) {
		    			selectedItemsList.add((RecipeDescriptor)item.getData());
		    		}
		    		
                    for (RecipeDescriptor desc : selectedItemsList) {
                        // double-check itemDescriptor actually exists
                        Recipe item = recipeService.findRecipe(desc.getId());
                        // A recipe that is already gone from the store is only removed from the
                        // table.
                        if (item == null) {
                            context.listener.editor.recipeViewer.remove(desc);
                            continue;
                        }
                        // delete item
                        if (DescriptorActions.deleteItem(desc)) {
                            // try to remove it from display tables in bookshelf,
                            // if any
                            BookshelfView bookView = PerspectiveManager
                                    .getBookshelfView();
                            // A null viewer is passed when the bookshelf view is not open.
                            context.listener.editor.helper.removeFromBookshelf(
                                            desc,
                                            context.listener.editor.chapter,
                                            bookView != null ? bookView
                                                    .getTreeViewer() : null);
                            // and from main table in recipe view
                            RecipeView recipeView = PerspectiveManager.getRecipeView();
                            if (recipeView != null) {
                                recipeView.getTreeViewer().refresh();
                            }
                            // close all open editors of this type
                            // and refresh the list of open editors
                            CookbookActions.closeEditorsForType(desc);
                            CookbookActions.refreshOpenEditors();
                            context.listener.editor.recipeViewer.refresh();
                        }
                    }

                    // reload the recipes of the chapter
                    context.listener.editor.loadRecipes();
                    context.listener.editor.loadRecipes();
		    		
		    		// select the item at the previously selected position
		    		EditorManager.getInstance().selectItemAt(index, context.listener.editor.recipeViewer);
		    		context.listener.editor.showInBookshelf(context.listener.editor.chapter);
		        }
			}
			finally { 
				context.shell.setCursor(null);
			}
		}
	}
