/*
 * Editor input for the category home editor, with a fixed name that also serves as its tooltip and
 * with no image, persistence or adapters. Every instance equals every other instance.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Provides input for the category home editor.
 */
public class CategoryHomeEditorInput implements IEditorInput {


	private boolean hidden = false;


	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Category Home";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	
	public boolean equals(Object other) {
		// Type alone decides equality, so every CategoryHomeEditorInput matches every other one.
		if( other instanceof CategoryHomeEditorInput ) {
			CategoryHomeEditorInput i1 =  (CategoryHomeEditorInput)other;
			return true;
		}
		return false;
	}
}
