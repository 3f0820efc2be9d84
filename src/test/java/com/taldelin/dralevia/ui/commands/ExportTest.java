/*
 * Builds cookbooks in the store through ServiceFactory, runs each export path on them, then reads
 * the produced file back and checks for the book title, recipe title, instruction text or
 * ingredient food name. storedBook creates one book holding one chapter named Mains, which holds
 * one recipe with INSTRUCTIONS and a single ingredient of 2 cup dried chickpeas. firstRecipe walks
 * back down to that recipe. Each book title gets System.nanoTime() appended, which keeps titles
 * distinct between runs on the same store. Word and ePub output is read as a zip archive, and text
 * and HTML output as a UTF-8 string.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.Amount;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Descriptor;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.TestRuntime;

/** Export of a cookbook or recipe to Word, ePub, HTML and text: each file holds the recipe. */
@RunWith(TestRuntime.class)
public class ExportTest {

	/**
	 * Shared by storedBook and the assertions: the text tests look for the whole sentence, the
	 * others only for its opening words.
	 */
	private static final String INSTRUCTIONS = "Simmer the chickpeas with cumin for twenty minutes.";

	@Test
	public void cookbookExportsToWordDocument() throws Exception {
		CookBook book = storedBook("Word Book " + System.nanoTime(), "Chickpea Stew");
		File docx = tempFile("book.docx");
		// The same handler object fills both of the first two constructor parameters, and the last
		// argument is an empty list.
		ExportToWordFileHandler handler = new ExportToWordFileHandler();
		new WordExportOperation(handler, handler, Collections.singletonList(book), docx.getPath(),
				Collections.emptyList()).run(new NullProgressMonitor());

		// Stripping every tag from the Word body leaves only its text, so a phrase is matched even
		// when markup sits between its words.
		String body = zipEntryText(docx, "word/document.xml").replaceAll("<[^>]+>", "");
		assertTrue(body, body.contains(book.getTitle()));
		assertTrue(body, body.contains("Chickpea Stew"));
		assertTrue(body, body.contains("Simmer the chickpeas"));
		assertTrue(body, body.contains("dried chickpeas"));
	}

	@Test
	public void cookbookExportsToEPub() throws Exception {
		CookBook book = storedBook("EPub Book " + System.nanoTime(), "Chickpea Curry");
		File epub = tempFile("book.epub");
		// The assertions below need the archive to be written before the closing notice fails, so
		// that failure is caught and ignored.
		try {
			new ExportEPubFileHandler().exportEPub(book, epub.getPath());
		} catch (IllegalStateException noWorkbench) {
			// the closing notice needs the workbench window, which tests do not open
		}

		try (ZipFile zip = new ZipFile(epub)) {
			// The EPUB container format requires mimetype to be the first entry in the archive.
			assertEquals("mimetype", zip.entries().nextElement().getName());
			assertNotNull(zip.getEntry("META-INF/container.xml"));
			assertNotNull(zip.getEntry("OEBPS/images/cover.png"));
			// toc.html sits at the archive root, not under OEBPS, and must list the chapter title
			// Mains from storedBook.
			assertTrue(zipEntryText(epub, "toc.html").contains("Mains"));
			StringBuilder pages = new StringBuilder();
			for (ZipEntry e : Collections.list(zip.entries())) {
				// Only pages under OEBPS ending in html are joined, so the recipe text may sit on
				// any of them; the suffix test also matches xhtml.
				if (e.getName().startsWith("OEBPS/") && e.getName().endsWith("html")) {
					pages.append(IOUtils.toString(zip.getInputStream(e), StandardCharsets.UTF_8));
				}
			}
			assertTrue(pages.toString(), pages.toString().contains("Chickpea Curry"));
			assertTrue(pages.toString(), pages.toString().contains("Simmer the chickpeas"));
		}
	}

