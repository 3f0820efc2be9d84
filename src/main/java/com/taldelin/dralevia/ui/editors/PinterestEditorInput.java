package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.pinterest4j.Pin;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * EditorInput to import from a Pinterest account
 */
public class PinterestEditorInput implements IEditorInput {
    private List<Pin> pins;
    private List<CookBook> cookBooks;
    private boolean autoCapture;
    private boolean singleImport;

    /**
     * Getter for autoCapture
     */
    public final boolean getAutoCapture() {
        return autoCapture;
    }
    
    /**
     * Setter for autoCapture
     */
    public final void setAutoCapture(boolean val) {
        autoCapture = val;
    }

    /**
     * Constructor
     * @param pins
     * @param cookBooks
     * @param singleImport
     */
    public PinterestEditorInput(List<Pin> pins, List<CookBook> cookBooks, boolean singleImport) {
        // The lists are stored as given; the editor reads and indexes the same pin list.
        this.pins = pins;
        this.cookBooks = cookBooks;
        this.singleImport = singleImport;
    }

    /** 
     * Dull implementation
     */
	@Override
    public <T> T getAdapter(Class<T> adapter) {
        // No adapters are offered, and the input has no name, image, tooltip or persistence, so it
        // cannot be restored after a restart.
        return null;
    }

    /** 
     * Dull implementation
     */
    @Override
    public boolean exists() {
        return false;
    }

    /** 
     * Dull implementation
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /** 
     * Dull implementation
     */
    @Override
    public String getName() {
        return null;
    }

    /** 
     * Dull implementation
     */
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    /** 
     * Dull implementation
     */
    @Override
    public String getToolTipText() {
        return null;
    }

    /** 
     * Getter for Pins
     */
    public final List<Pin> getPins() {
        return pins;
    }

    /** 
     * Getter for Cookbooks
     */
    public final List<CookBook> getCookBooks() {
        return cookBooks;
    }

    /** 
     * Getter for singleImport
     */
    public final boolean getSingleImport() {
        return singleImport;
    }

    /** 
     * Dull implementation
     */
    @Override
    public boolean equals(Object obj) {
        // Any two inputs of this type are equal, so the workbench treats them as the same editor
        // and reuses an open one instead of opening another.
        if (obj instanceof PinterestEditorInput) {
            return true;
        }
        else {
            return false;
        }
    }
}// end class PinterestEditorInput
