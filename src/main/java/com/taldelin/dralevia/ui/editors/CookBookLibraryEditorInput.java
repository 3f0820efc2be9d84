package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for the cookbook library.
 */
public class CookBookLibraryEditorInput implements IEditorInput 
{

// Instance Data ..................................................

   private boolean loaded = false;

// Constructors ...................................................

    /**
     * Default Constructor
     */
    public CookBookLibraryEditorInput() 
    {
        super();
    }


// Public Functional Methods ......................................

    /**
     * A CookBookLibraryEditorInput does not exist!.
     * @return is false!
     * 
     * @see org.eclipse.ui.IEditorInput#exists
     */
    public boolean exists() 
    {
        return false;
    }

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
     * @return the fixed name of the library
     *
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() 
    {
      return "Cookbook Library";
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
        // Any two library inputs are equal, so the workbench reuses one library editor.
        if (obj instanceof CookBookLibraryEditorInput)
        {
            CookBookLibraryEditorInput other = (CookBookLibraryEditorInput)obj;
           return true;
        }
        return false;
    }
    
}
