/*
 * Supplies the rows of the search result viewer by turning its List input into a Model array.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.editors.SearchEditor.Model;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class SearchContentProvider implements IStructuredContentProvider
{

   private SearchEditor editor;

   SearchContentProvider(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   @SuppressWarnings("unchecked")
   public Object[] getElements(Object inputElement)
   {
      // The input must be a List, and toArray with a Model[0] template throws ArrayStoreException
      // if any element is not a Model.
      return ((List) inputElement).toArray(new Model[0]);
   }

   public void dispose() {}

   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      System.out.println("Test");
   }
}
