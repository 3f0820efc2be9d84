/*
 * Editor input for the units-of-measure editor, built from a name passed to FormEditorInput. It
 * creates an empty UnitsModel and an empty unit list for each instance. Name, tooltip and equality
 * are fixed, so any two instances compare equal, and it is never persisted.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Unit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class UnitsEditorInput extends FormEditorInput {

    private final List<Unit> units;
    private UnitsModel model = null;
    public final UnitsModel getModel() { return model; }
    /**
     * The name goes to FormEditorInput, and each instance starts with its own new, empty model and
     * list.
     */
    public UnitsEditorInput(String snackName) { super(snackName); model = new UnitsModel(); units = new ArrayList<Unit>(); }
    
    @Override public boolean exists() { return false; }
    @Override public ImageDescriptor getImageDescriptor() { return null; }
    @Override public String getName() { return "Units Editor Input"; }
    @Override public IPersistableElement getPersistable() { return null; }
    @Override public String getToolTipText() { return "The editor for units of measure"; }
    @SuppressWarnings("rawtypes") @Override public Object getAdapter(Class arg0) { return null; }

    /**
     * True for any UnitsEditorInput, whatever name or model it holds.
     */
    @Override public boolean equals( Object o ) {
		if ( o instanceof UnitsEditorInput )
		    return true;
		else return false;
    }
    /**
     * The hash is left to FormEditorInput rather than derived from anything in this class.
     */
    @Override public int hashCode() { return super.hashCode(); }
    
}
