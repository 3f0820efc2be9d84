package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;
import com.taldelin.dralevia.ui.views.BookshelfView;
import com.taldelin.dralevia.ui.views.RecipeView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Button listener that removes the selected recipes from this editor's category, after the user
 * confirms.
 */
public class CategoryHomeEditor$DeleteButtonSelectionListenerAdp extends SelectionAdapter
{
  private CategoryHomeEditor editor;

  public CategoryHomeEditor$DeleteButtonSelectionListenerAdp( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    boolean rc = false;
    RecipeDescriptor rd = null;
    RecipeDescriptor descriptor;
    Category c = null;
    // An empty table gets a notice instead of a dialog, and nothing is removed.
    if ( this.editor.recipeViewer.getTable().getItemCount() == 0 )
    {
      NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "no.recipes.to.delete" ), this.editor.categoryImage );
      return;
    }
    // Only the first selected element is read here, and it is used only for the single-recipe
    // dialog titles.
    descriptor = (RecipeDescriptor) ( (IStructuredSelection) this.editor.recipeViewer.getSelection() ).getFirstElement();
    TableItem[] s = this.editor.recipeViewer.getTable().getSelection();
    if ( s.length == 0 )
    {
      NotificationService.getInstance().showInfo( AppMessages.getMessage( "wait" ), AppMessages.getMessage( "select.recipe.to.delete" ), this.editor.categoryImage );
      return;
    }
    // The category is fetched before the branch because every confirmation text and the removal
    // need it.
    c = CategoryHomeEditor.getCategory( this.editor );
    if ( s.length > 1 )
    {
      // A category with no title gets the unnamed multi-recipe wording, so the message never shows
      // an empty name.
      if ( ( c.getTitle() == null ) || ( c.getTitle().isEmpty() ) )
      {
        rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.theme.title" ), AppMessages.getMessage( "multiple.recipe.remove.warn", s.length ) );
      }
      else
      {
        // Ampersands are doubled because SWT dialog text treats a single "&" as a mnemonic marker.
        rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.theme.title" ), AppMessages.getMessage( "multiple.recipe.delete.warn.name", s.length, c.getTitle().replace( "&",
            "&&" ) ) );
      }
    }
    else if ( c.getTitle() != null )
    {
      rc = MessageDialog.openQuestion( null, AppMessages.getMessage( "delete.theme.title" ), AppMessages.getMessage( "single.recipe.delete.warn.name", descriptor.getTitle().replace( "&", "&&" ),
          c.getTitle().replace( "&", "&&" ) ) );
    }
    else
    {
      rc = MessageDialog.openQuestion( null,
          AppMessages.getMessage( "delete.with.name.title", descriptor.getTitle() ), AppMessages.getMessage( "single.recipe.delete.warn", descriptor.getTitle().replace( "&", "&&" ) ) );
    }
    if ( rc )
    {
      // Open editors are scanned on the workbench's active page only.
      WorkbenchPage page = (WorkbenchPage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
      TableItem[] arrayOfTableItem1 = s;
      int j = arrayOfTableItem1.length;
      for ( int i = 0; i < j; i++ )
      {
        TableItem element = arrayOfTableItem1[i];
        rd = (RecipeDescriptor) element.getData();
        // Each recipe is removed with SYNC before any open editors are touched, so the reload and
        // refresh below see the updated membership.
        categoryService.removeRecipeFromCategory( rd, c, SyncOption.SYNC );
        EditorManager em = EditorManager.getInstance();
        for ( IEditorReference re : page.getSortedEditors() )
        {
          IEditorPart ep = re.getEditor( false );
          if ( ep instanceof AbstractCookBookEditor )
          {
            AbstractCookBookEditor ce = (AbstractCookBookEditor) ep;
            IEditorPart ep2 = ce.getActiveEditor();
            if ( ( ep2 != null ) && ( ep2 instanceof RecipeEditor ) )
            {
              RecipeEditorInput rei = (RecipeEditorInput) ( (RecipeEditor) ep2 ).getEditorInput();
              // Recipes with a null id are skipped, since unboxing a null id would throw.
              if ( rei.getRecipe().getId() != null && rd.getId().longValue() == rei.getRecipe().getId().longValue() )
              {
                // An editor opened with a category is closed without saving. Any other editor
                // keeps its unsaved edits through a refresh, or reloads when clean.
                if ( rei.getCategory() != null )
                {
                  page.closeEditor( ep, false );
                }
                else if ( ep2.isDirty() )
                {
                  page.activate( ep2 );
                  em.refreshRecipeEditor( rei.getRecipe(), ep2, page );
                }
                else
                {
                  ( (RecipeEditor) ep2 ).reload();
                }
              }
            }
          }
        }
        BookshelfView bookshelf = PerspectiveManager.getBookshelfView();
        // The bookshelf viewer may be absent, in which case null is passed so only the state is
        // updated.
        this.editor.selectionState.removeFromBookshelf( rd, c, bookshelf != null ? bookshelf.getViewer() : null );
        RecipeView rv = PerspectiveManager.getRecipeView();
        if ( rv != null )
        {
          rv.getTreeViewer().refresh();
        }
        // The table, the bookshelf and the recipe view are refreshed once per removed recipe.
        this.editor.recipeViewer.refresh();
      }
    }
  }
}
