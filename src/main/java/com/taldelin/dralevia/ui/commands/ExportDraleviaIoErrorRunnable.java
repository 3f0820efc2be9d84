package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports an I/O failure during the DraleVia export.
 * <p>
 * Shows a notification when the flag is set, then prints the stack trace.
 */
class ExportDraleviaIoErrorRunnable implements Runnable {
	private ExportCookbookTask owner;
	private final boolean success;
	private final Image icon;
	private final IOException error;
	private final Shell shell;

	ExportDraleviaIoErrorRunnable(ExportCookbookTask owner, boolean success, Image icon, IOException error, Shell shell) {
		this.owner = owner;
		this.success = success;
		this.icon = icon;
		this.error = error;
		this.shell = shell;
	}

	/**
	 * The order differs from the other error runnables, as the trace is printed before the cursor
	 * is reset.
	 */
	@Override
	public void run() {
		if (success) {
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("finished"),
					AppMessages.getMessage("export.dralevia.error.msg"), icon);
		}
		error.printStackTrace();
		// The cursor is always reset, whether or not the notice was shown.
		shell.setCursor(null);
	}
}
