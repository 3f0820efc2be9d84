/*
 * JFace viewer comparator over search Model rows that orders them by recipe title, cookbook or
 * category without regard to case. setSortColumn chooses the column and toggles the direction, and
 * getSortDirectionStyle reports that direction as an SWT sort-arrow style.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.editors.SearchEditor.Model;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

class SearchViewerComparator extends ViewerComparator
{

   private int sortColumn;

   private int sortDirection = 1;

   private SearchEditor editor;

   /**
    * Constructor
    * @param editor
    */
   public SearchViewerComparator(SearchEditor editor) {
      super();
      this.editor = editor;
      this.sortColumn = 0;
      this.sortDirection = 1;
   }

   /**
    * Returns the sort direction
    * @return
    */
   public final int getSortDirectionStyle()
   {
      // Direction 1, the starting state, maps to SWT.DOWN and matches the descending order that
      // compare produces. Direction 0 maps to SWT.UP.
      return (sortDirection == 1 ? SWT.DOWN : SWT.UP);
   }

   /**
    * Sets column to be sorted
    * @param column
    */
   public final void setSortColumn(int column)
   {
      // Repeating the active column toggles the direction from 1 to 0 and back. Switching to
      // another column resets it to 1, so a new column always starts with SWT.DOWN.
      if (column == sortColumn)
      {
         sortDirection = 1 - sortDirection;
      }
      else
      {
         sortColumn = column;
         sortDirection = 1;
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers
    * .Viewer, java.lang.Object, java.lang.Object)
    */
   public int compare(Viewer viewer, Object e1, Object e2)
   {
      // Both elements must be Model instances, or these casts throw ClassCastException.
      Model r1 = (Model) e1;
      Model r2 = (Model) e2;
      int rc = 0;
      switch (sortColumn)
      {
         case 0 :
            rc = r1.recipe.getTitle().toLowerCase().compareTo(r2.recipe.getTitle().toLowerCase());
            break;
         case 1 :
            rc = r1.cookbook.toLowerCase().compareTo(r2.cookbook.toLowerCase());
            break;
         case 2 :
            rc = r1.category.toLowerCase().compareTo(r2.category.toLowerCase());
            break;
         default :
            rc = 0;
      }
      // Example: for "Pie" and "cake", "pie".compareTo("cake") is positive, the sign flips under
      // direction 1, and Pie is placed before cake.
      if (sortDirection == 1)
      {
         rc = -rc;
      }

      return rc;
   }
}
