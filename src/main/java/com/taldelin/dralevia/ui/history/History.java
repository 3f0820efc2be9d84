package com.taldelin.dralevia.ui.history;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigation history of items.
 * 
 *
 * @param <T> the uri/object to monitor.
 */
public final class History<T> {

    /**
     * Position of the current entry in entries; stays 0 while the list is empty.
     */
    private int index = 0;
    
    private List<T> entries;


    /**
     * Constructor.
     * 
     */
    public History() {
        index = 0;
        entries = new ArrayList<T>();
    }
    
    /**
     * Returns if there are previous items.
     * 
     * @return <code>true</code> if there are previous items.
     */
    public boolean hasPrevious() {
        return index > 0;
    } 
    
    /**
     * Returns if there are next items.
     * 
     * @return <code>true</code> if there are next items.
     */
    public boolean hasNext() {
        // Example: with 3 entries and index 1, 3 > 2 is true; at index 2 it is false.
        return entries.size() > index + 1;
    } 

    /**
     * Adds a new uri/object to the history, or moves to it if it is already known.
     * 
     * @param entry the new item.
     */
    public void visit(final T entry) {

        // Revisiting a known entry only moves the cursor; nothing is added or removed, so forward
        // entries stay reachable.
        if (entries.contains(entry)) {
            index = entries.indexOf(entry);
            return;
        }
        
        // A new entry after going back drops every entry ahead of the cursor. Example: [a,b,c] at
        // b, then visit d, gives [a,b,d].
        if (hasNext()) {
            while (index + 1 < entries.size()) {
                entries.remove(index + 1);
            }
        }
        
        entries.add(entry);
        index = entries.size() - 1;
    }

}
