package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * Supplies the help context of the ingredients editor.
 */
public class IngredientsSimpleFormEditor$MyContextProvider implements IContextProvider {
	
	private IngredientsSimpleFormEditor editor;
public IngredientsSimpleFormEditor$MyContextProvider(IngredientsSimpleFormEditor editor){
	this.editor = editor;
}

public int getContextChangeMask(){
	// Zero means the help context never changes with the selection.
	return 0;
}

public IContext getContext(Object target){
	// Always the same context id as the one set on the editor container.
	return HelpSystem.getContext("com.taldelin.dralevia.ui.foodseditor");
}

public String getSearchExpression(Object target){
	return null;
}
}
