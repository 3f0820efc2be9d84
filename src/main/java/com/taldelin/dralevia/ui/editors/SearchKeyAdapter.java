package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key listener for the search field. Releasing any key, Enter included, has no effect here beyond
 * the base adapter.
 */
class SearchKeyAdapter extends KeyAdapter
{

   private SearchEditor editor;

   SearchKeyAdapter(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   /*
    * (non-Javadoc)
    * @see
    * org.eclipse.swt.events.KeyAdapter#keyReleased(org.eclipse.swt.events.
    * KeyEvent)
    */
   @Override
   public void keyReleased(KeyEvent e)
   {
      // The key code is read but not acted on
      if (e.keyCode != SWT.CR)
      {
         int keyCode = e.keyCode;
      }
      super.keyReleased(e);
   }
}
