/*
 * Editor input for the search editor. It carries no data, takes its name and tooltip from the
 * localized "search.title" message and always reports that it does not exist. Any two instances
 * compare equal.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.messages.LabelMessages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SearchEditorInput implements IEditorInput{
	private boolean active=true;

	public SearchEditorInput() {
		
	}
	
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return LabelMessages.getMessage("search.title");
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return LabelMessages.getMessage("search.title");
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean equals(Object other) {
		// Because every SearchEditorInput equals every other, looking up an open editor by input
		// matches an existing search editor.
		if (other instanceof SearchEditorInput) {return true;}
		else return false;
	}
}
