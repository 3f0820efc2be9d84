/*
 * Saves the user's current work. In the menu planning view it calls the view's own doSave;
 * otherwise it saves the active editor, going one level into an AbstractCookBookEditor to save the
 * editor that one reports as active. With no active editor the user gets an information dialog
 * instead. Every save gets a NullProgressMonitor, so no progress is shown. updateElement chooses
 * the save icon by Version.isVersion11().
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.views.MenuPlanningView;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class FileSaveHandler extends AbstractHandler implements IElementUpdater {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPage page = window.getActivePage();
        IWorkbenchPart part = page.getActivePart();
        // check if Menu Planning selected
        if (part instanceof MenuPlanningView) {
            // The view branch is chosen from the active part, so it wins even while an editor is
            // also open.
            MenuPlanningView mpView = (MenuPlanningView)part;
            mpView.doSave(new NullProgressMonitor());
        } else {
            IEditorPart editor = page.getActiveEditor();
            if (editor == null) {
                MessageDialog.openInformation(
                        window.getShell(),
                        AppMessages.getMessage("nothing.to.save"), //$NON-NLS-1$
                        AppMessages.getMessage("entity.save.msg")); //$NON-NLS-1$
                return null;
            }
            
            if (editor instanceof AbstractCookBookEditor) {
                AbstractCookBookEditor cbEditor = (AbstractCookBookEditor)editor;
                // Only the cookbook editor's currently active inner editor is saved; if it reports
                // none, nothing is saved and no message is shown.
                IEditorPart ed = cbEditor.getActiveEditor();
                if (ed != null) {
                    ed.doSave(new NullProgressMonitor());
                }
            } else {
                editor.doSave(new NullProgressMonitor());
            }
        }

        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.menus.IElementUpdater#updateElement(org.eclipse.ui.menus.UIElement, java.util.Map)
     */
    public void updateElement(UIElement element, Map parameters) {
        if (Version.isVersion11()) {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_save_32_11.png")); //$NON-NLS-1$
        } else {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_save_32.png")); //$NON-NLS-1$
        }
    }

}
