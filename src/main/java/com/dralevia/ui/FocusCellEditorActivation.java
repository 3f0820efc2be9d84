/*
 * Replaces the table viewer's column editor so that Tab, Shift+Tab and Ctrl+Tab move the active
 * cell editor between editable cells of the ingredient table. install builds the editor with a
 * fixed set of tabbing flags, attaches it to the viewer and initializes the focus cell manager.
 * processTraverseEvent then picks a target cell through findNextCell, findPreviousCell or
 * findNextRowCell, which ask canEditCell or the column's editing support whether a cell can be
 * edited. Several steps call non-public JFace methods through reflection, and the failures caught
 * there are logged as error statuses and otherwise ignored. Per-column providers, the ingredient
 * list section and a save button are read from the viewer's data under string keys.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.Fraction;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellEditor.LayoutData;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

public class FocusCellEditorActivation extends ColumnViewerEditor {
	/**
	 * Places the active cell editor's control over its table cell; setEditor and setLayoutData
	 * configure it.
	 */
	private final TableEditor tableEditor;

	/**
	 * Source of the focus cell: getFocusCell prefers it over the superclass, and updateFocusCell
	 * moves it through reflection.
	 */
	private final TableViewerFocusCellManager focusCellManager;

	/**
	 * Copy of the flags given to the superclass, kept for the tabbing checks. Since only install
	 * constructs this class, it always holds TABBING_HORIZONTAL, TABBING_MOVE_TO_ROW_NEIGHBOR,
	 * TABBING_VERTICAL and KEEP_EDITOR_ON_DOUBLE_CLICK, and never TABBING_CYCLE_IN_ROW.
	 */
	private final int activationFlags;
	
	private FocusCellEditorActivation(final TableViewer viewer,
			final TableViewerFocusCellManager focusCellManager,
			final ColumnViewerEditorActivationStrategy activationStrategy,
			final int flags) {
		super(viewer, activationStrategy, flags);
		activationFlags = flags;
		tableEditor = new TableEditor(viewer.getTable());
		this.focusCellManager = focusCellManager;
	}

	/**
	 * Creates the editor with the fixed flags in feature2 and makes it the viewer's column editor.
	 * It then runs the non-public init declared on the focus cell manager's direct superclass, so
	 * the reflection expects the manager's runtime class to sit directly below the class that
	 * declares init.
	 */
	public static void install(final TableViewer viewer,
			final TableViewerFocusCellManager focusCellManager,
			final ColumnViewerEditorActivationStrategy activationStrategy,
			final int feature) {
		int feature2 = ColumnViewerEditor.TABBING_HORIZONTAL 
				| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR 
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK;
		FocusCellEditorActivation focusCellEditorActivation = new FocusCellEditorActivation(viewer, focusCellManager, activationStrategy, feature2);
		viewer.setColumnViewerEditor(focusCellEditorActivation);
		try {
			
			Method method;
			method = focusCellManager.getClass().getSuperclass().getDeclaredMethod("init");
			method.setAccessible(true);
			method.invoke(focusCellManager);
			
		} catch (SecurityException e) {
			// Each reflective failure is logged under the plug-in id, and the viewer keeps the
			// editor that was already attached.
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			IngredientDialog.log.log(errorStatus);
		} catch (IllegalArgumentException e) {
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			IngredientDialog.log.log(errorStatus);
		} catch (IllegalAccessException e) {
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			IngredientDialog.log.log(errorStatus);
		} catch (NoSuchMethodException e) {
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			IngredientDialog.log.log(errorStatus);
		} catch (InvocationTargetException e) {
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			IngredientDialog.log.log(errorStatus);
		}
	}

	/**
	 * Hook for extracting the editor from the specified item and setting the layout data
	 */
	@Override
	protected void setEditor(final Control w, final Item item, final int fColumnNumber) {
		// The item is cast to TableItem because the viewer handed to the constructor is a
		// TableViewer.
		tableEditor.setEditor(w, (TableItem) item, fColumnNumber);
	}

	/**
	 * Hook for extracting the layout data from the cell editor
	 */
	@Override
	protected void setLayoutData(final LayoutData layoutData) {
		// Copies the cell editor's layout preferences into the TableEditor, which uses them to
		// size and align the editor control in its cell.
		tableEditor.grabHorizontal = layoutData.grabHorizontal;
		tableEditor.horizontalAlignment = layoutData.horizontalAlignment;
		tableEditor.minimumWidth = layoutData.minimumWidth;
	}

	@Override
	public ViewerCell getFocusCell() {
		// Uses the manager's focus cell when a manager is present; otherwise it falls back to the
		// superclass's own tracking.
		if (focusCellManager != null) {
			return focusCellManager.getFocusCell();
		} else {
			return super.getFocusCell();
		}
	}

	/**
	 * Hook for setting the focus cell
	 */
	@Override
	protected void updateFocusCell(final ViewerCell focusCell,
			final ColumnViewerEditorActivationEvent event) {
		// Only programmatic and traversal activations move the focus cell and the selection; every other activation
		// leaves both as they are.
		if ((event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
				|| event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) && focusCellManager != null) {
			
			boolean alreadySelected = false;
			try {
				// Reads the raw widget selection through the non-public getSelectionFromWidget, so
				// the check below sees exactly the elements selected in the table.
				final Method m = AbstractTableViewer.class.getDeclaredMethod("getSelectionFromWidget", new Class[] {});
				m.setAccessible(true);
				final List currentSelection = (List)m.invoke(getViewer(), new Object[] {});
				if (focusCellManager != null) {
					
					// Moves the focus cell through the manager superclass's non-public
					// setFocusCell. This runs before the selection check, so the focus cell
					// follows the activation even when its element is already selected.
					Method setFocusCellMethod = focusCellManager.getClass().getSuperclass().getDeclaredMethod("setFocusCell", new Class[]{ViewerCell.class});
					setFocusCellMethod.setAccessible(true);
					setFocusCellMethod.invoke(focusCellManager, new Object[]{focusCell});
				}
				alreadySelected = currentSelection
						.contains(focusCell.getElement());
				// Returning here avoids setting the same selection again. Otherwise the selection
				// is replaced: with rows A and B selected, activating a cell in row C leaves only
				// C selected.
				if (alreadySelected) {
					return;
				}
				getViewer().setSelection(
						new StructuredSelection(focusCell.getElement()));
			} catch (SecurityException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (IllegalArgumentException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (IllegalAccessException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (NoSuchMethodException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (InvocationTargetException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			}
		}
	}

	/**
	 * Decides where a Tab key press moves the editor and activates the cell editor there. An
	 * active column provider can first consume an event whose doit is already false. Tab and
	 * Shift+Tab then set doit to false so SWT skips its default traversal, a target cell is chosen
	 * from the flags and the Ctrl modifier, and a non-null target is activated through the
	 * viewer's non-public triggerEditorActivationEvent.
	 */
	protected void processTraverseEvent(final int currentColIdx, final ViewerRow row, final TraverseEvent event) {
		ViewerCell viewerCell = null;

		// Providers are stored under one-based keys, so column index 2 reads "column3". If that
		// provider is active, the key press only deactivates it and no cell moves.
		if (!event.doit) {
			ColumnEditorProvider provider = (ColumnEditorProvider)getViewer().getData("column" + (currentColIdx + 1));
			if (provider != null && provider.isActive()) {
			provider.setActive(false);
			return;
			}
		}
		if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			event.doit = false;
			// Ctrl+Shift+Tab goes to the same column in the row above; plain Shift+Tab goes to the
			// previous editable cell.
			if ((event.stateMask & SWT.CTRL) == SWT.CTRL && (activationFlags & TABBING_VERTICAL) == TABBING_VERTICAL) {
				viewerCell = findNextRowCell(row, getViewer(), currentColIdx, true);
			} else if ((activationFlags & TABBING_HORIZONTAL) == TABBING_HORIZONTAL) {
				viewerCell = findPreviousCell(row, row.getCell(currentColIdx), row.getCell(currentColIdx), getViewer());
			}
		} else if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
			event.doit = false;
			// Ctrl+Tab goes to the same column in the row below.
			if ((event.stateMask & SWT.CTRL) == SWT.CTRL && (activationFlags & TABBING_VERTICAL) == TABBING_VERTICAL) {
				viewerCell = findNextRowCell(row, getViewer(), currentColIdx, false);
			} else if ((activationFlags & TABBING_HORIZONTAL) == TABBING_HORIZONTAL) {
				switch (currentColIdx) {
				// Leaving the sixth column (index 5) hands the row's Ingredient to the list
				// section stored under "column6" and moves focus to the button stored under
				// "button". No cell editor is activated in this case.
				case 5:
					IngredientListSection listSection = (IngredientListSection)getViewer().getData("column6");
					listSection.activate((Ingredient)row.getCell(currentColIdx).getItem().getData());
					Button lastSave = (Button)getViewer().getData("button");
					lastSave.forceFocus();
					viewerCell = null;
					break;
				// The first column holds an amount. A non-empty value must parse as a Fraction,
				// such as "3/4" or "1 1/2", before the cursor moves on.
				case 0:
					ColumnEditorProvider provider = (ColumnEditorProvider)getViewer().getData("column1");
					CellEditor cellEditor = provider.getEditor((Ingredient)row.getCell(currentColIdx).getItem().getData());
					final Object value = cellEditor.getValue();
					if (!value.toString().isEmpty()) {
						try {
							Fraction.getFraction(value.toString());
							viewerCell = findNextCell(row, row.getCell(currentColIdx), row.getCell(currentColIdx), getViewer());
						} catch (Exception exception) {
							exception.printStackTrace();
							final Image image = PluginActivator.getDefault().getImage("menu");
							Dialogs.getInstance().showInfo(AppMessages.getMessage("wait"), AppMessages.getMessage("enter.numerical.data"), image);
							ViewerCell viewerCell2 = row.getCell(currentColIdx);
							viewerCell2.setText("");
							viewerCell = viewerCell2;
						}
					} else {
						// An empty amount is accepted and moves on like any other column.
						viewerCell = findNextCell(row, row.getCell(currentColIdx), row.getCell(currentColIdx), getViewer());
					}
					break;
				default:
					viewerCell = findNextCell(row, row.getCell(currentColIdx),
							row.getCell(currentColIdx), getViewer());
					break;
				}
			}
		}
		if (viewerCell != null) {
			// Prevent the table from being redrawn to avoid flickering
			getViewer().getControl().setRedraw(false);
			// An event built from a traverse event has type TRAVERSAL, one of the two types
			// updateFocusCell acts on, so the focus cell and selection follow the move.
			ColumnViewerEditorActivationEvent columnViewerEditorActivationEvent = new ColumnViewerEditorActivationEvent(
					viewerCell, event);
			try {

				final Method editorActivationMethod = ColumnViewer.class.getDeclaredMethod("triggerEditorActivationEvent", new Class[]{ColumnViewerEditorActivationEvent.class});
				editorActivationMethod.setAccessible(true);
				editorActivationMethod.invoke(getViewer(), new Object[]{columnViewerEditorActivationEvent});
			} catch (SecurityException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (NoSuchMethodException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (IllegalArgumentException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (IllegalAccessException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			} catch (InvocationTargetException e) {
				Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
				IngredientDialog.log.log(errorStatus);
			}
			// Restore redraw
			getViewer().getControl().setRedraw(true);
		}
	}

	/**
	 * Returns the cell in column colIdx of the row directly above or below, or null. Rows whose
	 * column has no editing support are skipped by recursing further in the same direction. A row
	 * whose editing support refuses its element ends the search with null instead of being
	 * skipped, and reflective failures are logged and also give null.
	 */
	private ViewerCell findNextRowCell(final ViewerRow currentRow, final ColumnViewer viewer, final int colIdx,
			final boolean movingUp) {
		ViewerRow neighborRow;
		ViewerCell result = null;
		if (movingUp) {
			neighborRow = currentRow.getNeighbor(ViewerRow.ABOVE, false);
		} else {
			neighborRow = currentRow.getNeighbor(ViewerRow.BELOW, false);
		}
		try {
			if (neighborRow != null) {
				Method method = ColumnViewer.class.getDeclaredMethod("getViewerColumn", new Class<?>[]{int.class});
				method.setAccessible(true);
				final ViewerColumn vColumn = (ViewerColumn)method.invoke(viewer, new Object[]{colIdx});

				method = ViewerColumn.class.getDeclaredMethod("getEditingSupport");
				method.setAccessible(true);
				final EditingSupport editingSupport = (EditingSupport)method.invoke(vColumn, new Object[]{});
				if (vColumn == null || editingSupport == null) {
					result = findNextRowCell(neighborRow, viewer, colIdx, movingUp);
				} else {
					
					method = EditingSupport.class.getDeclaredMethod("canEdit", new Class<?>[]{Object.class});
					method.setAccessible(true);
					final Boolean canEdit = (Boolean)method.invoke(editingSupport, new Object[]{neighborRow.getItem().getData()});
					if (canEdit) {
						result = neighborRow.getCell(colIdx);
					}
				}
			}
		} catch (Exception e) {
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e);
			IngredientDialog.log.log(errorStatus);
		}
		return result;
	}

	/*
	 * Find previous cell that can take the focus for backward tab traversal.
	 *
	 * @param row
	 * 		the row the current cell is on
	 * @param currentFocusCell
	 * 		the current cell that the focus is currently set on
	 * @param firstCell
	 * 		the cell the focus was originally on when this method was called
	 * 		protect from reentrant calls
	 * @param viewer
	 * 		the viewer to check the cell for the capability to edit
	 *
	 * @return the cell under the row that can take the focus, null if not able to find the previous cell
	 */
	private ViewerCell findPreviousCell(final ViewerRow row, 
			final ViewerCell currentFocusCell,
			final ViewerCell firstCell, 
			final ColumnViewer viewer) {
		ViewerCell nextCell = null;
		ViewerCell t = null;

		if (currentFocusCell != null) {
			// LEFT follows the visual column order of the row, not the column index.
			t = currentFocusCell.getNeighbor(ViewerCell.LEFT, true);
		} else {
			// get the index of the last column in the display
			if (row.getColumnCount() == 0) {
				// A row without columns has only the cell at index 0.
				t = row.getCell(0);
			} else {
				// A fresh row starts from the cell shown last: with 6 columns, display position 5
				// is mapped to a column index by columnOrderIndex.
				final int firstIndex = IngredientDialog.columnOrderIndex(row, row.getColumnCount() - 1);
				t = row.getCell(firstIndex);
			}
		}

		// If we are back to the first cell, stop traversal.
		if (firstCell.equals(t)) {
			t = null;
			return t;
		}

		// Non-editable cells are skipped by recursing further left; the firstCell check above
		// stops the recursion after a full circle.
		if (t != null) {
			if (canEditCell(viewer, t)) {
				nextCell = t;
			} else {
				nextCell = findPreviousCell(row, t, firstCell, viewer);
			}
		} else {
			// At the left edge, the cycling branch never runs with the flags set by install. The
			// search therefore continues from the last displayed cell of the row above, and the
			// top row yields null.
			if ((activationFlags & TABBING_CYCLE_IN_ROW) == TABBING_CYCLE_IN_ROW) {
				nextCell = findPreviousCell(row, null, firstCell, viewer);
			} else if ((activationFlags & TABBING_MOVE_TO_ROW_NEIGHBOR) == TABBING_MOVE_TO_ROW_NEIGHBOR) {
				final ViewerRow neighborRow = row.getNeighbor(ViewerRow.ABOVE, false);
				if (neighborRow != null) {
					nextCell = findPreviousCell(neighborRow, null, firstCell, viewer);
				} else {
					return null;
				}
			}
		}
		return nextCell;
	}

	/*
	 * Find next cell that can take the focus for forward tab traversal.
	 *
	 * @param row
	 * 		the row the current cell is on
	 * @param currentFocusCell
	 * 		the current cell that the focus is currently set on
	 * @param firstCell
	 * 		the cell the focus was originally on when this method was called
	 * 		protect from reentrant calls
	 * @param viewer
	 * 		the viewer to check the cell for the capability to edit
	 *
	 * @return the cell under the row that can take the focus, null if not able to find the next cell
	 */
	private ViewerCell findNextCell(final ViewerRow row, final ViewerCell currentFocusCell, final ViewerCell firstCell,
			final ColumnViewer viewer) {
		ViewerCell nextCell = null;
		ViewerCell t = null;

		// A fresh row, signalled by a null current cell, starts at the cell in display position 0.
		if (currentFocusCell != null) {
			t = currentFocusCell.getNeighbor(ViewerCell.RIGHT, true);
		} else {
			t = row.getCell(IngredientDialog.columnOrderIndex(row, 0));
		}

		// If we are back to the first cell, stop traversal.
		if (firstCell.equals(t)) {
			t = null;
			return t;
		}

		// Non-editable cells are skipped by recursing further right until an editable cell, the
		// row edge or firstCell is reached.
		if (t != null) {
			if (canEditCell(viewer, t)) {
				nextCell = t;
			} else {
				nextCell = findNextCell(row, t, firstCell, viewer);
			}
		} else if ((activationFlags & TABBING_CYCLE_IN_ROW) == TABBING_CYCLE_IN_ROW) {
			nextCell = findNextCell(row, null, firstCell, viewer);
		} else if ((activationFlags & TABBING_MOVE_TO_ROW_NEIGHBOR) == TABBING_MOVE_TO_ROW_NEIGHBOR) {
			// Reached at the right edge of a row. In the last row a new empty Ingredient is
			// appended: with 3 rows, index 2 gives nextIndex 3, which equals the item count.
			final TableItem item = (TableItem) row.getItem();
			final int index = item.getParent().indexOf(item);
			int nextIndex = index + 1;
			if (nextIndex == item.getParent().getItemCount()) {
				// past the last row: append a new empty ingredient
				TableViewer tableViewer = (TableViewer)viewer;
				// The new ingredient gets empty Brand, Amount with Unit, Food and Recipe
				// descriptor objects. Its display order is the row count before adding, which is
				// its zero-based position (3 in the example above).
				Ingredient newIngredient = new Ingredient();
	    		newIngredient.setBrand(new Brand());
	    		newIngredient.setDisplayOrder(tableViewer.getTable().getItemCount());
	    		Amount amount = new Amount();
	    		amount.setUnit(new Unit());
	    		newIngredient.setAmount(amount);
	    		newIngredient.setFood(new Food());
	    		newIngredient.setRecipeDescriptor(new Recipe());
	    		// The viewer input must be the Recipe being edited. Its ingredient list is created
	    		// when null, and the refresh makes the new row exist before it is selected.
	    		Recipe recipe = (Recipe)tableViewer.getInput();
	    		if (null == recipe.getIngredients()) {
	    			recipe.setIngredients(new ArrayList<Ingredient>());
	    		}
	    		recipe.getIngredients().add(newIngredient);
	    		tableViewer.refresh();
				tableViewer.getTable().select(nextIndex);
				nextCell = row.getCell(0);
				
			} else {
				// In any other row, the search continues from the first displayed cell of the row
				// below, and with no row below it yields null.
				final ViewerRow neighborRow = row.getNeighbor(ViewerRow.BELOW, true);
				if (neighborRow != null) {
					nextCell = findNextCell(neighborRow, null, firstCell, viewer);
				} else {
					return null;
				}
			}
		}
		return nextCell;
	}

	/*
	 * @param viewer
	 * 		the viewer to check the cell for the capability to edit
	 * @param cell
	 * 		the cell to check if it can be edited
	 * @return true if the cell can be edited
	 */
	private static boolean canEditCell(final ColumnViewer viewer, final ViewerCell cell) {
		// Asks the column's EditingSupport whether the cell's element can be edited, reaching
		// getViewerColumn, getEditingSupport and canEdit through reflection because they are not
		// public. A column without editing support, or any exception, gives false.
		boolean canEdit = false;
		
		try {
			
			Method method = ColumnViewer.class.getDeclaredMethod("getViewerColumn", new Class<?>[]{int.class});
			method.setAccessible(true);
			final ViewerColumn viewerColumn = (ViewerColumn)method.invoke(viewer, new Object[]{new Integer(cell.getColumnIndex())});
			
			method = ViewerColumn.class.getDeclaredMethod("getEditingSupport");
			method.setAccessible(true);
			final EditingSupport editingSupport = (EditingSupport)method.invoke(viewerColumn, new Object[]{});
			if (viewerColumn == null || editingSupport == null) {
				return false;
			} else {
				
				method = EditingSupport.class.getDeclaredMethod("canEdit", new Class<?>[]{Object.class});
				method.setAccessible(true);
				final Boolean canEdit2 = (Boolean)method.invoke(editingSupport, new Object[]{cell.getElement()});
				canEdit = canEdit2;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Status errorStatus = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1.getMessage(), e1);
			IngredientDialog.log.log(errorStatus);
		}

		return canEdit;
	}

}
