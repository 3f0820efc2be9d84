package com.taldelin.dralevia.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Sends e-mail over SMTP with the sender and server settings the mail dialogs store.
 */
@SuppressWarnings("restriction")
public final class EmailUtil {

	/** What {@link #sendEmail} answers when the message was handed to the server. */
	public static final String SUCCESS_MESSAGE = "Message sent";

	/* Keys of the settings the mail dialog stores in the workbench preference store. */
	private static final String SENDER_NAME = "EMAIL.SENDER.NAME";
	private static final String SENDER_EMAIL_ID = "EMAIL.SENDER.EMAILID";
	private static final String USE_SSL = "EMAIL.USE.SSL";
	private static final String SMTP_ENABLED = "EMAIL.SMTP.ENABLED";
	private static final String SMTP_UNAME = "EMAIL.SMTP.UNAME";
	private static final String SMTP_PWD = "EMAIL.SMTP.PWD";
	private static final String SMTP_HOST = "EMAIL.SMTP.HOST";
	private static final String SMTP_PORT = "EMAIL.SMTP.PORT";

	/* The relay the mail dialog uses when the user has no SMTP server of their own. */
	private static final String RELAY_HOST = "mail.xmission.com";
	private static final String RELAY_PORT = "25";
	private static final String RELAY_USER = "SMTP_USERNAME";
	private static final String RELAY_PASSWORD = "SMTP_PASSWORD";

	/** Connect, read and write time-out, in milliseconds. */
	private static final String TIMEOUT = "60000";

	private EmailUtil() {
		// exists only to defeat instantiation.
	}

	/**
	 * Checks that a text is a single plain e-mail address such as "name@example.com".
	 *
	 * @param address the text.
	 * @return true if it is a valid address.
	 */
	public static boolean isValidAddress(String address) {
		if (address == null) {
			return false;
		}
		final String text = address.trim();
		final int at = text.indexOf('@');
		// Quick rejections before parsing: '@' must not be first and must occur once, a '.' must
		// follow it, and there must be no trailing dot. "a@b" fails here.
		if (at <= 0 || at != text.lastIndexOf('@') || text.indexOf('.', at) < 0 || text.endsWith(".")) {
			return false;
		}
		try {
			final InternetAddress parsed = new InternetAddress(text, true);
			parsed.validate();
			return text.equals(parsed.getAddress());
		} catch (AddressException e) {
			return false;
		}
	}

	/**
	 * Sends a plain text message.
	 *
	 * @param fromName the sender's name.
	 * @param fromEmail the sender's address.
	 * @param to the recipient's address.
	 * @param userName the SMTP user; empty for a server without log-in.
	 * @param password the SMTP password.
	 * @param host the SMTP server.
	 * @param port the SMTP port.
	 * @param subject the subject.
	 * @param content the message text.
	 * @param useSSL whether to connect over SSL.
	 * @return {@link #SUCCESS_MESSAGE}, or the reason the message could not be sent.
	 */
	public static String sendEmail(String fromName, String fromEmail, String to, String userName, String password,
			String host, String port, String subject, String content, boolean useSSL) {
		return send(fromName, fromEmail, to, userName, password, host, port, subject, content, "plain", useSSL);
	}

	/**
	 * Sends an HTML confirmation (purchase, upgrade, receipt) from the sender set up in the mail
	 * settings, through the user's SMTP server when one is set up, else through the default relay.
	 *
	 * @param subject the subject.
	 * @param htmlMessage the message as HTML.
	 * @param to the recipient's address.
	 * @return {@link #SUCCESS_MESSAGE}, or the reason the message could not be sent.
	 */
	public static String sendConfirmationEmail(String subject, String htmlMessage, String to) {
		// SMTP_ENABLED chooses the user's own server; otherwise the relay constants are used.
		final IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		final String fromName = store.getString(SENDER_NAME);
		final String fromEmail = store.getString(SENDER_EMAIL_ID);
		final boolean useSSL = store.getBoolean(USE_SSL);
		if (store.getBoolean(SMTP_ENABLED)) {
			return send(fromName, fromEmail, to, store.getString(SMTP_UNAME), store.getString(SMTP_PWD),
					store.getString(SMTP_HOST), String.valueOf(store.getInt(SMTP_PORT)), subject, htmlMessage, "html",
					useSSL);
		}
		return send(fromName, fromEmail, to, RELAY_USER, RELAY_PASSWORD, RELAY_HOST, RELAY_PORT, subject,
				htmlMessage, "html", useSSL);
	}

	private static String send(String fromName, String fromEmail, String to, final String userName,
			final String password, String host, String port, String subject, String content, String textSubtype,
			boolean useSSL) {
		// Checked before any session is built, so bad input never opens a connection.
		if (!isValidAddress(fromEmail)) {
			return "invalid sender address: " + fromEmail;
		}
		if (!isValidAddress(to)) {
			return "invalid recipient address: " + to;
		}
		if (host == null || host.trim().isEmpty()) {
			return "no SMTP server";
		}
		// Log-in happens only with a non-blank user name; otherwise auth is false and no
		// authenticator is set.
		final boolean auth = userName != null && !userName.trim().isEmpty();
		final String protocol = useSSL ? "smtps" : "smtp";
		final Properties props = new Properties();
		props.put("mail.transport.protocol", protocol);
		// JavaMail reads settings under the protocol's name, so smtps needs "mail.smtps.*" keys.
		props.put("mail." + protocol + ".host", host.trim());
		// A blank port falls back to 465 for SSL and 25 for plain SMTP.
		props.put("mail." + protocol + ".port", port == null || port.trim().isEmpty() ? (useSSL ? "465" : "25") : port.trim());
		props.put("mail." + protocol + ".auth", String.valueOf(auth));
		// Values must be Strings, because Properties.getProperty returns null for non-String
		// values.
		props.put("mail." + protocol + ".connectiontimeout", TIMEOUT);
		props.put("mail." + protocol + ".timeout", TIMEOUT);
		props.put("mail." + protocol + ".writetimeout", TIMEOUT);
		// STARTTLS applies only to plain smtp; smtps is encrypted from the start.
		if (!useSSL) {
			// use TLS when the server offers it
			props.put("mail.smtp.starttls.enable", "true");
		}
		// getInstance builds a new session on every call, so each send uses its own settings,
		// whereas getDefaultInstance would keep the first ones.
		final Session session = Session.getInstance(props, auth ? new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// The user name is trimmed, as in the auth check, and a null password is sent as
				// empty.
				return new PasswordAuthentication(userName.trim(), password == null ? "" : password);
			}
		} : null);
		try {
			final MimeMessage message = new MimeMessage(session);
			if (fromName != null && !fromName.trim().isEmpty()) {
				// The name is encoded as UTF-8 so non-ASCII names survive in the header. This
				// constructor is the one that throws UnsupportedEncodingException.
				message.setFrom(new InternetAddress(fromEmail.trim(), fromName.trim(), "UTF-8"));
			} else {
				message.setFrom(new InternetAddress(fromEmail.trim()));
			}
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(to.trim()));
			// A null subject or content is sent as empty.
			message.setSubject(subject == null ? "" : subject, "UTF-8");
			message.setText(content == null ? "" : content, "UTF-8", textSubtype);
			message.setSentDate(new Date());
			Transport.send(message);
			return SUCCESS_MESSAGE;
		} catch (MessagingException e) {
			e.printStackTrace();
			// Some MessagingExceptions carry no message; toString gives at least the class name.
			return e.getMessage() == null ? e.toString() : e.getMessage();
		} catch (UnsupportedEncodingException e) {
			return e.getMessage();
		}
	}
}
