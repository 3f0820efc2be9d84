/*
 * Named node of the sample tree, shown by its name, with a link to the folder that holds it.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.core.runtime.IAdaptable;

class TreeNode implements IAdaptable {
    private SampleView view;
    private String name;
    /**
     * Stays null until a folder adds this node, and stays null for the hidden root.
     */
    private TreeFolder parent;

    /**
     * Constructor
     */
    public TreeNode(final SampleView view, final String name) {
        this.view = view;
        this.name = name;
    }

    public final void setParent(final TreeFolder parent) {
        this.parent = parent;
    }

    public final TreeFolder getParent() {
        return parent;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() { return name; }

    /** {@inheritDoc} */
    public Object getAdapter(final Class adapter) { return null; }
}
