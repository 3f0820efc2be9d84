/*
 * Handles the export-theme command by opening a ThemeDialog2 over the active workbench window's
 * shell. getActiveWorkbenchWindowChecked throws ExecutionException when there is no active window.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.ThemeDialog2;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExportThemeCommandHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();

		ThemeDialog2 dialog = new ThemeDialog2(shell);
		dialog.open();

		return null;
	}


}
