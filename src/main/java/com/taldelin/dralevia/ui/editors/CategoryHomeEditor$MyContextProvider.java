package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * Supplies the cookbook editor help context regardless of the target.
 */
public class CategoryHomeEditor$MyContextProvider implements IContextProvider
{

  /**
   * The editor reference is stored but not read by any method here.
   */
  private CategoryHomeEditor editor;

  public CategoryHomeEditor$MyContextProvider( CategoryHomeEditor editor )
  {
    this.editor = editor;
  }

  public int getContextChangeMask()
  {
    // A mask of 0 says the context never changes, so help does not query it again when the
    // selection changes.
    return 0;
  }

  public IContext getContext( Object target )
  {
    return HelpSystem.getContext( "com.taldelin.dralevia.ui.cookbookeditor" );
  }

  public String getSearchExpression( Object target )
  {
    // Returning null means no search expression is supplied to the help system.
    return null;
  }

};
