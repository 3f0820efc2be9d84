package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.NotificationService;

import java.io.IOException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Runnable class that shows a notification indicating that the export failed.
 * 
 */
class ExportFailedRunnable implements Runnable {
  /**
   * Owning export task.
   */
  private ExportDraleviaRecipeTask owner;
  /**
   * Image for display with notification.
   */
  private final Image image;
  /**
   * Exception thrown.
   */
  private final IOException exception;
  /**
   * For updating the cursor.
   */
  private final Shell shell;

  /**.
   * 
   * @param export parent.
   * @param img image shown with the notification.
   * @param e exception thrown.
   * @param s shell for the cursor update.
   */
  ExportFailedRunnable(final ExportDraleviaRecipeTask export, final Image img, 
      final IOException e, final Shell s) {
    this.owner = export;
    this.image = img;
    this.exception = e;
    this.shell = s;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    // The title reads "Finished!" even though the message reports failure.
    final NotificationService ns = NotificationService.getInstance();
    final String title = "Finished!";
    final String msg = "Data exported failed.";
    ns.showInfo(title, msg, this.image);
    this.exception.printStackTrace();
    
    // Clears the busy cursor so the shell returns to its normal pointer after the notification.
    this.shell.setCursor(null);
  }

}
