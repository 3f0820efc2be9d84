package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * Always returns the same help context, whatever object is passed in.
 */
public class SmartFolderHomeEditor$MyContextProvider implements IContextProvider {
	private SmartFolderHomeEditor editor;		
	public SmartFolderHomeEditor$MyContextProvider(SmartFolderHomeEditor editor) {
	    this.editor = editor;
	}
	/**
	 * NONE tells the help system the context never changes, so it does not need to ask again.
	 */
	@Override public int getContextChangeMask() { return NONE; }
	@Override public IContext getContext(Object arg0) { return HelpSystem.getContext("com.taldelin.dralevia.ui.cookbookeditor"); }
	@Override public String getSearchExpression(Object arg0) { return null; }       
}
