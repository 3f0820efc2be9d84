/*
 * On focus gain, re-applies the editor's stored searchCriteria with false as the second argument.
 * It then restores the search field text read beforehand, undoing any change that call made to it.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class SearchFieldFocusListener2 implements FocusListener
{
   private SearchEditor editor;

   SearchFieldFocusListener2(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   public void focusLost(FocusEvent e) {}

   public void focusGained(FocusEvent e) {
      String test = editor.searchText.getText();
      editor.applySearchCriteria(editor.searchCriteria, false);
      editor.searchText.setText(test);
   }
}
