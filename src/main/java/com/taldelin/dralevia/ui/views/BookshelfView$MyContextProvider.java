package com.taldelin.dralevia.ui.views;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * An <code>IContextProvider</code> for the bookshelf view.
 */
public class BookshelfView$MyContextProvider implements IContextProvider {
  
  private BookshelfView view;
  
  /**
   * MyContextProvider constructor.
   */
  public BookshelfView$MyContextProvider(BookshelfView view) {
    super();
    this.view = view;
  }

  /** Return the context change mask. */
  public int getContextChangeMask() {
    // A mask of 0 means the context does not change with selection or focus.
    return 0;
  }

  /** Return the IContext object for this IContextProvider. */
  public IContext getContext(Object target) {
    // The target is ignored; every request gets the bookshelf view help context.
    return HelpSystem.getContext("com.taldelin.dralevia.ui.bookshelfview");
  }

  /** Return the search expression for this IContextProvider. */
  public String getSearchExpression(Object target) {
    // Null means no search expression is offered for this view.
    return null;
  }
}
