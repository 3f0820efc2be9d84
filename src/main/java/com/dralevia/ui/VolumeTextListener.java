/*
 * On every edit of a volume text field, finds the sibling control whose data is "volcmb" and flags
 * it through flagFraction, true when the entered fraction exceeds 1. It then marks the editor
 * dirty and notifies the workbench editor.
 */
package com.dralevia.ui;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

class VolumeTextListener implements ModifyListener {

    private RecipeDoubleClickListener editor;

    VolumeTextListener(RecipeDoubleClickListener editor) {
        this.editor = editor;
    }

    public void modifyText(ModifyEvent event) {
        String text;
        if ((text = ((Text) event.getSource()).getText().trim()) != null && !text.isEmpty()) {
            try {
                Composite composite;
                Control[] controls = (composite = ((Text) event.getSource()).getParent()).getChildren();
                for (Control control : controls) {
                    // Only the first matching sibling is flagged. It must be a Text; any other
                    // control causes a ClassCastException, which the catch swallows.
                    if (control.getData() != null && control.getData().toString().equals("volcmb")) {
                        // Accepts forms such as "3/2", "1 1/2" or "1.5", each 1.5 and flagged
                        // true. Parsing happens inside the loop, so with no "volcmb" sibling the
                        // text is never parsed.
                        Fraction fraction = Fraction.getFraction(text);
                        Float num = fraction.floatValue();
                        if (num > 1) {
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
        // Runs on every modification, including empty or unparseable text, because it sits outside
        // both the if and the try.
        editor.dirty = true;
        editor.editor.dirtyStateChanged();
    }

}
