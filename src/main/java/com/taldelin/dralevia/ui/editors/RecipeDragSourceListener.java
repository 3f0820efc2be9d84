package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * DragSourceListener for the Recipe viewer table.
 * Provides selected recipe items as the drag data.
 */
class RecipeDragSourceListener implements DragSourceListener {
    
    private CookBookEditor editor;
    
    RecipeDragSourceListener(CookBookEditor editor) {
        this.editor = editor;
    }

    @Override
    public void dragStart(DragSourceEvent dragSourceEvent) {

    }

    @Override
    public void dragSetData(DragSourceEvent dragSourceEvent) {
        // Supplies the recipe viewer's selected items as the drag data. ChapterDropTargetListener.drop
        // casts this data back to a List.
        dragSourceEvent.data = editor.getSelectedElements(editor.recipeViewer);
    }

    @Override
    public void dragFinished(DragSourceEvent dragSourceEvent) {

    }
}
