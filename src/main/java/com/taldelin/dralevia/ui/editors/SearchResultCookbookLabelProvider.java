/*
 * Column label provider that shows a result row's cookbook name. Elements that are not search
 * Model rows get an empty string, and images are left to the ColumnLabelProvider superclass.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.editors.SearchEditor.Model;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class SearchResultCookbookLabelProvider extends ColumnLabelProvider
{

   private SearchEditor editor;

   SearchResultCookbookLabelProvider(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   public String getText(Object element)
   {
      if (element instanceof Model)
      {
         Model model = (Model) element;
         return model.cookbook;
      }
      return "";
   }
}
