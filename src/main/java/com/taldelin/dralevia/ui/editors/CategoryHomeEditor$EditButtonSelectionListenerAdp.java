package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the category editor for the first selected category.
 */
public class CategoryHomeEditor$EditButtonSelectionListenerAdp extends SelectionAdapter
{
  private CategoryHomeEditor editor;

  public CategoryHomeEditor$EditButtonSelectionListenerAdp( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public void widgetSelected( SelectionEvent e )
  {
    // The cast assumes the viewer always returns a StructuredSelection. An empty selection does
    // nothing.
    StructuredSelection s = (StructuredSelection) this.editor.categoryViewer.getSelection();
    if ( !s.isEmpty() )
    {
      CategoryHomeEditor.editCategory( this.editor, (Category) s.getFirstElement() );
    }
  }
}
