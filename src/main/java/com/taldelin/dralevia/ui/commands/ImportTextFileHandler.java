/*
 * Imports a .txt file in two progress-dialog stages: a TextFormatConvertTask built on the chosen
 * path, then a TextImportTask. execute lets the user pick the file, checks its name and builds the
 * path. It then hands the shell and path to runImport, which is public and static, so the same two
 * stages can also be run with a path from elsewhere. The import stage only starts when conversion
 * ends without an exception.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.PlatformSupport;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Import handler responsible to intercept user action
 * and request to import text file to DRALEVIA.
 *
 * @see  AbstractHandler
 * @see  TextFormatConvertTask
 * @see  TextImportTask
 */
public class ImportTextFileHandler extends AbstractHandler {
	
	/** Text file name filter. */
	private static final String[] textFilterNames = {
		"Text Files (*.txt)"
	};
	
	/** Text file extension filter. */
	private static final String[] textFilterExtensions = {
		"*.txt"
	};

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String import_path = null;
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		FileDialog fileDialog = new FileDialog(
				shell, SWT.OPEN);
		fileDialog.setFilterNames(textFilterNames);
		fileDialog.setFilterExtensions(textFilterExtensions);
		fileDialog.setText("Import Data...");

		String import_prototype = fileDialog.open();
		// A cancelled dialog returns null and ends the command quietly.
		if (import_prototype == null) {
			return null;
		}

		String import_prototype_name = fileDialog.getFileName();

		// A name not ending in .txt, checked case-insensitively, shows a notice asking for a text
		// file instead of failing silently.
		if (!import_prototype_name.toLowerCase().endsWith(".txt")) {
			Image info_icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("import.failed.title"),
					AppMessages.getMessage("text.select.file"),
					info_icon);
			return null;
		}
		
		// On Windows the path is rebuilt from the dialog's folder plus file name; elsewhere the
		// full path from open() is used.
		if (PlatformSupport.isWin()) {
			import_path = fileDialog.getFilterPath() + File.separator
					+ fileDialog.getFileName();
		} else {
			import_prototype
					.substring(import_prototype.lastIndexOf(File.separator) + 1);
			import_path = import_prototype;
		}
		
		runImport(shell, import_path);
		
		return null;
	}
	
	/**
	 * Run import task.
	 * 
	 * @param shell parent shell of the progress dialogs
	 * @param importFilePath path of the text file to import
	 */
	public static void runImport(Shell shell, String importFilePath) {
		// Both stages run forked off the UI thread, and neither can be cancelled. A conversion
		// failure shows the import-failed notice and returns before the import stage.
		ProgressMonitorDialog dialog = new ImportProgressDialog(shell);
		
		TextFormatConvertTask convert_task = new TextFormatConvertTask(importFilePath);
			
		try {
			dialog.run(true, false, convert_task);
				
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Image error_icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("import.failed.title"),
					AppMessages.getMessage("import.failed"),
					error_icon);
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Image error_icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("import.failed.title"),
					AppMessages.getMessage("import.failed"),
					error_icon);
			return;
		}
		
		// The import stage uses a new dialog; its exceptions are only printed, with no notice to
		// the user.
		dialog = new ImportProgressDialog(shell);
		
		TextImportTask import_task = new TextImportTask();
		
		try {
			dialog.run(true, false, import_task);
				
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
