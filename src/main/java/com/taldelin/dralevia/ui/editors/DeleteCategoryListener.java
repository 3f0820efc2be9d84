package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Listener logic to handle when a category is to be removed from the table
 * and deleted.
 * 
 *
 */
class DeleteCategoryListener extends SelectionAdapter {
	/**
	 * Reference to the category editor widget.
	 */
	private CategoryHomeEditor editor;
	
	/**
	 * Constructor.
	 * @param editor the editor
	 */
	DeleteCategoryListener(CategoryHomeEditor editor) {
		this.editor = editor;
	}

	/**
	 * Prompts the user for the decision to delete the selected category.
	 * @param e selection event
	 */
	public void widgetSelected(SelectionEvent e) {
		TableItem[] items = null;
		items = editor.categoryViewer.getTable().getSelection();
		// Nothing is selected, so no question is asked.
		if (items.length == 0) {
			return;
		}
		boolean deleteCategory = MessageDialog.openQuestion(null, AppMessages.getMessage("wait"), AppMessages
				.getMessage("delete.selected.category"));
		if (deleteCategory) {
			CategoryService svc = ServiceFactory.getInstance().getCategoryService();
			for (TableItem item : items) {
				Category category = (Category) item.getData();
				// The selection index is read before removal so that the row at that position can
				// be reselected, keeping the cursor near the deleted row.
				int index = editor.categoryViewer.getTable().getSelectionIndex();
				editor.categoryViewer.remove(category);
				// The row leaves the viewer before the category is removed from storage with SYNC.
				svc.removeCategory(category, SyncOption.SYNC);
				EditorManager.getInstance().selectItemAt(index, editor.categoryViewer);
			}
		}
	}
}
