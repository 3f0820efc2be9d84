/*
 * Imports a BigOven export folder in two progress-dialog stages. If the plugin's workspace marker
 * file is missing, the command opens the plugin browser page and stops. Otherwise it asks for a
 * directory, runs a convert operation on that directory, then runs an import operation, and
 * finally removes the bigoven.xml workspace file. The convert stage must succeed before the import
 * runs; if it fails or is interrupted, the import-failed notice is shown and the command ends.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.support.FileSupport;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImportBigOvenFileHandler extends AbstractHandler 
{
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		File bigoven = FileSupport.getWorkspaceFile("plugin.bigoven");
		if (!bigoven.exists() ) {
			// plugin not installed: open the plugins page instead
			EditorManager editorManager = EditorManager.getInstance();
			RssPinnable browserPage = editorManager.findOrOpenBrowserPage("http://www.plugins.example/recipe-plugins.html");
			PluginDownloadFunction pluginDownloadFunction = new PluginDownloadFunction(browserPage.getBrowser());
			return null;
		}
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		final DirectoryDialog dlg = new DirectoryDialog(shell, SWT.OPEN);
				dlg.setText("Import Data...");
		
		// The chosen path is stored in the instance field, so it stays on the handler after the
		// command returns. A null result means the dialog was cancelled.
		selectedDirectory =  dlg.open();
		if (selectedDirectory == null) {
			return null;
		}		
	
		final String location = selectedDirectory; 
		
		// The marker is checked a second time after the dialog. If it is gone by then, the user is
		// prompted to download the plugin instead of converting.
		File easm = FileSupport.getWorkspaceFile("plugin.bigoven");
		if (!easm.exists() ) {	
			NotificationService.getInstance().promptPluginDownload();
			return null;
		} 
		
		ProgressMonitorDialog progressDialog = new ImportProgressDialog(shell);
		BigOvenConvertOperation easmConvertOperation = new BigOvenConvertOperation(location);
		try
		{	
			// run(true, false, ...) forks the operation off the UI thread and offers no cancel
			// button.
			progressDialog.run(true, false, easmConvertOperation);
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			Image icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("import.failed"), icon);
			return null;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			Image icon = PluginActivator.getDefault().getImage("app");
			NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("import.failed"), icon);
			return null;
		}
		
		progressDialog = new ImportProgressDialog(shell);
		BigOvenImportOperation easmImportOperation = new BigOvenImportOperation();
		try
		{	
			// The import may be cancelled here. Its exceptions are only printed, so execution
			// always falls through to the cleanup below.
			progressDialog.run(true, true, easmImportOperation);
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		 

		// bigoven.xml is deleted whether the import stage finished, failed or was cancelled.
		File easmData = FileSupport.getWorkspaceFile("bigoven.xml");
		if (easmData.exists() ) {	
			easmData.delete();
		}	
		 
		return null;
	}
	
	
	private String selectedDirectory = "";
	
}
