/*
 * Stateless editor input naming the PDF print view; it is not persisted and supplies no image or
 * adapters.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PDFEditorInput 
												implements IEditorInput {

	public PDFEditorInput() {  
	}

	private boolean enabled = true;



	public boolean exists() {
		// Returning false keeps the input out of the workbench's recently opened list.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return AppMessages.getMessage("Print.pdf.msg");
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return AppMessages.getMessage("Print");
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		return null;
	}

	public boolean equals(Object obj) {
		// Any two instances compare equal, so the workbench treats every PDFEditorInput as the
		// same input.
		if (obj instanceof PDFEditorInput) {
			return true;
		}
		return false;
	}

}
