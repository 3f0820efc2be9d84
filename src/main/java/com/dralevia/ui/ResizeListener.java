package com.dralevia.ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Listener used to trigger re-layout of the given editor.
 */
class ResizeListener extends ControlAdapter {

    private RecipeDoubleClickListener editor;

    ResizeListener(RecipeDoubleClickListener editor) {
        super();
        this.editor = editor;
    }

    /**
     * Any resize of the watched control triggers a full relayout of the editor.
     */
    public void controlResized(ControlEvent e) {
        editor.relayout();
    }

}
