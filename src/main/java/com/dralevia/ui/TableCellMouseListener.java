package com.dralevia.ui;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;

/**
 * This class is used when a click on a table cell has been detected. It will then start editing the cell beneath the mouse.
 */
class TableCellMouseListener implements MouseListener {

    private IngredientDialog viewer;

    /**
     * This is created when mouse is clicked on any table cell in the ingredient
     * table.
     */
    TableCellMouseListener(IngredientDialog ingredientDialog) {
        viewer = ingredientDialog;
    }

    /**
     * Editing starts on mouse up, and only while the table has focus and has a selected row. It
     * edits the first selected element in the column under the pointer, which may not be the row
     * under the pointer.
     */
    public void mouseUp(MouseEvent e) {
        Point pt = new Point(e.x, e.y);

        StructuredSelection selection = (StructuredSelection) viewer.table
                .getSelection();

        // We want to check if focus is inside the table
        if (!viewer.table.getTable().isFocusControl()) {
            return;
        }
        // This is null when the pointer is over no cell, and then nothing is edited.
        ViewerCell cell = viewer.table.getCell(pt);
        if (!selection.isEmpty()) {
            Object element = selection.getFirstElement();
            if (null != cell) {
                viewer.table.editElement(element, cell.getColumnIndex());
            }
        }
    }

    /**
     * Mouse down and double click are ignored; only mouse up starts editing.
     */
    public void mouseDown(MouseEvent e) {
    }

    public void mouseDoubleClick(MouseEvent e) {
    }
}
