/*
 * Builds the folder picker's tree from the dialog's root strings, the bookshelf view's static
 * cookbook list and each cookbook's content. The library root expands to all cookbooks and each
 * cookbook to its content as folders; the search root, folders and any other element have no
 * children here. getParent walks the other way, mapping a cookbook to the library root and a
 * folder to the cookbook whose id matches its parent id.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FolderTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {

    private FolderPickerDialog dialog;

    public FolderTreeContentProvider(final FolderPickerDialog dialog) {
        this.dialog = dialog;
    }

    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    }

    public void dispose() {
    }

    public Object[] getElements(final Object inputElement) {
        // Expects the Object array set as input by FolderPickerDialog; any other input type throws
        // ClassCastException.
        return (Object[]) inputElement;
    }

    public Object getParent(final Object element) {
        if (element instanceof CookBook) {
            return "Cookbook Library";
        } else if (element instanceof Folder) {
            final Folder folder = (Folder) element;
            for (Object item : BookshelfView.cookBooks) {
                final CookBook cb = (CookBook) item;
                // Ids are compared as long values; for example, a folder with parent id 7 maps to
                // the cookbook with id 7, and with no match the method returns null.
                if (cb.getId().longValue() == folder.getParentId().longValue()) {
                    return cb;
                }
            }
            return null;
        }
        return null;
    }

    public Object[] getChildren(final Object parentElement) {
        if (parentElement.equals("Cookbook Library")) {
            List cbs = BookshelfView.cookBooks;
            // BookshelfView.cookBooks is a raw List, and storing its entries into a CookBook array
            // requires every entry to be a CookBook.
            return (CookBook[]) cbs.toArray(new CookBook[cbs.size()]);
        } else if (parentElement.equals("Search")) {
            return null;
        } else if (parentElement instanceof CookBook) {
            final CookBook cb = (CookBook) parentElement;
            // Content is stored into a Folder array, so every entry returned by getContent must be
            // a Folder.
            return cb.getContent().toArray(new Folder[0]);
        } else {
            return null;
        }
    }

    public boolean hasChildren(final Object element) {
        if (element.equals("Cookbook Library")) {
            // hasChildren mirrors getChildren, so the expand arrow appears only when the library
            // or a cookbook actually has entries.
            if (BookshelfView.cookBooks.size() > 0) {
                return true;
            }
            return false;
        } else if (element.equals("Search")) {
            return false;
        } else if (element instanceof CookBook) {
            final CookBook cb = (CookBook) element;
            if (cb.getContent().size() > 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }
}
