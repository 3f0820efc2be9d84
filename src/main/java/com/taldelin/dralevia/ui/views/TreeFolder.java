/*
 * Sample tree folder that holds an ordered list of child nodes and sets itself as the parent of
 * each child when it is added.
 */
package com.taldelin.dralevia.ui.views;

import java.util.ArrayList;

/** A node that accepts children. */
class TreeFolder extends TreeNode {
    private SampleView view2;
    private ArrayList children = new ArrayList();

    /**
     * Constructor
     */
    public TreeFolder(final SampleView view, final String name) {
        super(view, name);
        this.view2 = view;
    }

    public final void addChild(final TreeNode child) {
        children.add(child);
        // The back link lets the content provider answer getParent for any node added here.
        child.setParent(this);
    }

    public final TreeNode[] getChildren() {
        // Returns a new array on each call, so changing that array does not change the child list.
        return (TreeNode[]) children.toArray(new TreeNode[children.size()]);
    }

    public final boolean hasChildren() {
        if (children.size() > 0) { return true; }
        return false;
    }
}
