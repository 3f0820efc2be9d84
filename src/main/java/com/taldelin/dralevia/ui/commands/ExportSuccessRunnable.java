/*
 * Shows the user a notification that an export finished, using the plugin's "app" image and
 * localized title and message texts. TextFileExportOperation runs it through Display.syncExec
 * after a successful write, so the notification is raised on the UI thread.
 */
package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.swt.graphics.Image;

/**
 * Export successful Runnable.
 */
class ExportSuccessRunnable implements Runnable {
  /**
   * Owning export operation.
   */
  private TextFileExportOperation operation;

  /**.
   * 
   * @param op parent operation.
   */
  ExportSuccessRunnable(final TextFileExportOperation op) {
    this.operation = op;
  }  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    // Image and texts are looked up on each run, inside the UI thread.
    final PluginActivator act = PluginActivator.getDefault();
    final Image img = act.getImage("app");
    final String title = AppMessages.getMessage("finished");
    final String msg = AppMessages.getMessage("export.success.msg");
    final NotificationService ns = NotificationService.getInstance();
    ns.showInfo(title, msg, img);
  }
}
