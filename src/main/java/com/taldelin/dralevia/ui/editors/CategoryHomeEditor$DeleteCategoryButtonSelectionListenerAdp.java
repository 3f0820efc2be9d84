package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.ui.actions.CookbookActions;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.sorting.DescriptorActions;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Button listener that deletes the selected categories, after the user confirms.
 */
public class CategoryHomeEditor$DeleteCategoryButtonSelectionListenerAdp extends SelectionAdapter
{
  private CategoryHomeEditor editor;

  public CategoryHomeEditor$DeleteCategoryButtonSelectionListenerAdp( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    boolean rc = false;
    ISelection selection = this.editor.categoryViewer.getSelection();
    // The count comes from the table, while the selection object is used only for the
    // single-category title.
    int numSelected = this.editor.categoryViewer.getTable().getSelectionCount();
    if ( this.editor.categoryViewer.getTable().getItemCount() == 0 )
    {
      NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "no.categories.to.delete" ), this.editor.categoryImage );
      return;
    }
    if ( numSelected == 0 )
    {
      NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.category.to.delete" ), this.editor.categoryImage );
      return;
    }
    if ( numSelected > 1 )
    {
      rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "confirm.multiple.category.delete" ), AppMessages.getMessage( "multiple.category.delete.warn", numSelected ) );
    }
    else
    {
      Category category = (Category) ( (IStructuredSelection) selection ).getFirstElement();
      // The dialog title keeps the raw name, and the message doubles "&" so SWT does not read it
      // as a mnemonic.
      rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.with.name.title", category.getTitle() ), AppMessages.getMessage( "single.entity.delete.warn", category.getTitle().replace( "&",
          "&&" ) ) );
    }
    if ( rc )
    {
      TableItem[] arrayOfTableItem1;
      // The selection is read again after the dialog, so any change made while it was open is what
      // gets deleted.
      int j = ( arrayOfTableItem1 = this.editor.categoryViewer.getTable().getSelection() ).length;
      for ( int i = 0; i < j; i++ )
      {
        TableItem element = arrayOfTableItem1[i];
        Category te = (Category) element.getData();
        // Follow-up cleanup runs only when the delete reports success. A failed item is skipped
        // and the loop continues.
        if ( DescriptorActions.deleteItem( te ) )
        {
          BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
          this.editor.selectionState.removeFromBookshelf( te, null, bookshelf != null ? bookshelf.getViewer() : null );
          this.editor.categoryViewer.refresh();
          RecipeView rv = PerspectiveManager.getRecipeView();
          if ( null != rv )
          {
            rv.getTreeViewer().refresh();
          }
          // Editors for the deleted category are closed first, and the remaining open editors are
          // refreshed after that.
          CookbookActions.closeEditorsForType( te );
          CookbookActions.refreshOpenEditors();
        }
      }
    }
  }
}
