package com.taldelin.dralevia.ui.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens a new editor of the "Categories" kind through the selection state.
 */
public class CategoryHomeEditor$NewCategoryButtonSelectionListenerAdp extends SelectionAdapter
{

  private CategoryHomeEditor editor;

  public CategoryHomeEditor$NewCategoryButtonSelectionListenerAdp( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    this.editor.selectionState.openEditor( "Categories" );
  }
}