	@Test
	public void ePubOfABookWithAnAmpersandInItsTitleIsWellFormed() throws Exception {
		// The ampersand must come out escaped in the package and navigation XML, or the parser
		// below throws and the test fails.
		CookBook book = storedBook("Soups & Stews " + System.nanoTime(), "Lentil Soup");
		File epub = tempFile("soups.epub");
		try {
			new ExportEPubFileHandler().exportEPub(book, epub.getPath());
		} catch (IllegalStateException noWorkbench) {
			// the closing notice needs the workbench window, which tests do not open
		}

		try (ZipFile zip = new ZipFile(epub)) {
			int parsed = 0;
			for (ZipEntry e : Collections.list(zip.entries())) {
				if (e.getName().endsWith(".opf") || e.getName().endsWith(".ncx")) {
					parsed++;
					org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance()
							.newDocumentBuilder().parse(zip.getInputStream(e));
					// getTextContent turns the escaped entity back into a plain ampersand, so the
					// raw title is what is searched for.
					assertTrue(e.getName(), doc.getDocumentElement().getTextContent().contains(book.getTitle()));
				}
			}
			// Exactly one .opf and one .ncx entry are expected; without this count an archive
			// lacking both would pass the loop.
			assertEquals(2, parsed);
		}
	}

	@Test
	public void recipeExportsToHtmlPage() throws Exception {
		String bookTitle = "Html Book " + System.nanoTime();
		CookBook book = storedBook(bookTitle, "Chickpea Salad");
		Recipe recipe = firstRecipe(book);
		// exportHtml takes a shell as its parent and writes the page before returning, so the
		// shell can be disposed right away.
		Shell shell = new Shell(Display.getDefault());
		ExportCCRhtml.exportHtml(recipe, false, null, shell);
		shell.dispose();

		// The page is written to HTML_files beside the workspace and named from the book title,
		// chapter and recipe with every space turned into an underscore; for example, Html Book 42
		// gives Html_Book_42_Mains_Chickpea_Salad.html.
		File page = new File(FileSupport.getWorkspaceParentFile("HTML_files"),
				(bookTitle + "_Mains_Chickpea Salad").replace(' ', '_') + ".html");
		String html = FileUtils.readFileToString(page, StandardCharsets.UTF_8);
		assertTrue(html, html.contains("Chickpea Salad"));
		assertTrue(html, html.contains("Simmer the chickpeas"));
		assertTrue(html, html.contains("dried chickpeas"));
	}

