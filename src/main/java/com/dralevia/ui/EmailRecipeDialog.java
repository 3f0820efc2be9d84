/*
 * Mails a shopping list, or passes a selection of recipes, cookbooks, chapters or categories on to
 * MailRecipeDialog. The constructor keeps only the descriptors from the selection. open() decides
 * which dialog is shown: this one is built only when a shopping list is set. The fields start from
 * the preference store. Send checks the entries, writes the settings back to the store, and sends
 * one message per recipient under a busy cursor. If any recipient fails, the dialog stays open.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.service.EmailService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.util.EmailUtil;
import com.taldelin.dralevia.ui.MailRecipeDialog;
import com.taldelin.dralevia.ui.Messages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * E-mails a shopping list (as HTML) to the addresses typed or picked from the mailing list; recipes,
 * cookbooks, chapters and categories are handed to the MailRecipeDialog. The sender and the outgoing mail
 * server are kept in the same preferences EmailUtil reads; without an own server the message goes
 * through the default relay.
 */
public class EmailRecipeDialog extends Dialog {

	/** Preference keys of the mail settings, as EmailUtil reads them. */
	private static final String SENDER_NAME = "EMAIL.SENDER.NAME";
	private static final String SENDER_EMAIL_ID = "EMAIL.SENDER.EMAILID";
	private static final String USE_SSL = "EMAIL.USE.SSL";
	private static final String SMTP_ENABLED = "EMAIL.SMTP.ENABLED";
	private static final String SMTP_UNAME = "EMAIL.SMTP.UNAME";
	private static final String SMTP_PWD = "EMAIL.SMTP.PWD";
	private static final String SMTP_HOST = "EMAIL.SMTP.HOST";
	private static final String SMTP_PORT = "EMAIL.SMTP.PORT";

	/**
	 * Only the AbstractDescriptor elements of the selection, kept in their order; open() hands a
	 * new list copied from this one to MailRecipeDialog.
	 */
	private final List<AbstractDescriptor> items = new ArrayList<AbstractDescriptor>();
	/**
	 * When this is null, open() never builds this dialog's widgets, so every method below that
	 * touches a field runs only with a shopping list set.
	 */
	private final ShoppingList shoppingList;

	private Text nameText;
	private Text fromText;
	private Text toText;
	private Text subjectText;
	private Text messageText;
	private Button smtpButton;
	private Text hostText;
	private Text portText;
	private Text userText;
	private Text passwordText;
	private Button sslButton;

	/**
	 * @param shell        parent shell
	 * @param selection    the recipes, cookbooks, chapters or categories to send (may be null)
	 * @param source       the view or editor the dialog was opened from
	 * @param shoppingList the shopping list to send instead (may be null)
	 */
	public EmailRecipeDialog(Shell shell, List<?> selection, Object source, ShoppingList shoppingList) {
		super(shell);
		// A null selection leaves items empty, and elements of any other type are dropped without
		// notice.
		if (selection != null) {
			for (Object o : selection) {
				if (o instanceof AbstractDescriptor) {
					items.add((AbstractDescriptor) o);
				}
			}
		}
		this.shoppingList = shoppingList;
	}

	/**
	 * Recipes, cookbooks, chapters and categories go through the mail recipe dialog, with its
	 * mailing list and mail setup; a shopping list is sent from this dialog.
	 */
	@Override
	public int open() {
		if (shoppingList == null) {
			// Returning here skips super.open(), so this dialog's shell is never created, and the
			// caller gets the other dialog's return code.
			return new MailRecipeDialog(getParentShell(), new ArrayList<AbstractDescriptor>(items)).open();
		}
		return super.open();
	}

	/**
	 * The same store supplies the initial field values in createDialogArea and receives the
	 * accepted values in okPressed.
	 */
	private static IPreferenceStore store() {
		return WorkbenchPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("E-Mail");
		newShell.setImage(PluginActivator.getDefault().getImage("email"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(area, SWT.NONE);
		// Each row has three cells: a label, then either a field spanning two cells or a one-cell
		// field plus a button, as the To row does.
		client.setLayout(new GridLayout(3, false));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		IPreferenceStore store = store();

		nameText = createField(client, Messages.getString("EmailRecipe.yourName"), store.getString(SENDER_NAME), 2);
		fromText = createField(client, Messages.getString("EmailRecipe.yourEmail"), store.getString(SENDER_EMAIL_ID), 2);
		// The To field always starts empty; recipients are not read from or written to the
		// preferences.
		toText = createField(client, "To:", "", 1);
		Button toButton = new Button(client, SWT.PUSH);
		toButton.setText(Messages.getString("EmailRecipe.btnTo"));
		toButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pickRecipients();
			}
		});
		subjectText = createField(client, Messages.getString("EmailRecipe.lblSubject"), defaultSubject(), 2);

