/*
 * Central place for modal message boxes and question dialogs. Most methods follow one path: they
 * escape each & in the description as && so SWT shows it literally rather than as a mnemonic
 * marker, take the active workbench window's shell as parent, open a blocking dialog subclass and
 * return the pressed button's index. Most instance methods map the -1 that open returns when a
 * dialog is closed without a button to 2, which is the Cancel index in the Yes/No/Cancel dialogs.
 * The static methods fall back to a new Shell when there is no active window.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.ui.support2.EditorManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NotificationService {
	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static NotificationService instance = null;
	
	private NotificationService()
	{
		
	}
	public static NotificationService getInstance()
	{
		if(instance==null)instance = new NotificationService();
		return instance;
	}
	
	public  final int showDialog(String title, String description, Image img, String[] displayButtons) {
		return showDialog(title, description, img, displayButtons, 0);
	}

	/**
	 * Unlike the other methods, this one passes the description on without escaping ampersands,
	 * and the caller's defaultIndex reaches the dialog.
	 */
	public  final int showDialog(String title, String description, Image img, String[] displayButtons, int defaultIndex) {

		int returnCode = 0;
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = description;
		Image dialogTitleImage = img;
		ChoiceDialog cd = new ChoiceDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.QUESTION, displayButtons,
				defaultIndex);
		returnCode = cd.open();

		// With three labels, 2 is the third button, so closing counts as pressing it; with fewer
		// labels, 2 matches no button.
		if (returnCode == -1) {
			// closed without pressing a button
			returnCode = 2;
		}

		return returnCode;
	}

	/**
	 * Shows a single OK button and returns nothing; with no active window it shows nothing at all.
	 */
	public  final void showInfo(String title, String description, Image img) {
		// For example, "Salt & Pepper" becomes "Salt && Pepper", which the label displays with one
		// ampersand.
		final String message = description.replace("&", "&&");
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (workbenchWindow == null)
			return;

		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = message;
		Image dialogTitleImage = img;

		String[] displayButtons = new String[] { IDialogConstants.OK_LABEL };
		InfoDialog cd = new InfoDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.INFORMATION, displayButtons, 0);
		cd.open();
	}

	/**
	 * Shows one button labelled okButtonText and returns 0 when it is pressed, or 2 when the
	 * dialog is closed or there is no active window.
	 */
	public  final int showChoice(String title, String description, Image img, String okButtonText) {
		int returnCode = 0;
		final String message = description.replace("&", "&&");

		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (workbenchWindow == null)
			return 2;

		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = message;
		// The img argument is not used, so this dialog never shows a title image.
		Image dialogTitleImage = null;

		String[] displayButtons = new String[] { okButtonText };

		SingleChoiceDialog cd = new SingleChoiceDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage,
				MessageDialog.INFORMATION, displayButtons, 0);
		returnCode = cd.open();

		if (returnCode == -1) {
			// closed without pressing a button
			return 2;
		} else {
			return returnCode;
		}
	}

	/**
	 * Shows a dialog with one button per label; returns the index of the pressed button, or the
	 * number of buttons when closed or when there is no window.
	 */
	public final int showChoice(String title, String description, Image img, String[] buttonLabels) {
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null)
			return buttonLabels.length;
		MessageDialog dialog = new MessageDialog(workbenchWindow.getShell(), title, img,
				description.replace("&", "&&"), MessageDialog.QUESTION, buttonLabels, 0);
		int returnCode = dialog.open();
		// For three labels, pressing the second returns 1 and closing the dialog returns 3, a
		// value no button can produce.
		return returnCode < 0 ? buttonLabels.length : returnCode;
	}

	/**
	 * Builds a report from the exception message, the support text and then every stack frame on
	 * its own line, and shows it in a TextViewDialog that blocks until it is closed.
	 */
	public static void showError(Exception e) {

		// String concatenation turns a null message into the text "null".
		String insert = e.getMessage();
		String rawMessage = "\n\nPlease visit \"http://www.vendor.example/support.php\"";
		String message = insert + rawMessage;

		StackTraceElement[] trace = e.getStackTrace();

		message += "\n\n";
		message += "Details:";
		
		for (final StackTraceElement element : trace) {
			message += "\n" + element.toString();
		}

		// might be null in some cases
		Shell parent = null;
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow != null) {
			parent = workbenchWindow.getShell();
		} else {
			// With no active window, the dialog gets a new top-level Shell as its parent.
			parent = new Shell();
		}

		String dialogTitle = "Cook'n Error";
		String dialogMessage = message;
		TextViewDialog msg = new TextViewDialog(parent, dialogMessage, dialogTitle);
		msg.setBlockOnOpen(true);
		msg.open();

	}

	/**
	 * Shows the message as given, without escaping ampersands, in the same blocking text dialog
	 * and with the same parent fallback as showError.
	 */
	public static void showMessage(String title, String message) {
		// might be null in some cases
		Shell parent = null;
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow != null) {
			parent = workbenchWindow.getShell();
		} else {
			parent = new Shell();
		}

		String dialogTitle = title;
		String dialogMessage = message;
		TextViewDialog msg = new TextViewDialog(parent, dialogMessage, dialogTitle);
		msg.setBlockOnOpen(true);
		msg.open();

	}

	/**
	 * Uses a native SWT MessageBox. swtFlags choose the icon and buttons, and the result is the
	 * SWT constant of the pressed button, such as SWT.OK, rather than an index.
	 */
	public static int showMessageBox(String title, String message, int swtFlags) {
		message = message.replace("&", "&&");
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		MessageBox msg = new MessageBox(parent, swtFlags);
		msg.setText(title);
		msg.setMessage(message);
		return msg.open();

	}

	/**
	 * Offers Yes, No and Cancel, returning 0, 1 or 2; closing the dialog also yields 2, the same
	 * as Cancel.
	 */
	public final int askSaveChanges(String title, String description, Image img) {

		int returnCode = 0;
		final String message = description.replace("&", "&&");
		String[] displayButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, ButtonMessages.getMessage("cancel") };
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		// Only the description is escaped; it is inserted into the save.msg text from AppMessages,
		// which is used as is.
		String dialogMessage = AppMessages.getMessage("save.msg", message);
		Image dialogTitleImage = img;

		SaveChangesDialog cd = new SaveChangesDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.QUESTION, displayButtons,
				0);
		returnCode = cd.open();

		if (returnCode == -1) {
			// closed without pressing a button
			returnCode = 2;
		}

		return returnCode;
	}

	/**
	 * Adds a fourth button after Yes, No and Cancel, so 3 means open in a new tab, while closing
	 * the dialog still returns 2 like Cancel.
	 */
	public final int askEditorSave(String title, String description, Image img) {

		int returnCode = 0;
		final String message = description.replace("&", "&&");
		String[] displayButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, ButtonMessages.getMessage("cancel"),
				ButtonMessages.getMessage("open.in.new.tab") };
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = AppMessages.getMessage("editor.save", message);
		Image dialogTitleImage = img;

		EditorSaveDialog cd = new EditorSaveDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.QUESTION, displayButtons, 0);
		returnCode = cd.open();

		if (returnCode == -1) {
			// closed without pressing a button
			returnCode = 2;
		}

		return returnCode;
	}

	/**
	 * Same Yes, No, Cancel flow as askSaveChanges, using the editor.refresh.msg text and a
	 * RefreshCancelDialog.
	 */
	public final int askRefreshWithCancel(String title, String description, Image img) {

		int returnCode = 0;
		final String message = description.replace("&", "&&");
		String[] displayButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, ButtonMessages.getMessage("cancel") };
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = AppMessages.getMessage("editor.refresh.msg", message);
		Image dialogTitleImage = img;

		RefreshCancelDialog cd = new RefreshCancelDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.QUESTION, displayButtons,
				0);
		returnCode = cd.open();

		if (returnCode == -1) {
			// closed without pressing a button
			returnCode = 2;
		}

		return returnCode;
	}

	/**
	 * Only Yes (0) and No (1) exist, so the 2 returned on close is a third outcome that callers
	 * must handle separately.
	 */
	public final int askRefresh(String title, String description, Image img) {

		int returnCode = 0;
		final String message = description.replace("&", "&&");
		String[] displayButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = AppMessages.getMessage("editor.refresh", message);
		Image dialogTitleImage = img;

		RefreshDialog cd = new RefreshDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.QUESTION, displayButtons, 0);
		returnCode = cd.open();

		if (returnCode == -1) {
			// closed without pressing a button
			returnCode = 2;
		}

		return returnCode;
	}

	/**
	 * Yes/No question with the application image as its title image; as in askRefresh, closing
	 * returns 2, which neither button returns.
	 */
	public final int askYesNo(String title, String description) {
		int returnCode = 0;
		final String message = description.replace("&", "&&");
		String[] displayButtons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
		final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell parent = workbenchWindow.getShell();
		String dialogTitle = title;
		String dialogMessage = message;
		Image dialogTitleImage =  PluginActivator.getDefault().getImage("app");

		PluginInstallDialog cd = new PluginInstallDialog(this,parent, dialogTitle, dialogTitleImage, dialogMessage, MessageDialog.QUESTION, displayButtons,
				0);
		returnCode = cd.open();

		if (returnCode == -1) {
			// closed without pressing a button
			returnCode = 2;
		}

		return returnCode;
	}

	/**
	 * Asks through a native OK/Cancel box whether to get the missing plugin; only OK goes on to
	 * ask EditorManager to find or open the plugin page in a browser page.
	 */
	public final void promptPluginDownload() {
		int result = showMessageBox(AppMessages.getMessage("plugin.missing.title"), AppMessages.getMessage("plugin.missing.msg"), 
				SWT.OK | SWT.CANCEL);
		if (result == SWT.OK) {
			EditorManager.getInstance();
			EditorManager.findOrOpenBrowserPage("http://www.vendor.example/plugins.html");
		}
	}
}
