/*
 * Runnable that reports a failed SQL tool step of the export: when the flag is true it shows the
 * shared export error notice, then resets the shell cursor and prints the stack trace.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool.SqlToolException;

/**
 * Reports an SQL tool failure during the DraleVia export.
 */
class ExportDraleviaSqlErrorRunnable implements Runnable {
	private ExportCookbookTask owner;
	private final boolean success;
	private final Image icon;
	private final Shell shell;
	private final SqlToolException error;

	ExportDraleviaSqlErrorRunnable(ExportCookbookTask owner, boolean success, Image icon, Shell shell,
			SqlToolException error) {
		this.owner = owner;
		this.success = success;
		this.icon = icon;
		this.shell = shell;
		this.error = error;
	}

	@Override
	public void run() {
		// Only the notice depends on the flag; the cursor reset and the trace happen in every run.
		if (success) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("finished"),
					AppMessages.getMessage("export.dralevia.error.msg"), icon);
		}
		shell.setCursor(null);
		error.printStackTrace();
	}
}
