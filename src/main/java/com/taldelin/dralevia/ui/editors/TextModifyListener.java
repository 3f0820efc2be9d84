/*
 * Marks the editor as dirty on every text change in a field and fires PROP_DIRTY, so the workbench
 * updates its save state and dirty marker.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IEditorPart;

/**
 * Обработчик изменения текста в полях редактора.
 */
class TextModifyListener implements ModifyListener {

  private CookBookLibraryEditor editor;

  TextModifyListener(CookBookLibraryEditor editor) {
    this.editor = editor; 
  }

  public void modifyText(ModifyEvent arg0) {
    editor.dirty = true;
    editor.firePropertyChange(IEditorPart.PROP_DIRTY);
  }

}
