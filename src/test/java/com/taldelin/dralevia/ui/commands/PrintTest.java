/*
 * Prints recipes, whole cookbooks, menus, shopping lists, a nutrition label and recipe cards to
 * PDF, then checks the PDF text that pdfText extracts. Recipe and cookbook prints go through
 * PrintTask, forked under a ProgressMonitorDialog by runForked. Menu, shopping list and nutrition
 * use static print entry points that write fixed-name PDFs into the workspace folder. Cards go
 * through RecipeCardPrintTask, and the result is read from the static PrintCCR.recipeCardData.
 * Because the file names are fixed, several tests delete the PDF first so that an old file cannot
 * pass the check; pdfText also needs pdftotext on the path.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dralevia.ui.AppFileUtils;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.NutritionDailyVaue;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.ShoppingList;
import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.fop.PrintType;
import com.taldelin.dralevia.ui.TestRuntime;

/** Printing: the print document goes through the XSL layouts (or FOP for cards) into a PDF holding the text. */
@RunWith(TestRuntime.class)
public class PrintTest {

	@Test
	public void recipePrintsToPdfWithItsText() throws Exception {
		// storedRecipe saves the recipe in a new book with a "Mains" chapter; the book title is
		// made unique with the time.
		Recipe recipe = storedRecipe("Print Book " + System.nanoTime(), "Saffron Risotto",
				"Toast the rice, then add stock slowly.");
		// The output is read from recipe.pdf in the workspace folder.
		runForked(new PrintTask(new PrintHandler(), recipe, false, false, null, true, false, true));

		// pdfText collapses all whitespace, so phrases match even when the layout splits them
		// across lines or pads them with spaces.
		String text = pdfText(new File(FileLocations.WORKSPACE_FOLDER_PATH + "recipe.pdf"));
		// The PDF text is the failure message, so a failing check shows what was printed.
		assertTrue(text, text.contains("Saffron Risotto"));
		assertTrue(text, text.contains("Toast the rice"));
	}

	@Test
	public void cookbookPrintsToPdfWithChaptersAndRecipes() throws Exception {
		String book = "Harvest Table " + System.nanoTime();
		Recipe recipe = storedRecipe(book, "Roasted Beet Salad", "Roast the beets until tender.");
		// The stored CookBook is looked up by its unique title so it can be handed to PrintTask.
		CookBook stored = ServiceFactory.getInstance().getCookBookService().findCookBookByName(book);
		// "print the whole book" as PrintHandler runs it: bookFormat (printAll) true
		runForked(new PrintTask(new PrintHandler(), stored, false, true, null, false, false, false));

		String text = pdfText(new File(FileLocations.WORKSPACE_FOLDER_PATH + "cookbook.pdf"));
		// The book title carries nanoTime, so finding it proves that cookbook.pdf came from this
		// print.
		assertTrue(text, text.contains(book));
		assertTrue(text, text.contains(recipe.getTitle()));
		assertTrue(text, text.contains("Roast the beets"));
	}

	@Test
	public void menuPrintsToPdfWithItsDishes() throws Exception {
		Recipe dish = storedRecipe("Menu Book " + System.nanoTime(), "Lemon Tart", "Bake the crust blind.");
		Menu menu = new Menu();
		menu.setTitle("Sunday Lunch");
		menu.setDescription("For six");
		Ingredient course = new Ingredient();
		// A menu refers to its dish through an Ingredient whose recipe descriptor is the stored
		// recipe.
		course.setRecipeDescriptor(dish);
		menu.setIngredients(Collections.singletonList(course));
		File pdf = new File(FileLocations.WORKSPACE_FOLDER_PATH + "menu.pdf");
		// Deleting the file first means a menu.pdf from an earlier run cannot satisfy the check;
		// pdfText fails if no new file is written.
		pdf.delete();
		// Makes sure a display exists on this thread before the print code runs.
		Display.getDefault();
		PrintMenuPlanner.print(menu);

		String text = pdfText(pdf);
		assertTrue(text, text.contains("Sunday Lunch"));
		assertTrue(text, text.contains("Lemon Tart"));
	}

	@Test
	public void shoppingListPrintsItsItemsButNotTheOnesOnHand() throws Exception {
		ShoppingList list = new ShoppingList();
		list.setTitle("Weekend Shop");
		List<ShoppingListItem> items = new ArrayList<ShoppingListItem>();
		// A header row, a normal item and an item marked as on hand; only the on-hand item must be
		// left out of the PDF.
		items.add(item("Produce", true, false));
		items.add(item("Rainbow Chard", false, false));
		items.add(item("Shallots On Hand", false, true));
		list.setItems(items);
		list.setDailyVal(new ArrayList<NutritionDailyVaue>());
		// The servings text "Total" is expected in the label heading "Nutrition Facts (Total)".
		list.setServings("Total");
		File pdf = new File(FileLocations.WORKSPACE_FOLDER_PATH + "shoplist.pdf");
		pdf.delete();
		Display.getDefault();
		PrintShoppingList.print(list, false, false);

		String text = pdfText(pdf);
		assertTrue(text, text.contains("Produce"));
		assertTrue(text, text.contains("Rainbow Chard"));
		assertFalse(text, text.contains("Shallots On Hand"));
		// its nutrition values are the list's total
		assertTrue(text, text.contains("Nutrition Facts (Total)"));
	}

