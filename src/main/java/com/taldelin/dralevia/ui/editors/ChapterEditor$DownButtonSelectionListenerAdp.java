package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * To move the selected recipe down in the content provider one position.
 */
public class ChapterEditor$DownButtonSelectionListenerAdp extends SelectionAdapter 
{
    private ChapterEditor editor;

    public ChapterEditor$DownButtonSelectionListenerAdp(ChapterEditor chapterEditor)
    {
        super();
        this.editor = chapterEditor;
    }

    public void widgetSelected(SelectionEvent e) 
    {
        // Moves the first selected recipe one row down through the helper, then selects it again.
        ISelection selection = editor.recipeViewer.getSelection();
        if (selection instanceof IStructuredSelection)
        {
            // An empty selection only shows a hint dialog and changes nothing.
            if (((IStructuredSelection) selection).isEmpty())
            {
                Dialogs.getInstance().showInfo
                    (AppMessages.getMessage("wait"), 
                      AppMessages.getMessage("select.recipe"), editor.chapterImage);
                return;
            }
            CookbookActions.moveSelectionDown((IStructuredSelection) selection,
                  editor.helper, editor.recipeViewer);
            
            // The move can reset the viewer's selection, so the moved element is selected again.
            // This relies on the viewer being a TableViewer.
            DescriptorActions.selectRecipeInViewer
                (((IStructuredSelection)selection).getFirstElement(), (TableViewer) editor.recipeViewer); // select!
        }
    }
    
}
