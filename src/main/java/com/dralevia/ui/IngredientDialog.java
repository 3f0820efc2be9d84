/*
 * Builds and opens a modal shell holding a one-row, six-column TableViewer for adding or editing
 * an ingredient's quantity, unit, descriptive info, name and brand. Each column gets its own
 * ColumnEditorProvider, and focus-cell tracking with keyboard activation lets editing move between
 * cells. open shows the shell and returns at once; the OK and Cancel listeners are given the
 * shell. The static helpers map the table's logical column indexes to their on-screen order and
 * find the next visible cell in a direction.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.Brand;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.model.MenuTreeObject;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog for adding or editing an ingredient used in the planning view. Has
 * tabular layout, where cells can flow from one to another during keypress
 * navigation.
 */
public class IngredientDialog extends Dialog {

    /**
     * Viewer for the single ingredient row. open also stores the first column's editor in its data
     * map under "column1" and the OK button under "button".
     */
    TableViewer table;

    MenuPlanningView planningView;

    /**
     * Taken from treeObject in the constructor and null when there is none. A null value selects
     * the add title; when treeObject is also null, open inserts a blank ingredient row.
     */
    Ingredient ingredient;

    MenuTreeObject treeObject;

    private Button okButton;

    /**
     * Resolved once when the class loads, so PluginActivator.getDefault() must already be
     * available at that point.
     */
    static ILog log = PluginActivator.getDefault().getLog();

    public IngredientDialog(Shell parentShell, MenuPlanningView planningView, MenuTreeObject treeObject) {
        super(parentShell);
        this.planningView = planningView;
        this.treeObject = treeObject;
        if (treeObject != null) {
            this.ingredient = treeObject.getIngredient();
        }
    }

    /**
     * Replaces Dialog.open completely. It builds its own shell on the parent instead of using the
     * JFace dialog area and shows it without running an event loop. It always returns 0 rather
     * than a button code.
     */
    @Override
    public int open() {
        Shell parent = getParentShell();
        // APPLICATION_MODAL blocks input to the application's other shells while this one is open.
        // Without SWT.CLOSE or SWT.RESIZE the shell has no close box, and the user cannot resize
        // it.
        Shell dialog = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER);

        String title = LabelMessages.getMessage("add.food");
        if (ingredient != null) {
            title = LabelMessages.getMessage("edit.food");
        }

        dialog.setText(title);

        dialog.setLayout(new GridLayout());

        ThemedFormToolkit toolkit = new ThemedFormToolkit(dialog.getDisplay());

        Composite composite = toolkit.createComposite(dialog);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        composite.setLayout(gridLayout);

        table = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        TableViewerColumn col = new TableViewerColumn(table, SWT.NONE);
        col.getColumn().setText(LabelMessages.getMessage("qty"));
        col.getColumn().setWidth(50);
        // Each ColumnEditorProvider gets its logical column index (0 to 5), the shell and this
        // dialog. Only the first provider is kept, under the viewer's "column1" data key.
        ColumnEditorProvider colEditor = new ColumnEditorProvider(table, 0, dialog, this);
        col.setEditingSupport(colEditor);
        table.setData("column1", colEditor);

        col = new TableViewerColumn(table, SWT.NONE);
        col.getColumn().setText(LabelMessages.getMessage("unit"));
        col.getColumn().setWidth(100);
        col.setEditingSupport(new ColumnEditorProvider(table, 1, dialog, this));

        col = new TableViewerColumn(table, SWT.NONE);
        col.getColumn().setText(LabelMessages.getMessage("ingredient.info"));
        col.getColumn().setWidth(140);
        col.setEditingSupport(new ColumnEditorProvider(table, 2, dialog, this));

        col = new TableViewerColumn(table, SWT.NONE);
        col.getColumn().setText(LabelMessages.getMessage("ingredient"));
        col.getColumn().setWidth(190);
        col.setEditingSupport(new ColumnEditorProvider(table, 3, dialog, this));

        col = new TableViewerColumn(table, SWT.NONE);
        col.getColumn().setText(LabelMessages.getMessage("ingredient.info"));
        col.getColumn().setWidth(190);
        col.setEditingSupport(new ColumnEditorProvider(table, 4, dialog, this));

        col = new TableViewerColumn(table, SWT.NONE);
        col.getColumn().setText(LabelMessages.getMessage("brand"));
        col.getColumn().setWidth(100);
        col.setEditingSupport(new ColumnEditorProvider(table, 5, dialog, this));

