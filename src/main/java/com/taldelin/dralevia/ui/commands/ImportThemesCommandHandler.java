package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.ThemeImporter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Import handler responsible to intercept user action
 * and request to import DRALEVIA theme to DRALEVIA.
 *
 * @see  AbstractHandler
 */
public class ImportThemesCommandHandler extends AbstractHandler {
	
	/** Theme file name filter. */
	private static final String[] themeFilterNames = {
		"Theme Files (*.thm, *.zip)"
	};
	
	/** Theme file extension filter. */
	private static final String[] themeFilterExtensions = {
		"*.thm;*.zip"
	};

	/**
	 * the command has been executed, so extract extract the needed information
	 * from the application context.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		Shell shell = window.getShell();
		FileDialog fileDialog = new FileDialog(
				shell, SWT.OPEN);
		fileDialog.setFilterNames(themeFilterNames);
		fileDialog.setFilterExtensions(themeFilterExtensions);
		fileDialog.setText("Import Theme...");

		String theme = fileDialog.open();
		if (theme == null) {
			return null;
		}
		
		String theme_name = fileDialog.getFileName();
		
		// Both accepted extensions are matched case-insensitively, so "a.THM" and "b.Zip" both
		// pass; any other file is ignored without a message.
		if (!theme_name.toLowerCase().endsWith(".thm")
				&&
				!theme_name.toLowerCase().endsWith(".zip")) {
			return null;
		}
		
		// The path is built from the dialog's folder and the separator held by BackupHandler, not
		// from the path returned by open.
		StringBuffer path = new StringBuffer();
		path.append(fileDialog.getFilterPath())
			.append(BackupHandler.fileSeparator)
			.append(theme_name);
		
		ThemeImporter.getInstance().importTheme(shell, path.toString());
		
		return null;
	}
}
