package com.taldelin.dralevia.ui.history;

/**
 * An object holding the navigation state of views seen within a part widget.
 * 
 *
 */
public interface NavigationState {

    /**
     * True when there is an entry to go back to.
     */
    boolean hasPrevious();
    
    boolean hasNext();
    
    boolean isLoading();
    
    boolean isDirty();
}
