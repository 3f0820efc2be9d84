package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class CategoryEditor$MyContextProvider implements IContextProvider {
	private CategoryEditor editor;

	public CategoryEditor$MyContextProvider(CategoryEditor editor) {
		this.editor = editor;
	}

	public int getContextChangeMask() {
		// NONE: the same help context applies whatever is selected.
		return NONE;
	}

	public IContext getContext(Object target) {
		// Always returns the category editor help id, ignoring the target.
		return HelpSystem.getContext(
				"com.taldelin.dralevia.ui.categoryeditor");
	}

	public String getSearchExpression(Object target) {
		return null;
	}
}
