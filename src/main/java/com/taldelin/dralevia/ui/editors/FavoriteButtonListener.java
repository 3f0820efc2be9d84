/*
 * Handles clicks on the favorite filter buttons. Each click toggles the editor's favoriteFilter
 * between 0 and a level from 1 to 6, then refreshes the results so the new filter takes effect.
 * The level comes from the "fav" data string stored on the clicked button, matched ignoring case.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class FavoriteButtonListener extends SelectionAdapter
{

   private SearchEditor editor;

   FavoriteButtonListener(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
    * .SelectionEvent)
    */
   public void widgetSelected(SelectionEvent e)
   {
      Button source = (Button) e.getSource();
      String fav = source.getData("fav").toString();
      // The words "one" to "six" map to levels 1 to 6; any other word resets the filter to 0.
      if (fav.equalsIgnoreCase("one"))
      {
         // Clicking the active level's button clears the filter. For example, with favoriteFilter
         // at 3, clicking "three" sets it to 0, while clicking "two" sets it to 2.
         if (editor.favoriteFilter == 1)
         {
            editor.favoriteFilter = 0;
         }
         else
         {
            editor.favoriteFilter = 1;
         }
      }
      else if (fav.equalsIgnoreCase("two"))
      {
         if (editor.favoriteFilter == 2)
         {
            editor.favoriteFilter = 0;
         }
         else
         {
            editor.favoriteFilter = 2;
         }
      }
      else if (fav.equalsIgnoreCase("three"))
      {
         if (editor.favoriteFilter == 3)
         {
            editor.favoriteFilter = 0;
         }
         else
         {
            editor.favoriteFilter = 3;
         }
      }
      else if (fav.equalsIgnoreCase("four"))
      {
         if (editor.favoriteFilter == 4)
         {
            editor.favoriteFilter = 0;
         }
         else
         {
            editor.favoriteFilter = 4;
         }
      }
      else if (fav.equalsIgnoreCase("five"))
      {
         if (editor.favoriteFilter == 5)
         {
            editor.favoriteFilter = 0;
         }
         else
         {
            editor.favoriteFilter = 5;
         }
      }
      else if (fav.equalsIgnoreCase("six"))
      {
         if (editor.favoriteFilter == 6)
         {
            editor.favoriteFilter = 0;
         }
         else
         {
            editor.favoriteFilter = 6;
         }
      }
      else
      {
         editor.favoriteFilter = 0;
      }
      // The refresh runs in every branch, including the reset, so the results always match the
      // value just set.
      editor.refreshResults();
   }
}
