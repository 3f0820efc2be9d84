/*
 * Sets the widths of the six ingredient table columns each time the table's container is resized.
 * When the container's client width equals the width saved in the workbench preference store, each
 * column width is read back from its own preference key. Otherwise the new width is saved and the
 * usable width is split by fixed percentages. The usable width leaves out the table borders and,
 * when the rows overflow the visible height, the vertical scroll bar.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

/**
 * Sizes the ingredient table columns when their container is resized.
 */
class IngredientColumnResizer extends ControlAdapter {
    private final TableViewerColumn postQualifierColumn;
    private final TableViewerColumn ingredientColumn;
    private final TableViewerColumn brandColumn;
    private final Composite tableContainer;
    private final TableViewerColumn unitColumn;
    private final TableViewerColumn preQualifierColumn;
    private final TableViewerColumn quantityColumn;

    /**
     * Control resized.
     *
     * @param event
     *            the event
     */
    @Override
    public void controlResized(ControlEvent event) {
        Rectangle areaRectangle = tableContainer.getClientArea();
        Table table = editor.ingredientsViewer.getTable();
        Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        
        // A border is taken off each side, so a 620-pixel area with a 2-pixel border leaves 616.
        int width = areaRectangle.width - 2 * table.getBorderWidth();
        // If the table's preferred height is more than the area's height plus the header, not
        // every row fits, so the scroll bar's width comes off as well.
        if (preferredSize.y > areaRectangle.height + table.getHeaderHeight()) {
            // Vertical scroll bar will be visible
            Point vBarSize = table.getVerticalBar().getSize();
            width -= vBarSize.x;
        }
        IPreferenceStore   store = PlatformUI.getPreferenceStore();

        // The saved width is the raw client width, not the usable width. A key with no stored or
        // default value reads as 0, so a first resize to any nonzero width takes the percentage
        // branch.
        int oldWidth = store.getInt("ingredients.width");
        if (oldWidth == areaRectangle.width) {
            // restore the stored column widths
            int columnWidth = store.getInt("RecipeIngredient.Quantity");
            quantityColumn.getColumn().setWidth(columnWidth);
            
            columnWidth = store.getInt("RecipeIngredient.Unit");
            unitColumn.getColumn().setWidth(columnWidth);
            
            columnWidth = store.getInt("RecipeIngredient.Pre_Qualifier");
            preQualifierColumn.getColumn().setWidth(columnWidth);
            
            columnWidth = store.getInt("RecipeIngredient.Ingredient");
            ingredientColumn.getColumn().setWidth(columnWidth);
            
            columnWidth = store.getInt("RecipeIngredient.Post_Qualifier");
            postQualifierColumn.getColumn().setWidth(columnWidth);
            
            columnWidth = store.getInt("RecipeIngredient.Brand");
            brandColumn.getColumn().setWidth(columnWidth);
            
        } else {
            // The new client width is stored as a string, which getInt parses back on the next
            // resize.
            store.putValue("ingredients.width", String.valueOf(areaRectangle.width));
            Point oldSize = table.getSize();
            oldWidth = oldSize.x;
            int pos = areaRectangle.width;
            
            // The shares 10, 10, 20, 25, 20 and 15 add up to 100 percent. Integer division rounds
            // each one down, so a width of 333 gives 33, 33, 66, 83, 66 and 49, leaving 3 pixels
            // unused.
            quantityColumn.getColumn().setWidth(width * 10 / 100);
            unitColumn.getColumn().setWidth(width * 10 / 100);
            preQualifierColumn.getColumn().setWidth(width * 20 / 100);
            ingredientColumn.getColumn().setWidth(width * 25 / 100);
            postQualifierColumn.getColumn().setWidth(width * 20 / 100);
            brandColumn.getColumn().setWidth(width * 15 / 100);
        }
    }

    /** The recipe editor that owns the ingredient table. */
    private RecipeEditor editor;
    /**
     * Arguments go to fields by position. The first column becomes the post-qualifier column, the
     * second the ingredient column and the third the brand column. The container follows, then the
     * unit, pre-qualifier and quantity columns.
     */
    IngredientColumnResizer(RecipeEditor recipeEditor, TableViewerColumn ingQualifierColumn, TableViewerColumn ingAmtColumn,
        TableViewerColumn ingNameColumn, Composite components, TableViewerColumn ingUnitColumn,
        TableViewerColumn ingPromptColumn,  TableViewerColumn ingCalColumn) {

        super();
        this.editor = recipeEditor;
        this.postQualifierColumn = ingQualifierColumn;
        this.ingredientColumn = ingAmtColumn;
        this.brandColumn = ingNameColumn;
        this.tableContainer = components;
        this.unitColumn = ingUnitColumn; 
        this.preQualifierColumn = ingPromptColumn;
        this.quantityColumn = ingCalColumn;
    }

}
