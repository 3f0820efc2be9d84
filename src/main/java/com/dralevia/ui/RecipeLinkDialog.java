/*
 * Modal picker that links an ingredient row of a RecipeEditor to a recipe. open builds its own
 * shell with a library tree and a content tree, both using the bookshelf content and label
 * providers, and PickerSelectionListener fills the content tree from the library selection. OK or
 * a double-click calls applySelection, which writes the chosen recipe descriptor into a reusable
 * empty ingredient row or a new one, refreshes the editor's table and disposes the shell. The
 * package-visible shell, result and viewer fields are how the listeners reach the dialog.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.forms.ThemedFormToolkit;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.support2.RecipeHelper;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class RecipeLinkDialog extends Dialog {

	private Button okButton;
	private Button cancelButton;

	/**
	 * Built by open itself; the listeners end the dialog by disposing it.
	 */
	Shell shell;
	/**
	 * Reset to 0 on each open and set to -1 by Cancel. Because open returns right after showing
	 * the shell, with no event loop, its return value is 0 and a later -1 is seen only in this
	 * field.
	 */
	int result;

	TreeViewer libraryViewer;
	TreeViewer contentViewer;

	/**
	 * Captured at construction; applySelection also reads the table directly from the editor.
	 */
	private final TableViewer ingredientViewer;
	private final RecipeEditor editor;

	public RecipeLinkDialog(Shell parent, RecipeEditor editor) {
		super(parent);
		this.editor = editor;
		ingredientViewer = editor.getIngredientViewer();
	}

	/**
	 * The input must be an Object array, since the content provider casts it, or null to empty the
	 * tree.
	 */
	public final void setContents(Object contents) {
		contentViewer.setInput(contents);
	}


	public boolean close() {
		return super.close();
	}

	public int open() {
		result = 0;

		Shell parent = getParentShell();
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.CENTER);
		shell.setText(LabelMessages.getMessage("embed.recipe"));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		shell.setLayout(layout);

		ThemedFormToolkit toolkit = new ThemedFormToolkit(shell.getDisplay());
		Composite composite1 = toolkit.createComposite(shell);
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		layout2.marginHeight = 5;
		layout2.marginWidth = 10;
		composite1.setLayout(layout2);
		composite1.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite2 = toolkit.createComposite(composite1);
		GridLayout layout3 = new GridLayout();
		layout3.numColumns = 2;
		layout3.marginHeight = 10;
		layout3.marginWidth = 0;
		composite2.setLayout(layout3);
		GridData data;
		data = new GridData(GridData.FILL_BOTH);

		libraryViewer = new TreeViewer(composite2, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		contentViewer = new TreeViewer(composite2, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		data.heightHint = 250;
		data.widthHint = 200;

		libraryViewer.getControl().setLayoutData(data);
		contentViewer.getControl().setLayoutData(data);

		libraryViewer.setContentProvider(new BookshelfContentProvider(this));
		libraryViewer.setLabelProvider(new BookshelfLabelProvider(this));

		// The content tree reuses the bookshelf provider, so its array input shows as top-level
		// items, and recipe entries report no children.
		contentViewer.setContentProvider(new BookshelfContentProvider(this));
		contentViewer.setLabelProvider(new BookshelfLabelProvider(this));

		libraryViewer.addSelectionChangedListener(new PickerSelectionListener(this));
		List inputs = new ArrayList();
		inputs.add("Cookbook Library");
		// The "Search" root appears only when the last search produced results.
		if (BookshelfView.searchResults != null && !BookshelfView.searchResults.isEmpty()) {
			inputs.add("Search");
		}
		libraryViewer.setInput(inputs.toArray(new Object[inputs.size()]));
		// Opens the library root one level so the cookbooks are visible from the start.
		libraryViewer.expandToLevel("Cookbook Library", 1);

		contentViewer.addDoubleClickListener(new PickerDoubleClickListener(this));

		Composite composite = toolkit.createComposite(composite1);
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.marginHeight = 0;
		layout1.marginWidth = 0;
		composite.setLayout(layout1);
		GridData data2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		data2.verticalIndent = 5;
		composite.setLayoutData(data2);

		okButton = toolkit.createButton(composite, ButtonMessages.getMessage("ok"), SWT.PUSH);
		GridData data1 = new GridData();
		data1.widthHint = 60;
		okButton.setLayoutData(data1);
		// Both buttons use the same listener type, which tells them apart by their label text.
		okButton.addSelectionListener(new ButtonSelectionListener(this));

		cancelButton = toolkit.createButton(composite, ButtonMessages.getMessage("cancel"), SWT.PUSH);
		cancelButton.setLayoutData(data1);
		cancelButton.addSelectionListener(new ButtonSelectionListener(this));

		shell.setBackground(composite1.getBackground());
		shell.pack();
		Rectangle parentBounds = parent.getBounds();
		Point size = shell.getSize();

		// Centers the shell over the parent: for a parent at x=100 that is 800 wide and a shell
		// 400 wide, x = 100 + (800 - 400) / 2 = 300. The result goes below the parent's origin if
		// the shell is larger than the parent.
		int x = parentBounds.x + (parentBounds.width - size.x) / 2;
		int y = parentBounds.y + (parentBounds.height - size.y) / 2;
		shell.setLocation(x, y);

		// Non-blocking; control returns to the caller while the shell stays open.
		shell.open();
		return result;
	}

	final void applySelection() {
		Ingredient ingredient;
		StructuredSelection selection = (StructuredSelection) contentViewer.getSelection();
		if (!selection.isEmpty()) {
			TableItem[] items = editor.getIngredientViewer().getTable().getItems();

			if (items.length != 0) {
				// Trace for rows [full, full, empty]: lastFull=1 and lastEmpty=2, so row 2 is
				// reused. For [empty, full], lastEmpty=0 and lastFull=1, so a row is appended. A
				// lone empty row at index 0 ties with lastFull's starting 0, so a row is appended
				// too.
				int lastFull = 0;
				int lastEmpty = 0;
				int index = 0;

				for (TableItem item : items) {
					// Rows without data are skipped but still advance index, so indices stay
					// aligned with items.
					if (item.getData() != null) {
						if (RecipeHelper.getInstance().isIngredientEmpty((Ingredient) item.getData())) {
							lastEmpty = index;
						}
						else {
							lastFull = index;
						}
					}
					index++;
				}

				// reuse a trailing empty row, otherwise append a new one
				if (lastEmpty > lastFull) {
					ingredient = (Ingredient) items[lastEmpty].getData();
				}
				else {
					ingredient = RecipeHelper.getInstance().addIngredientRow(editor, false, false);
				}
			}
			else {
				ingredient = RecipeHelper.getInstance().addIngredientRow(editor, false, false);
			}

			// The selected content element must be a RecipeDescriptor, or this cast throws.
			ingredient.setRecipeDescriptor((RecipeDescriptor) selection.getFirstElement());

			ingredientViewer.refresh();
			// Passing true also scrolls the table to reveal the linked row.
			ingredientViewer.setSelection(new StructuredSelection(ingredient), true);

			// Marks the editor dirty so the new link is included in the next save.
			editor.setModified(true);
		}
		// Disposed even when nothing is selected, so OK with an empty selection simply closes the
		// dialog.
		shell.dispose();
	}
}
