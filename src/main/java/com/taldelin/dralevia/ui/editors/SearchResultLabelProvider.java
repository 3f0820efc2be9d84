/*
 * Column label provider for the recipe column: a Model row shows its recipe title as text and a
 * thumbnail from the shared ThumbnailHelper instance as its image.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.editors.SearchEditor.Model;
import com.taldelin.dralevia.ui.support2.ThumbnailHelper;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

class SearchResultLabelProvider extends ColumnLabelProvider
{

   private SearchEditor editor;

   SearchResultLabelProvider(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   public String getText(Object element)
   {
      if (element instanceof Model)
      {
         Model model = (Model) element;
         return model.recipe.getTitle();
      }
      return "";
   }

   public Image getImage(Object element)
   {
      if (element instanceof Model)
      {
         ThumbnailHelper helper = ThumbnailHelper.getInstance();
         Model model = (Model) element;
         return helper.getRecipeImage(model.recipe);
      }
      // Non-Model elements get empty text and a null image, which leaves the cell blank.
      return null;
   }
}
