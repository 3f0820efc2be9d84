/*
 * On each edit, parses the trimmed text of the editor's foodFractionText as a fraction. It flags
 * foodFractionField through flagFraction: true when the value exceeds 1, false otherwise.
 */
package com.dralevia.ui;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class FoodFractionTextListener implements ModifyListener {

    private RecipeDoubleClickListener editor;

    FoodFractionTextListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    public void modifyText(ModifyEvent event) {
        String text;
        if ((text = editor.foodFractionText.getText().trim()) != null && !text.isEmpty()) {
            try {
                Fraction fraction = Fraction.getFraction(text);
                Float num = fraction.floatValue();
                if (num > 1) {
                    RecipeDoubleClickListener.flagFraction(editor, editor.foodFractionField, true);
                } else {
                    RecipeDoubleClickListener.flagFraction(editor, editor.foodFractionField, false);
                }
            } catch (Exception e) {

            }
        }
    }

}
