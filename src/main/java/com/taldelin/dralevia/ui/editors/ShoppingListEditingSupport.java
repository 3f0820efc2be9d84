package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.ShoppingListItem;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Contains logic to provide a cell editor on the shopping list item so editing
 * such items as the bestbuy for an item or the amount to purchase can be provided
 * directly on the table.
 * 
 *
 */
class ShoppingListEditingSupport extends EditingSupport {
	/**
	 * The table itself.
	 */
	private TableViewer viewer = null;
	
	/**
	 * The column number that is being edited.
	 */
	private int column = 0;
	
	/**
	 * Use the ShoppingList form editor;
	 */
	private ShoppingAndNutritionEditor editor;
	
	/**
	 * Constructor that takes in all items required to initialize the editing support
	 * @param viewer the table viewer
	 * @param col the column within the table
	 */
	public ShoppingListEditingSupport(ShoppingAndNutritionEditor editor, ColumnViewer viewer, int col) {
		super(viewer);
		this.editor = editor;
		this.viewer = (TableViewer) viewer;
		// Each instance creates a new TextCellEditor and stores it on the editor, so the one built
		// last is shared by every column.
		editor.cellEditor = new TextCellEditor(this.viewer.getTable());
		this.column = col;
	}

	/**
	 * True if the column can be edited.  Only the item, amount and best buy columns can be edited;
	 * the amount of a regular item, otherwise only user added items.
	 * @param element the row in the table
	 * @return true if the cell can be edited
	 */
	@Override
	protected boolean canEdit(Object element) {
		// Only columns 0 to 2 can be edited.
		if (column > 2) {
			return false;
		}
		if (!(element instanceof ShoppingListItem)) {
			return false;
		}
		ShoppingListItem sli = (ShoppingListItem) element;
		// In column 1, regular items that are neither headers nor subheaders are editable;
		// otherwise the item must be user added.
		if (column == 1) {
			if (!sli.isHeader() && !sli.isSubHeader() && !sli.isUseradded()) {
				return true;
			}
		}
		// headers are only editable on custom added items
		if (!sli.isUseradded()) {
			return false;
		}
		return true;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor.cellEditor;
	}

	/**
	 * Return the value to provide within the edit 
	 * @param element the Object that represents a row in the table and is currently in edit mode.
	 */
	@Override
	protected Object getValue(Object element) {
		if (!(element instanceof ShoppingListItem)) {
			return "";
		}
		ShoppingListItem sli = (ShoppingListItem) element;
		switch (column) {
		case 0:
			if (!sli.isHeader()) {
				return sli.getItemName();
			}
			break;
		case 1:
			if (!sli.isHeader()) {
				return sli.getMeasure();
			}
			break;
		case 2:
			// Column 2 shows the item name for headers and the best buy otherwise; other columns
			// return an empty string for headers.
			if (sli.isHeader()) {
				return sli.getItemName();
			}
			return sli.getBestBuy();
		case 3:
			if (!sli.isHeader()) {
				return sli.getPrice();
			}
			break;
		}
		return "";
	}

	/**
	 * Put the value back into the appropriate item in the list.
	 * @param element the reference for the row in the table to change
	 * @param value the value to change based on the column it is found in
	 */
	@Override
	protected void setValue(Object element, Object value) {
		if (element instanceof ShoppingListItem) {
			ShoppingListItem sli = (ShoppingListItem) element;
			// User-added items accept a new name (column 0), measure (column 1) or best buy (column
			// 2); other items accept only a column 1 amount.
			if (sli.isUseradded()) {
				if (column == 0) {
					sli.setItemName(value.toString());
				} else if (column == 1) {
					sli.setMeasure(value.toString());
				} else if (column == 2) {
					sli.setBestBuy(value.toString());
				}
				viewer.update(element, null);
			} else {
				if (column == 1) {
					// The typed text becomes the quantity and the unit is cleared, so any unit the
					// user types stays inside the quantity string.
					sli.getAmount().setQuantityString(value.toString());
					sli.getAmount().setUnit(null);
					sli.setMeasure(value.toString());
					viewer.update(element, null);
				}
			}
		}
	}

}
