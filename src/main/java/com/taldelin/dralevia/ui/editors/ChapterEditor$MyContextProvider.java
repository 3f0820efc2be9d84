package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * This class provides context sensitive help
 * for the chapter editor. 
 */
public class ChapterEditor$MyContextProvider implements IContextProvider
{

    /**
     * Constructor.
     *
     */
    public ChapterEditor$MyContextProvider(ChapterEditor editor)
    {
        this.editor = editor;
    }

    /**
     *
     * @see org.eclipse.help.IContextProvider#getContext(java.lang.Object)
     */
    public IContext getContext(Object target)
    {
        // The incoming target is ignored. Every widget in the chapter editor maps to the same
        // fixed help context id.
        target = "com.taldelin.dralevia.ui.chaptereditor";
        return HelpSystem.getContext((String)target);
    }

    /**
     *
     * @see org.eclipse.help.IContextProvider#getSearchExpression(java.lang.Object)
     */
    public String getSearchExpression(Object target) 
    {
        // No search expression is given, so help relies only on the context id.
        return null;
    }

    /**
     *
     * @see org.eclipse.help.IContextProvider#getContextChangeMask()
     */
    public int getContextChangeMask() 
    {
        // NONE means the context never changes with the focused widget, so the help system does
        // not ask again.
        return NONE;
    }
    
    // the enclosing editor
    private ChapterEditor editor;
}
