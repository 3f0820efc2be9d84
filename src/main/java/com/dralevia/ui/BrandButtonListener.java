/*
 * Handles the brand buttons of an ingredient details page, choosing the action from the button's
 * data string, compared case-insensitively. Add appends a placeholder brand and opens it for
 * editing, Delete removes the selected brand and clears the preferred brand if it was that one,
 * and fav makes the selected brand the preferred one. Each of the three branches marks the page
 * and its editor dirty and sets resetBrandIds, which the brand label provider reads to decide
 * whether to clear its tracked brand ids on the next repaint.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class BrandButtonListener extends SelectionAdapter {
	
	private IngredientsDetailsPage page;
	
	BrandButtonListener(IngredientsDetailsPage page) {
		this.page = page;		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Button b = ((Button) e.getSource());
		String actionName = b.getData().toString();
		
		if (actionName.equalsIgnoreCase("Add")) {
			page.resetBrandIds = false;
			page.dirty = true;
			page.editorManager.markDirty();
			Brand brand = new Brand();
			brand.setName("[begin typing name of brand]");
			page.brandViewer.add(brand);

			// EDIT the new brand
			page.addingBrand = true;
			// Scrolling to the end and selecting the last row keeps the appended placeholder
			// visible before editElement opens its first column for typing.
			page.brandTable.setTopIndex(page.brandTable.getItemCount());
			page.brandTable.select(page.brandTable.getItemCount() - 1);
			page.brandViewer.editElement(brand, 0);
			if (page.brandAddHandler != null) {
				page.brandAddHandler.brandAdded();
			}
		} 
		else if (actionName.equalsIgnoreCase("Delete")) {
			page.resetBrandIds = true;
			page.dirty = true;
			page.editorManager.markDirty();
			page.addingBrand = false;
			ISelection selection = page.brandViewer.getSelection();
			if (selection == null) {
				return;
			}
			if (selection instanceof StructuredSelection) {
				StructuredSelection ss = 
					(StructuredSelection) selection;
				Object obj = ss.getFirstElement();
				int selectionIndex = page.brandViewer.getTable().getSelectionIndex();
				if (obj instanceof Brand) {
					Brand brand = (Brand) obj;
					// a brand that was never saved has no id yet
					if (brand.getId() != null && page.preferredBrandId == brand.getId()) {
						// Deleting the preferred brand resets the page to no preference: an id of
						// -1, an empty label and an empty Brand as the food's default brand.
						page.preferredBrandId = -1;
						page.preferredBrandText.setText("");					
						page.food.setDefaultBrand(new Brand());
					}								
					// Brands are removed from the page's backing list and other elements directly
					// from the viewer; the refresh below then redraws the table either way.
					page.brandList.remove(brand);
				} else {
					page.brandViewer.remove(ss.getFirstElement());
				}
				page.brandViewer.refresh();
				EditorManager.getInstance();
				// The selection index was read before the removal, so the old row position is what
				// gets passed on after the refresh.
				EditorManager.selectItemAt(selectionIndex, page.brandViewer);
			}
		}
		else if (actionName.equalsIgnoreCase("fav")) {
			UsageTracker.track(UsageEvent.CHANGE_THE_PREFERRED_BRAND);
			page.resetBrandIds = false;
			page.dirty = true;
			page.editorManager.markDirty();

			ISelection selection = page.brandViewer.getSelection();
			if (selection == null) {
				return;
			}
			page.addingBrand = false;
			if (selection instanceof StructuredSelection) {
				StructuredSelection ss = (StructuredSelection) selection;
				Object obj = ss.getFirstElement();
				if (obj instanceof Brand) {
					Brand brand = (Brand) obj;
					if (brand.getId()==null){
						// brand is new.
						// Get brand id from database if it exists. 
						IngredientService service = ServiceFactory.getInstance().getIngredientService();
						Set<Brand> brands = service.getBrandsByName(brand.getName());
						// An unsaved brand whose name has no match in the database cannot become
						// preferred, so the handler returns with the preference unchanged;
						// otherwise the first match's id is copied onto the table's brand.
						if (brands.isEmpty()) {
							return;
						} else {
							Brand dbBrand = brands.iterator().next();
							brand.setId(dbBrand.getId());
						}
					}

					// No change
					if (brand.getId() == page.preferredBrandId) {
						return;
					}
					
					// The label, the page's preferred id and the food's default brand are updated
					// together, then the viewer is refreshed so the label provider re-marks which
					// row says (Preferred).
					page.preferredBrandText.setText(brand.getName());
					page.preferredBrandId = brand.getId();
					page.food.setDefaultBrand(brand);
					page.brandViewer.refresh(true);
					page.brandViewer.refresh(obj);
				}
			}
		}

	}

}
