/*
 * Stores a recipe, writes the sender and outgoing server into the workbench preference store,
 * starts a GreenMail SMTP server on the same host and port, and sends the recipe from the e-mail
 * dialog. The dialog's controls are found by walking its widget tree with collect; the recipient
 * goes into the first text field and Send is fired directly, while a self-rescheduling timer
 * presses Return to close the message box the send raises. The test then checks the one message
 * GreenMail received.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.callbacks.ContentActions;

/**
 * E-mailing a recipe from the e-mail dialog as EmailRecipeHandler opens it, through the outgoing
 * server of the mail setup: a GreenMail SMTP server that keeps what it receives.
 */
@SuppressWarnings("restriction")
@RunWith(TestRuntime.class)
public class EmailRecipeTest {

	/**
	 * The preference the dialog reads and the GreenMail server setup both use this port, so they
	 * must agree.
	 */
	private static final int SMTP_PORT = 3025;

	@Test
	public void recipeMailArrivesWithTheRecipeText() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Mail Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Mail Chapter");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setId(0L);
		recipe.setTitle("Mailed Apple Crumble");
		recipe.setInstructions("Bake at 180 degrees until golden.");
		ContentActions.addRecipeToFolder(recipe, chapterId);
		RecipeDescriptor rd = sf.getRecipeService().findRecipesByChapterId(chapterId).get(0);

		// the sender and outgoing server as the mail setup stores them
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		store.setValue("EMAIL.SENDER.NAME", "Test Cook");
		store.setValue("EMAIL.SENDER.EMAILID", "cook@recipes.example");
		store.setValue("EMAIL.SMTP.ENABLED", true);
		store.setValue("EMAIL.SMTP.HOST", "127.0.0.1");
		store.setValue("EMAIL.SMTP.PORT", SMTP_PORT);
		store.setValue("EMAIL.SMTP.UNAME", "cook");
		store.setValue("EMAIL.SMTP.PWD", "secret");
		store.setValue("EMAIL.USE.SSL", false);

		// GreenMail is loaded through the system class loader and used only by reflection;
		// ServerSetup takes port, host and protocol, and setUser registers the same login and
		// password the preferences hold.
		ClassLoader app = ClassLoader.getSystemClassLoader();
		Class<?> setupType = app.loadClass("com.icegreen.greenmail.util.ServerSetup");
		Class<?> greenMailType = app.loadClass("com.icegreen.greenmail.util.GreenMail");
		Object greenMail = greenMailType.getConstructor(setupType)
				.newInstance(setupType.getConstructor(int.class, String.class, String.class)
						.newInstance(SMTP_PORT, "127.0.0.1", "smtp"));
		greenMailType.getMethod("start").invoke(greenMail);
		greenMailType.getMethod("setUser", String.class, String.class, String.class).invoke(greenMail,
				"cook@recipes.example", "cook", "secret");
		final Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// the "sent" message box is answered with Return
		Runnable answer = new Runnable() {
			public void run() {
				// Posts a key-down and a key-up of Return, then schedules itself a second later,
				// so it keeps answering until timerExec(-1, answer) cancels it.
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = type;
					key.character = SWT.CR;
					key.keyCode = SWT.CR;
					display.post(key);
				}
				display.timerExec(1000, this);
			}
		};
		try {
			new EmailRecipeDialog(shell, Collections.singletonList(rd), null, null).open();
			Shell mail = null;
			// The shell is matched by its title; if several match, the last one is kept.
			for (Shell s : display.getShells()) {
				if ("Mail Recipe".equals(s.getText())) {
					mail = s;
				}
			}
			assertNotNull(mail);
			List<Control> controls = new ArrayList<Control>();
			collect(mail, controls);
			Text to = null;
			Button send = null;
			// collect lists each control before its children, so the first Text in tree order is
			// taken as the recipient field, while send ends as the last Button labelled Send.
			for (Control c : controls) {
				if (to == null && c instanceof Text) {
					to = (Text) c;
				}
				if (c instanceof Button && "Send".equals(((Button) c).getText())) {
					send = (Button) c;
				}
			}
			to.setText("friend@kitchen.example");
			display.timerExec(1000, answer);
			// notifyListeners runs the Send handler on this thread, so sending and the answered
			// message box finish before the timer is cancelled.
			send.notifyListeners(SWT.Selection, new Event());
			display.timerExec(-1, answer);
			assertTrue(mail.isDisposed());

			Object[] received = (Object[]) greenMailType.getMethod("getReceivedMessages").invoke(greenMail);
			assertEquals(1, received.length);
			Object message = received[0];
			Object[] recipients = (Object[]) message.getClass().getMethod("getAllRecipients").invoke(message);
			assertEquals("friend@kitchen.example", String.valueOf(recipients[0]));
			String body = String.valueOf(message.getClass().getMethod("getContent").invoke(message));
			assertTrue(body, body.contains("Mailed Apple Crumble"));
			assertTrue(body, body.contains("Bake at 180 degrees until golden."));
		} finally {
			// Cancelling again covers a failure before the first cancel; the shell and the mail
			// server are released either way.
			display.timerExec(-1, answer);
			shell.dispose();
			greenMailType.getMethod("stop").invoke(greenMail);
		}
	}

	/**
	 * Appends every descendant of parent depth-first, each control before its own children.
	 */
	private static void collect(Composite parent, List<Control> controls) {
		for (Control c : parent.getChildren()) {
			controls.add(c);
			if (c instanceof Composite) {
				collect((Composite) c, controls);
			}
		}
	}
}
