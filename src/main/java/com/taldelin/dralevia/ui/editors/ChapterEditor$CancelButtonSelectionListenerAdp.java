package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * An adapter class interested to process button selection events from the CANCEL button.
 */
public class ChapterEditor$CancelButtonSelectionListenerAdp extends SelectionAdapter 
{

    /**
     * Constructor.
     */
    public ChapterEditor$CancelButtonSelectionListenerAdp(ChapterEditor chapterEditor)
    {
        super();
        this.editor = chapterEditor;
    }

    /**
     * Depending on the availability of unsaved changes, 
     * the editor is closed.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        // Only a dirty editor asks the user first; a clean one closes straight away.
        if (editor.dirty)
        {
            // The global keys are switched off before the modal dialog opens.
            editor.deactivateGlobalKeys(257);

            // dialog returns the index of the selected button
            int rc = Dialogs.getInstance().askSaveChanges(EditorManager.saveChapterTitle, 
               editor.getEditorInput().getName(), editor.chapterImage);

            // Button 0 saves and then closes. Button 1 closes without saving. Any other index,
            // including closing the dialog, keeps the editor open.
            if (rc == 0)
            {
                editor.saveChapter();
                // saveChapter leaves the editor dirty when the save fails, so the editor stays
                // open and no changes are lost.
                if (editor.dirty)
                {
                    return; // saving did not succeed
                }
            }
            else if (rc != 1)
            {
                return; // done
            }
        }
        editor.closeEditor();
    }
    
    // reference to the enclosing editor:
    private ChapterEditor editor;
}
