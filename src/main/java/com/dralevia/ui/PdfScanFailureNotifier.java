/*
 * Runnable that PdfOcrImporter runs on the display thread after a failed scan; it shows an info
 * dialog with the localized scan-failure title, message and the application icon.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

class PdfScanFailureNotifier implements Runnable {

	private PdfOcrImporter owner;

	PdfScanFailureNotifier(final PdfOcrImporter owner) {
		this.owner = owner;
	}

	public void run() {
		Image icon = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(AppMessages.getMessage("scan.import.failed.title")
				, AppMessages.getMessage("scan.import.failed.msg"), icon);
	}
}
