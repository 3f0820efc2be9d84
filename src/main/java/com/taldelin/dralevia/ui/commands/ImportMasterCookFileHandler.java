package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileSupport;
import com.dralevia.ui.ImportProgressDialog;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Imports MasterCook files: a .mxp text export or a .mx2 XML export is converted into the
 * workspace file mastercook.xml, which is then imported into the database.
 *
 * @see MasterCookConvertOperation
 * @see MasterCookImportTask
 */
public class ImportMasterCookFileHandler extends AbstractHandler {

	/**
	 * The names and extensions arrays pair up by index. One entry covers both extensions,
	 * separated by a semicolon.
	 */
	private static final String[] filterNames = { "MasterCook Files (*.mxp, *.mx2)" };
	private static final String[] filterExtensions = { "*.mxp;*.mx2" };

	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveWorkbenchWindowChecked(event).getShell();
		FileDialog dialog = new FileDialog(shell, SWT.OPEN);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setText("Import Data...");
		// Returns null when the dialog is cancelled, and then nothing is imported.
		String selected = dialog.open();
		if (selected != null) {
			importFile(shell, selected);
		}
		return null;
	}

	/**
	 * Converts and imports one MasterCook file, each step under its own progress dialog; the
	 * intermediate mastercook.xml is removed afterwards.
	 *
	 * @param shell the parent of the dialogs.
	 * @param path the .mxp or .mx2 file.
	 */
	public static void importFile(Shell shell, String path) {
		ProgressMonitorDialog dialog = new ImportProgressDialog(shell);
		try {
			// The conversion runs forked and cannot be cancelled. The later import step can be
			// cancelled.
			dialog.run(true, false, new MasterCookConvertOperation(path));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			showFailure();
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
			showFailure();
			return;
		}
		File converted = FileSupport.getWorkspaceFile("mastercook.xml");
		if (!converted.exists()) {
			// nothing was converted, e.g. a file that is neither .mxp nor .mx2
			showFailure();
			return;
		}

		dialog = new ImportProgressDialog(shell);
		try {
			// A second dialog is needed because the first one has already closed after the
			// conversion.
			dialog.run(true, true, new MasterCookImportTask());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			showFailure();
		} catch (InterruptedException e) {
			e.printStackTrace();
			showFailure();
		}
		// Reached after an import success, failure or cancel, so the intermediate file is removed
		// in all three cases. The early returns above leave the workspace untouched.
		converted.delete();
	}

	/**
	 * Every failure shows the same notice. The exception itself only goes to standard error.
	 */
	private static void showFailure() {
		NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"),
				AppMessages.getMessage("import.failed"), PluginActivator.getDefault().getImage("app"));
	}
}
