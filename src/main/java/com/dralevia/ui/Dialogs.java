package com.dralevia.ui;

import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The application's message and choice boxes. Every method builds SWT widgets, so it must be
 * called on the UI thread. Before the workbench window exists the boxes get a shell of their own.
 */
public class Dialogs {

	private static Dialogs instance = null;

	private Dialogs() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static Dialogs getInstance() {
		if (instance == null) {
			instance = new Dialogs();
		}
		return instance;
	}

	/**
	 * Makes sure a display exists, so a box can be shown before the workbench is running.
	 */
	public static void prepare() {
		// The first call creates the display on the calling thread, which then becomes the UI
		// thread.
		Display.getDefault();
	}

	/**
	 * The active workbench window's shell, or null when there is no window yet.
	 */
	private static Shell activeShell() {
		// Checked first, because the workbench cannot be asked for before it is running.
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
				return window.getShell();
			}
		}
		return null;
	}

	/** Ampersands are doubled so they are not taken as mnemonics. */
	private static String escape(String text) {
		// For example "Salt & Pepper" is shown as typed and underlines no letter; a null message
		// shows as empty.
		return text == null ? "" : text.replace("&", "&&");
	}

	/**
	 * Shows an SWT message box and returns the SWT id of the pressed button, for example SWT.YES
	 * when style includes SWT.YES | SWT.NO and Yes is clicked.
	 */
	public static int showMessageBox(String title, String message, int style) {
		Shell parent = activeShell();
		// Without a window the box gets a shell of its own, disposed when it closes.
		boolean ownShell = parent == null;
		if (ownShell) {
			parent = new Shell(Display.getDefault());
		}
		try {
			MessageBox box = new MessageBox(parent, style);
			// A null title is shown as an empty title.
			box.setText(title == null ? "" : title);
			box.setMessage(escape(message));
			// open blocks until the box is closed, so the finally disposes the box's own shell
			// only afterwards.
			return box.open();
		} finally {
			if (ownShell) {
				parent.dispose();
			}
		}
	}

	/**
	 * Shows an information box with an OK button.
	 */
	public static void showMessage(String title, String message) {
		showMessageBox(title, message, SWT.ICON_INFORMATION | SWT.OK);
	}

	/**
	 * Shows an error box with the exception's message.
	 */
	public static void showError(Exception e) {
		String message = e.getMessage();
		if (message == null || message.isEmpty()) {
			// Falls back to the class name, for example java.lang.NullPointerException, when there
			// is no message text.
			message = e.getClass().getName();
		}
		showMessageBox(AppMessages.getMessage("error"), message, SWT.ICON_ERROR | SWT.OK);
	}

	/**
	 * Shows an information dialog with the given image and an OK button.
	 */
	public void showInfo(String title, String message, Image image) {
		showDialog(title, message, image, new String[] {IDialogConstants.OK_LABEL}, MessageDialog.INFORMATION, 0);
	}

	/**
	 * Asks a question with OK and Cancel buttons.
	 *
	 * @return SWT.OK for OK, SWT.CANCEL for Cancel or a closed dialog.
	 */
	public int showQuestion(String title, String message, Image image) {
		int answer = showDialog(title, message, image,
				new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, MessageDialog.QUESTION, 0);
		// Anything but the first button, including closing the dialog (-1), counts as Cancel.
		return answer == 0 ? SWT.OK : SWT.CANCEL;
	}

	/**
	 * Asks a Yes/No question.
	 *
	 * @return 0 for Yes, 1 for No or a closed dialog.
	 */
	public int askYesNo(String title, String message) {
		int answer = showDialog(title, message, null,
				new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, MessageDialog.QUESTION, 0);
		// Anything but Yes, including closing the dialog (-1), counts as No.
		return answer == 0 ? 0 : 1;
	}

	/**
	 * Asks whether to save the changes of the named item.
	 *
	 * @return 0 for Yes, 1 for No, 2 for Cancel or a closed dialog.
	 */
	public int askSaveChanges(String title, String name, Image image) {
		return askSave(title, name, image);
	}

	/**
	 * Asks whether to save the changes of the named item before closing its editor.
	 *
	 * @return 0 for Yes, 1 for No, 2 for Cancel or a closed dialog.
	 */
	public int askSaveDecision(String title, String name, Image image) {
		// Shows the same dialog as askSaveChanges.
		return askSave(title, name, image);
	}

	private int askSave(String title, String name, Image image) {
		// A null name still gives a question, "Would you like to save ?".
		String message = "Would you like to save " + (name == null ? "" : name) + "?";
		String[] buttons = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, ButtonMessages.getMessage("cancel")};
		int answer = showDialog(title, message, image, buttons, MessageDialog.QUESTION, 0);
		// Closing the dialog gives -1, which is reported as 2, the same as Cancel.
		return answer < 0 ? 2 : answer;
	}

	/**
	 * Shows a dialog with the given buttons; the first button is the default.
	 *
	 * @return the index of the pressed button, or -1 when the dialog was closed.
	 */
	public int showDialog(String title, String message, Image image, String[] buttons) {
		return showDialog(title, message, image, buttons, MessageDialog.NONE, 0);
	}

	/**
	 * Shows a dialog with the given buttons and default button.
	 *
	 * @return the index of the pressed button, or -1 when the dialog was closed.
	 */
	public int showDialogWithDefault(String title, String message, Image image, String[] buttons, int defaultIndex) {
		return showDialog(title, message, image, buttons, MessageDialog.NONE, defaultIndex);
	}

	private static int showDialog(String title, String message, Image image, String[] buttons, int kind,
			int defaultIndex) {
		Shell parent = activeShell();
		boolean ownShell = parent == null;
		// Without a workbench window the dialog gets a shell of its own, disposed in the finally
		// block.
		if (ownShell) {
			parent = new Shell(Display.getDefault());
		}
		try {
			MessageDialog dialog = new MessageDialog(parent, title, image, escape(message), kind, buttons,
					defaultIndex) {
				@Override
				protected int getMessageLabelStyle() {
					// Long messages wrap and scroll instead of stretching the dialog.
					return SWT.V_SCROLL | SWT.WRAP;
				}
			};
			int answer = dialog.open();
			// A dialog closed without pressing a button gives SWT.DEFAULT, which callers receive
			// as -1.
			return answer == SWT.DEFAULT ? -1 : answer;
		} finally {
			if (ownShell) {
				parent.dispose();
			}
		}
	}
}
