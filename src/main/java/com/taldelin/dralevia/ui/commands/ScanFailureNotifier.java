/*
 * Shows the localized import-failed notice with the scan failure message and the application
 * image; as a Runnable it can be handed to the display thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

class ScanFailureNotifier implements Runnable {
    private ScanPdfTask parent;

    ScanFailureNotifier(ScanPdfTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Image image = PluginActivator.getDefault().getImage("app");
        NotificationService.getInstance().showInfo(AppMessages.getMessage("import.failed.title"), AppMessages.getMessage("scan.fail.msg"), image);
    }
}
