/*
 * Runnable that sends a file path to an import or restore routine chosen by its file extension.
 * The active workbench window's shell is passed as the dialog parent to every routine except the
 * restore.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.ui.commands.ImportLivingCookBookRecipeHandler;
import com.taldelin.dralevia.ui.commands.ImportMasterCookFileHandler;
import com.taldelin.dralevia.ui.commands.RestoreHandler;
import com.dralevia.ui.CookbookOpener;
import com.dralevia.ui.ThemeImporter;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class FileOpenTask implements Runnable {
	private final String path;

	FileOpenTask(String path) {
		this.path = path;
	}

	/**
	 * Imports the given file
	 */
	@Override
	public void run() {
		File file = new File(path);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Lower-casing makes the extension checks case-insensitive, so "Book.DVO" takes the
		// cookbook branch.
		String name = file.getName().toLowerCase();
		// Branches are tried in order and the first match wins; a name matching none of them does
		// nothing.
		if (name.endsWith(".dvo")) {
			CookbookOpener.getInstance().importCookBook(shell, file.getAbsolutePath(), true, false);
		} else if (name.endsWith(".fdx") || name.endsWith("fdxz")) {
			ImportLivingCookBookRecipeHandler.importFile(shell, file.getAbsolutePath());
		} else if (name.endsWith(".mxp") || name.endsWith("mx2")) {
			ImportMasterCookFileHandler.importFile(shell, file.getAbsolutePath());
		} else if (name.endsWith(".ckn") || name.endsWith(".ck9")) {
			// Restore takes only the path, with no shell.
			RestoreHandler.restoreFromFile(file.getAbsolutePath());
		} else if (name.endsWith(".thm")) {
			ThemeImporter.getInstance().importTheme(shell, file.getAbsolutePath());
		}
	}
}
