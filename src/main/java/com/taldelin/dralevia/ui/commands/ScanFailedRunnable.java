/*
 * Shows an info notification with the localized import-failed title, the scan failure message and
 * the plugin's "app" image; ScanImageTask runs it through syncExec when the OCR scan fails.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

class ScanFailedRunnable implements Runnable {
	private ScanImageTask owner;
	ScanFailedRunnable(final ScanImageTask p) {
		this.owner = p;
	}
	
	@Override
	public void run() {
		Image notifyImage = PluginActivator.getDefault().getImage("app");
		NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("scan.fail.msg"), notifyImage);
	}
}
