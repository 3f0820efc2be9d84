/*
 * Resumes cell editing in a recipe's ingredient table when focus returns, but only while the
 * window advisor's static selectedCell is set. focusGained looks for the active editor, and if it
 * is an AbstractCookBookEditor whose active page is a RecipeEditor with a selected ingredient, it
 * reopens editing on that row at the remembered column. selectedCell is cleared on every path
 * except an empty ingredient selection.
 */
package com.taldelin.dralevia.ui.application;

import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.editors.RecipeEditor;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

class EditorFocusListener implements FocusListener{
    private ApplicationWorkbenchWindowAdvisor advisor;
    
    EditorFocusListener(ApplicationWorkbenchWindowAdvisor advisor){
        this.advisor = advisor;
    }
    public void focusLost(FocusEvent e)
    {
        
    }

    public void focusGained(FocusEvent e)
    {
        if (ApplicationWorkbenchWindowAdvisor.selectedCell != null)
        {
            IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();

            IEditorPart part = page.getActiveEditor();
            // With no active editor there is nothing to resume, so the remembered cell is dropped.
            if (part == null)
            {
                ApplicationWorkbenchWindowAdvisor.selectedCell = null;
                return;
            }
            if (part instanceof AbstractCookBookEditor)
            {
                AbstractCookBookEditor editor = 
                    (AbstractCookBookEditor) part;

                if (editor.getActiveEditor() != null
                    && editor.getActiveEditor() instanceof RecipeEditor)
                {
                    RecipeEditor recEditor = (RecipeEditor) editor
                        .getActiveEditor();

                    StructuredSelection selected = (StructuredSelection) 
                        recEditor .getIngredientViewer()
                        .getSelection();

                    // Returning here leaves selectedCell set, so a later focus gain can try again
                    // once a row is selected.
                    if (selected.isEmpty())
                        return;

                    int editCol = ApplicationWorkbenchWindowAdvisor.
                        selectedCell.getColumnIndex();

                    // editElement opens the cell editor for the first selected element in the
                    // column taken from selectedCell; when several rows are selected, only the
                    // first is edited.
                    recEditor.getIngredientViewer().editElement(
                        selected.getFirstElement(), editCol);
                }
            }
            ApplicationWorkbenchWindowAdvisor.selectedCell = null;
        }
    }
}
