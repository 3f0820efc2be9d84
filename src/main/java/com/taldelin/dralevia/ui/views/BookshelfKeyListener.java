/*
 * Keyboard handler for the bookshelf tree. Arrow keys open the newly selected items in editors,
 * and the Delete key runs the view's delete action.
 */
package com.taldelin.dralevia.ui.views;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class BookshelfKeyListener implements KeyListener {
    private BookshelfView view;

    /**
     * Constructor
     *
     * @param view parent bookshelf view class.
     */
    BookshelfKeyListener(final BookshelfView view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void keyPressed(final KeyEvent e) {
        // Every key press pulls focus back to the tree control.
        view.treeViewer.getControl().forceFocus();
    }

    /** {@inheritDoc} */
    @Override
    public void keyReleased(final KeyEvent e) {
        // Works on key release, after the tree has already moved its selection for the arrow key.
        if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_DOWN) {
            List<?> contentList = view.getSelectedItems();
            if (contentList.isEmpty()) { return; }
            for (Object item : contentList) {
                view.contentActions.openEditorWithFlag(item, BookshelfView.rootContentType, false);
            }
            // Opening editors can take focus away, so the tree reclaims it and arrow navigation
            // keeps working.
            view.treeViewer.getControl().forceFocus();
        } else if (e.keyCode == SWT.DEL) {
            view.getDeleteAction().run();
        }
    }
}
