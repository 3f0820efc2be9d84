/*
 * Runnable that shows an information dialog with a database error message. The dialog's title
 * comes from the "db.invalid.title" message key, and it carries the plugin's "app" image.
 */
package com.taldelin.dralevia.ui.support;

import com.dralevia.ui.Dialogs;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

final class DatabaseErrorDialogTask implements Runnable {

	private DatabaseValidator validator;
	private final String message;
	
	DatabaseErrorDialogTask( DatabaseValidator validator, String errorMessage ) {
		this.validator = validator;
		this.message = errorMessage;
	}
	
	@Override
	public final void run() {
		
		Image img = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo( AppMessages.getMessage("db.invalid.title"), message, img );
	}
}
