/*
 * Exports the theme selected in ThemeDialog2 to a .thm file, or closes that dialog on cancel. One
 * listener class serves both dialog buttons and tells them apart by label. It reads the dialog's
 * shared themeViewer selection, asks for a target path through a save FileDialog, adds the
 * extension if needed, and hands the theme and path to ThemeExporter. Success closes the dialog,
 * while a failure leaves it open after an error message.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.Theme;
import com.taldelin.dralevia.core.support.PlatformSupport;
import com.taldelin.dralevia.ui.export.ThemeExporter;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * Handles button selection from the theme export dialog
 *
 * 
 */
public class ExportButtonListener extends SelectionAdapter
{
	/**
	 * Dialog whose shell and theme viewer this listener reads and closes.
	 */
	private ThemeDialog2 dialog;
	
	public ExportButtonListener(ThemeDialog2 theDlg)
	{
		this.dialog = theDlg;
	}
	
	public void widgetSelected(SelectionEvent e) 
	{
		Button button = (Button) e.getSource();
		String text = button.getText();
		
		// The button is identified by comparing its label to the localized cancel text, so any
		// other button, including OK, goes down the export path.
		if(text.equals(ButtonMessages.getMessage("cancel")))
		{
			this.dialog.dialogShell.dispose();
			return;
		}
		else
		{
			Image appImage = PluginActivator.getDefault().getImage("app");
			
			StructuredSelection themeSelection = (StructuredSelection) this.dialog.themeViewer.getSelection();
			// With nothing chosen in the single-selection list, the user is told so and the dialog
			// stays open.
			if(themeSelection.isEmpty())
			{
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("export.theme.title"),
						AppMessages.getMessage("export.theme.msg"),
						appImage);
				return;
			}
			
	        String filenames[] = {"Theme Files [*.thm]"};
	        String filterExtensions[] = {"*.thm"};
	
	        FileDialog fc = new FileDialog(this.dialog.dialogShell, SWT.SAVE);
	        fc.setFilterNames(filenames);
	        fc.setFilterExtensions(filterExtensions);
			fc.setText("Export Theme...");
			
			// Asks the platform file dialog to confirm before replacing an existing file.
			fc.setOverwrite(true);
			// Returns null when the user dismisses the file dialog.
			String filePath = fc.open();
			
			// The user clicked cancel
			if(filePath == null)
			{
				return;
			}
			
			String fullPath = null;
			
			// If we are on Windows...
			if(PlatformSupport.isWin())
			{
				// The path is rebuilt from the folder and the file name. For example, "C:\x" with
				// "mine" gives "C:\x\mine.thm" (isWin also holds on Linux, hence File.separator).
				String selectedFile = fc.getFileName();

				// The check ignores case, so "Mine.THM" is kept as is while "mine" becomes
				// "mine.thm".
				if(!selectedFile.toLowerCase().endsWith(".thm"))
				{
					selectedFile = selectedFile + ".thm";
				}
				
				fullPath = fc.getFilterPath() + File.separator + selectedFile;
			}
			else
			{
				// Grab just the file name
				String selectedFile = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
				
				// Make sure they choose a thm file
				if(!selectedFile.toLowerCase().endsWith(".thm"))
				{
					selectedFile = selectedFile + ".thm";
					// The suffix also goes on the full path, since only filePath is used below;
					// for example "/tmp/mine" becomes "/tmp/mine.thm".
					filePath = filePath + ".thm";
				}
				
				fullPath = filePath;
			}
			
			// The viewer allows a single selection, so the first element is the only selected
			// theme.
			Theme theme = (Theme) themeSelection.getFirstElement();
			
			// Each failure type is handled the same way: an error message, the default cursor
			// restored, and an early return that keeps the dialog open for another try.
			try
			{
				ThemeExporter.getInstance().exportTheme(theme, fullPath);
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("finished"),
						AppMessages.getMessage("export.theme.success"),
						appImage);
			}
			catch (IllegalStateException e1)
			{
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("finished"),
						AppMessages.getMessage("export.theme.error"),
						appImage);
				this.dialog.dialogShell.setCursor(null);
				e1.printStackTrace();
				return;
			}
			catch (java.io.UncheckedIOException e2)
			{
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("finished"),
						AppMessages.getMessage("export.theme.error"),
						appImage);
				this.dialog.dialogShell.setCursor(null);
				e2.printStackTrace();
				return;
			}
			catch (Exception e3)
			{
				Dialogs.getInstance().showInfo(
						AppMessages.getMessage("finished"),
						AppMessages.getMessage("export.theme.error"),
						appImage);
				e3.printStackTrace();
				this.dialog.dialogShell.setCursor(null);
				return;
			}
			
			// Reached only after a successful export; restores the default cursor before disposing
			// the shell.
			this.dialog.dialogShell.setCursor(null);
			this.dialog.dialogShell.dispose();
		}
	}
	
	
}
