/*
 * Closes the active workbench window taken from the command event and returns null.
 */
package com.taldelin.dralevia.ui.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExitHandler extends AbstractHandler {

    public ExitHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) {
        // Unlike the checked variant, this returns null rather than throwing when the event has no
        // active window.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        window.close();
        return null;
    }

}
