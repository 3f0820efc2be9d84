/*
 * Passes each selection change of the food table on to the managed form, naming the master section
 * part as its source, so the form's details part can show the page for the selected object.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;

/**
 * Forwards viewer selection changes to the managed form
 *  
 */
class IngredientsSelectionListener implements ISelectionChangedListener {
	private IngredientsMasterBlock owner;
    private final IManagedForm form;
    private final SectionPart part;
    /**
     * listener constructor
     * @param block
     * @param f IManagedForm, p SectionPart
     */
    IngredientsSelectionListener(IngredientsMasterBlock block,final IManagedForm f, final SectionPart p) {
    	owner = block;
        form = f;
        part = p;
    }
    
    public void selectionChanged(SelectionChangedEvent event) {
        // An empty selection is replaced with the default blank Food, so the form is told about a
        // new item rather than an empty selection.
        ISelection selection = event.getSelection();
        if (selection.isEmpty())
            selection = IngredientsMasterBlock.createDefaultSelection();
        form.fireSelectionChanged(part, selection);
    }
}