	@Test
	public void shoppingListPrintsAnItemAddedToAListWithoutIngredients() throws Exception {
		// a recipe without ingredients gives a list without headers; the user adds one item to it
		ShoppingList list = new ShoppingList();
		list.setTitle("Quick Errand");
		ShoppingListItem added = item("Sparkling Water", false, false);
		added.setUseradded(true);
		// The single item is wrapped in an ArrayList so the list can be modified, which
		// singletonList does not allow.
		list.setItems(new ArrayList<ShoppingListItem>(Collections.singletonList(added)));
		list.setDailyVal(new ArrayList<NutritionDailyVaue>());
		list.setServings("Total");
		File pdf = new File(FileLocations.WORKSPACE_FOLDER_PATH + "shoplist.pdf");
		pdf.delete();
		Display.getDefault();
		PrintShoppingList.print(list, false, false);

		String text = pdfText(pdf);
		assertTrue(text, text.contains("Sparkling Water"));
	}

	@Test
	public void nutritionLabelShowsEachPlaceholderNutrientOnce() throws Exception {
		// the nutrition document as PrintShoppingList makes it (edition 11 on): the nutrients without
		// data follow every nutrient
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("nutritional-information");
		document.appendChild(root);
		Element dailyValues = document.createElement("daily-values");
		root.appendChild(dailyValues);
		// Each nutrient is followed by a potassium placeholder, so the document holds potassium
		// twice while the label must show it once.
		for (String name : new String[] { "total-fat", "sodium" }) {
			Element nutrient = document.createElement(name);
			nutrient.setAttribute("amt", "5%");
			nutrient.setAttribute("per", "3g");
			dailyValues.appendChild(nutrient);
			Element placeholder = document.createElement("potassium");
			placeholder.setAttribute("per", "-%");
			dailyValues.appendChild(placeholder);
		}
		File pdf = new File(FileLocations.WORKSPACE_FOLDER_PATH + "nutrition.pdf");
		pdf.delete();
		Display.getDefault();
		// Printed with PrintType.LIST; the result is read from nutrition.pdf in the workspace
		// folder.
		AppFileUtils.previewPrint("nutrition.xml", document, null, false, null, PrintType.LIST);

		String text = pdfText(pdf);
		assertTrue(text, text.contains("Sodium"));
		// Equal first and last positions mean the word occurs no more than once.
		assertEquals(text, text.indexOf("Potassium"), text.lastIndexOf("Potassium"));
	}

	private static ShoppingListItem item(String name, boolean header, boolean haveIt) {
		ShoppingListItem i = new ShoppingListItem();
		i.setItemName(name);
		i.setHeader(header);
		i.setHaveit(haveIt);
		// Fixed non-null measure and best-buy values are given to every item.
		i.setMeasure("1 bunch");
		i.setBestBuy("");
		return i;
	}

	@Test
	public void recipeCardsAreLaidOutIntoAPdf() throws Exception {
		Recipe recipe = new Recipe();
		recipe.setTitle("Oat Pancakes");
		recipe.setInstructions("Whisk the batter and cook on a hot griddle.");
		recipe.setIngredients(new ArrayList<Ingredient>());
		// The static field is cleared so the check reads this run's output; pdfText fails when it
		// is still null.
		PrintCCR.recipeCardData = null;
		// Run directly on this thread, not forked.
		new RecipeCardPrintTask(recipe, false, 5, 3, 0.5, 0.5, 1, false, 10, 2, false).run();

		String text = pdfText(PrintCCR.recipeCardData);
		assertTrue(text, text.contains("Oat Pancakes"));
		assertTrue(text, text.contains("hot griddle"));
	}

	/**
	 * Shared with other tests in the package; it returns the recipe as createRecipe stores it.
	 */
	static Recipe storedRecipe(String bookTitle, String title, String instructions) {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle(bookTitle);
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Mains");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle(title);
		recipe.setInstructions(instructions);
		recipe.setIngredients(new ArrayList<Ingredient>());
		return sf.getRecipeService().createRecipe(recipe, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC);
	}

	/** Runs the task forked under a progress dialog, as the handlers do. */
	static void runForked(org.eclipse.jface.operation.IRunnableWithProgress task) throws Exception {
		// A temporary shell is the dialog's parent and is disposed in finally, even if the task
		// throws.
		Shell shell = new Shell(Display.getDefault());
		try {
			// With fork and cancelable both true, the task runs on a separate thread while this
			// call keeps the event loop going and waits until the task ends.
			new ProgressMonitorDialog(shell).run(true, true, task);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Closes every dialog the job opens (tests run no workbench window to answer them), noting
	 * their titles; returns the closer, to stop it with Display.timerExec(-1, closer).
	 */
	public static Runnable closeDialogs(final List<String> titles) {
		final Display display = Display.getDefault();
		// The runnable reschedules itself every 200 ms until Display.timerExec(-1, closer) cancels
		// it.
		Runnable closer = new Runnable() {
			public void run() {
				// The title is recorded before the shell is closed, so the caller can see which
				// dialogs appeared.
				for (Shell s : display.getShells()) {
					if (s.isVisible() && !s.isDisposed()) {
						titles.add(s.getText());
						s.close();
					}
				}
				// timerExec fires only while the UI thread runs the event loop, so the closer acts
				// only during such waits.
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, closer);
		return closer;
	}

	/** The text of a PDF (pdftotext, Debian poppler-utils). */
	static String pdfText(File pdf) throws IOException, InterruptedException {
		assertTrue("no PDF " + pdf, pdf != null && pdf.isFile());
		// "-layout" keeps the page columns, and "-" sends the text to standard output.
		Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getAbsolutePath(), "-").start();
		// Standard output is read to the end before waitFor, so the process cannot block on a full
		// pipe.
		String text = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		p.waitFor();
		// Every run of whitespace becomes one space, so the asserted phrases do not depend on line
		// breaks.
		return text.replaceAll("\\s+", " ");
	}
}
