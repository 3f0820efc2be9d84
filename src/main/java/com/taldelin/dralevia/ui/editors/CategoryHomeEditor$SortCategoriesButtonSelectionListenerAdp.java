package com.taldelin.dralevia.ui.editors;

import com.dralevia.ui.ProgressTitleDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Sorts the categories inside a progress dialog.
 */
public class CategoryHomeEditor$SortCategoriesButtonSelectionListenerAdp extends SelectionAdapter
{

  CategoryHomeEditor editor;

  public CategoryHomeEditor$SortCategoriesButtonSelectionListenerAdp(CategoryHomeEditor categoryHomeEditor)
  {
    this.editor = categoryHomeEditor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    ProgressMonitorDialog dialog = new ProgressTitleDialog( shell, "Sorting Categories" );
    SortCategoriesRunnable runnable = new SortCategoriesRunnable( this );
    try
    {
      // The runnable runs in a forked thread and cannot be cancelled.
      dialog.run( true, false, runnable );
    }
    catch ( InvocationTargetException e1 )
    {
      // A failure in the runnable or an interrupt is only printed, and the user gets no message.
      e1.printStackTrace();
    }
    catch ( InterruptedException e1 )
    {
      e1.printStackTrace();
    }
  }
}
