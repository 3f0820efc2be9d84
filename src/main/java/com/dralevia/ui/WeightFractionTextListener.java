/*
 * On each edit, parses the trimmed text of the editor's weightFractionText as a fraction. It flags
 * weightFractionField through flagFraction: true above 1, false otherwise.
 */
package com.dralevia.ui;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class WeightFractionTextListener implements ModifyListener {

    private RecipeDoubleClickListener editor;

    WeightFractionTextListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    public void modifyText(ModifyEvent event) {
        String text;
        if ((text = editor.weightFractionText.getText().trim()) != null && !text.isEmpty()) {
            try {
                Fraction fraction = Fraction.getFraction(text);
                Float num = fraction.floatValue();
                if (num > 1) {
                    RecipeDoubleClickListener.flagFraction(editor, editor.weightFractionField, true);
                } else {
                    RecipeDoubleClickListener.flagFraction(editor, editor.weightFractionField, false);
                }
            } catch (Exception e) {

            }
        }
    }

}
