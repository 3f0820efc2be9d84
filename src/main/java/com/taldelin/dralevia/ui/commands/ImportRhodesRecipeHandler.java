/*
 * Imports a CSV recipe file through a Rhodes plugin in two progress-dialog stages. The command
 * first requires the workspace file plugin.rhodes; without it, it opens a plugin page in the
 * built-in browser and stops. Otherwise the user picks a .csv file, and a RhodesFormatConvertTask
 * runs on that path. Only if that task finishes without an exception does a RhodesImportTask run.
 * Once the import stage has been reached, the workspace file rhodes.xml is deleted at the end.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.dralevia.ui.RssPinnable;
import com.dralevia.ui.ImportProgressDialog;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;
import com.taldelin.dralevia.ui.webux.browser.PluginDownloadFunction;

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
 * and request to import Rhodes recipe to DRALEVIA.
 *
 * @see  AbstractHandler
 */
public class ImportRhodesRecipeHandler extends AbstractHandler {
	
	/** Rhodes file name filter. */
	private static final String[] csvFilterNames = {
		"CSV Files (*.csv)"
	};
	
	/** Rhodes file extension filter. */
	private static final String[] csvFilterExtensions = {
		"*.csv"
	};

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		/* Check if plugin is installed; else return */
		File prototype = FileSupport.getWorkspaceFile("plugin.rhodes");
		
		// The plugin file is checked before any dialog, so a user without it never sees the file
		// chooser; the browser page is found or opened and its browser is handed to a new
		// PluginDownloadFunction.
		if (!prototype.exists()) {
			EditorManager manager = EditorManager.getInstance();
			
			RssPinnable browser = manager.findOrOpenBrowserPage(
					"http://www.vendor.example/plugins.html");
			
			new PluginDownloadFunction(browser.getBrowser());
			
			return null;
		}
		
		String import_path = null;
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		FileDialog fileDialog = new FileDialog(
				shell, SWT.OPEN);
		fileDialog.setFilterNames(csvFilterNames);
		fileDialog.setFilterExtensions(csvFilterExtensions);
		fileDialog.setText("Import Data...");

		String import_prototype = fileDialog.open();
		// open() returns null when the user cancels the dialog, which ends the command with no
		// message.
		if (import_prototype == null) {
			return null;
		}

		String import_prototype_name = fileDialog.getFileName();

		// Only the chosen name is checked here, case-insensitively: "Data.CSV" passes, while
		// "data.txt" makes the command return silently.
		if (!import_prototype_name.toLowerCase().endsWith(".csv")) {
			return null;
		}
		
		// On Windows the path is rebuilt from the dialog's folder, the separator and the file
		// name; on other platforms the full path returned by open() is used as is.
		if (PlatformSupport.isWin()) {
			import_path = fileDialog.getFilterPath() + File.separator
					+ fileDialog.getFileName();
		} else {
			import_prototype
					.substring(import_prototype.lastIndexOf(File.separator) + 1);
			import_path = import_prototype;
		}
		Image info_icon = PluginActivator.getDefault().getImage("app");
		
		// This second check is also case-insensitive; a path without a ".csv" extension stops
		// here and the user is told to pick a file.
		if (!import_path.toLowerCase().endsWith(".csv")) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("import.failed.title"),
					AppMessages.getMessage("rhodes.select.file"),
					info_icon);
			return null;
		}
		
		/* Check if plugin is installed; else return */
		prototype = FileSupport.getWorkspaceFile("plugin.rhodes");
		
		// The plugin file is looked up again just before the import; if it is missing at this
		// point, the user gets a download prompt instead of the browser page.
		if (!prototype.exists()) {
			NotificationService.getInstance().promptPluginDownload();	
			return null;
		}
		
		// Stage one runs forked off the UI thread and cannot be cancelled; any exception shows the
		// import-failed notice and returns, so the import stage never starts.
		ProgressMonitorDialog dialog = new ImportProgressDialog(shell);
		
		RhodesFormatConvertTask convert_task = new RhodesFormatConvertTask(import_path);
			
		try {
			dialog.run(true, false, convert_task);
				
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Image error_icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("import.failed.title"),
					AppMessages.getMessage("import.failed"),
					error_icon);
			return null;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Image error_icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("import.failed.title"),
					AppMessages.getMessage("import.failed"),
					error_icon);
			return null;
		}
		
		// Stage two gets a fresh progress dialog and, unlike stage one, can be cancelled; its
		// exceptions are only printed, and the command still goes on to the clean-up below.
		dialog = new ImportProgressDialog(shell);
		
		RhodesImportTask import_task = new RhodesImportTask();
		
		try {
			dialog.run(true, true, import_task);
				
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// rhodes.xml is removed whether the import stage succeeded, failed or was cancelled.
		File xr = FileSupport.getWorkspaceFile("rhodes.xml");
		
		if (xr.exists()) {
			xr.delete();
		}
		
		return null;
	}
}
