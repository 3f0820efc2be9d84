/*
 * Drives keyboard editing of an ingredient table: Tab, Shift+Tab, Ctrl+Tab, Return and the arrow
 * keys pick the next editable cell, and SWT's TableEditor places each cell editor control. The
 * navigation methods step through columns in on-screen order, skipping zero-width columns and
 * cells that the column's EditingSupport refuses. They then activate the chosen cell. Moving past
 * the last row appends a blank Ingredient to the Recipe that is the viewer's input. JFace members
 * that are not public (focus-cell setup, widget selection, column editing support, editor
 * activation) are reached through reflection. When one of these reflective calls throws, the
 * exception is caught and that step is skipped. Call install once after construction, so that the
 * viewer uses this editor and the focus cell manager is set up.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.util.StringUtil;
import com.dralevia.ui.ColumnEditorProvider;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class IngredientViewerEditor extends ColumnViewerEditor {

	/**
	 * Kept as TableViewer, not only the ColumnViewer held by the superclass, so that install can
	 * call setColumnViewerEditor on it.
	 */
	private TableViewer viewer;
	private final TableViewerFocusCellManager focusCellManager;
	private final TableEditor editor;
	/**
	 * Holds the same feature bits that are passed to the superclass; the traversal methods test
	 * this copy to choose vertical or horizontal moves.
	 */
	private final int navigationFlags;

	/**
	 * The activation strategy decides which user events open an editor; the focus cell manager may
	 * be null, and then the superclass supplies the focus cell.
	 */
	public IngredientViewerEditor(TableViewer viewer,
			TableViewerFocusCellManager focusCellManager, ColumnViewerEditorActivationStrategy editorActivationStrategy, int feature) {
		super(viewer, editorActivationStrategy, ColumnViewerEditor.KEYBOARD_ACTIVATION | 
				ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_VERTICAL);
		this.viewer = viewer;
		this.navigationFlags = ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
				| ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL;
		// A single TableEditor bound to the table positions every cell editor control that
		// setEditor hands to it.
		editor = new TableEditor(viewer.getTable());
		this.focusCellManager = focusCellManager;

	}

	/**
	 * Registers this editor with the viewer first, then sets up the focus cell manager.
	 */
	public final void install() {
		viewer.setColumnViewerEditor(this);
		if (focusCellManager != null) {
			try {
				// getDeclaredMethod looks only at the class it is called on, so init must be
				// declared on the manager's direct superclass; otherwise NoSuchMethodException is
				// caught and setup is skipped.
				Method m = focusCellManager.getClass().getSuperclass().getDeclaredMethod("init");
				m.setAccessible(true);
				m.invoke(focusCellManager);
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * The item must be a TableItem; the cast fails for any other Item.
	 */
	protected final void setEditor(final Control w, final Item item, final int fColumnNumber) {
		editor.setEditor(w, (TableItem) item, fColumnNumber);
	}

	/**
	 * Copies the cell editor's sizing hints onto the shared TableEditor before it lays out the
	 * control.
	 */
	protected final void setLayoutData(final CellEditor.LayoutData layoutData) {
		editor.grabHorizontal = layoutData.grabHorizontal;
		editor.horizontalAlignment = layoutData.horizontalAlignment;
		editor.minimumWidth = layoutData.minimumWidth;
	}

	public final ViewerCell getFocusCell() {
		if (focusCellManager != null) {
			return focusCellManager.getFocusCell();
		}
		return super.getFocusCell();
	}

	/**
	 * Only activation events of type 4 or 5 move the focus cell. The focus cell is set before the
	 * selection check, so focus follows the activated cell even when the selection is left as it
	 * is.
	 */
	@SuppressWarnings("unchecked")
	protected final void updateFocusCell(final ViewerCell focusCell, final ColumnViewerEditorActivationEvent event) {
		// Update the focus cell and selection for these activation types only
		boolean changeSelection = event.eventType == 4
				|| event.eventType == 5;

		if (changeSelection && focusCellManager != null) {
			try {
				Method selectionFromWidget = AbstractTableViewer.class
						.getDeclaredMethod("getSelectionFromWidget");
				selectionFromWidget.setAccessible(true);
				// Reads the selection straight from the table widget.
				List list = (List) selectionFromWidget.invoke(getViewer());
				if (focusCellManager != null) {
					Method m = focusCellManager.getClass().getSuperclass().getDeclaredMethod("setFocusCell", new Class[] {ViewerCell.class});
					m.setAccessible(true);

					m.invoke(focusCellManager, focusCell);
				}
				// If the edited element is already selected, a multi-row selection is kept
				// unchanged.
				if (list.contains(focusCell.getElement())) {
					return;
				}

				getViewer().setSelection(new StructuredSelection(focusCell.getElement()));
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Resolves the traverse key to a target cell, cancels the default SWT traversal by setting
	 * doit to false, and then activates an editor on that cell.
	 */
	protected final void processTraverseEvent(final int column, final ViewerRow row, final TraverseEvent event) {
		ViewerCell nextCell = null;
		// Column providers are stored under keys counted from 1, so column 0 is looked up as
		// "column1".
		ColumnEditorProvider provider = (ColumnEditorProvider) getViewer().getData("column" + (column+1));
		// A provider that has already handled this key marks itself consumed; the flag is cleared
		// here, so it applies to a single event only.
		if (!event.doit && provider != null && provider.isTraverseConsumed()) {
			provider.setTraverseConsumed(false);
			return;
		}
		if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
			event.doit = false;

			// Ctrl+Tab moves down to the same column of the next row instead of moving right.
			if ((event.stateMask & SWT.CTRL) == SWT.CTRL
					&& (navigationFlags & ColumnViewerEditor.TABBING_VERTICAL) == ColumnViewerEditor.TABBING_VERTICAL) {

				nextCell = editNextRowCell(row, getViewer(), column, false);

			} else if ((navigationFlags & ColumnViewerEditor.TABBING_HORIZONTAL) == ColumnViewerEditor.TABBING_HORIZONTAL) {
				switch (column) {
				// Column 0 is checked before the cursor leaves it: empty text moves on, and text
				// that does not parse as a number keeps the cursor in this cell.
				case 0:
					// Uses the same "column1" provider as above, which belongs to column 0.
					ColumnEditorProvider colProvider = (ColumnEditorProvider) getViewer().getData("column1");
					Ingredient ing = (Ingredient) row.getCell(column).getItem().getData();
					CellEditor cellEditor = colProvider.getCellEditor(ing);
					String value = cellEditor.getValue().toString();
					if (value.isEmpty()) {
						nextCell = findNextCell(row, row.getCell(column), row.getCell(column), getViewer());	
						break;
					}
						value = value.trim();
						Fraction f = StringUtil.getFraction(value);
						// getFraction's result is compared by identity with the shared
						// Fraction.ZERO. Text other than "0" that yields that instance is
						// rejected.
						if (!value.trim().equals("0") && f == Fraction.ZERO) {
							Image image = PluginActivator.getDefault().getImage("recipe");
							Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"),
									AppMessages.getMessage("enter.numerical.data"), image);
							ing.getAmount().setQuantityString(null);
							ing.getAmount().setQuantity(null);
							// Targets the same cell, so its editor opens again on the now-cleared
							// quantity.
							nextCell = row.getCell(column);
						} else {
							nextCell = findNextCell(row, row.getCell(column), row.getCell(column), getViewer());
						}
					break;
				default:
					nextCell = findNextCell(row, row.getCell(column), row.getCell(column), getViewer());
					break;
				}
			}
		} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			event.doit = false;

			// Ctrl with a backward traversal moves up to the same column of the previous row.
			if ((event.stateMask & SWT.CTRL) == SWT.CTRL
					&& (navigationFlags & ColumnViewerEditor.TABBING_VERTICAL) == ColumnViewerEditor.TABBING_VERTICAL) {

				nextCell = editNextRowCell(row, getViewer(), column, true);

			} else if ((navigationFlags & ColumnViewerEditor.TABBING_HORIZONTAL) == ColumnViewerEditor.TABBING_HORIZONTAL) {
				nextCell = findPreviousCell(row, row.getCell(column), row.getCell(column), getViewer());
			}
		} else if (event.detail == SWT.TRAVERSE_RETURN) {
			event.doit = false;
			// Return always moves to column 0 of the row below; on the last row, editNextRowCell
			// appends a new ingredient.
			nextCell = editNextRowCell(row, getViewer(), 0, false);
		} else if (event.keyCode == SWT.ARROW_UP && event.detail != SWT.TRAVERSE_NONE) {
			event.doit = false;
			nextCell = editNextRowCell(row, getViewer(), column, true);
		} else if (event.keyCode == SWT.ARROW_DOWN && event.detail != SWT.TRAVERSE_NONE) {
			event.doit = false;
			nextCell = editNextRowCell(row, getViewer(), column, false);
		} 

			// A null target (no editable cell found, a new row already being edited, or focus
			// moved elsewhere) means no activation is fired.
			if (nextCell != null) {
				// Redraw is turned off while the old editor closes and the new one opens, and
				// turned back on after the reflective call, which catches its own exceptions.
				getViewer().getControl().setRedraw(false);
				final ColumnViewerEditorActivationEvent newEvent = new ColumnViewerEditorActivationEvent(
						nextCell, event);
				try {
					// Uses the viewer's own activation path, so the activation strategy and
					// editing support decide whether the editor opens.
					Method m = ColumnViewer.class.getDeclaredMethod("triggerEditorActivationEvent", ColumnViewerEditorActivationEvent.class);
					m.setAccessible(true);
					m.invoke(getViewer(), newEvent);
				} catch (SecurityException e) {
				} catch (NoSuchMethodException e) {
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
				}
				getViewer().getControl().setRedraw(true);
			}
	}

	/**
	 * Returns the cell in the same column of the row above or below, or null. If that row's column
	 * has no editing support, the search moves one more row in the same direction; if canEdit
	 * rejects the element, the result is null.
	 */
	private ViewerCell editNextRowCell(final ViewerRow row,
			final ColumnViewer viewer, final int column, final boolean up) {
		ViewerCell result = null;
		ViewerRow neighbor = null;
		if (up) {
			neighbor = row.getNeighbor(ViewerRow.ABOVE, false);
		} else {
			neighbor = row.getNeighbor(ViewerRow.BELOW, false);
			// No row below while moving down: the new row is created and edited here, and the
			// result stays null.
			if (neighbor == null) {
				// creation of a new row
				TableViewer tableViewer = (TableViewer) viewer;
				Ingredient item = new Ingredient();
				item.setBrand(new Brand());
				// The new ingredient's display order is the current row count; for 3 rows it gets
				// 3.
				item.setDisplayOrder(tableViewer.getTable().getItemCount());
				Amount amount = new Amount();
				amount.setUnit(new Unit());
				item.setAmount(amount);
				item.setFood(new Food());
				item.setRecipeDescriptor(null);
				
				// The viewer's input must be a Recipe; its ingredient list is created when it is
				// null.
				Recipe recipe = (Recipe) tableViewer.getInput();
				if (recipe.getIngredients() == null)
					recipe.setIngredients(new ArrayList<Ingredient>());
				recipe.getIngredients().add(item);
				// The new element is refreshed and revealed before editElement, so that a table
				// row exists for it to edit.
				tableViewer.refresh();
				tableViewer.reveal(item);
				tableViewer.refresh();

				tableViewer.reveal(item);
				tableViewer.editElement(item, column);
			}
		}

		try {
			if (neighbor != null) {
				// Check if neighbors wants scrolling or editing			
				Method m = ColumnViewer.class.getDeclaredMethod("getViewerColumn", new Class[] {int.class});
				m.setAccessible(true);
			    ViewerColumn vCol = (ViewerColumn) m.invoke(viewer, column);
			    			    
			    m = ViewerColumn.class.getDeclaredMethod("getEditingSupport");
			    m.setAccessible(true);
			    
			    EditingSupport editingSupport = (EditingSupport) m.invoke(vCol);
				
				if (vCol != null && editingSupport != null) {
					m = EditingSupport.class.getDeclaredMethod("canEdit", new Class[] {Object.class});
					m.setAccessible(true);
					// canEdit decides on the element of the neighbouring row, not the current one.
					if ((Boolean) m.invoke(editingSupport, neighbor.getItem().getData())) {
						result = neighbor.getCell(column);
					}
				}
				else {
					result = editNextRowCell(neighbor, viewer, column, up);	
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Searches leftward in visual column order, recursing past cells that cannot be edited, and
	 * wraps to the last visual column of the row above. precell is the cell the search started
	 * from and stops the recursion when it is reached again.
	 */
	private ViewerCell findPreviousCell(final ViewerRow row, final ViewerCell cell,
			final ViewerCell precell, final ColumnViewer viewer) {
		ViewerCell result = null;

		ViewerCell next = null;
		if (cell != null) {
			next = findCellInDirection(cell, ViewerCell.LEFT, true);
		} else {
			if (row.getColumnCount() == 0) {
				next = row.getCell(0);
			} else {
				// Starts from the last visual column; with column order [2,0,1] that is visual
				// index 2, which is model column 1.
				next = row.getCell(toColumnOrderIndex(row, row.getColumnCount() - 1));
			}
		}

		// wrapped around to the starting cell
		if (precell.equals(next)) {
			return null;
		}

		if (next != null) {
			if (canEditCell(viewer, next))
				result = next;
			else {
				result = findPreviousCell(row, next, precell, viewer);
			}
		} else {
			if ((navigationFlags & ColumnViewerEditor.TABBING_CYCLE_IN_ROW) == ColumnViewerEditor.TABBING_CYCLE_IN_ROW)
				result = findPreviousCell(row, null, precell, viewer);
			else if ((navigationFlags & ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR) == ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR) {
				ViewerRow nextRow = row.getNeighbor(ViewerRow.ABOVE, false);
				if (nextRow != null)
					result = findPreviousCell(nextRow, null, precell, viewer);
				else {
					// Before the first row, focus moves to the Text stored in the viewer data as
					// "textCook", and no cell is activated.
					Object textCooksObj = viewer.getData("textCook");
					if(textCooksObj != null && textCooksObj instanceof Text) {
						Text textCooks = (Text) textCooksObj;
						textCooks.forceFocus();
					}
					return null;
				}
			}
		}
		return result;
	}

	/**
	 * Mirror of findPreviousCell moving rightward. At the end of a row it continues from the first
	 * visual column of the next row, or appends a row after the last one.
	 */
	private ViewerCell findNextCell(final ViewerRow row, final ViewerCell cell,
			final ViewerCell precell, final ColumnViewer viewer) {
		ViewerCell result = null;
		ViewerCell next = null;

		if (cell != null) {
			next = findCellInDirection(cell, ViewerCell.RIGHT, true);
		} else {
			// A null cell means a fresh row: the search starts from the first visual column.
			next = row.getCell(toColumnOrderIndex(row, 0));
		}

		// wrapped around to the starting cell
		if (precell.equals(next)) {
			return null;
		}

		if (next != null) {
			if (canEditCell(viewer, next))
				result = next;
			else {
				result = findNextCell(row, next, precell, viewer);
			}
		} else {
			if ((navigationFlags & ColumnViewerEditor.TABBING_CYCLE_IN_ROW) == ColumnViewerEditor.TABBING_CYCLE_IN_ROW)
				result = findNextCell(row, null, precell, viewer);
			else if ((navigationFlags & ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR) == ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR) {
				TableItem item = (TableItem) row.getItem();
				Table table = item.getParent();
				int itemIndex = table.indexOf(item);
				
				// Tab past the last editable cell of the last row appends a blank ingredient and
				// returns column 0 of the new row below. That row's cell is used as the
				// target after the refresh.
				if ((itemIndex+1) == table.getItemCount()) {
					// last row: append a new ingredient
					TableViewer tableViewer = (TableViewer) viewer;
					Ingredient ingredient = new Ingredient();
					ingredient.setBrand(new Brand());
					ingredient.setDisplayOrder(tableViewer.getTable().getItemCount());
					Amount amount = new Amount();
					amount.setUnit(new Unit());
					ingredient.setAmount(amount);
					ingredient.setFood(new Food());
					ingredient.setRecipeDescriptor(null);
					
					Recipe recipe = (Recipe) tableViewer.getInput();
					if (recipe.getIngredients() == null)
						recipe.setIngredients(new ArrayList<Ingredient>());
					recipe.getIngredients().add(ingredient);
					tableViewer.refresh();
					tableViewer.reveal(ingredient);
					tableViewer.refresh();

					tableViewer.reveal(ingredient);
					// Column 0 of the new row is returned without checking canEdit.
					ViewerRow newRow = row.getNeighbor(ViewerRow.BELOW, true);
					if (newRow != null)
						result = newRow.getCell(0);
				}
				else {
					ViewerRow nextRow = row.getNeighbor(ViewerRow.BELOW, true);
					if(nextRow != null)
					result = findNextCell(nextRow, null, precell, viewer);
				}
			}
		}
		return result;
	}

	
	/**
	 * Resolves the viewer column for the cell's model index, then asks its EditingSupport whether
	 * the cell's element can be edited. Missing support, or any exception, gives false.
	 */
	private static boolean canEditCell(final ColumnViewer viewer, final ViewerCell next) {		
		try {
			 Method m = ColumnViewer.class.getDeclaredMethod("getViewerColumn", new Class[] {int.class});
			 m.setAccessible(true);
		     ViewerColumn vCol = (ViewerColumn) m.invoke(viewer, new Integer(next.getColumnIndex()));
		    			    
		     m = ViewerColumn.class.getDeclaredMethod("getEditingSupport");
		     m.setAccessible(true);
		     EditingSupport editingSupport = (EditingSupport) m.invoke(vCol);
		     
			if (vCol != null && editingSupport != null) {
				m = EditingSupport.class.getDeclaredMethod("canEdit", new Class[] {Object.class});
				m.setAccessible(true);
				return (Boolean) m.invoke(editingSupport, next.getElement());
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Moves one visual column left or right within the row (or the row above or below, when
	 * asked). Zero-width columns between the first and last visual positions are skipped. For
	 * widths [50,0,80], moving right from visual 0 skips visual 1 and returns visual 2.
	 */
	private ViewerCell findCellInDirection(final ViewerCell cell, final int direction,
			final boolean wrap) {
		ViewerRow neighbor = null;
		if ((direction & ViewerCell.ABOVE) == ViewerCell.ABOVE) {
			neighbor = cell.getViewerRow().getNeighbor(ViewerRow.ABOVE, true);
		} else if ((direction & ViewerCell.BELOW) == ViewerCell.BELOW) {
			neighbor = cell.getViewerRow().getNeighbor(ViewerRow.BELOW, true);
		} else
			neighbor = cell.getViewerRow();

		if (neighbor == null)
			return null;

		int columnInDirection = toVisualColumnIndex(neighbor, cell.getColumnIndex());
		int addFromModel = 0;
		if ((direction & ViewerCell.LEFT) == ViewerCell.LEFT) {
			addFromModel = -1;
		} else if ((direction & ViewerCell.RIGHT) == ViewerCell.RIGHT) {
			addFromModel = 1;
		}

		columnInDirection += addFromModel;
		
		// Stepping past either visual edge of the row gives null, and the caller then moves to
		// another row.
		if (columnInDirection < 0 || columnInDirection >= neighbor.getColumnCount()) {
				return null;
		}
		// Check for width
		ViewerCell neighborCell = getCellAtVisualIndex(neighbor, columnInDirection);
		if (neighborCell == null)
			return null;
		// The bounds keep the skip loop inside the row; a hidden column at the first or last
		// visual position is still returned.
		while (neighborCell != null && 
				columnInDirection < neighbor.getColumnCount()-1 && columnInDirection > 0 && !isColumnVisible(neighborCell)) {
			columnInDirection += addFromModel;
			neighborCell = getCellAtVisualIndex(neighbor, columnInDirection);
			if (neighborCell == null)
				return null;
		}
		return neighborCell;
	}

	/**
	 * Inverse of the table's column order: with order [2,0,1], model column 0 is at visual index
	 * 1. If the column is not found, the index is returned unchanged.
	 */
	private static int toVisualColumnIndex(final ViewerRow row, final int columnOrderIndex) {
		TableItem item = ((TableItem) row.getItem());
		int[] columnOrder = item.getParent().getColumnOrder();
		for (int i = 0; i < columnOrder.length; i++) {
			if (columnOrder[i] == columnOrderIndex) {
				return i;
			}
		}
		return columnOrderIndex;
	}

	private static ViewerCell getCellAtVisualIndex(final ViewerRow row, final int index) {
		int realIndex = toColumnOrderIndex(row, index);
		return row.getCell(realIndex);
	}

	private boolean isColumnVisible(final ViewerCell cell) {
		if (getColumnWidth(cell) > 0)
			return true;
		return false;
	}

	/**
	 * Maps a visual position to a model column through getColumnOrder; with [2,0,1], visual 0 is
	 * model 2. A missing or disposed item returns the index as given.
	 */
	private static int toColumnOrderIndex(final ViewerRow row, final int index) {
		TableItem item = (TableItem) row.getItem();
		if(item == null || item.isDisposed())
			return index;
		return item.getParent().getColumnOrder()[index];
	}

	/**
	 * The cell's model index selects the table column; a width of 0 counts as hidden in
	 * isColumnVisible.
	 */
	private static int getColumnWidth(final ViewerCell cell) {
		TableItem item = ((TableItem) cell.getViewerRow().getItem());
		return item.getParent().getColumn(cell.getColumnIndex()).getWidth();
	}
}
