package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected categories one place down in the category table.
 */
public class CategoryHomeEditor$DownButtonSelectionListenerAdp extends SelectionAdapter
{

  private CategoryHomeEditor editor;

  public CategoryHomeEditor$DownButtonSelectionListenerAdp( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    ISelection selection = this.editor.categoryViewer.getSelection();
    // Any selection that is not structured is ignored without a notice.
    if ( selection instanceof IStructuredSelection )
    {
      // An empty selection gets a prompt to pick a category, and nothing is moved.
      if ( ( (IStructuredSelection) selection ).isEmpty() )
      {
        NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.category" ), this.editor.categoryImage );
        return;
      }
      CookbookActions.moveSelectionDown( (IStructuredSelection) selection, this.editor.selectionState, this.editor.categoryViewer );
    }
  }

}