        table.getTable().setHeaderVisible(true);
        table.getTable().setLinesVisible(true);

        table.setContentProvider(new IngredientContentProvider());
        table.setLabelProvider(new IngredientLabelProvider());

        // When editing, the content provider receives a one-element array. In add mode it receives
        // null, and the row is added later with table.add.
        if (this.ingredient != null) {
            table.setInput(new Ingredient[] { this.ingredient });
        } else {
            table.setInput(null);
        }

        // attach mouse listener to table
        table.getControl().addMouseListener(new TableCellMouseListener(this));

        // attach focus support listener; the row keeps its selection colours, in which GTK draws
        // the text of the cells other than the focus cell
        FocusCellStrategy strategy = new FocusCellStrategy(this);
        TableViewerFocusCellManager focusCellHighlighter = new TableViewerFocusCellManager(table,
                new FocusCellOwnerDrawHighlighter(table, false), strategy);
        ProposalActivationStrategy proposalStrategy = new ProposalActivationStrategy(this, table);
        // These flags let Tab move between cells horizontally and across rows, wrap inside a row,
        // and let the keyboard start editing. proposalStrategy decides whether a given event
        // activates an editor.
        FocusCellEditorActivation.install(table, focusCellHighlighter, proposalStrategy,
                ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL
                        | ColumnViewerEditor.TABBING_CYCLE_IN_ROW | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        // Receives activation and deactivation events from the viewer's column editor.
        table.getColumnViewerEditor().addEditorActivationListener(new ColumnEditorActivationListener(this));

        // The GC is created only to read the font height and is disposed right after.
        GC gc = new GC(Display.getCurrent());
        FontMetrics fm = gc.getFontMetrics();
        int height = fm.getHeight();
        gc.dispose();

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Font height in pixels drives the table height. Height 17 gives 17*2-8 = 26; height 13 on
        // Mac gives 13*2+10 = 36; height 14 elsewhere gives 14*2 = 28.
        if (height > 15) {
            gd.heightHint = (height * 2) - 8;
        } else if (PlatformSupport.isMac() && height == 13) {
            gd.heightHint = (height * 2) + 10;
        } else {
            gd.heightHint = height * 2;
        }
        // but never less than the header and one row (GTK draws both taller than two text lines)
        gd.heightHint = Math.max(gd.heightHint, table.getTable().getHeaderHeight() + table.getTable().getItemHeight());
        table.getControl().setLayoutData(gd);
        // The table is given its preferred size before the shell is opened.
        Point size = table.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        table.getControl().setSize(size);

        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        composite.setLayoutData(gd);

        // The button row is nested inside composite below the table and centered, with OK and
        // Cancel side by side in two columns.
        Composite buttonComposite = toolkit.createComposite(composite);
        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        buttonComposite.setLayout(gridLayout);
        buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

        okButton = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("ok"), SWT.PUSH);
        gd = new GridData();
        gd.widthHint = 75;
        gd.horizontalSpan = 1;
        okButton.setLayoutData(gd);
        table.setData("button", okButton);

        Button cancel;
        cancel = toolkit.createButton(buttonComposite, ButtonMessages.getMessage("cancel"), SWT.PUSH);
        // Cancel shares OK's GridData object, so both buttons get the 75-pixel width hint.
        cancel.setLayoutData(gd);

        // The OK and Cancel listeners receive both this dialog and the shell. The shell's Traverse
        // listener receives the dialog and sees traversal keys such as Escape, Return and Tab.
        okButton.addListener(SWT.Selection, new IngredientSelectionListener(this, dialog));
        cancel.addListener(SWT.Selection, new CancelButtonListener(this, dialog));
        dialog.addListener(SWT.Traverse, new CancelDetailListener(this));

        // The shell opens at this fixed size before the blank row is added and before it is moved
        // to the center below.
        dialog.setSize(800, 200);
        dialog.open();

        if (treeObject == null && ingredient == null) {
            // for add ingredient, pre-populate ingredient details table
            // and show controls to allow editing.
            Ingredient ingredient = new Ingredient();
            ingredient.setBrand(new Brand());
            // In add mode the input is null, so the item count is 0 and the new row gets display
            // order 0.
            ingredient.setDisplayOrder(table.getTable().getItemCount());

            Amount amount = new Amount();
            amount.setUnit(new Unit());
            ingredient.setAmount(amount);
            ingredient.setFood(new Food());
            ingredient.setRecipeDescriptor(new Recipe());

            table.add(ingredient);
            // Starts editing column 0, the quantity, of the new row, so typing can begin
            // immediately.
            table.editElement(ingredient, 0);

        }

