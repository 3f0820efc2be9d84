/*
 * On focus gain, applies the editor's name filter, then puts back the text the name field held
 * before, so the filter call cannot change what the field shows.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class NameFieldFocusListener2 implements FocusListener
{

   private SearchEditor editor;

   NameFieldFocusListener2(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   public void focusLost(FocusEvent e) {}

   public void focusGained(FocusEvent e) {
      String test = editor.nameText.getText();
      editor.applyNameFilter();
      editor.nameText.setText(test);
   }
}
