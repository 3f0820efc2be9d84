/*
 * Supplies the text and image for each column of an ingredient table. A row is either a String
 * array, whose cells are shown as they are, or an Ingredient. For an Ingredient, column 0 shows
 * the food name, column 1 the quantity and unit name, column 2 the brand name and package size,
 * and column 3 the brand price as a float string. Column 4 carries only an image, and any element
 * of another type gets empty text.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Money;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class IngredientLabelProvider2 extends LabelProvider implements
        ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
	    
	    // Array rows never get an image, so the column-4 image appears only on non-array elements.
	    if ( element instanceof String [] ) {
	        return null;
	    }
	    
	    // Every non-array row shows the same "equivAdd" image in column 4.
	    if ( columnIndex == 4 ) {
	        PluginActivator plugin = PluginActivator.getDefault();
	        Image img2 = plugin.getImage("equivAdd");
	        return img2;
	    }
	    return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String text = ""; //$NON-NLS-1$
		switch (columnIndex) {
		case 0:
			if (element instanceof String[]) {
				String[] row = (String[]) element;
				// Array rows are indexed by column number, so an array must hold at least four
				// cells to fill columns 0 to 3.
				text = row[columnIndex];
			} else if (element instanceof Ingredient) {
				Ingredient ingredient = (Ingredient) element;
				// The food and its name are both checked for null.
				Food food = ingredient.getFood();
				if (food != null && food.getName() != null) {
					text = food.getName();
				} else {
					text = "";
				}
			} 
			break;
		case 1:
			if (element instanceof String[]) {
				String[] row = (String[]) element;
				text = row[columnIndex];
			} else if (element instanceof Ingredient) {
				Ingredient ingredient = (Ingredient) element;
				Amount amount = ingredient.getAmount();
				if (amount != null) {
					String quantityString = amount.getQuantityString();

					if ( amount.getUnit() != null ) {
						quantityString = quantityString + " " + amount.getUnit().getName();
					}

					// Example: quantity string "2" with a unit named "cups" gives "2 cups"; a null
					// unit leaves just "2".
					text = quantityString;
				} else {
					text = "";
				}
			}
			break;
		case 2:
			if (element instanceof String[]) {
				String[] row = (String[]) element;
				text = row[columnIndex];
			} else if (element instanceof Ingredient) {
				Ingredient ingredient = (Ingredient) element;
				if (ingredient.getBrand() != null) {
					text = ingredient.getBrand().getName();
					if (ingredient.getBrand().getPackageSize() != null) {
						Amount pkgSize = ingredient.getBrand().getPackageSize();
						if ( pkgSize.getQuantityString() != null ) {
							// Example: brand "Sunny" with package quantity "16" and unit "oz"
							// gives "Sunny ,16 oz".
							text = text +" ," + pkgSize.getQuantityString();
						}
						
						if ( pkgSize.getUnit() != null ) {
							text = text + " " + pkgSize.getUnit().getName();
						}
					} 
					
				}
			}
			break;
		case 3:
			if (element instanceof String[]) {
				String[] row = (String[]) element;
				text = row[columnIndex];
			} else if (element instanceof Ingredient) {
				Ingredient ingredient = (Ingredient) element;
				if (ingredient.getBrand() != null) {
					// Both the price and its value are checked for null.
					Money price = ingredient.getBrand().getPrice();
					if ( price != null && price.getBigDecimalValue() != null ) {
						// The value passes through float before printing. Example: a price of 2.50
						// is shown as "2.5".
						Float val = new Float(price.getBigDecimalValue().floatValue());
						text = String.valueOf(val.floatValue());	
					} else {
						text = "";
					}
				}

			}
		}
		return text;
	}
}
