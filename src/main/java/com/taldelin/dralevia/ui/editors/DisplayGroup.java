package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Group;

/**
 * An adapter class to map a group object to something to be displayed
 * in a viewer with parameterizable labels
 */
public class DisplayGroup 
{

    /**
     * Parameterized Constructor
     * @param group the Group object
     */
    public DisplayGroup(Group group)
    {
        this.group = group;
    }

    /**
     * The parent is set after construction and is null until then.
     */
    public final GroupParent getParent() { return parent; }

    public final void setParent(GroupParent parent) { this.parent = parent; }

    public final String getLabel() { return label;  }

    public final void setLabel(String label) { this.label = label; }

    public final Group getGroup() { return group; }
    
    
// data ..................................................................    
    
    // parent of this group:
    private GroupParent parent;

    // label of this group (same objects may have a different label in different contexts):
    private String label;

    // the wrapped group object:
    private Group group;

}
