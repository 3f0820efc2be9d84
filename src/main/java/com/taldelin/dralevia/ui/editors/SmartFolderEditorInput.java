/*
 * Editor input wrapping one smart-folder category. Its hash comes from the category, but equals
 * does not compare categories at all. Any two inputs match unless the one passed to equals has
 * been marked as reopened. Title, name and tooltip come from the category or from fixed strings,
 * and the input is never persisted.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** SmartFolderEditorInput: Contains input for a smart folder category. */
public class SmartFolderEditorInput implements IEditorInput {

    private Category category;
    private boolean reopened = false;
	
    public SmartFolderEditorInput( Category category ) { this.category = category; }
    public final Category getCategory() { return category; }
    public final void setCategory( Category category ) { this.category = category; }
    @Override public boolean exists() { return false; }
    @Override public ImageDescriptor getImageDescriptor() { return null; }
    /**
     * A category with a null title is named "Smart Folder Editor".
     */
    @Override public String getName() { return (category.getTitle() != null) ? category.getTitle() : "Smart Folder Editor"; }
    @Override public IPersistableElement getPersistable() { return null; /* no persistence */ }
    @Override public String getToolTipText() { return ""; }
    @SuppressWarnings("rawtypes") public Object getAdapter(Class arg0) { return null; }

    @Override
    public int hashCode() {
    	return category.hashCode();
    }    
    
    /**
     * x.equals(y) is true for any SmartFolderEditorInput y that has not been marked reopened,
     * whatever categories x and y hold.
     */
    @Override
    public boolean equals( Object o ) {
    	   	
    	if ( o instanceof SmartFolderEditorInput ) {
    		final boolean reopened = ((SmartFolderEditorInput)o).reopened;
    		if ( reopened )
    			return false;
    		else
    			return true;    			
    	}
    	else
    		return false;
    }	
	
    /**
     * Sets the reopened flag to true whatever b is passed, and nothing in this class clears it.
     */
    public final void markReopened(boolean b) { reopened=true; }
    
}
