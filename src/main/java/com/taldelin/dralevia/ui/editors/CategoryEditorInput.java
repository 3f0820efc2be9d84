/*
 * Editor input that holds a replaceable Category and reports no image, persistence or adapters.
 * Its name is the category title, or "Category Editor" when the title is null. Equality ignores
 * which category is held: any other CategoryEditorInput equals this one unless that other input
 * has been marked stale.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Provides input for the category editor.
 */
public class CategoryEditorInput implements IEditorInput {

	private Category category;

	/**
	 * Starts false; markStale sets it to true and nothing shown clears it.
	 */
	private boolean stale = false;

	public CategoryEditorInput(Category category) {
		this.category = category;
	}

	public final Category getCategory() {
		return category;
	}

	public final void setCategory(Category category) {
		this.category = category;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		if (category.getTitle() != null) {
			return category.getTitle();
		}
		return "Category Editor";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "";
	}

	public Object getAdapter(Class adapter) {
		return null;
	}
	

	/**
	 * Hashes by the wrapped category, so the category must be non-null here.
	 */
	public int hashCode() {
		return category.hashCode();
	}
	
	public boolean equals(Object other) {
		// Only the other input's stale flag decides the result; for example, an input that has
		// been marked stale never matches any input.
		if( other instanceof CategoryEditorInput ) {
			CategoryEditorInput input =  (CategoryEditorInput)other;
			if( input.stale == true ) {
				return false;
			}
			return true;
		}
		return false;
	}

	public final void markStale(boolean value ) {
		this.stale = true;
	}
}
