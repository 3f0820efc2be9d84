/*
 * Command handler that opens the units editor in the active window's page with a "Units Editor"
 * input. A failure to open is logged to the plugin log, and the handler returns null.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.UnitsEditorInput;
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

@SuppressWarnings("restriction")
public class OpenUnitsEditorHandler extends AbstractHandler {
	public static final String ID = "com.taldelin.dralevia.ui.commands.openUnitsEditorHandler";
	private static ILog logger = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked lookup throws ExecutionException when the event has no active window, so a
		// null window never reaches getActivePage.
		IWorkbenchWindow window = HandlerUtil
				.getActiveWorkbenchWindowChecked(event);
		IWorkbenchPage page = window.getActivePage();

		try {
			page.openEditor(new UnitsEditorInput("Units Editor"),
					"com.taldelin.dralevia.ui.editors.unitsEditor");
		} catch (PartInitException e) {
			// Logs the failure with its message and cause under the plugin id instead of
			// rethrowing it.
			IStatus status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui",
					e.getMessage(), e);
			logger.log(status);
		}
		return null;
	}
}
