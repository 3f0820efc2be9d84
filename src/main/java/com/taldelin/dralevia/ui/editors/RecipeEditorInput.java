/*
 * Carries a recipe into an editor together with its category, a timestamp and flags for whether
 * the input is new, dirty, saved or closed. The editor-input methods return no image, persistable
 * element or adapter, and exists() is always false, so the input is not offered for restoring.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.Recipe;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class RecipeEditorInput implements IEditorInput {
	private Recipe recipe;
	/**
	 * Defaults to true, but the constructor always overwrites it with the caller's value.
	 */
	private boolean fresh=true;
	private Category category;
	private boolean closed=false;
	private boolean dirty=false;
	private boolean saved=false;
	
	public RecipeEditorInput(Recipe recipe, boolean fresh, Category category, long timestamp) {
		this.recipe=recipe;
		this.fresh=fresh;
		this.category=category;
		this.timestamp=timestamp;
	}

	/**
	 * Set at construction and can be replaced later through setTimestamp.
	 */
	private long timestamp;
	
	public final Category getCategory() {
		return category;
	}

	public final boolean isFresh() {
		return fresh;
	}

	public boolean exists() {
		return false;
	}

	public final void setRecipe(Recipe recipe) {
		this.recipe=recipe;
	}
	
	public final Recipe getRecipe() {
		return recipe;
	}
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	@Override
	public String getName() {
		// The recipe's title is used when it has one; otherwise the generic label is used, which
		// is also the tooltip.
		if (recipe.getTitle()!=null) return recipe.getTitle();
		return "Recipe Editor";
	}
	public IPersistableElement getPersistable() {
		return null;
	}
	public String getToolTipText() {
		return "Recipe Editor";
	}
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof RecipeEditorInput) {
			RecipeEditorInput rei=(RecipeEditorInput)other;
			if (rei.closed) return false;
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// The hash comes from the wrapped recipe, so the recipe must be non-null whenever the
		// input is hashed.
		return recipe.hashCode();
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void markClosed(boolean closed) {
		this.closed=true;		
	}

	public final boolean isDirty() {
		return dirty;
	}

	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public final boolean isSaved() {
		return saved;
	}

	public final void setSaved(boolean saved) {
		this.saved = saved;
		
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		
	}

	/**
	 * @param fresh true if the input is for a recipe new to its editor (see isFresh)
	 */
	public final void setNew(boolean fresh) {
		this.fresh = fresh;
	}
}
