/*
 * Shows an information-icon message box whose title is the localized "print" text and whose body
 * is the "menu.no.recipe.msg" text.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;

import org.eclipse.swt.SWT;

class NoRecipePrintMessageRunnable implements Runnable {
	@Override
	public void run() {
		NotificationService.getInstance().showMessageBox(
				AppMessages.getMessage("print"),
				AppMessages.getMessage("menu.no.recipe.msg"),
				SWT.ICON_INFORMATION);
	}
}
