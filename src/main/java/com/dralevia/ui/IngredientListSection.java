/*
 * Edits the brand column of a recipe editor's ingredient table. It keeps the brand names of the
 * current row's food in brandNames as the combo's choices. getValue turns an ingredient's brand
 * into an index into that list, and setValue turns an index back into a Brand on the ingredient.
 * loadBrands rebuilds the list on activate, refresh and getValue, and whenever the combo gains
 * focus or Delete is released, so the list must match the row before setValue indexes into it.
 * Picking "<add new brand>" opens a NewBrandDialog, and a changed pick marks the editor modified.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.service.BrandService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;

public class IngredientListSection extends EditingSupport implements
                                                            FocusListener,
                                                            KeyListener,
                                                            SelectionListener {

	/**
	 * Choices for the brand combo as loadBrands builds them. An ingredient's brand is held in the
	 * cell as an index into this array, so the array must be reloaded for each row's food.
	 */
	private String[] brandNames;
    /**
     * Last combo selection index. A value of -1 (no selection, as read in refreshBrands) makes the
     * next setValue record the pick without marking the editor modified.
     */
    private int selectedIndex;
	/** The recipe editor whose ingredient table this brand cell belongs to. */
	private RecipeEditor editor;

	static {
		Logger.getLogger(IngredientListSection.class);
	}

	IngredientListSection(RecipeEditor editor, ColumnViewer viewer) {
		super(viewer);
		this.editor = editor;
	}

	/**
	 * Loads the brand list again for the food (after a brand was added to it).
	 */
	final void refresh(long foodId) {
		loadBrands(foodId);
	}

	/**
	 * Index of the brand name in the brand list; see indexOfBrand.
	 */
	final int indexOf(String name) {
		return indexOfBrand(name);
	}

	/**
	 * Makes the ingredient's brands the choices of the brand cell (none without a food).
	 */
	final void activate(Ingredient ingredient) {
		// -1 tells loadBrands there is no food, which leaves only a blank choice.
		long foodId = -1;
		if (ingredient != null && ingredient.getFood() != null && ingredient.getFood().getId() != null) {
			foodId = ingredient.getFood().getId().longValue();
		}
		loadBrands(foodId);
	}

    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return null;
    }

	@Override
	protected Object getValue(Object element) {
		CCombo brandCombo = (CCombo) ((VisibleComboCellEditor) getCellEditor(element))
		        .getControl();
		String brandText = brandCombo.getText();
		int idx = 0;
		if (element instanceof Ingredient) {
			Ingredient ingredient = (Ingredient) element;
			// Without a food id, the list from the previous load is kept.
			if (ingredient.getFood() != null && ingredient.getFood().getId() != null) {
				loadBrands(ingredient.getFood().getId().longValue());
			}
			Object brand = ingredient.getBrand();
			String brandTxt = "";
			if (brand != null && ((Brand) brand).getName() != null) {
				brandTxt = ((Brand) brand).getName();
			}
			// prefer the text shown in the combo when it differs from the ingredient's brand
			if (!brandText.equalsIgnoreCase(brandTxt)) {
				brandTxt = brandText;
			}
			// With choices [" ", "<add new brand>", "Acme"], combo text "acme" gives 2 and unknown
			// text gives 0.
			idx = indexOfBrand(brandTxt);
		}
		return idx;
	}

	@Override
	protected void setValue(Object element, Object value) {
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		String txt = value.toString();

		// -1, or an index past the list, clears the brand: with three choices, value 3 gives no
		// brand. Only the row is updated, and the modified flag is left alone.
		if (txt.equals("-1") || Integer.parseInt(txt) >= brandNames.length) {
			if (element instanceof Ingredient) {
				Ingredient ingr = (Ingredient) element;
				ingr.setBrand(null);
				getViewer().update(ingr, null);
			}
			return;
		}

		int idx = Integer.parseInt(value.toString());
		// Only a change from a known earlier index counts as an edit.
		if (selectedIndex == -1) {
			this.selectedIndex = idx;
		} else if (idx != this.selectedIndex) {
			this.selectedIndex = idx;
			editor.setModified(true);
		}

		// The name is trimmed next, so the blank first entry falls to the else branch below and
		// gets an empty Brand.
		txt = brandNames[Integer.parseInt(value.toString())];
		if (element instanceof Ingredient) {
			Ingredient ingredient = (Ingredient) element;
			String newBrand = "";
			if (!txt.toString().trim().isEmpty()) {
				newBrand = txt.toString().trim();
				if (!newBrand.isEmpty()) {
					boolean found = false;
					if (brandNames != null) {
						for (String bName : brandNames) { // need to check ignore case here as well
							if (bName.equalsIgnoreCase(newBrand)) {
								found = true;
								break;
							}
						}
					}
					if (found) {
						// Picking the add entry leaves the ingredient's brand as it was;
						// widgetSelected opens the dialog for it.
						if (newBrand.equals("<add new brand>")) {
							((VisibleComboCellEditor) getCellEditor(element)).getControl();
						} else {
							ingredient.setBrand(brandService.findAllBrandsByName(newBrand)
							        .iterator().next());
							// take the first brand with that name
						}
					} else {
						// A name not in the list gets an empty Brand and an info dialog asking the
						// user to choose a brand.
						ingredient.setBrand(new Brand());
						Image icon = PluginActivator.getDefault().getImage("recipe");
						Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
						        AppMessages.getMessage("choose.brand"), icon);
					}
				}
			} else { // blank brand name
				ingredient.setBrand(new Brand());
			}
			getViewer().update(ingredient, null);
		}
	}

	public final void loadBrands(long foodId) {
		BrandService brandService = ServiceFactory.getInstance().getBrandService();
		// Without a food the list holds one blank entry and no add entry.
		if (foodId == -1) {
			this.brandNames = new String[1];
			brandNames[0] = " ";
			return;
		}

		List<Brand> list = brandService.findBrandsByFoodIdOrdered(foodId);
		Iterator<Brand> brs = list.iterator();
		// Two fixed entries come first, so brand i of the ordered list sits at index i + 2; brands
		// A and B give [" ", "<add new brand>", A, B].
		this.brandNames = new String[list.size() + 2];
		brandNames[0] = " ";
		brandNames[1] = "<add new brand>";
		int ix = 2;

		while (brs.hasNext()) {
			Brand brand = brs.next();
			brandNames[ix++] = brand.getName();
		}
		// With no brands, the list is rebuilt as an empty string plus the add entry.
		if (list.size() == 0) {
			this.brandNames = new String[2];
			this.brandNames[0] = "";
			this.brandNames[1] = "<add new brand>";
		}
	}

	public final CellEditor editorFor(Object element) {
		return getCellEditor(element);
	}

	public void focusGained(FocusEvent e) {
		refreshBrands();
	}

	private void refreshBrands() {
		// The combo's current index is saved before the list is rebuilt, so setValue can tell
		// whether the choice changed.
		CCombo brandCombo = (CCombo) ((VisibleComboCellEditor) getCellEditor(0)).getControl();
		selectedIndex = brandCombo.getSelectionIndex();

		long foodId = -1;
		// The cast requires the element of the focused row to be an Ingredient.
		Ingredient ingr = (Ingredient) getViewer().getColumnViewerEditor().getFocusCell()
		        .getViewerRow().getElement();
		if (ingr.getFood() != null && ingr.getFood().getId() != null) {
			foodId = ingr.getFood().getId();
			loadBrands(foodId);
		} else {
			loadBrands(foodId);
		}
	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * Answer the index of 'name' in the list of food brands or zero if the item cannot be found.
	 *
	 * @param name
	 *            the brand name to be searched for
	 * @return the index of the name in the list, else zero
	 */
	public final int indexOfBrand(final String name) {

		int result = 0;
		// A blank or whitespace-only name maps to the blank first entry without any search.
		if (name.trim().isEmpty()) {
			return result; // no matching brand found
		}

		// Starting at 1 skips the blank entry. The match ignores case and the first hit wins, so
		// "ACME" finds "Acme" at 2 in [" ", "<add new brand>", "Acme"].
		for (int i = 1; i < this.brandNames.length; i++) {
			if (name.equalsIgnoreCase(this.brandNames[i])) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CCombo combo = (CCombo) e.getSource();
		String txt = combo.getText();
		// Only the add entry reacts here. The food id stays -1 when nothing is selected or when
		// the first selected ingredient has no food id.
		if (txt.equalsIgnoreCase("<add new brand>")) { // add brand
			StructuredSelection selection = (StructuredSelection) getViewer()
			        .getSelection();
			long id = -1;
			Ingredient ingr = null;
			if (!selection.isEmpty()) {
				ingr = (Ingredient) selection.getFirstElement();
				if (ingr.getFood() != null && ingr.getFood().getId() != null) {
					id = ingr.getFood().getId();
				}
			}
			NewBrandDialog dialog = new NewBrandDialog(combo.getShell(), this, combo, id, ingr,
			        editor);
			dialog.open();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.keyCode == SWT.DEL) { // delete
			// Delete sets the cell editor to -1, the value setValue reads as no brand, then
			// reloads the choices for the focused row.
			VisibleComboCellEditor brandComboCellEditor = (VisibleComboCellEditor) getCellEditor(null);
			brandComboCellEditor.setValue(-1);
			refreshBrands();
		}
	}
}
