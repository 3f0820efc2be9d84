/*
 * Tests recipe e-mail: the text MailRecipe builds for an unsaved recipe and for two stored
 * cookbooks, RecipeHelper's parsing of time ranges, and the mailing-list dialogs opened from
 * MailRecipeDialog. The dialog test drives real SWT shells with no user. The helper shell finds an
 * open shell by title, find walks the widget tree, press fires a Selection event on a labelled
 * button, and typeAndConfirm fills a dialog's text field and presses OK. The stored addresses are
 * then read back through the e-mail service.
 */
package com.taldelin.dralevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.AbstractDescriptor;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Email;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.callbacks.ContentActions;
import com.taldelin.dralevia.ui.support2.RecipeHelper;

/** The text of the e-mail for a recipe open in the recipe editor. */
@RunWith(TestRuntime.class)
public class MailRecipeTest {

	@Test
	public void aRecipeOpenInTheEditorIsMailedWithItsIngredientRows() {
		Recipe recipe = new Recipe();
		recipe.setTitle("Editor Leek Soup");
		recipe.setInstructions("Simmer gently.");
		Ingredient leek = new Ingredient();
		Food food = new Food();
		food.setName("leek");
		leek.setFood(food);
		leek.setPostQualifier("sliced");
		// the editor holds its rows without the trailing empty one
		List<Ingredient> rows = new ArrayList<Ingredient>(Arrays.asList(leek, new Ingredient()));
		// The second row is an Ingredient with nothing set; trimIngredients hands the recipe the
		// rows the editor would keep.
		recipe.setIngredients(RecipeHelper.trimIngredients(rows, false));

		String text = new MailRecipe().getRecipesToMail(
				new ArrayList<AbstractDescriptor>(Arrays.<AbstractDescriptor>asList(recipe)), new NullProgressMonitor(), "");

		assertTrue(text, text.contains("Editor Leek Soup"));
		// Expects the food name and the post-qualifier joined by a single space.
		assertTrue(text, text.contains("leek sliced"));
		assertTrue(text, text.contains("Simmer gently."));
	}

	@Test
	public void aPreparationTimeOfOneToTwoHoursIsSixtyMinutes() {
		// as the recipe editor reads its time fields when it saves
		assertEquals(60, (int) RecipeHelper.parseTimeValue("1-2 hours", 0, RecipeHelper.detectTimeFormat("1-2 hours")));
		// Both expect the lower end of the range in minutes: 1-2 hours gives 60 and 2-3hrs gives
		// 120, each parsed with the format detectTimeFormat finds in the same string.
		assertEquals(120, (int) RecipeHelper.parseTimeValue("2-3hrs", 0, RecipeHelper.detectTimeFormat("2-3hrs")));
	}

	@Test
	public void twoSelectedCookbooksAreMailedWithEachRecipeOnce() {
		ServiceFactory sf = ServiceFactory.getInstance();
		ArrayList<AbstractDescriptor> books = new ArrayList<AbstractDescriptor>();
		for (String title : new String[] { "Lemon Tart", "Pea Soup" }) {
			CookBook book = new CookBook();
			// nanoTime keeps the book titles unique, while the recipe titles are fixed so they can
			// be counted in the text.
			book.setTitle("Mailed Book " + System.nanoTime());
			long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
			book.setId(bookId);
			Folder chapter = new Folder();
			chapter.setTitle("Mailed Chapter");
			Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
			Recipe recipe = new Recipe();
			// An id of 0 marks the recipe as unsaved, the form addRecipeToFolder stores into the
			// chapter.
			recipe.setId(0L);
			recipe.setTitle(title);
			recipe.setInstructions("Serve.");
			ContentActions.addRecipeToFolder(recipe, chapterId);
			books.add(book);
		}

		String text = new MailRecipe().getRecipesToMail(books, new NullProgressMonitor(), "");

		// A limit of -1 keeps trailing empty strings, so the piece count less one is the number of
		// matches even when a title ends the text: "x Lemon Tart" splits into two pieces, giving
		// 1.
		assertEquals(text, 1, text.split("Lemon Tart", -1).length - 1);
		assertEquals(text, 1, text.split("Pea Soup", -1).length - 1);
	}

	@Test
	public void addressesAddedAndEditedInTheMailingListAreStoredAndListed() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		try {
			Recipe recipe = new Recipe();
			recipe.setTitle("Mailing List Test Pie");
			// The test goes on after open() and finds the dialog among the display's shells by its
			// title.
			new MailRecipeDialog(parent, new ArrayList<AbstractDescriptor>(Arrays.<AbstractDescriptor>asList(recipe))).open();
			press(shell(display, "Mail Recipe"), "To...");
			Shell list = shell(display, "Mailing List");
			press(list, "New");
			typeAndConfirm(shell(display, "New E-Mail Address"), "mailing.list.test@kitchen.example");
			org.eclipse.swt.widgets.List contacts = find(list, org.eclipse.swt.widgets.List.class, null);
			assertTrue(Arrays.asList(contacts.getItems()).contains("mailing.list.test@kitchen.example"));

			// Selected so that Edit has the new address to act on.
			contacts.setSelection(new String[] { "mailing.list.test@kitchen.example" });
			press(list, "Edit");
			typeAndConfirm(shell(display, "Edit E-Mail Address"), "mailing.list.test@garden.example");
			// Exactly one stored address with this prefix, holding the edited value, shows that
			// the edit replaced the address rather than adding a second one.
			int found = 0;
			for (Email email : ServiceFactory.getInstance().getEmailService().findAllEmails()) {
				if (email.getEmailId().startsWith("mailing.list.test")) {
					assertEquals("mailing.list.test@garden.example", email.getEmailId());
					found++;
				}
			}
			assertEquals(1, found);
		} finally {
			// Disposes every shell on the display, the dialogs included, so none stay open after a
			// failure.
			for (Shell s : display.getShells()) {
				s.dispose();
			}
		}
	}

	/**
	 * Returns the first undisposed shell with exactly this title; when none is open, the
	 * AssertionError names the title.
	 */
	private static Shell shell(Display display, String title) {
		for (Shell s : display.getShells()) {
			if (title.equals(s.getText()) && !s.isDisposed()) {
				return s;
			}
		}
		throw new AssertionError("no shell " + title);
	}

	private static void press(Shell shell, String label) {
		// notifyListeners runs the button's Selection listeners directly with an empty Event,
		// without a real click.
		find(shell, Button.class, label).notifyListeners(SWT.Selection, new Event());
	}

	private static void typeAndConfirm(Shell shell, String text) {
		find(shell, Text.class, null).setText(text);
		press(shell, "OK");
		assertTrue(shell.isDisposed());
	}

	/**
	 * Depth first: each child is tested before its own children are searched, and null comes back
	 * when nothing matches; a non-null label is compared with the Button text of a control of the
	 * wanted type.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (label == null || label.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T inner = find((Composite) c, type, label);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}
}
