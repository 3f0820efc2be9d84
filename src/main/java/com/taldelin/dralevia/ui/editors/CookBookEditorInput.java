/*
 * Editor input holding a single CookBook, with its name and tooltip both taken from the cookbook
 * title. Two inputs count as equal only when both cookbooks have non-null ids with the same
 * numeric value. The no-argument constructor leaves the cookbook null, so setCookBook must be
 * called before getName, getToolTipText, equals or hashCode, all of which call methods on it.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a cookbook.
 */
public class CookBookEditorInput implements IEditorInput 
{

// Instance Data ..................................................

    private CookBook cookBook = null;

// Constructors ...................................................

    /**
     * Default Constructor  
     */
    public CookBookEditorInput() 
    {
        super();
    }


// Public Functional Methods ......................................
    

    /**
     * @return always false
     */
    public boolean exists() 
    {
        return false;
    }


    /**
     * Constructor  
     * @param cookBook    the CookBook object
     */
    public CookBookEditorInput(CookBook cookBook) 
    {
        super();
        this.cookBook = cookBook;
    }
    
    public final CookBook getCookBook() { return cookBook; }
    

    /**
     * @return no image descriptor
     *
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() 
    {
        return null;
    }

    /**
     * @return the title of the cookbook, or a default name
     *
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() 
    {
        if (cookBook.getTitle()!= null )
        {
            return cookBook.getTitle();
        }
        else
        {
            return "Cookbook Editor";
        }
    }

    /**
     *
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() 
    {
        return null;
    }

    /**
     *
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() 
    {
        // The tooltip always matches getName, including the fallback label when the title is null.
        return this.getName();
    }

    /**
     *
     * @see org.eclipse.ui.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) 
    {
        return null;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (obj instanceof CookBookEditorInput)
        {
            CookBookEditorInput other = (CookBookEditorInput)obj;
            CookBook otherObj = other.cookBook;

            // A null id on either side makes the inputs unequal, even when an input is compared
            // with itself.
            if(cookBook.getId() == null || otherObj.getId() == null)
            {
               return false;
            }
            else if (cookBook.getId().longValue() == otherObj.getId().longValue())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() 
    {
       return cookBook.hashCode();
    }


    /**
     * Replacing the cookbook changes this input's name, tooltip and equality.
     */
    public final void setCookBook(CookBook cookBook) 
    {
        this.cookBook = cookBook;
    }

}