        // Centers the dialog over the parent shell. A parent at x=100 with width 1000 and a dialog
        // width of 800 give x = 100 + (1000-800)/2 = 200. A dialog wider or taller than the parent
        // ends up left of or above it.
        Rectangle displayBounds = parent.getBounds();
        Point shellSize = dialog.getSize();
        int x = displayBounds.x + (displayBounds.width - shellSize.x) / 2;
        int y = displayBounds.y + (displayBounds.height - shellSize.y) / 2;
        dialog.setLocation(x, y);

        // Returns 0 whether the user later confirms or cancels, because this call returns before
        // any button is pressed.
        return 0;
    }

    /**
     * Retrieves column order index for the actual table column.
     */
    static int columnOrderIndex(ViewerRow row, int index) {
        TableItem item;
        // With no item, or a disposed one, the index is returned unchanged. Otherwise it maps
        // through Table.getColumnOrder, whose entry at each visual position is the creation index
        // of the column shown there. With order [0,2,1], visual index 1 returns 2.
        if ((item = (TableItem) row.getItem()) == null || item.isDisposed()) {
            return index;
        } // otherwise
        Table parent;
        return (parent = item.getParent()).getColumnOrder()[index];
    }

    /**
     * Returns cell located in specified column of the given viewer row.
     */
    static ViewerCell cellAtColumn(ViewerRow row, int index) {
        // convert to table column order (because column order is mobile and may
        // change)
        return row.getCell(columnOrderIndex(row, index));
    }

    public final Button getOkButton() {
        return okButton;
    }

    /**
     * Returns the cell next to the given one in the direction of the mask,
     * skipping columns of zero width.
     */
    static ViewerCell findNeighborCell(ViewerCell cell, int directionMask, boolean sameLevel) {
        // The row is chosen first. ABOVE takes precedence over BELOW, any other mask keeps the
        // current row, and true asks getNeighbor for rows on the same level. No row in that
        // direction gives null.
        ViewerRow row;
        if ((directionMask & ViewerCell.ABOVE) == ViewerCell.ABOVE) {
            row = cell.getViewerRow().getNeighbor(ViewerRow.ABOVE, true);
        } else if ((directionMask & ViewerCell.BELOW) == ViewerCell.BELOW) {
            row = cell.getViewerRow().getNeighbor(ViewerRow.BELOW, true);
        } else {
            row = cell.getViewerRow();
        }
        if (row == null) {
            return null;
        }

        // find the visual position of the current column
        int columnIndex = cell.getColumnIndex();
        // Reverse lookup in columnOrder: finds the visual position that shows this cell's creation
        // index, keeping the creation index if none matches. With order [0,2,1], column 2 sits at
        // visual position 1.
        int[] columnOrder = ((TableItem) row.getItem()).getParent().getColumnOrder();
        int visualIndex = columnIndex;
        for (int i = 0; i < columnOrder.length; i++) {
            if (columnOrder[i] == columnIndex) {
                visualIndex = i;
                break;
            }
        }

        // LEFT is checked before RIGHT. A mask with neither gives 0, so the result stays in the
        // same column of the chosen row.
        int modifier = 0;
        if ((directionMask & ViewerCell.LEFT) == ViewerCell.LEFT) {
            modifier = -1;
        } else if ((directionMask & ViewerCell.RIGHT) == ViewerCell.RIGHT) {
            modifier = 1;
        }

        int index = visualIndex + modifier;
        // Moving past either edge returns null rather than wrapping; for example, going left from
        // visual position 0 gives -1.
        if (index < 0 || index >= row.getColumnCount()) {
            return null;
        }
        ViewerCell neighbor;
        if ((neighbor = cellAtColumn(row, index)) != null) {
            // Skips zero-width columns in the same direction, but only while index is strictly
            // between the first and last visual positions. On an edge column the neighbor is
            // returned even if its width is 0. With six columns, moving right into a hidden
            // position 3 tries 4, returns it if visible, and otherwise returns 5 unchecked.
            while (neighbor != null && index < row.getColumnCount() - 1 && index > 0) {
                TableItem item = (TableItem) neighbor.getViewerRow().getItem();
                if (item.getParent().getColumn(neighbor.getColumnIndex()).getWidth() > 0) {
                    return neighbor;
                }
                index += modifier;
                if ((neighbor = cellAtColumn(row, index)) == null) {
                    return neighbor;
                }
            }
        }
        return neighbor;
    }

}
