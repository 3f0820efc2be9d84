/*
 * On every edit of a weight text field, finds the sibling control whose data is "weightcmb" and
 * flags it, true when the entered number exceeds 1. It then marks the editor dirty and notifies
 * the workbench editor.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class WeightTextListener implements ModifyListener {

    private RecipeDoubleClickListener editor;

    WeightTextListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    public void modifyText(ModifyEvent event) {
        String text;
        if ((text = ((Text) event.getSource()).getText().trim()) != null && !text.isEmpty()) {
            try {
                Composite composite;
                Control[] controls = (composite = ((Text) event.getSource()).getParent()).getChildren();
                for (Control control : controls) {
                    if (control.getData() != null && control.getData().toString().equals("weightcmb")) {
                        // Float.parseFloat takes decimals only. "1.5" flags true and "0.5" flags
                        // false, while a fraction like "3/2" throws and leaves the flag unchanged.
                        Float num = Float.parseFloat(text);
                        if (num > 1) {
                            // Only the first matching sibling is flagged. It must be a Text, or
                            // the cast throws and the catch swallows the exception.
                            RecipeDoubleClickListener.flagFraction(editor, (Text) control, true);
                        } else {
                            RecipeDoubleClickListener.flagFraction(editor, (Text) control, false);
                        }
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
        // Runs on every modification, whether or not the text was empty or parsed.
        editor.dirty = true;
        editor.editor.dirtyStateChanged();
    }

}