		Label messageLabel = new Label(client, SWT.NONE);
		messageLabel.setText(Messages.getString("EmailRecipe.lblMessage"));
		messageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		messageText = new Text(client, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData messageData = new GridData(GridData.FILL_BOTH);
		messageData.horizontalSpan = 2;
		messageData.heightHint = 80;
		messageData.widthHint = 350;
		messageText.setLayoutData(messageData);

		Group server = new Group(client, SWT.NONE);
		server.setText(Messages.getString("EmailRecipe.btnSetup"));
		server.setLayout(new GridLayout(3, false));
		GridData serverData = new GridData(GridData.FILL_HORIZONTAL);
		serverData.horizontalSpan = 3;
		server.setLayoutData(serverData);
		smtpButton = new Button(server, SWT.CHECK);
		smtpButton.setText("Send through my outgoing mail server");
		smtpButton.setSelection(store.getBoolean(SMTP_ENABLED));
		smtpButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		hostText = createField(server, "Server:", store.getString(SMTP_HOST), 2);
		// IPreferenceStore.getInt returns 0 for an unset key, so an unset port shows as an empty
		// field instead of "0".
		int port = store.getInt(SMTP_PORT);
		portText = createField(server, "Port:", port == 0 ? "" : String.valueOf(port), 2);
		userText = createField(server, "User name:", store.getString(SMTP_UNAME), 2);
		passwordText = createField(server, "Password:", store.getString(SMTP_PWD), 2);
		passwordText.setEchoChar('*');
		sslButton = new Button(server, SWT.CHECK);
		sslButton.setText("Use SSL");
		sslButton.setSelection(store.getBoolean(USE_SSL));
		sslButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		return area;
	}

