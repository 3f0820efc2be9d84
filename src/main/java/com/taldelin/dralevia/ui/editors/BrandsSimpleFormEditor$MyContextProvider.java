package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class BrandsSimpleFormEditor$MyContextProvider implements IContextProvider {
	private BrandsSimpleFormEditor editor;

	public BrandsSimpleFormEditor$MyContextProvider(BrandsSimpleFormEditor editor) {
		this.editor = editor;
	}

	public int getContextChangeMask() {
		// NONE means the help context does not change with the selection.
		return NONE;
	}

	public IContext getContext(Object target) {
		// Always the same help id that addPages binds to the container.
		return HelpSystem.getContext(
				"com.taldelin.dralevia.ui.brandseeditor");
		
	}

	public String getSearchExpression(Object target) {
		return null;
	}
}
