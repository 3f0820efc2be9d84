/*
 * Supplies the tree structure for the recipe-link picker's viewers. The input is an array of root
 * labels; the "Cookbook Library" label expands to the cookbooks in BookshelfView.cookBooks, and
 * each cookbook expands to its folders. Parents are found by reverse lookup: a cookbook maps back
 * to the library label, and a folder maps to the cookbook whose id equals its parent id.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.ui.views.BookshelfView;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class BookshelfContentProvider implements IStructuredContentProvider, ITreeContentProvider {

	private RecipeLinkDialog dialog;

	BookshelfContentProvider(RecipeLinkDialog dialog) {
		this.dialog = dialog;
	}

	public void dispose() {
		// ignore
	}

	public void inputChanged(Viewer viewer, Object o, Object o1) {
		// ignore
	}

	public Object[] getElements(Object element) {
		// The viewer input must be an Object array, otherwise this cast throws ClassCastException.
		return (Object[]) element;
	}

	public Object getParent(Object element) {
		if (element instanceof CookBook) {
			return "Cookbook Library";
		}
		if (element instanceof Folder) {
			Folder f = (Folder) element;
			// Linear scan over all cookbooks; returns null when no cookbook id matches the
			// folder's parent id.
			for (Iterator itr = BookshelfView.cookBooks.iterator(); itr.hasNext();) {
				CookBook cb = (CookBook) itr.next();
				// Compares with longValue(), so a null id or parent id throws
				// NullPointerException.
				if (cb.getId().longValue() == f.getParentId().longValue()) {
					return cb;
				}
			}
		}
		return null;
	}

	public Object[] getChildren(Object element) {
		if (element.equals("Cookbook Library")) {
			return BookshelfView.cookBooks.toArray(new CookBook[BookshelfView.cookBooks.size()]);
		}
		if (element.equals("Search")) {
			// The search label yields no children here, and hasChildren reports false for it as
			// well.
			return null;
		}
		if (element instanceof CookBook) {
			CookBook cb = (CookBook) element;
			return cb.getContent().toArray(new Folder[0]);
		}
		// Folders and any other element are leaves.
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element.equals("Cookbook Library")) {
			return BookshelfView.cookBooks.size() > 0 ? true : false;
		}
		if (element.equals("Search")) {
			return false;
		}
		if (element instanceof CookBook) {
			CookBook cb = (CookBook) element;
			return cb.getContent().size() > 0 ? true : false;
		}
		return false;
	}
}
