package com.taldelin.dralevia.ui.editors;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

/**
 * A class to provide context help for the UnitsFormEditor class
 */
public class UnitsFormEditor$MyContextProvider implements IContextProvider {
    private UnitsFormEditor editor;

    public UnitsFormEditor$MyContextProvider(UnitsFormEditor editor) {
        this.editor = editor;
    }

    public int getContextChangeMask() {
        // NONE means the help context does not change with the selection.
        return IContextProvider.NONE;
    }

    public IContext getContext(Object target) {
        return HelpSystem.getContext("com.taldelin.dralevia.ui.unitseditor");
    }

    public String getSearchExpression(Object target) {
        return null;
    }
}
