/*
 * Sorts ingredients in the viewer by ascending display order.
 */
package com.taldelin.dralevia.ui.ingredients;

import com.taldelin.dralevia.core.model.Ingredient;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public final class IngredientComparator
   extends ViewerComparator {

   @Override
   public int compare(final Viewer viewer, final Object o1,
      final Object o2) {
      long position = 0;

      Ingredient i1 = (Ingredient) o1;
      Ingredient i2 = (Ingredient) o2;

      try {
         // For display orders 3 and 5 the difference is -2, so the result is -1. Any exception
         // here leaves the difference at 0, so the pair counts as equal.
         position = i1.getDisplayOrder() - i2.getDisplayOrder();
      } catch (Exception ignore ) {
      }

      if (position > 0) {
         return 1;
      } else if (position < 0) {
         return -1;
      }

      return 0;
   }
}
