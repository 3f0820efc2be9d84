/*
 * Runnable that ImageOcrImporter runs on the display thread after a failed scan; it shows an info
 * dialog with the localized scan-failure title, message and the application icon.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

class ImageScanFailureNotifier implements Runnable {

	private ImageOcrImporter owner;

	ImageScanFailureNotifier(final ImageOcrImporter owner) {
		this.owner = owner;
	}

	public void run() {
		Image icon = PluginActivator.getDefault().getImage("app");
		Dialogs.getInstance().showInfo(AppMessages.getMessage("scan.import.failed.title")
				, AppMessages.getMessage("scan.import.failed.msg"), icon);
	}
}
