package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.dralevia.ui.FolderPickerDialog;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

/**
 * Asks where a recipe that is in no chapter yet is saved: the user picks a chapter of a cookbook
 * in the bookshelf, the recipe editor's book and chapter fields are set to it and the recipe is
 * saved there. Nothing is saved when the dialog is cancelled.
 */
public class CookBookSaveDialog {

	private final Shell shell;

	private final RecipeEditor editor;

	public CookBookSaveDialog(Shell shell, RecipeEditor editor) {
		this.shell = shell;
		this.editor = editor;
	}

	/**
	 * Opens the chapter picker and saves the recipe into the chosen chapter.
	 * 
	 * @return Window.OK when the recipe was saved, Window.CANCEL otherwise
	 */
	public int open() {
		FolderPickerDialog picker = new FolderPickerDialog(shell);
		picker.open();
		Folder chapter = picker.getSelectedFolder();
		// No chapter, or a chapter without an id: nothing is saved.
		if (chapter == null || chapter.getId() == null) {
			return Window.CANCEL;
		}
		CookBook cookBook = ServiceFactory.getInstance().getFolderService().findCookBookForFolder(chapter.getId());
		// The chapter must belong to a cookbook, whose title fills the editor's book field.
		if (cookBook == null) {
			return Window.CANCEL;
		}
		editor.setPlace(cookBook.getTitle(), chapter.getTitle());
		editor.doSave(new NullProgressMonitor());
		// Fired so listeners read the dirty state again after the save.
		editor.firePropertyChange(IEditorPart.PROP_DIRTY);
		// Still dirty means the save did not go through, so the caller must not treat the recipe
		// as saved.
		if (editor.isDirty()) {
			return Window.CANCEL;
		}
		// a captured recipe is shared once it is saved, as with the plain save button
		if (editor.getReady()) {
			// Cleared before sharing so a later save does not share the same recipe again.
			editor.setReady(false);
			editor.shareCapturedRecipe();
		}
		return Window.OK;
	}
}
