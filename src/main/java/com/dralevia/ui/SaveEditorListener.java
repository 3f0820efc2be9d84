/*
 * Closes the active workbench editor, asking whether to save first when the editor is dirty. The
 * askSaveDecision result is read as 0 for save, 2 for stay open, and any other value for close
 * without saving. After a save, a dirty flag that is still set means the save did not complete, so
 * the editor stays open. The prompt shows the loaded brand's name in brand mode; otherwise it
 * shows the typed brand name, or "[New Brand]" when that is blank.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

class SaveEditorListener extends SelectionAdapter {

    private RecipeDoubleClickListener editor;

    SaveEditorListener(RecipeDoubleClickListener editor) {
        super();
        this.editor = editor;
    }

    public void widgetSelected(SelectionEvent event) {
        if (editor.dirty) {
            int selection = -1;
            if (editor.brandEditor) {
                Image img;
                img = PluginActivator.getDefault().getImage("brand");
                // prompt to save changes to the current brand
                if ((selection = Dialogs.getInstance().askSaveDecision(EditorManager.saveBrandTitle, editor.brand.getName(),
                        img)) == 0) {
                    editor.saveChanges();
                    if (editor.dirty) {
                        return; // changes were not saved, do not close
                        // editor
                    }
                } else if (selection == 2) {
                    return;
                }
            } else {

                String name;
                // Whitespace-only input counts as blank because the text is trimmed first.
                if ((name = editor.brandNameText.getText().trim()).isEmpty()) {
                    name = "[New Brand]";
                }
                Image img;
                img = PluginActivator.getDefault().getImage("brand");
                // prompt to save text in unsaved editor
                if ((selection = Dialogs.getInstance().askSaveDecision(EditorManager.saveBrandTitle, name,
                        img)) == 0) {
                    editor.saveChanges();
                    if (editor.dirty) {
                        return; // changes were not saved, do not close
                        // editor
                    }
                } else if (selection == 2) {
                    return;
                }
            }
        }
        // Cleared before closing. Passing false to closeEditor means the workbench does not save
        // or prompt a second time.
        editor.dirty = false;

        IWorkbenchPage page;
        (page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage())
                .closeEditor(page.getActiveEditor(), false); // close editor
    }

}
