/*
 * Reloads the editor's book list through refreshBooks whenever the widget it is attached to fires
 * a selection; the event is ignored.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Обработчик обновления списка книг в редакторе книжной полки.
 */
class CookBookRefreshSelectionAdapter extends SelectionAdapter {

  private CookBookLibraryEditor editor;

  CookBookRefreshSelectionAdapter(CookBookLibraryEditor editor) {
    super();
    this.editor = editor;
  }

  public void widgetSelected(SelectionEvent arg0) {
    editor.refreshBooks();
  }

}
