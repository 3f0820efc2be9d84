package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.FileNotFoundException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports a missing file during the DraleVia export.
 * <p>
 * Prints the stack trace and, when the flag is set, shows a notification.
 */
class ExportDraleviaFileErrorRunnable implements Runnable {
	private ExportCookbookTask owner;
	private final boolean success;
	private final Image icon;
	private final Shell shell;
	private final FileNotFoundException error;

	ExportDraleviaFileErrorRunnable(ExportCookbookTask owner, boolean success, Image icon, Shell shell,
			FileNotFoundException error) {
		this.owner = owner;
		this.success = success;
		this.icon = icon;
		this.shell = shell;
		this.error = error;
	}

	/**
	 * The notice depends on the flag, but the cursor reset and the stack trace print always
	 * happen.
	 */
	@Override
	public void run() {
		if (success) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("finished"),
					AppMessages.getMessage("export.dralevia.error.msg"), icon);
		}
		// The cursor is reset before the trace is printed, so the shell is never left on the wait
		// cursor.
		shell.setCursor(null);
		error.printStackTrace();
	}
}
