/*
 * Sends every double-click in the category list to the editor's editSelectedRecipe, ignoring the
 * event itself, so the current selection decides what gets edited.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/**
 * Обработчик двойного щелчка в списке рубрик.
 */
class CategoryDoubleClickListener2 implements IDoubleClickListener {

  private CategoryEditor editor;

  CategoryDoubleClickListener2(CategoryEditor editor) {
    this.editor = editor;
  }

  public void doubleClick(DoubleClickEvent arg0) {
    editor.editSelectedRecipe();
  }

}
