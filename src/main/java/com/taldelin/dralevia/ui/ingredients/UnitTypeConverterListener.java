/*
 * Converts ingredient amounts in the recipe editor's table between weight and volume units, as
 * chosen by the pressed button's data. A "volume" button converts rows with a generic weight unit,
 * and a "weight" button converts rows with a generic volume unit. A row is considered only when
 * its unit and food both have ids. Each converted row is refreshed on its own, and the editor is
 * marked modified. Any other button data does nothing.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.model.UnitType;
import com.taldelin.dralevia.core.util.adjust.ShopList;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * 
 * listener for converting generic units between weight and volume
 * 
 *
 */
public final class UnitTypeConverterListener extends SelectionAdapter {
	
	/** The editor. */
	private RecipeEditor editor;
	

	/**
	 * default constructor.
	 *
	 * @param editor1 editor
	 */
	public UnitTypeConverterListener(final RecipeEditor editor1) {
		this.editor = editor1;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void widgetSelected(final SelectionEvent event) {
		TableViewer ingredientViewer = editor.getIngredientViewer();
		Button button = (Button) event.getSource();
		String system = button.getData().toString();
		
		if (system.equals("volume")) {
			int cnt = ingredientViewer.getTable().getItemCount();
			// An empty table returns at once and leaves the editor unmodified.
			if (cnt == 0) {
				return;
			}
			
			ShopList shopList = new ShopList();
			for (int i = 0; i < cnt; i++) {
				Ingredient ingredient = (Ingredient) ingredientViewer.getElementAt(i);
				// Rows whose unit or food lacks an id are skipped.
				if (ingredient.getAmount() != null && ingredient.getAmount().getUnit() != null 
						&& ingredient.getAmount().getUnit().getId() != null
						&& ingredient.getFood() != null && ingredient.getFood().getId() != null) {
				
					Unit origUnit = ingredient.getAmount().getUnit();
					// Only weight units the shop list treats as generic are converted here. Volume
					// units and non-generic weights are left as they are.
					if (origUnit.getType() == UnitType.WEIGHT && shopList.isGeneric(origUnit.getId())) {
						shopList.convertUnitType(origUnit, ingredient, false);
						ingredientViewer.refresh(ingredient);
					}
				}
			}
			// The editor is marked modified whenever the table has rows, even if no row was
			// converted.
			editor.setModified(true);
		} else if (system.equals("weight")) {
			int cnt = ingredientViewer.getTable().getItemCount();
			// As with volume, an empty table returns without marking the editor modified.
			if (cnt == 0) {
				return;
			}
			
			ShopList shopList = new ShopList();
			for (int i = 0; i < cnt; i++) {
				Ingredient ingredient = (Ingredient) ingredientViewer.getElementAt(i);
				if (ingredient.getAmount() != null && ingredient.getAmount().getUnit() != null 
						&& ingredient.getAmount().getUnit().getId() != null
						&& ingredient.getFood() != null && ingredient.getFood().getId() != null) {

					Unit origUnit = ingredient.getAmount().getUnit();
					// This branch mirrors the volume one: generic volume units are converted to
					// weight, and every other row is left unchanged.
					if (origUnit.getType() == UnitType.VOLUME && shopList.isGeneric(origUnit.getId())) {
						shopList.convertUnitType(origUnit, ingredient, false);
						ingredientViewer.refresh(ingredient);
					}
				}
			}
			editor.setModified(true);
		}
	}
}
