/*
 * Runnable that shows the add-to-existing-book question in an AddToBookDialog over the active
 * workbench window and writes the index of the pressed button into the importer's dialogResult
 * field.
 */
package com.taldelin.dralevia.ui.importer3;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

final class AddToBookPrompt implements Runnable {

  private BaseImporter owner;
  private final String message;

  AddToBookPrompt(BaseImporter owner, String message) {
    this.owner = owner;
    this.message = message;
  }
  
  public final void run() {
    String[] buttons = new String[] {
        IDialogConstants.YES_TO_ALL_LABEL,
        IDialogConstants.YES_LABEL,
        IDialogConstants.NO_LABEL,
        ButtonMessages.getMessage("cancel")
    };
    // Needs the UI thread: off it, getActiveWorkbenchWindow returns null and this line throws.
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    // The result is the index of the pressed button in the array above
    MessageDialog dialog = new AddToBookDialog(
        this,
        shell,
        AppMessages.getMessage("add.to.existing.book"),
        null,
        message,
        MessageDialog.QUESTION,
        buttons,
        0);
    // Index 0 means Yes to all, 1 Yes, 2 No and 3 Cancel, following the button order above.
    owner.dialogResult = dialog.open();
  }

}
