/*
 * Opens the food group form editor in the active workbench page, building a fresh
 * FoodGroupFormEditorInput each time the command runs.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.ui.editors.FoodGroupFormEditorInput;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * <p>Opens the Groups editor.
 */
public class GroupsHandler extends AbstractHandler {
	
	private static ILog log = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) throws ExecutionException{
		// The checked lookup throws ExecutionException when no window is active, so the page is
		// only ever taken from an existing window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);

		IWorkbenchPage page = window.getActivePage();

		try {
			IEditorInput eInput = new FoodGroupFormEditorInput("Groups Editor");
			page.openEditor(eInput, "com.taldelin.dralevia.ui.editors.FoodGroupFormEditor");

		} catch (PartInitException e1) {
			e1.printStackTrace();
			Status status = new Status(IStatus.ERROR, "com.taldelin.dralevia.ui", e1
					.getMessage(), e1);
			log.log(status);
			return null;
		}
		
		return null;
	}

}
