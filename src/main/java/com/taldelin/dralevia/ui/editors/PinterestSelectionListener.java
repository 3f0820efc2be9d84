/*
 * Cancels the ongoing capture when its button is selected, delegating to the editor's static
 * cancelCapture.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PinterestSelectionListener extends SelectionAdapter {

    private PinterestEditor editor;

    PinterestSelectionListener(PinterestEditor pinterestEditor) {
        this.editor = pinterestEditor;
    }

    public void widgetSelected(SelectionEvent event) {
        PinterestEditor.cancelCapture(this.editor);
    }
}