	/**
	 * Fills one label cell and one text field spanning span cells; a null value shows as empty
	 * text.
	 */
	private static Text createField(Composite parent, String label, String value, int span) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = span;
		data.widthHint = 250;
		text.setLayoutData(data);
		text.setText(value == null ? "" : value);
		return text;
	}

	/**
	 * With a shopping list, a null or empty title gives "Shopping List". Otherwise the non-null
	 * item titles are joined: "Soup", null and "Bread" give "Soup, Bread".
	 */
	private String defaultSubject() {
		if (shoppingList != null) {
			return shoppingList.getTitle() == null || shoppingList.getTitle().isEmpty() ? "Shopping List"
					: shoppingList.getTitle();
		}
		StringBuilder subject = new StringBuilder();
		for (AbstractDescriptor d : items) {
			if (d.getTitle() == null) {
				continue;
			}
			if (subject.length() > 0) {
				subject.append(", ");
			}
			subject.append(d.getTitle());
		}
		return subject.toString();
	}

	/**
	 * Adds addresses chosen from the mailing list to the recipients.
	 */
	private void pickRecipients() {
		EmailService service = ServiceFactory.getInstance().getEmailService();
		List<String> addresses = new ArrayList<String>();
		// Mailing list entries with no address are skipped and are not offered.
		for (Email email : service.findAllEmails()) {
			if (email.getEmailId() != null) {
				addresses.add(email.getEmailId());
			}
		}
		// With no addresses the picker is not opened and the To field is left untouched.
		if (addresses.isEmpty()) {
			Dialogs.showMessage(Messages.getString("MailingList.lblRecipientList"),
					"The mailing list is empty. Type the addresses, separated by commas.");
			return;
		}
		ListSelectionDialog dialog = new ListSelectionDialog(getShell(), addresses, ArrayContentProvider.getInstance(),
				new LabelProvider(), Messages.getString("MailingList.lblEmailAddress"));
		dialog.setTitle(Messages.getString("MailingList.lblRecipientList"));
		if (dialog.open() != IDialogConstants.OK_ID) {
			return;
		}
		// The set keeps the typed addresses first and appends the picked ones, dropping exact
		// duplicates. For example, "a@x, b@x" with b@x and c@x picked gives "a@x, b@x, c@x".
		Set<String> recipients = new LinkedHashSet<String>(recipients());
		for (Object chosen : dialog.getResult()) {
			recipients.add(chosen.toString());
		}
		toText.setText(String.join(", ", recipients));
	}

	private List<String> recipients() {
		List<String> list = new ArrayList<String>();
		// Commas and semicolons both separate addresses, and blank parts are dropped: "a@x;; b@x
		// ," gives [a@x, b@x].
		for (String part : toText.getText().split("[,;]")) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK_ID is the default button, so Enter in a single-line field triggers Send.
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("EmailRecipe.btnSend"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, ButtonMessages.getMessage("cancel"), false);
	}

	/**
	 * Send: checks the entries, keeps the mail settings and sends the message to every recipient.
	 * The dialog stays open when an entry is missing or a message could not be sent.
	 */
	@Override
	protected void okPressed() {
		// The checks run in order: sender name, sender address, at least one recipient, each
		// recipient, then the server fields. The first failure warns, focuses its field and
		// returns before anything is stored or sent.
		final String fromName = nameText.getText().trim();
		final String fromEmail = fromText.getText().trim();
		if (fromName.isEmpty()) {
			warn(Messages.getString("EmailRecipe.notValid.Name"), nameText);
			return;
		}
		if (!EmailUtil.isValidAddress(fromEmail)) {
			warn(Messages.getString("EmailRecipe.notValid.msg"), fromText);
			return;
		}
		final List<String> recipients = recipients();
		if (recipients.isEmpty()) {
			warn(Messages.getString("EmailRecipe.noRecp.msg"), toText);
			return;
		}
		for (String to : recipients) {
			if (!EmailUtil.isValidAddress(to)) {
				warn(Messages.getString("EmailRecipe.notValid.msg") + " (" + to + ")", toText);
				return;
			}
		}
		// The server fields are checked only when the box is ticked; otherwise port stays 0 and is
		// not stored.
		final boolean ownServer = smtpButton.getSelection();
		int port = 0;
		if (ownServer) {
			if (hostText.getText().trim().isEmpty()) {
				warn(Messages.getString("EmailRecipe.MissingHost.msg"), hostText);
				return;
			}
			if (portText.getText().trim().isEmpty()) {
				warn(Messages.getString("EmailRecipe.MissingPort.msg"), portText);
				return;
			}
			try {
				// Text such as "25a" is refused here; a value that parses is stored as given.
				port = Integer.parseInt(portText.getText().trim());
			} catch (NumberFormatException e) {
				warn(Messages.getString("EmailRecipe.IncorrectPort.msg"), portText);
				return;
			}
			// A password is required only when a user name is given. The password is read
			// untrimmed here and stored the same way.
			if (!userText.getText().trim().isEmpty() && passwordText.getText().isEmpty()) {
				warn(Messages.getString("EmailRecipe.MissingPassword.msg"), passwordText);
				return;
			}
		}
		// The settings are written before sending, so they stay even if sending fails. With the
		// box cleared, the stored server fields keep their earlier values.
		IPreferenceStore store = store();
		store.setValue(SENDER_NAME, fromName);
		store.setValue(SENDER_EMAIL_ID, fromEmail);
		store.setValue(SMTP_ENABLED, ownServer);
		store.setValue(USE_SSL, sslButton.getSelection());
		if (ownServer) {
			store.setValue(SMTP_HOST, hostText.getText().trim());
			store.setValue(SMTP_PORT, port);
			store.setValue(SMTP_UNAME, userText.getText().trim());
			store.setValue(SMTP_PWD, passwordText.getText());
		}

		final String subject = subjectText.getText().trim();
		final String note = messageText.getText().trim();
		// A one-element array carries the outcome out of the anonymous Runnable, because the
		// locals it captures must be final.
		final String[] result = new String[1];
		// showWhile runs the Runnable on the calling UI thread with a busy cursor, so the dialog
		// does not respond until every message has been tried.
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				// The HTML is built once and the same body goes to each recipient in a separate
				// call.
				String html = buildMessage(note);
				String failure = null;
				for (String to : recipients) {
					String value = EmailUtil.sendConfirmationEmail(subject, html, to);
					if (!EmailUtil.SUCCESS_MESSAGE.equals(value)) {
						// Later recipients are still tried after a failure, and each failure
						// replaces the previous one, so only the last failing address and its
						// message are reported.
						failure = to + ": " + value;
					}
				}
				result[0] = failure;
			}
		});
		// After a failure the dialog stays open and the entries are kept.
		if (result[0] != null) {
			Dialogs.showMessageBox(Messages.getString("EmailRecipe.msgNotSent"),
					Messages.getString("EmailRecipe.msgNotSentText") + result[0], SWT.ICON_ERROR | SWT.OK);
			return;
		}
		Dialogs.showMessageBox(Messages.getString("EmailRecipe.msgSent"), Messages.getString("EmailRecipe.msgSentText"),
				SWT.ICON_INFORMATION | SWT.OK);
		// Only reached when every recipient returned SUCCESS_MESSAGE; it closes the dialog with
		// the OK return code.
		super.okPressed();
	}

	/**
	 * The shopping list as HTML, with the note, rendered by the RecipeExporter.
	 */
	private String buildMessage(String note) {
		return new RecipeExporter().buildShoppingListMessage(shoppingList, note);
	}

	/**
	 * The message box is titled "E-Mail"; focus then moves to the field that needs fixing.
	 */
	private void warn(String message, Text field) {
		Dialogs.showMessage("E-Mail", message);
		field.setFocus();
	}
}
