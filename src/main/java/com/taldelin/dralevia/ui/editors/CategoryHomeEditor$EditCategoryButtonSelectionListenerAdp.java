package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the category that is currently selected in the category viewer.
 */
public class CategoryHomeEditor$EditCategoryButtonSelectionListenerAdp extends SelectionAdapter
{
  private CategoryHomeEditor editor;

  public CategoryHomeEditor$EditCategoryButtonSelectionListenerAdp( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    this.editor.openCategory( this.editor.categoryViewer );
  }
}
