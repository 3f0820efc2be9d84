/*
 * Plain Comparator over search Model rows that sorts by recipe title, cookbook or category,
 * compared without regard to case. setSortColumn chooses the column and direction.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.editors.SearchEditor.Model;

import java.util.Comparator;

class SearchTableComparator implements Comparator
{

   /*
    * Column to be sorted
    */
   private int sortColumn;

   /*
    * Direction of sorting
    */
   private int sortDirection;

   private SearchEditor editor;

   /**
    * Constructor
    * @param editor
    */
   public SearchTableComparator(SearchEditor editor) {
      super();
      this.editor = editor;
      this.sortDirection = 1;
      this.sortColumn = 0;
      this.sortDirection = 1;
   }

   /**
    * Sets column to be sorted
    */
   public final void setSortColumn(int column)
   {
      // Choosing the current column again flips the direction between 1 and 0 (1 - 1 = 0, 1 - 0 =
      // 1). Choosing a new column starts it at direction 1.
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

   @Override
   public int compare(Object e1, Object e2)
   {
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
         // A column outside 0 to 2 makes every pair compare equal.
         default :
            rc = 0;
      }
      // Direction 1 negates the result and gives reverse order. For example, "apple" against
      // "banana" compares negative, the sign flips to positive, and Banana sorts first.
      if (sortDirection == 1)
      {
         rc = -rc;
      }

      return rc;
   }
}
