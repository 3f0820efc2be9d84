/*
 * Asks an ingredient editor panel to apply a REPLACE action built from the panel's quantity, name
 * and comment fields. A non-blank name must match at least one food from the ingredient service.
 * Otherwise the user is told, focus returns to the name field and nothing is replaced. A blank
 * name skips the check.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.IngredientService;
import com.taldelin.dralevia.ui.importer.ListAction;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ReplaceIngredientListener implements SelectionListener {

    private IngredientEditorPanel panel;

    private final IngredientService ingredientService;

    /**
     * Constructor.
     * 
     * @param panel
     * @param ingredientService
     */
    ReplaceIngredientListener(IngredientEditorPanel panel, IngredientService ingredientService) {
        this.panel = panel;
        this.ingredientService = ingredientService;
    }

    public void widgetSelected(SelectionEvent e) {
        List ingredients = null;
        if (panel.nameText.getText() != null && !panel.nameText.getText().trim().isEmpty()) {
            ingredients = ingredientService.findFoodByName(panel.nameText.getText().trim());
            if (ingredients.size() == 0) {
                Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("replacement.not.in.list"), PluginActivator.getDefault().getImage("food"));
                panel.nameText.forceFocus();
                return;
            }
        }

        String part1 = panel.quantityText.getText(); // quantity
        String part2 = panel.nameText.getText(); // name of ingredient
        String part3 = panel.commentText.getText(); // comment

        if (part1 == null)
            part1 = "";
        if (part2 == null)
            part2 = "";
        if (part3 == null)
            part3 = "";

        // Null parts have become empty strings, so the entry always has three fields: quantity
        // "2", name "flour" and no comment give "2", separator, "flour", separator, then nothing.
        String combinedEntry = part1 + "\u03d0" + part2 + "\u03d0" + part3;
        panel.applyAction(ListAction.REPLACE, combinedEntry);
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
}
