package com.taldelin.dralevia.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Named editor input of the form editors (brands, ingredients, food groups, units and the
 * reusable cookbook container). It is not saved between sessions; subclasses decide equality.
 */
public class FormEditorInput implements IEditorInput {

	private final String name;

	/**
	 * Only identity equality applies here, so two inputs with the same name open separate editors
	 * unless a subclass overrides equals.
	 */
	public FormEditorInput(String name) {
		this.name = name;
	}

	/**
	 * Returning false keeps this input off the workbench's recently opened list.
	 */
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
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
}
