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
 * To move the selected recipe up in the content provider one position.
 */
public class ChapterEditor$UpButtonSelectionListenerAdp extends SelectionAdapter 
{
  
    private ChapterEditor editor;

    public ChapterEditor$UpButtonSelectionListenerAdp(ChapterEditor editor)
    {
        super();
        this.editor = editor;
    }


    /**
     * Mirror of the down button: moves the first selected recipe one row up and selects it again.
     */
    public void widgetSelected(SelectionEvent e) 
    {
        ISelection selection = editor.recipeViewer.getSelection();
        if (selection instanceof IStructuredSelection)
        {
            // With nothing selected, a hint dialog is shown and the list stays unchanged.
            if (((IStructuredSelection) selection).isEmpty())
            {
                Dialogs.getInstance().showInfo
                    (AppMessages.getMessage("wait"), 
                     AppMessages.getMessage("select.recipe"), editor.chapterImage);
                return;
            }
            CookbookActions.moveSelectionUp((IStructuredSelection) selection, 
               editor.helper, editor.recipeViewer);
            
            // The moved element is selected again after the move, and the viewer is cast to
            // TableViewer.
            DescriptorActions.selectRecipeInViewer
                (((IStructuredSelection)selection).getFirstElement(), (TableViewer) editor.recipeViewer); // select!
        }
    }

}
