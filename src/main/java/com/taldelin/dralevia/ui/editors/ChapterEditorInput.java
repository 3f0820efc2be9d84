/*
 * Editor input that wraps a chapter's Folder together with a separate numeric id given at
 * construction. The workbench gets its name from the folder title. Inputs are compared and hashed
 * through the wrapped Folder alone, so the id plays no part in equality. The Folder can be swapped
 * later with setFolder, which changes what equals and hashCode report.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ChapterEditorInput implements IEditorInput 
{

// Instance Data ..................................................

    private Folder folderKey = null;
    /**
     * Id passed to the constructor and returned by getFolderKey; equals and hashCode never read
     * it.
     */
    private long folder;

// Constructors ...................................................

    /**
     * Constructor
     */
    public ChapterEditorInput(Folder folderKey, long id) 
    {
        this.folderKey = folderKey;
        this.folder = id;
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
     * @return no image descriptor
     *
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() 
    {
        return null;
    }

    public final long getFolderKey() { return folder; }
    

    /**
     * @return the title of the chapter, or a default name
     *
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() 
    {

        // folderKey must be non-null here and in hashCode, since both call a method on it; a null
        // title falls back to the fixed label.
        if (folderKey.getTitle() != null )
        {
            return folderKey.getTitle();
        }
        else
        {
            return "Chapter Editor";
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
        return "";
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
        // Two inputs are equal when their Folders are both null or equal by Folder.equals, so
        // inputs built with different ids but equal Folders still match.
        if (obj instanceof ChapterEditorInput)
            return folderKey == null ? ((ChapterEditorInput) obj).folderKey == null
                    : folderKey.equals(((ChapterEditorInput) obj).folderKey);
        return false;
    }
    
   @Override
   public int hashCode() 
   {
      return folderKey.hashCode();
   }


   public final Folder getFolder() 
   {
      return folderKey;
   }


   public final void setFolder(Folder cookBook) 
   {
      this.folderKey = cookBook;
   }

   /**
    * @return the chapter (folder) of this input
    */
   public final Folder getChapter()
   {
      return getFolder();
   }
}
