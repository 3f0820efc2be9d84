package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.ProgressTitleDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Sorts the recipes in this Chapter.
 * 
 */
public class ChapterEditor$SortRecipesButtonSelectionListenerAdp extends SelectionAdapter 
{

    public void widgetSelected(SelectionEvent e) 
    {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The dialog is parented to the active workbench window's shell, not to the editor's site.
        ProgressMonitorDialog dialog = new ProgressTitleDialog(shell, "Sorting Recipes");
        IRunnableWithProgress op = new SortRecipesRunnableWithProgress(this);

        try 
        {
            // fork=true runs the sort outside the UI thread, and cancelable=false hides the cancel
            // button. Any failure is only printed, and the editor stays open.
            dialog.run(true, false, op);
        }
        catch (InvocationTargetException ex) 
        {
            ex.printStackTrace();
        }
        catch (InterruptedException ex) 
        {
            ex.printStackTrace();
        }
    }

    // enclosing editor
    ChapterEditor editor;

    // constructor ..................................

    /**
     * Constructor
     */
    public ChapterEditor$SortRecipesButtonSelectionListenerAdp(ChapterEditor editor)
    {
        super();
        this.editor = editor;
    }
}
