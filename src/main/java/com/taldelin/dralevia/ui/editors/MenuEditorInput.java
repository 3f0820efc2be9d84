/*
 * Wraps a Menu as workbench editor input, naming the editor after the menu's title.
 */
package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.Menu;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MenuEditorInput implements IEditorInput {


    private Menu menu;
    private boolean dirty = false;

    /**
     * Constructor taking a menu as parameter
     * 
     * @param menu
     */
    public MenuEditorInput(Menu menu) {
        this.menu = menu;
    }
    
    /**
     * @return the menu
     */
    public final Menu getMenu() {
        return menu;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        // Falls back to a fixed name when the menu has no title. A null menu throws here.
        if(menu.getTitle() != null) {
            return menu.getTitle();
        }
        return "Menu Editor";
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return ""; //$NON-NLS-1$
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * A constant hash stays consistent with equals, which treats all menu inputs as equal.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // The wrapped menu is ignored, so the workbench treats any two menu inputs as the same
        // input.
        if(object instanceof MenuEditorInput) {
            MenuEditorInput input = (MenuEditorInput)object;
            return true;
        }
        return false;
    }
}
