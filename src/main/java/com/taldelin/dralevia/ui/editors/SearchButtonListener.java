/*
 * Shared selection handler for the search editor's Search and Clear buttons. It tells the two
 * apart by comparing the clicked button's label with the localized message strings.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SearchButtonListener extends SelectionAdapter
{

   private SearchEditor editor;

   SearchButtonListener(SearchEditor editor) {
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
      // Labels must match exactly, so a button whose text equals neither the "search.search" nor
      // the "search.clear" message does nothing.
      if (source.getText().equals(ButtonMessages.getMessage("search.search")))
      {
         editor.runSearch();
      }
      else if (source.getText().equals(ButtonMessages.getMessage("search.clear")))
      {
         editor.clearSearch();
      }
   }
}
