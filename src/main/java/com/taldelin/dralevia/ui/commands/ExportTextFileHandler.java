/*
 * Handles the export-to-text command. execute takes the first selected item from the active
 * content and, if it is a cookbook, folder or recipe, wraps it in a one-element list for
 * exportText. exportText asks for a destination through a save dialog filtered to .txt files and
 * runs a TextFileExportOperation on that path inside a progress dialog. Categories, menus and
 * items without an id bring up an information dialog instead.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.Category;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.dralevia.ui.ShellProgressDialog;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.dralevia.ui.UsageTracker;
import com.dralevia.ui.UsageEvent;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportTextFileHandler extends AbstractHandler {

	private Image icon = PluginActivator.getDefault().getImage("home");
	static ILog log = PluginActivator.getDefault().getLog();

	public Object execute(ExecutionEvent event) {

		// need to know the descriptor to be exported
		List<Descriptor> descList = ActiveContentHelper.getActiveContents(false);

		Descriptor activeNode = null;	
		// The selection rule matches the HTML export: only the first item counts, and a category,
		// a menu or a null id leaves activeNode null.
		if(descList.isEmpty() == false) {
			Descriptor desc = descList.get(0);
			if( desc instanceof Category || desc instanceof Menu)
				activeNode = null;
			else if(desc.getId()==null) {
				activeNode = null;
			} else {
				activeNode = desc;
			}
		}

		if(activeNode == null || 
				!( activeNode instanceof CookBook || 
						activeNode instanceof RecipeDescriptor || 
						activeNode instanceof Folder)		
		) {

			// show dialog alert user to select a folder or recipe
			Dialogs.getInstance().showInfo(AppMessages.getMessage("export"), AppMessages.getMessage("select.text.export"), icon);

		}
		else {

			List<Descriptor> descriptors = new ArrayList<Descriptor>();
			descriptors.add(activeNode);
			exportText(descriptors);			

		}
		
		
		return null;
	}

	/**
	 * 
	 * @param descList
	 */
	public static void exportText(List<Descriptor> descList) {

		// The event is tracked on every call, before the dialog opens, so a cancelled save is
		// counted too.
		UsageTracker.track(UsageEvent.EXPORT_TO_TEXT);

		// file dialog extensions
		String[] FILTER_NAMES = { "Text Files [*.txt]" }; 

		String[] FILTER_EXTS = { "*.txt" }; 


		// use file dialog to obtain output file name
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int style = SWT.SAVE;
		FileDialog fileDialog = new FileDialog(shell, style );

		fileDialog.setFilterNames(FILTER_NAMES);
		fileDialog.setFilterExtensions(FILTER_EXTS); 
		// With overwrite on, the dialog asks the user to confirm before an existing file is
		// chosen.
		fileDialog.setOverwrite(true);

		// open returns null when the user cancels, and then nothing is exported.
		String dest = fileDialog.open();

		if(dest != null) {
			// show progress dialog
			ProgressMonitorDialog dialog = new ShellProgressDialog(shell);
			TextFileExportOperation op = new TextFileExportOperation(dest, descList);
			try {
				// Runs forked and without a cancel button. Errors and interruptions are only
				// printed to standard error, so the caller is not told of a failed export.
				dialog.run(true, false, op);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
	}

}
