/*
 * Opens the editor registered as com.taldelin.dralevia.ui.editors.IngredientsEditor in the active
 * page on a new IngredientsFormEditorInput titled "Foods Editor". A PartInitException from opening
 * it is printed and logged as an error status, and the command returns null either way.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.IngredientsFormEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class FoodsHandler extends AbstractHandler {
    /**
     * Read once at class load from the plugin activator's default instance, which must already
     * exist.
     */
    private static ILog log = PluginActivator.getDefault().getLog();

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        IWorkbenchPage page = window.getActivePage();
        try {
             page.openEditor(new IngredientsFormEditorInput("Foods Editor"), //$NON-NLS-1$
                     "com.taldelin.dralevia.ui.editors.IngredientsEditor");  // $NON-NLS-1$
        } catch (PartInitException e) {
             e.printStackTrace();
             IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e.getMessage(), e); //$NON-NLS-1$
             log.log(status); 
        }
        return null;
    }
}
