/*
 * Supplies the cookbook editor's help context. Every request returns the same context, looked up
 * by a fixed id. The change mask of 0 says the context never varies, and no search expression is
 * given.
 */
package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class CookBookEditor$MyContextProvider implements IContextProvider {
	
	private CookBookEditor editor;
	
	public CookBookEditor$MyContextProvider(CookBookEditor editor) {
		super();
		this.editor = editor;
	}

	public int getContextChangeMask() {
		return 0;
	}

	public IContext getContext(Object arg0) {
		IContext context = HelpSystem.getContext("com.taldelin.dralevia.ui.cookbookeditor");
		return context;
	}

	public String getSearchExpression(Object arg0) {
		return null;
	}
}
