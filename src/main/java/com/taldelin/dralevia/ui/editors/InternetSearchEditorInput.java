package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.model.InternetSearch;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for the internet search editor; it does not exist on disk, has no image,
 * persistable or adapter, and its name and tooltip come from the same message key.
 */
public class InternetSearchEditorInput implements IEditorInput {
    
    private boolean opened = true;
    private InternetSearch search = null;
    private String searchTerm = null;
    private int index = 0;

    @Override
    public boolean exists() {
            return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
            return null;
    }
    @Override
    public String getName() {
            return LabelMessages.getMessage("search.internettitle");
    }
    @Override
    public IPersistableElement getPersistable() {
            return null;
    }
    @Override
    public String getToolTipText() {
            return LabelMessages.getMessage("search.internettitle");
    }

    @Override
    public Object getAdapter(Class adapter) {
            return null;
    }

    @Override
    public boolean equals(Object obj) {
            // Any two instances compare equal, so the workbench treats every instance as the same
            // input and reuses one open editor instead of opening another.
            if (obj instanceof InternetSearchEditorInput)
                    return true;
            else 
                    return false;
    }
    
    /**
     * Because equals is true for all instances, every instance returns the same hash so equal
     * inputs land in the same hash bucket.
     */
    public int hashCode() {
            return InternetSearchEditorInput.class.hashCode();
            
    }

    /**
     * @param search the search to set
     */
    public final void setSearch(InternetSearch search) {
        this.search = search;
    }

    /**
     * @return the search
     */
    public final InternetSearch getSearch() {
        return search;
    }

    /**
     * @return the searchTerm
     */
    public final String getSearchTerm() {
        return searchTerm;
    }

    /**
     * @param searchTerm the searchTerm to set
     */
    public final void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    /**
     * @param index the index to set
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    
    
}
