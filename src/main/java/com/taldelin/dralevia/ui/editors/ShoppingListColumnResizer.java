package com.taldelin.dralevia.ui.editors;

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
 * ControlAdapter that manages the resizing of the columns in the shopping list table. The runtime application remembers the widths
 * of the columns when the table is resized, this will take the column values and
 * resize the table columns appropriately.
 * 
 *
 */
class ShoppingListColumnResizer extends ControlAdapter {
	
	private ShoppingAndNutritionEditor editor;
	private final Composite composite;
	private final TableViewerColumn itemsColumn;
	private final TableViewerColumn amountColumn;
	private final TableViewerColumn bestBuyColumn;
	private final TableViewerColumn priceColumn;
	private final TableViewerColumn printColumn;

	ShoppingListColumnResizer(ShoppingAndNutritionEditor editor, Composite composite, TableViewerColumn itemsColumn,
			TableViewerColumn amountColumn, TableViewerColumn bestBuyColumn, TableViewerColumn priceColumn,
			TableViewerColumn printColumn) {
		this.editor = editor;
		this.composite = composite;
		this.itemsColumn = itemsColumn;
		this.amountColumn = amountColumn;
		this.bestBuyColumn = bestBuyColumn;
		this.priceColumn = priceColumn;
		this.printColumn = printColumn;
	}

	/**
	 * Called on every resize of the watched control, so each branch must leave all five columns
	 * with a width.
	 */
	public void controlResized(ControlEvent event) {
		// resize columns to size of composite
		Rectangle tableArea = composite.getClientArea();
		Table t = editor.shoppingViewer.getTable();
		Point preferredSize = t.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Columns share the client width minus the table border on both sides, e.g. 600 wide with
		// a 2 pixel border leaves 596.
		int width = tableArea.width - 2 * t.getBorderWidth();
		// When the preferred table height exceeds the visible area plus the header, a vertical
		// scrollbar will appear, so its width is taken from the space shared by the columns.
		if (preferredSize.y > tableArea.height + t.getHeaderHeight()) {
			// Subtract the scrollbar width from the total column width
			// if a vertical scrollbar will be required
			Point vBarSize = t.getVerticalBar().getSize();
			width -= vBarSize.x;
		}
		// The saved width records the client-area width at which the column widths were last laid
		// out; if the composite has the same width now, the stored per-column widths are reused
		// instead of being recomputed.
		int ixShopping = PlatformUI.getPreferenceStore().getInt("shopping.list.width");
		if (ixShopping == tableArea.width) {
			// width is unchanged, so restore the saved column widths
			int i = PlatformUI.getPreferenceStore().getInt("ShoppingList.Items");
			itemsColumn.getColumn().setWidth(i);
			i = PlatformUI.getPreferenceStore().getInt("ShoppingList.Amount");
			amountColumn.getColumn().setWidth(i);
			i = PlatformUI.getPreferenceStore().getInt("ShoppingList.BestBuy");
			bestBuyColumn.getColumn().setWidth(i);
			i = PlatformUI.getPreferenceStore().getInt("ShoppingList.Price");
			priceColumn.getColumn().setWidth(i);			
			i = PlatformUI.getPreferenceStore().getInt("ShoppingList.Print");
			printColumn.getColumn().setWidth(i);
		} else {
			// resize based on composite
			String s = String.valueOf(tableArea.width);
			// The new width is stored first, so the next resize at this same width takes the
			// restore branch.
			PlatformUI.getPreferenceStore().putValue("shopping.list.width", s);
			Point ss = t.getSize();
			int f = ss.x;
			f = tableArea.width;
			// Integer percentages 25, 15, 40, 10 and 10 add up to 100; with a width of 596 they
			// give 149, 89, 238, 59 and 59, and truncation leaves a couple of pixels unused.
			itemsColumn.getColumn().setWidth(width * 25 / 100);
			amountColumn.getColumn().setWidth(width * 15 / 100);
			bestBuyColumn.getColumn().setWidth(width * 40 / 100);
			priceColumn.getColumn().setWidth(width * 10 / 100);
			printColumn.getColumn().setWidth(width * 10 / 100);
		}
	}
}
