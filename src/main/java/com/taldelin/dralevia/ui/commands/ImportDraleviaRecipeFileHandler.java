/*
 * Lets the user pick a .dvo or .zip cookbook file, records a usage event, and hands the rebuilt
 * full path to the shared CookBookImporter together with the window shell.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.CookBookImporter;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ImportDraleviaRecipeFileHandler extends AbstractHandler 
{
	private static final String filterNames[] = { "DVO Files (*.dvo, *.zip)" };
	private static final String filterExtensions[] = { "*.dvo;*.zip" };

	static {
		PluginActivator.getDefault().getLog();
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{	
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		final FileDialog dlg = new FileDialog(shell, SWT.OPEN);
			dlg.setFilterNames(filterNames);
			dlg.setFilterExtensions(filterExtensions);
			dlg.setText("Import Data...");  
		
			String selectedFile =  dlg.open();
		    if (selectedFile == null) return null;
		    
		    String fileName = dlg.getFileName();
			
			// The test ignores case, so recipes.DVO passes. Any other ending, such as recipes.txt,
			// ends the command without a message.
			if (!(fileName.toLowerCase().endsWith(".dvo") || fileName.toLowerCase().endsWith(".zip")) ) {
				return null;
			}
			// The path is rebuilt from the dialog's folder and bare file name, joined with
			// BackupHandler's separator, instead of using the value open() returned.
			selectedFile = dlg.getFilterPath() + BackupHandler.fileSeparator + fileName;
		
			UsageTracker.track(UsageEvent.IMPORT_A_DVO_FILE);
			
		    CookBookImporter importer = CookBookImporter.getInstance();
		    importer.importCookBook(shell, selectedFile, true, false);
		    
	
		return null;
	}
	

}
