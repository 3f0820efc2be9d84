package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.BrandsFormPage;
import com.dralevia.ui.IngredientsFormPage;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * A click listener for the shopping list.  A click on the item column opens the food of the item
 * in the foods editor, a click on the best buy column opens its brand in the brands editor.
 * 
 *
 */
class ShoppingListClickListener implements Listener {
	
	private ShoppingAndNutritionEditor editor;
	
	/**
	 * Constructor;
	 * @param editor the owning editor
	 */
	ShoppingListClickListener(ShoppingAndNutritionEditor editor) {
		this.editor = editor;
	}

	/**
	 * Opens the food or brand of the clicked item, depending on the column.
	 * @param event the click event
	 */
	public void handleEvent(Event event) {
		// Only the event's x and y are used; a point outside every cell yields no cell and the
		// event is ignored.
		Point pt = new Point(event.x, event.y);
		ViewerCell cell = editor.shoppingViewer.getCell(pt);
		if (cell == null) {
			return;
		}
		// first column is the item column
		if (cell.getColumnIndex() == 0) {
			Object o = cell.getElement();
			Ingredient ing = null;
			if (o instanceof ShoppingListItem) {
				ShoppingListItem sli = (ShoppingListItem) o;
				// Each link in the chain is checked, since an item without an ingredient, food or
				// food id has nothing to open.
				if (sli.getIngredient() != null && sli.getIngredient().getFood() != null && sli.getIngredient().getFood().getId() != null) {
					ing = sli.getIngredient();
					// open the food
					IngredientService svc = ServiceFactory.getInstance().getIngredientService();
					// The food is looked up again by id, and its name is the key used to select it
					// in the foods editor.
					Food food = svc.getFoodItem(ing.getFood().getId());
					if (food != null) {
						String key = food.getName();
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage();
						// If the foods editor cannot be opened, the error is logged and the click
						// is otherwise ignored.
						try {
							IngredientsSimpleFormEditor editor = (IngredientsSimpleFormEditor) page.openEditor(
									new IngredientsFormEditorInput("Foods Editor"), "com.taldelin.dralevia.ui.editors.IngredientsEditor");
							IngredientsFormPage formPage = editor.getIngredientsPage();
							formPage.getController().selectFood(key);

						} catch (PartInitException e) {
							Status s = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
							ShoppingAndNutritionEditor.LOG.log(s);
						}
					}
				}
			}
			return;
		}
		
		// third column is brand
		if (cell.getColumnIndex() == 2) {
			Object o = cell.getElement();
			Ingredient ing = null;
			if (o instanceof ShoppingListItem) {
				ShoppingListItem sli = (ShoppingListItem) o;
				// A brand needs both an ingredient, a brand and a brand id; the id as a string and
				// the name are passed to the brands editor to select it.
				if (sli.getIngredient() != null && sli.getIngredient().getBrand() != null && sli.getIngredient().getBrand().getId() != null) {
					ing = sli.getIngredient();
					// open the brand
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage();
					try {
						BrandsSimpleFormEditor brandEditor = (BrandsSimpleFormEditor) page.openEditor(
								new BrandsFormEditorInput("Foods Editor"), "com.taldelin.dralevia.ui.editors.BrandsEditor");
						BrandsFormPage formPage = brandEditor.getBrandsPage();
						formPage.getBrandPart().selectBrand(ing.getBrand().getId().toString(), ing.getBrand().getName());
					} catch (PartInitException e) {
						Status s = new Status(Status.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
						ShoppingAndNutritionEditor.LOG.log(s);
					}
				}
			}
			return;
		}
	}
}
