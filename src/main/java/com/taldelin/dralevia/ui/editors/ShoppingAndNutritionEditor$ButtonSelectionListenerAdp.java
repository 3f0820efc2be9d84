package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

public class ShoppingAndNutritionEditor$ButtonSelectionListenerAdp extends SelectionAdapter {

    private ShoppingAndNutritionEditor editor;

    public ShoppingAndNutritionEditor$ButtonSelectionListenerAdp(ShoppingAndNutritionEditor editor) {
        this.editor=editor;
    }

    /**
     * Buttons are told apart by tooltip text, so the tooltips must match these message keys
     * exactly.
     */
    public void widgetSelected(SelectionEvent e) {
        Button b=(Button)e.getSource();
        if (b.getToolTipText().equals(ButtonMessages.getMessage("shoppinglist.add.item"))) {
            // A blank user-added item is appended with empty strings, not nulls, so the label
            // provider shows empty cells.
            ShoppingListItem sli=new ShoppingListItem();
            sli.setHeader(false);
            sli.setUseradded(true);
            sli.setItemName("");
            sli.setHaveit(false);
            sli.setBestBuy("");
            sli.setMeasure("");
            sli.setPrice("");
            editor.shoppingList.getItems().add(sli);
            editor.tableViewer.refresh();
            // Starts editing column 2, which shows the item name for non-header rows.
            editor.tableViewer.editElement(sli, 2);
        }
        else if (b.getToolTipText().equals(ButtonMessages.getMessage("modify.shoppinglist.settings"))) {
            editor.modifySettings(true);
        }
    }

}
