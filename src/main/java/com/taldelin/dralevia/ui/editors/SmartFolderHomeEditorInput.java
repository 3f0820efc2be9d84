/*
 * Editor input for the smart-folder home page, with a fixed name and tooltip, no image and no
 * persistence. Every instance equals every other, so all home inputs are interchangeable when
 * inputs are matched.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** SmartFolderHomeEditorInput: Contains input for the Smart Folder Home user interface. */
public class SmartFolderHomeEditorInput implements IEditorInput {
	private boolean visible = false;
    @Override public boolean exists() { return false; }
    @Override public ImageDescriptor getImageDescriptor() { return null; }
    @Override public String getName() { return "Smart Folders"; }
    @Override public IPersistableElement getPersistable() { return null; /* no persistence */ }
    @Override public String getToolTipText() { return getName(); }
    @SuppressWarnings("rawtypes") public Object getAdapter(Class arg0) { return null; }

    /**
     * True for any SmartFolderHomeEditorInput; no field is compared.
     */
    @Override public boolean equals( Object o ) {
    	if ( o instanceof SmartFolderHomeEditorInput)
    		return true;
    	else
    		return false;
    }	
}
