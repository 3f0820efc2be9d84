/*
 * Supplies drag-and-drop data for a category editor: when a drop target asks for data, it hands
 * over the items selected in the editor's recipe viewer.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

class CategoryDragListener implements DragSourceListener {

    private CategoryEditor editor;

    CategoryDragListener(CategoryEditor categoryEditor) {
        this.editor = categoryEditor;
    }

    public void dragStart(DragSourceEvent event) {
    }

    public void dragSetData(DragSourceEvent event) {
        event.data = this.editor.getSelectedItems(this.editor.recipeViewer);
    }

    public void dragFinished(DragSourceEvent event) {
    }
}
