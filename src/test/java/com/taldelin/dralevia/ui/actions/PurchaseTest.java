package com.taldelin.dralevia.ui.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.support2.ActiveContentHelper;
import com.taldelin.dralevia.payment.Payment;
import com.taldelin.dralevia.ui.TestRuntime;

/** Buying with a card: the billing service declines, so the order is not placed. */
@RunWith(TestRuntime.class)
public class PurchaseTest {

	@Test
	public void declinedCardPlacesNoThemeOrder() throws Exception {
		final String email = "buyer" + System.nanoTime() + "@mail.example";
		final String themeName = "Harvest Gold " + System.nanoTime();
		// Stops early when xdotool is missing, since the native card error box below can only be
		// closed through it.
		assertTrue("needs xdotool (Debian package xdotool)", new File("/usr/bin/xdotool").canExecute());
		final Display display = Display.getDefault();
		final Shell parent = new Shell(display);
		final boolean[] filled = new boolean[1];
		// openOrderDialog below keeps the event loop running, which fires this timer. It retries
		// every 200 ms until the billing shell is visible.
		display.timerExec(500, new Runnable() {
			public void run() {
				Shell billing = billingShell(display);
				if (billing == null) {
					display.timerExec(200, this);
					return;
				}
				fill(billing, email);
				// Set before OK is pressed, because the OK listener can stay inside the card error
				// box until Escape closes it.
				filled[0] = true;
				// the card error is a native message box, out of SWT's reach: xdotool gives it the
				// focus (there is no window manager) and closes it with Escape
				Runnable escape = new Runnable() {
					public void run() {
						// The billing window itself is skipped, so Escape goes only to the other
						// visible windows.
						xdotool("for w in $(xdotool search --onlyvisible --class .); do"
								+ " [ \"$(xdotool getwindowname $w)\" = \"Billing Information\" ] ||"
								+ " xdotool windowfocus --sync $w key Escape; done");
					}
				};
				// Two tries, at 1.5 s and 5 s, in case the error box is not yet up at the first.
				display.timerExec(1500, escape);
				display.timerExec(5000, escape);
				Button ok = button(billing, IDialogConstants.OK_ID);
				ok.notifyListeners(SWT.Selection, new Event());
			}
		});
		// Returns once the order dialogs close; only then is parent disposed and the outcome
		// checked.
		OrderDialogs.openOrderDialog(parent, 2.99, themeName, "Harvest Gold theme", "A theme", false, false,
				new ThemePurchase("harvest-gold.thm", themeName, false));
		parent.dispose();

		assertTrue("billing form not reached", filled[0]);
		// The customer exists, so the card reached the billing service even though the charge was
		// declined.
		assertNotNull("the card was not sent for charging", Payment.getCustomer(email));
		// bill.auto.charge must not be "true" after a declined card.
		assertFalse("charged", "true".equals(PlatformUI.getPreferenceStore().getString("bill.auto.charge")));
		// A declined card must not deliver the theme.
		assertNull("theme delivered", ServiceFactory.getInstance().getThemeService().getThemeByName(themeName));
	}

	@Test
	public void paidPluginIsInstalledAsTheMarkerFilesOfItsFlags() throws Exception {
		// after the payment (PaymentCompleteTask -> PluginPurchase.sendOrder) the plug-in's flags are written
		ActiveContentHelper order = new ActiveContentHelper();
		order.setName("Plugin Buyer");
		order.setImagePath("plugin.buyer@mail.example");
		// A comma-separated list of flag names; each one must become its own marker file in the
		// workspace.
		PluginPurchase rhodes = new PluginPurchase("plugin.rhodes,plugin.bigoven", "Recipe Importers");
		// Runs the install on this thread, with a monitor that reports nowhere.
		new PluginInstallWork(new PluginPurchaseRunnable(rhodes, null, order), order).run(new NullProgressMonitor());
		assertTrue(FileSupport.getWorkspaceFile("plugin.rhodes").exists());
		assertTrue(FileSupport.getWorkspaceFile("plugin.bigoven").exists());
	}

	private static Shell billingShell(Display display) {
		for (Shell s : display.getShells()) {
			if (s.isVisible() && "Billing Information".equals(s.getText())) {
				return s;
			}
		}
		return null;
	}

	/** Types into every field, picks the first of every list and ticks the agreement. */
	private static void fill(Composite c, String email) {
		for (Control child : c.getChildren()) {
			// Read-only texts are skipped. Every editable one gets the same address text.
			if (child instanceof Text && (child.getStyle() & SWT.READ_ONLY) == 0) {
				((Text) child).setText(email);
			} else if (child instanceof Combo) {
				((Combo) child).select(0);
			} else if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) {
				((Button) child).setSelection(true);
			} else if (child instanceof Composite) {
				fill((Composite) child, email);
			}
		}
	}

	private static Button button(Composite c, int id) {
		for (Control child : c.getChildren()) {
			// JFace stores a dialog button's id as its data, so OK is found by
			// IDialogConstants.OK_ID rather than by its label.
			if (child instanceof Button && Integer.valueOf(id).equals(child.getData())) {
				return (Button) child;
			} else if (child instanceof Composite) {
				Button b = button((Composite) child, id);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void xdotool(String script) {
		try {
			// The UI thread waits here until the script ends; inheritIO sends xdotool's output to
			// the test log.
			new ProcessBuilder("sh", "-c", script).inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
