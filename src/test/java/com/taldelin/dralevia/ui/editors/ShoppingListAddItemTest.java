/*
 * Three tests drive the shopping list parts of ShoppingAndNutritionEditor without opening it. The
 * editor's package-visible fields (shoppingList, shoppingViewer, tableViewer, cellEditor) are set
 * or read directly, and its listeners are called with hand-built SWT events. The first two tests
 * put a TableViewer in a Shell, with the list's own item list as the viewer's input, so changes
 * made by the listeners show up in editor.shoppingList. The third calls the grocery provider's
 * arrangeShoppingList on a plain list and checks the order it leaves behind.
 */
package com.taldelin.dralevia.ui.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.grocery.MyGoferProvider;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

/**
 * "Add Item" on the shopping list: the name typed into the new row is the item's name (item
 * column), not its best buy. A click in the have-it column checks the item off. An added item
 * stays on the list when the list is grouped for the grocery store.
 */
@RunWith(TestRuntime.class)
public class ShoppingListAddItemTest {

	@Test
	public void typedNameOfAnAddedItemIsItsItemName() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ShoppingAndNutritionEditor editor = new ShoppingAndNutritionEditor();
			editor.shoppingList = new ShoppingList();
			TableViewer viewer = new TableViewer(shell, SWT.FULL_SELECTION);
			// The editor has two viewer fields; both get this one viewer, so code reading either
			// field sees the same table.
			editor.shoppingViewer = viewer;
			editor.tableViewer = viewer;
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			// The input is the item list itself, so rows the listener appends to
			// shoppingList.getItems() are the rows the viewer shows and edits.
			viewer.setInput(editor.shoppingList.getItems());
			// item, amount and best buy columns, editable as in the editor
			for (int i = 0; i < 3; i++) {
				TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
				column.setLabelProvider(new ShoppingAndNutritionEditor.ShoppingListLabelProvider(editor));
				// Each column gets its own editing support with its index, so the applied value
				// goes through whichever column the listener opened; the test expects it in the
				// item name.
				column.setEditingSupport(new ShoppingListEditingSupport(editor, viewer, i));
			}
			Button add = new Button(shell, SWT.PUSH);
			// The add-item message as tooltip text is the button's only setup, and the button is
			// passed as the event's widget.
			add.setToolTipText(ButtonMessages.getMessage("shoppinglist.add.item"));
			Event click = new Event();
			click.widget = add;
			// The listener is expected to append a row and leave an open editor in
			// editor.cellEditor; the next lines fail otherwise.
			new ShoppingAndNutritionEditor.ButtonSelectionListenerAdp(editor).widgetSelected(new SelectionEvent(click));

			editor.cellEditor.setValue("Paper towels");
			// applyEditorValue writes the cell editor's value through the column's editing support
			// into the new item.
			viewer.applyEditorValue();

			ShoppingListItem added = editor.shoppingList.getItems().get(0);
			assertEquals("Paper towels", added.getItemName());
			// Best buy stays an empty string, not the typed text and not null.
			assertEquals("", added.getBestBuy());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void clickInTheHaveItColumnChecksTheItemAndKeepsItListed() {
		Shell shell = new Shell(Display.getDefault());
		try {
			ShoppingAndNutritionEditor editor = new ShoppingAndNutritionEditor();
			editor.shoppingList = new ShoppingList();
			ShoppingListItem milk = new ShoppingListItem();
			milk.setItemName("Milk");
			editor.shoppingList.getItems().add(milk);
			TableViewer viewer = new TableViewer(shell, SWT.FULL_SELECTION);
			editor.shoppingViewer = viewer;
			editor.tableViewer = viewer;
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			// item, amount, best buy, price and the have-it column, as in the editor
			for (int i = 0; i < 5; i++) {
				TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
				// A fixed width gives every column, including the fifth, on-screen bounds to click
				// in.
				column.getColumn().setWidth(60);
				column.setLabelProvider(new ShoppingAndNutritionEditor.ShoppingListLabelProvider(editor));
			}
			viewer.setInput(editor.shoppingList.getItems());
			// The size and the open shell give the table item real bounds; getBounds(4) is the
			// fifth column, the have-it column.
			viewer.getTable().setSize(380, 150);
			shell.open();
			// The event carries only coordinates, so milk is selected first.
			viewer.setSelection(new StructuredSelection(milk));
			Rectangle box = viewer.getTable().getItem(0).getBounds(4);
			Event click = new Event();
			// Two pixels in from the cell's corner keeps the point inside the have-it cell.
			click.x = box.x + 2;
			click.y = box.y + 2;
			new ShoppingListSelectionClickListener(editor).handleEvent(click);

			// The click must set the flag without removing or adding rows.
			assertEquals(1, editor.shoppingList.getItems().size());
			assertTrue(milk.isHaveit());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void addedItemStaysListedWhenTheListIsGroupedForTheGroceryStore() {
		List<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
		ShoppingListItem produce = new ShoppingListItem();
		// A header row first, then a plain item, then one marked user-added.
		produce.setHeader(true);
		produce.setItemName("Produce");
		items.add(produce);
		ShoppingListItem milk = new ShoppingListItem();
		milk.setItemName("Milk");
		items.add(milk);
		ShoppingListItem towels = new ShoppingListItem();
		towels.setItemName("Paper towels");
		towels.setUseradded(true);
		items.add(towels);

		// The list is reordered in place; the names are read from the same list afterwards.
		MyGoferProvider.getInstance().arrangeShoppingList(items);

		List<String> names = new ArrayList<String>();
		for (ShoppingListItem item : items) {
			names.add(item.getItemName());
		}
		// Produce and Milk keep their places; two header rows are inserted after them and the
		// user-added item follows the second one, so it stays on the list.
		assertEquals(Arrays.asList("Produce", "Milk", "MyGofer.com", "Extra Items", "Paper towels"), names);
	}
}
