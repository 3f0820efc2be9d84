/*
 * Closes what the user is working in: when the active part is the menu planning view it switches
 * back to the recipe browser perspective, otherwise it closes the active editor. updateElement
 * sets the command's icon, choosing between two image files by Version.isVersion11().
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.MenuPlanningView;
import com.taldelin.dralevia.ui.support2.PerspectiveManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class FileCloseHandler extends AbstractHandler implements IElementUpdater {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPage page = window.getActivePage();
        IWorkbenchPart part = page.getActivePart();
        // check if Menu Planning selected
        if (part instanceof MenuPlanningView) {
            // switch back to the recipe browser perspective
            PerspectiveManager.switchPerspective("com.taldelin.dralevia.ui.application.recipeBrowserPerspective", true); //$NON-NLS-1$
        } else {
            IEditorPart editor = page.getActiveEditor();
            // Passing true makes the workbench save the editor's contents if required before
            // closing, which may prompt the user.
            page.closeEditor(editor, true);
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.menus.IElementUpdater#updateElement(org.eclipse.ui.menus.UIElement, java.util.Map)
     */
    public void updateElement(UIElement element, Map parameters) {
        // The icon is looked up again on each element update; the _11 file is used only when
        // isVersion11 returns true.
        if (Version.isVersion11()) {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_close_32_11.png")); //$NON-NLS-1$
        } else {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_close_32.png")); //$NON-NLS-1$
        }
    }

}
