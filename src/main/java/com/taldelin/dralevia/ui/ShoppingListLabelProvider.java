/*
 * Supplies the text and images for the columns of the shopping list table, which holds two kinds
 * of rows. A String[] row is shown as its own entries, one per column, with no image, while an
 * Ingredient row is read from its food, amount and brand. Columns 0 to 3 carry text and column 4
 * only an icon, and any case that matches nothing gives an empty string.
 */
package com.taldelin.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Money;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ShoppingListLabelProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int index) {
        if (element instanceof String[])
            return null;

        // Rows that are not String[] get the add icon, and only in column 4.
        if (index == 4) {
            return PluginActivator.getDefault().getImage("equivAdd");
        }
        return null;
    }

    public String getColumnText(Object obj, int index) {
        String text = "";

        switch (index) {
            case 0:
                // String[] rows show the entry at the column index, so such an array needs at
                // least four entries to fill columns 0 to 3.
                if (obj instanceof String[]) {
                    String[] element = (String[]) obj;
                    return element[index];
                } else if (obj instanceof Ingredient) {
                    Ingredient ing = (Ingredient) obj;
                    Food food = ing.getFood();
                    if (food.getName() != null)
                        return food.getName();
                    else
                        return "";
                }
                break;
            case 1:
                if (obj instanceof String[]) {
                    String[] element = (String[]) obj;
                    return element[index];
                } else if (obj instanceof Ingredient) {
                    Ingredient ing = (Ingredient) obj;
                    Amount amt = ing.getAmount();
                    if (amt != null) {

                        // Joins quantity and unit with a space, so quantity 2 with unit cup gives
                        // "2 cup"; with no unit only the quantity is shown.
                        String amount = amt.getQuantityString();
                        if (amt.getUnit() != null) {
                            amount = amount + " " + amt.getUnit().getName();
                        }
                        return amount;
                    } else
                        return "";
                }
                break;
            case 2:
                if (obj instanceof String[]) {
                    String[] element = (String[]) obj;
                    return element[index];
                } else if (obj instanceof Ingredient) {
                    Ingredient ingt = (Ingredient) obj;
                    Amount amt = null;
                    // With no brand the case breaks and the column shows an empty string.
                    if (ingt.getBrand() != null) {
                        String bestBuy = "";
                        bestBuy = ingt.getBrand().getName();
                        if (ingt.getBrand().getPackageSize() != null) {
                            amt = ingt.getBrand().getPackageSize();
                            if (amt.getQuantityString() != null) {
                                // Builds the name, then " ," with the package quantity, then the
                                // unit, so brand X with a 16 oz package gives "X ,16 oz".
                                bestBuy = bestBuy + " ," + amt.getQuantityString();
                            }
                            if (amt.getUnit() != null) {
                                bestBuy = bestBuy + " " + amt.getUnit().getName();
                            }
                        }
                        return bestBuy;
                    }
                }
                break;
            case 3:
                if (obj instanceof String[]) {
                    String[] element = (String[]) obj;
                    return element[index];
                } else if (obj instanceof Ingredient) {
                    Ingredient ingt = (Ingredient) obj;
                    if (ingt.getBrand() != null) {

                        Money mny = ingt.getBrand().getPrice();
                        float singleUnitPrice = 0.0f;
                        if (mny.getBigDecimalValue() != null) {
                            // The BigDecimal price is shown by way of float, so 3.50 becomes "3.5"
                            // without its trailing zero.
                            singleUnitPrice = new Float(mny.getBigDecimalValue().floatValue()).floatValue();

                            return String.valueOf(singleUnitPrice);
                        } else
                            return "";

                    }
                }
                break;
            default:
                break;
        }
        return text;
    }
}