	@Test
	public void cookbookExportsToTextFile() throws Exception {
		CookBook book = storedBook("Text Book " + System.nanoTime(), "Chickpea Soup");
		File txt = tempFile("book.txt");
		// Creates the default Display on the test thread before the export runs.
		Display.getDefault();
		try {
			new TextFileExportOperation(txt.getPath(), Collections.<Descriptor> singletonList(book))
					.run(new NullProgressMonitor());
		} catch (IllegalStateException noWorkbench) {
			// the closing notice needs the workbench window, which tests do not open
		}

		String text = FileUtils.readFileToString(txt, StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Chickpea Soup"));
		// Unlike the Word and ePub checks, this one needs the whole INSTRUCTIONS sentence to come
		// through unbroken.
		assertTrue(text, text.contains(INSTRUCTIONS));
		assertTrue(text, text.contains("dried chickpeas"));
	}

	@Test
	public void textExportOfSeveralCookbooksHoldsTheRecipesOfEach() throws Exception {
		CookBook first = storedBook("Text Book A " + System.nanoTime(), "Chickpea Chowder");
		CookBook second = storedBook("Text Book B " + System.nanoTime(), "Chickpea Broth");
		// Both books go into one file, and each recipe title must appear in it.
		String text = exportText(Arrays.<Descriptor> asList(first, second));
		assertTrue(text, text.contains("Chickpea Chowder"));
		assertTrue(text, text.contains("Chickpea Broth"));
	}

	@Test
	public void textExportNamesAnIngredientLinkedToARecipe() throws Exception {
		CookBook book = storedBook("Link Book " + System.nanoTime(), "Flaky Crust");
		ServiceFactory sf = ServiceFactory.getInstance();
		Recipe pie = new Recipe();
		pie.setTitle("Apple Pie");
		Ingredient crust = new Ingredient();
		// The ingredient has no food or amount, only a link to the Flaky Crust recipe, so the
		// export can name it only by that recipe's title.
		crust.setRecipeDescriptor(firstRecipe(book));
		pie.setIngredients(new ArrayList<Ingredient>(Collections.singletonList(crust)));
		// The new recipe goes into the first chapter of the same book, which is the Mains folder
		// storedBook made.
		Folder chapter = sf.getFolderService().findAllFoldersWithParent(book.getId()).iterator().next();
		Recipe stored = sf.getRecipeService().createRecipe(pie, chapter, SyncOption.NO_SYNC);
		// The recipe is read back from the store by its id and exported on its own.
		String text = exportText(Collections.<Descriptor> singletonList(sf.getRecipeService().findRecipe(stored.getId())));
		assertTrue(text, text.contains("Apple Pie"));
		assertTrue(text, text.contains("Flaky Crust"));
	}

	/**
	 * Writes the items to a fresh temp file and returns the file's content; the failure of the
	 * closing notice is swallowed as in cookbookExportsToTextFile.
	 */
	private static String exportText(List<Descriptor> items) throws Exception {
		File txt = tempFile("items.txt");
		Display.getDefault();
		try {
			new TextFileExportOperation(txt.getPath(), items).run(new NullProgressMonitor());
		} catch (IllegalStateException noWorkbench) {
			// the closing notice needs the workbench window, which tests do not open
		}
		return FileUtils.readFileToString(txt, StandardCharsets.UTF_8);
	}

	private static CookBook storedBook(String bookTitle, String recipeTitle) {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle(bookTitle);
		// The returned id is what ties the new chapter to this book.
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Mains");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle(recipeTitle);
		recipe.setInstructions(INSTRUCTIONS);
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		Ingredient i = new Ingredient();
		Amount amount = new Amount();
		// The quantity is given as the string 2 with a unit named cup; of the ingredient, the
		// tests assert only the food name.
		amount.setQuantityString("2");
		Unit unit = new Unit();
		unit.setName("cup");
		amount.setUnit(unit);
		i.setAmount(amount);
		Food food = new Food();
		food.setName("dried chickpeas");
		i.setFood(food);
		ingredients.add(i);
		recipe.setIngredients(ingredients);
		sf.getRecipeService().createRecipe(recipe, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC);
		// The book is reloaded from the store, so callers get the saved copy with its id set.
		return sf.getCookBookService().findCookBook(bookId);
	}

	private static Recipe firstRecipe(CookBook book) {
		ServiceFactory sf = ServiceFactory.getInstance();
		// Takes the first chapter and its first recipe. storedBook makes exactly one of each, so
		// on its books this is the only recipe, and an empty chapter list would throw
		// NoSuchElementException.
		Folder chapter = sf.getFolderService().findAllFoldersWithParent(book.getId()).iterator().next();
		return sf.getRecipeService().findRecipe(
				sf.getRecipeService().findAllRecipeDescsWithParent(chapter.getId()).iterator().next().getId());
	}

	private static File tempFile(String name) throws Exception {
		// Each call makes a new directory under the system temp area, so no two tests share a
		// path; the file itself is not created here.
		return new File(Files.createTempDirectory("export").toFile(), name);
	}

	private static String zipEntryText(File zipFile, String entry) throws Exception {
		try (ZipFile zip = new ZipFile(zipFile)) {
			ZipEntry e = zip.getEntry(entry);
			// A missing entry fails with its name instead of a NullPointerException on
			// getInputStream.
			assertNotNull(entry + " missing", e);
			return IOUtils.toString(zip.getInputStream(e), StandardCharsets.UTF_8);
		}
	}
}
