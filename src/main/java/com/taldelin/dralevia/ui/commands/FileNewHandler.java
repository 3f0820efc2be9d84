/*
 * Opens a new cookbook editor tab. It creates a locked ReusableFormEditorInput named "Cookbook",
 * opens it in the editor registered as com.taldelin.dralevia.ui.AbstractEditor and shows that
 * editor's home page. Any failure is printed and logged as an error status instead of being
 * rethrown. updateElement picks the tab icon by Version.isVersion11().
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.ReusableFormEditorInput;
import com.taldelin.dralevia.ui.editors.AbstractCookBookEditor;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

public class FileNewHandler extends AbstractHandler implements IElementUpdater {
    /**
     * Read once when the class loads, so the plugin activator's default instance must exist by
     * then.
     */
    private static ILog log = PluginActivator.getDefault().getLog();

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPage page = window.getActivePage();
        try {
            // The input is locked before it reaches openEditor, so the editor receives it already
            // locked.
            IEditorInput input = new ReusableFormEditorInput("Cookbook"); //$NON-NLS-1$
            ((ReusableFormEditorInput)input).lock(true); // lock it
            // If the registered editor is not an AbstractCookBookEditor, the ClassCastException is
            // caught below like any other failure.
            AbstractCookBookEditor editor = (AbstractCookBookEditor)page.openEditor(input, "com.taldelin.dralevia.ui.AbstractEditor"); //$NON-NLS-1$
            editor.showHomePage("");
        } catch (Exception e) {
            // Catching Exception covers PartInitException from openEditor as well as runtime
            // failures; the command returns null either way.
            e.printStackTrace();
            IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e); //$NON-NLS-1$
            log.log(status); 
       }
       return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.menus.IElementUpdater#updateElement(org.eclipse.ui.menus.UIElement, java.util.Map)
     */
    public void updateElement(UIElement element, Map parameters) {
        if (Version.isVersion11()) {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_tab_32_11.png")); //$NON-NLS-1$
        } else {
            element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_newtab_32.png")); //$NON-NLS-1$
        }
    }
}
