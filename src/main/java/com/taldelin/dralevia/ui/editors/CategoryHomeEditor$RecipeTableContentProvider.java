package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.CategoryService;
import com.taldelin.dralevia.core.service.ServiceFactory;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the recipe table with the recipes that belong to the input category.
 */
public class CategoryHomeEditor$RecipeTableContentProvider implements IStructuredContentProvider
{

  private CategoryHomeEditor editor;

  public CategoryHomeEditor$RecipeTableContentProvider( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public Object[] getElements( Object inputElement )
  {
    // Any input that is not a Category yields an empty table instead of an error.
    if ( inputElement instanceof Category )
    {
      CategoryService categoryService = ServiceFactory.getInstance().getCategoryService();
      // Recipes are looked up again on every refresh, so the table reflects removals made through
      // the service.
      List<RecipeDescriptor> descriptors = categoryService.findRecipesForCategory( ( (Category) inputElement ).getId() );
      return descriptors.toArray( new RecipeDescriptor[0] );
    }
    return new Object[0];
  }

  /**
   * Nothing is cached here, so dispose and inputChanged have no work to do.
   */
  public void dispose()
  {
  }

  public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
  {
  }

}
