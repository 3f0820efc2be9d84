/*
 * Supplies the rows of the chapter table. An ArrayList input becomes a Folder array, and any other
 * input, including null, gives an empty table.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Folder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CookBookEditor$ChapterTableContentProvider implements IStructuredContentProvider {
	
	private CookBookEditor editor;

	public CookBookEditor$ChapterTableContentProvider(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public void dispose() {
		
	}

	public Object[] getElements(Object arg0) {
		Object[] result = new Object[0];
		if (arg0 instanceof ArrayList) {
			// Every list entry must be a Folder, or the array store throws ArrayStoreException.
			result = ((List) arg0).toArray(new Folder[]{});
		}
		return result;
	}

	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		
	}

}
