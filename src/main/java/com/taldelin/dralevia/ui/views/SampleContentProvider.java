/*
 * Supplies a fixed sample tree to the sample view's viewer. On the first request for the view
 * site's elements, it builds a Root folder that holds two parent folders with four leaves between
 * them. That tree sits under an unnamed hidden root and is kept for later calls. Children and
 * parents come straight from the nodes' own links.
 */
package com.taldelin.dralevia.ui.views;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class SampleContentProvider implements IStructuredContentProvider, ITreeContentProvider {
    private SampleView view;
    /**
     * Hidden top of the sample tree, built once when first needed; its single child is what the
     * viewer shows at top level.
     */
    private TreeFolder root;

    /**
     * Constructor
     */
    SampleContentProvider(final SampleView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void inputChanged(final Viewer v, final Object oldInput, final Object newInput) { }

    /** {@inheritDoc} */
    @Override
    public void dispose() { }

    /** {@inheritDoc} */
    @Override
    public Object[] getElements(final Object parent) {
        // The view site is the viewer's input, and any other parent is treated as a tree node.
        if (parent.equals(view.getViewSite())) {
            // The tree is built only once, so later calls return the same node objects.
            if (root == null) {
                TreeNode to1 = new TreeNode(view, "Leaf 1");
                TreeNode to2 = new TreeNode(view, "Leaf 2");
                TreeNode to3 = new TreeNode(view, "Leaf 3");
                TreeFolder p1 = new TreeFolder(view, "Parent 1");
                p1.addChild(to1);
                p1.addChild(to2);
                p1.addChild(to3);
                TreeNode to4 = new TreeNode(view, "Leaf 4");
                TreeFolder p2 = new TreeFolder(view, "Parent 2");
                p2.addChild(to4);
                TreeFolder r = new TreeFolder(view, "Root");
                r.addChild(p1);
                r.addChild(p2);
                root = new TreeFolder(view, "");
                root.addChild(r);
            }
            // Returns a one-element array holding the Root folder, because the hidden root has
            // exactly one child.
            return getChildren(root);
        }
        return getChildren(parent);
    }

    /** {@inheritDoc} */
    @Override
    public Object getParent(final Object child) {
        // Folders are nodes too, so they also report the folder they were added to; the hidden
        // root reports null.
        if (child instanceof TreeNode) {
            return ((TreeNode) child).getParent();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Object[] getChildren(final Object parent) {
        // Plain nodes and any other objects have no children, so they get an empty array instead
        // of null.
        if (parent instanceof TreeFolder) { return ((TreeFolder) parent).getChildren(); }
        return new Object[0];
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasChildren(final Object parent) {
        if (parent instanceof TreeFolder) { return ((TreeFolder) parent).hasChildren(); }
        return false;
    }
}
