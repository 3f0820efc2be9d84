/*
 * Sends Tab key traversal from a text field into the recipe editor's ingredient table. Tab forward
 * starts cell editing on the first ingredient row; when the table is empty, it first creates a
 * blank ingredient and adds it to the recipe. If the editor holds scanned ingredients, they are
 * cleared and a new row is added instead. Shift+Tab returns focus to the text widget. Setting doit
 * to false in each handled case stops the default focus move.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Ingredient table traverse listener handling tab navigation.
 * 
 * 
 */
public final class IngredientTableTraverseListener implements TraverseListener {
	
	/** The text. */
	private Text text;
	
	/** The editor. */
	private RecipeEditor editor;

	/**
	 * default constructor.
	 * 
	 * @param editor1 recipe editor
	 * @param text1 text widget for tab
	 * 
	 */
	public IngredientTableTraverseListener(final RecipeEditor editor1, final Text text1) {
		this.editor = editor1;
		this.text = text1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void keyTraversed(final TraverseEvent event) {
		if (event.character == '\t') { 
			TableViewer ingredientViewer = editor.getIngredientViewer();
			Recipe recipe = editor.getRecipe();
			if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
				// tabbing forward starts editing the first ingredient row
				if (ingredientViewer == null) {
					return;
				}
				
				Ingredient addedIngredient = null;
				// With rows present, editing starts on row 0. Otherwise a blank ingredient is
				// built with an empty Brand, an Amount holding an empty Unit, and a Food. Its
				// display order is the item count, which is 0 here.
				int cnt = ingredientViewer.getTable().getItemCount();
				if (cnt > 0) {
					TableItem item = ingredientViewer.getTable().getItem(0);
					addedIngredient = (Ingredient) item.getData();
				} else  {
					addedIngredient = new Ingredient();
					
					Brand b = new Brand();
					addedIngredient.setBrand(b);
					addedIngredient.setDisplayOrder(ingredientViewer.getTable().getItemCount());
					
					Amount a = new Amount();
					a.setUnit(new Unit());
					addedIngredient.setAmount(a);
					addedIngredient.setFood(new Food());
					addedIngredient.setRecipeDescriptor(null);
					if (recipe != null) {
						// The recipe's list is created if it is null, so the add below always has
						// a list.
						if (recipe.getIngredients() == null) {
							recipe.setIngredients(new ArrayList<Ingredient>());
						}
						recipe.getIngredients().add(addedIngredient);
					}
					ingredientViewer.refresh();
				}
				
				// Scanned ingredients are replaced by an empty list and a new row, so the blank
				// ingredient created above is dropped along with the old list.
				if (editor.hasScannedIngredients()) {
					editor.clearIngredients();
					
					recipe.setIngredients(new ArrayList<Ingredient>());
					editor.showIngredients(recipe);
					
					RecipeHelper.getInstance().addIngredientRow(editor, true, false);
					event.doit = false;
				} else {
				
					ingredientViewer.editElement(addedIngredient, 0);
					event.doit = false;
				}
			} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				// Shift+Tab moves focus back to the text widget this listener was built with.
				text.forceFocus();
				event.doit = false;
			}
		}
	}
}
