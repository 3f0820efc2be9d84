/*
 * On focus gain, applies the editor's option filter, then restores the option field's earlier
 * text, so the filter call cannot change what the field shows.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

class OptionFieldFocusListener implements FocusListener
{

   private SearchEditor editor;

   OptionFieldFocusListener(SearchEditor editor) {
      super();
      this.editor = editor;
   }

   public void focusLost(FocusEvent e) {}

   public void focusGained(FocusEvent e) {
      String test = editor.optionText.getText();
      editor.applyOptionFilter();
      editor.optionText.setText(test);
   }
}
