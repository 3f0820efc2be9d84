/*
 * Lets the user edit a tweet's text, limited to 140 characters, before it is posted. OK writes the
 * edited text back into the given Tweet and runs a TweetTask inside a non-cancelable progress
 * dialog on the active workbench window. Either exception from that run shows the same failure
 * notice. The dialog then closes whether posting succeeded or not, while empty text keeps it open
 * with an error.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.twitter.Tweet;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.messages.LabelMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class TweetDialog extends Dialog {

	private Shell shell;

	private Tweet tweet;

	/**
	 * Created in createDialogArea and read in okPressed, so okPressed relies on the dialog area
	 * having been built.
	 */
	private Text textField;

	public TweetDialog(Shell _shell, Tweet _tweet) {
		super(_shell);
		tweet = _tweet;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite _parent) {
		String okButtonText = ButtonMessages.getMessage("ok");
		String editButtonText = ButtonMessages.getMessage("cancel");
		createButton(_parent, IDialogConstants.OK_ID, okButtonText, true);
		createButton(_parent, IDialogConstants.CANCEL_ID, editButtonText, false);
	}

	@Override
	protected Control createDialogArea(Composite _parent) {
		Composite container = new Composite(_parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 200;
		Label namelabel = new Label(container, SWT.WRAP);
		namelabel.setText(LabelMessages.getMessage("content"));
		textField = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData fieldData = new GridData();
		fieldData.widthHint = 300;
		fieldData.heightHint = 80;
		textField.setLayoutData(fieldData);
		// Prefills the field from the tweet; the 140-character limit is applied after the text is
		// set.
		textField.setText(tweet.getContent());
		textField.setTextLimit(140);
		return container;
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void configureShell(Shell _shell) {
		super.configureShell(_shell);
		shell = _shell;
		shell.setText(LabelMessages.getMessage("post.to.twitter"));
	}

	@Override
	public int open() {
		// Callers always receive 0, so the return value cannot tell OK from Cancel.
		super.open();
		return 0;
	}

	@Override
	public Shell getShell() {
		return shell;
	}

	protected void okPressed() {
		// Empty text shows an error box and leaves the dialog open for another try.
		if (textField.getText() == null || textField.getText().isEmpty()) {
			Dialogs.getInstance().showMessageBox(AppMessages.getMessage("invalid"), AppMessages.getMessage("content.empty"), SWT.ICON_ERROR);
		} else {
			// Mutates the caller's Tweet before posting, so the edited text stays on it even if
			// posting fails.
			tweet.setContent(textField.getText());
			Shell applicationShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(applicationShell);
			try {
				// Forks the task onto a worker thread and disallows cancelling; the task's own
				// failure callback reports errors it receives from TwitterUtil.
				progressDialog.run(true, false, new TweetTask(tweet));
			} catch(InvocationTargetException _e ) {
				// Both exception types are handled identically: a stack trace plus the generic
				// tweet-failed notice.
				_e.printStackTrace();
				Image appImage = PluginActivator.getDefault().getImage("app");
				Dialogs.getInstance().showInfo(AppMessages.getMessage("tweet.failed.title"),AppMessages.getMessage("tweet.failed.msg") , appImage);
			} catch(InterruptedException _e) {
				_e.printStackTrace();
				Image appImage = PluginActivator.getDefault().getImage("app");
				Dialogs.getInstance().showInfo(AppMessages.getMessage("tweet.failed.title"),AppMessages.getMessage("tweet.failed.msg") , appImage);
			}
			// Reached after both success and failure, so one OK press always ends the dialog.
			close();
		}
	}

	@Override
	protected Control createButtonBar(Composite _parent) {
		Control control = super.createButtonBar(_parent);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.CENTER;
		control.setLayoutData(data);
		return control;
	}

	protected boolean isResizable() {
		return false;
	}

	protected int getShellStyle() {
		// Title bar and border with application modality, and no close or resize trim.
		return SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.CENTER;
	}

}
