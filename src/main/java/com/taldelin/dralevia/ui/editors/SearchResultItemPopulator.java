/*
 * Fills table rows on demand. For each item event it finds the row's index, takes the matching
 * element from the viewer's List input, attaches it as the item's data, and writes title, cookbook
 * and category into columns 0 to 2.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.editors.SearchEditor.Model;

import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

class SearchResultItemPopulator implements Listener
{

   private SearchEditor editor;

   SearchResultItemPopulator(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
    */
   @Override
   @SuppressWarnings("unchecked")
   public void handleEvent(Event event)
   {
      TableItem item = (TableItem) event.item;
      int index = editor.resultViewer.getTable().indexOf(item);
      // The index is bounded by editor.results rather than by the input list, so the two lists
      // must stay the same size. An item not found in the table gives -1 and is skipped.
      if ((index >= 0) && (index < editor.results.size()))
      {
         Object data = editor.resultViewer.getInput();
         if (data instanceof List)
         {
            List list = (List) data;
            item.setData(list.get(index));
            // This branch runs only when the row element is a Model, so other elements get row
            // data but no column text.
            if (list.get(index) instanceof Model)
            {
               Model model = (Model) list.get(index);
               item.setText(0, model.recipe.getTitle());
               item.setText(1, model.cookbook);
               item.setText(2, model.category);
            }
         }
      }
   }
}
