package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Provides input for the menu home editor.
 */
public class MenuHomeEditorInput implements IEditorInput {

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		// The fixed name is also the tooltip, since getToolTipText returns getName.
		return "Menu Home";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * All menu home inputs are equal, so only one menu home editor is ever opened.
	 */
	public boolean equals(Object other) {
		return other instanceof MenuHomeEditorInput;
	}

	public int hashCode() {
		// A constant hash matches equals: all instances are equal, so all hash alike.
		return MenuHomeEditorInput.class.hashCode();
	}
}
