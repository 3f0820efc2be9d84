/*
 * Message dialog for the add-to-book question, shown as a sheet; it always uses the question icon,
 * no title image and button 0 as default, whatever image, type or index the caller passes.
 */
package com.taldelin.dralevia.ui.importer3;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

final class AddToBookDialog extends MessageDialog {

  private AddToBookPrompt owner;

  AddToBookDialog(
      AddToBookPrompt owner,
      Shell shell,
      String title,
      Image image,
      String message,
      int dialogImageType,
      String[] labels,
      int defaultIndex
      ) {
    super(shell, title, null, message, MessageDialog.QUESTION, labels, 0);
    this.owner = owner;
  }

  protected final int getShellStyle() {
      return super.getShellStyle() | SWT.SHEET;
  }

}
