/*
 * Runs the recipe-file importers end to end against the live library. Most tests write a source
 * file into a shared temp folder and run the matching convert task through an ImportProgressDialog
 * on one shared shell, adding the import task for formats that have one. They then read the result
 * back, either from the converted XML or from the stored cookbook, chapter and recipe. setUp must
 * run first, because it creates the shell and folder and seeds the food and unit lists that
 * ingredient matching uses. Converted XML goes to fixed file names in the workspace folder, so
 * those files are shared between tests.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.ImportProgressDialog;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Food;
import com.taldelin.dralevia.core.model.Ingredient;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.model.Unit;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.importer.CookBookImporter;

/**
 * Recipe files of other programs converted to the program's XML and imported into the library, one
 * test per format. Gated formats (plug-in marker files) are run from their convert and import
 * workers, as the handlers run them once the marker is there.
 */
@RunWith(TestRuntime.class)
public class RecipeFileImportTest {

	/**
	 * One service registry, used both to seed the food and unit lists and to look up stored
	 * results in stored().
	 */
	private static final ServiceFactory sf = ServiceFactory.getInstance();
	/**
	 * Parent for every progress dialog and handler call; it is created in setUp and disposed in
	 * tearDown.
	 */
	private static Shell shell;
	/**
	 * Temp folder holding the source files the tests write; nothing here deletes it after the run.
	 */
	private static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		FileSupport.getTempFile(); // the workbench start makes the temp folder
		shell = new Shell(Display.getDefault());
		dir = Files.createTempDirectory("imports").toFile();
		// "Memorize data" on: new units and foods are added without asking
		PlatformUI.getPreferenceStore().setValue("MemorizeData", true);
		// ingredient lines are matched against the user's food and unit lists
		for (String food : new String[] { "oats", "lentils", "carrots", "basmati rice", "thyme", "leeks", "apples",
				"flour" }) {
			// Created only when the name is not found, so repeated runs against the same library
			// add no duplicates.
			if (sf.getIngredientService().findFoodByName(food).isEmpty()) {
				Food f = new Food();
				f.setName(food);
				sf.getIngredientService().createFoodItem(f, SyncOption.NO_SYNC);
			}
		}
		for (String unit : new String[] { "cup", "tablespoon" }) {
			// Units are seeded the same way, only when absent.
			if (sf.getUnitsService().findUnitByName(unit).isEmpty()) {
				Unit u = new Unit();
				u.setName(unit);
				sf.getUnitsService().addUnit(u, SyncOption.NO_SYNC);
			}
		}
	}

	@AfterClass
	public static void tearDown() {
		// Returns MemorizeData to its default so the true value set in setUp does not carry over
		// to later tests.
		PlatformUI.getPreferenceStore().setToDefault("MemorizeData");
		shell.dispose();
	}

	@Test
	public void textFileRecipesAreReadIntoTheTransportBook() throws Exception {
		// Two recipes, each opened by a @@@@@ line; the asserts expect blank lines within a recipe
		// to split the title, the ingredient lines and the instructions.
		File txt = write("pantry.txt", "@@@@@\nOat Cookies\n\n1 cup oats\n2 eggs\n\nBake 12 minutes.\n"
				+ "@@@@@\nPlain Rice\n\n2 cups rice\n\nSimmer.\n");
		run(new TextFormatConvertTask(txt.getPath()));
		// The convert task leaves text.xml in the workspace folder; an importer built with a null
		// argument is used here only to parse that file back.
		List<CookBook> books = new CookBookImporter(null)
				.readCookBooksFromXml(FileLocations.WORKSPACE_FOLDER_PATH + "text.xml");
		// several recipes land in a chapter named after the file, for the user to place
		assertEquals("TEMPORARY_TRANSPORT", books.get(0).getTitle());
		Folder chapter = (Folder) books.get(0).getContent().get(0);
		assertEquals("pantry", chapter.getTitle());
		// Both recipes sit in the one chapter, in file order.
		assertEquals(2, chapter.getContent().size());
		Recipe cookies = (Recipe) chapter.getContent().get(0);
		assertEquals("Oat Cookies", cookies.getTitle());
		assertEquals("Bake 12 minutes.", cookies.getInstructions());
		assertEquals(2, cookies.getIngredients().size());
		// The food name is just 'oats', so the quantity and unit have been split off the line '1
		// cup oats'.
		assertEquals("oats", cookies.getIngredients().get(0).getFood().getName());
	}

	@Test
	public void textFileWithARuleLineBeforeTheFirstRecipeIsRead() throws Exception {
		// an end marker with no recipe open (here a rule line at the top) is skipped
		File txt = write("ruled.txt", "_____\n@@@@@\nLentil Soup\n\n1 cup lentils\n\nSimmer.\n_____\n");
		// Removes the text.xml left by the other text test, since JUnit fixes no method order and
		// a stale file could satisfy the asserts.
		new File(FileLocations.WORKSPACE_FOLDER_PATH + "text.xml").delete();
		run(new TextFormatConvertTask(txt.getPath()));
		List<CookBook> books = new CookBookImporter(null)
				.readCookBooksFromXml(FileLocations.WORKSPACE_FOLDER_PATH + "text.xml");
		// The single recipe is the first entry of the book's first chapter.
		Recipe soup = (Recipe) ((Folder) books.get(0).getContent().get(0)).getContent().get(0);
		assertEquals("Lentil Soup", soup.getTitle());
		assertEquals("Simmer.", soup.getInstructions());
	}

	@Test
	public void rhodesCsvRowsBecomeRecipesOfTheirChapter() throws Exception {
		// One CSV row of ten quoted fields; the asserts map the third to the chapter, the fourth
		// (with a line break inside its quotes) to two ingredients, the fifth to the instructions,
		// the seventh to serves and the last to the title.
		File csv = write("recipes.csv", "\"\",\"Warming stew\",\"Stews\",\"1 cup lentils\n2 carrots\",\"Simmer slowly.\",\"\",\"4\",\"\",\"1 pot\",\"Lentil Stew\"\n");
		run(new RhodesFormatConvertTask(csv.getPath()));
		// The import task takes no path, so it works from what the conversion above left behind;
		// the order of the two runs matters.
		run(new RhodesImportTask());
		// The row names no cookbook, yet the recipe is looked up under Larkspur, so the book name
		// comes from the import, not the file.
		Recipe stew = stored("Larkspur", "Stews", "Lentil Stew");
		assertEquals("Simmer slowly.", stew.getInstructions());
		assertEquals(Integer.valueOf(4), stew.getServes());
		assertIngredient(stew.getIngredients().get(0), "1", "cup", "lentils");
		assertEquals("carrots", stew.getIngredients().get(1).getFood().getName());
	}

	@Test
	public void bigOvenHtmlFolderBecomesACookbook() throws Exception {
		// nanoTime makes the book name unique per run, so stored() cannot pick up a cookbook left
		// by an earlier run.
		String book = "BigOven Box " + System.nanoTime();
		File folder = new File(dir, book);
		folder.mkdirs();
		// Written as windows-1252; the text is plain ASCII, so the bytes are the same as in UTF-8.
		FileUtils.writeStringToFile(new File(folder, "rice.html"), "<html><body><Recipe><TITLE>Saffron Rice</TITLE>"
				+ "<YIELDQTY>6</YIELDQTY><INSTRUCTIONS>Toast the rice.</INSTRUCTIONS>"
				+ "<INGREDIENTLINE><TEXTQTY>2</TEXTQTY><MEASURE>cup</MEASURE><NAME>basmati rice</NAME>"
				+ "<PREPNOTES></PREPNOTES></INGREDIENTLINE></Recipe></body></html>", "windows-1252");
		run(new BigOvenConvertOperation(folder.getPath()));
		run(new BigOvenImportOperation());
		// The folder's name becomes both the cookbook and the chapter name.
		Recipe rice = stored(book, book, "Saffron Rice");
		assertEquals("Toast the rice.", rice.getInstructions());
		assertIngredient(rice.getIngredients().get(0), "2", "cup", "basmati rice");
	}

	@Test
	public void bigOvenConversionThatCannotWriteItsFileFails() throws Exception {
		File folder = new File(dir, "BigOven Unwritten");
		folder.mkdirs();
		FileUtils.writeStringToFile(new File(folder, "tea.html"),
				"<html><body><Recipe><TITLE>Mint Tea</TITLE></Recipe></body></html>", "windows-1252");
		// a folder stands where the converted file goes, so it cannot be written
		File out = new File(FileLocations.WORKSPACE_FOLDER_PATH + "bigoven.xml");
		// Clears any file an earlier conversion wrote, so mkdir can put a folder at that path.
		out.delete();
		out.mkdir();
		try {
			run(new BigOvenConvertOperation(folder.getPath()));
			fail("the failed conversion was not reported");
		} catch (InvocationTargetException e) {
			// The dialog reports a task failure as InvocationTargetException; its direct cause
			// must be the IOException, and the message shows the actual cause otherwise.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
		} finally {
			// Removed in finally so later BigOven conversions can write bigoven.xml again; delete
			// succeeds because the folder stays empty.
			out.delete();
		}
	}

	@Test
	public void livingCookbookConversionOfAMissingFileFailsWithTheMissingFile() throws Exception {
		try {
			// gone.fdx is never created.
			run(new LivingCookbookConvertOperation(new File(dir, "gone.fdx").getPath()));
			fail("the failed conversion was not reported");
		} catch (InvocationTargetException e) {
			// Here the IOException sits one level deeper, wrapped by the dialog's cause, so
			// getCause is followed twice.
			assertTrue(String.valueOf(e.getCause()), e.getCause().getCause() instanceof IOException);
		}
	}

	@Test
	public void livingCookbookFdxChaptersAndRecipesAreImported() throws Exception {
		String book = "Living Book " + System.nanoTime();
		// IDs link the parts: the recipe's CookbookChapterID 7 picks the Mains chapter, whose
		// CookbookID 1 picks the cookbook named book.
		File fdx = write("book.fdx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><fdx>"
				+ "<Cookbooks><Cookbook Name=\"" + book + "\" ID=\"1\"></Cookbook></Cookbooks>"
				+ "<CookbookChapters><CookbookChapter Name=\"Mains\" ID=\"7\" CookbookID=\"1\"></CookbookChapter></CookbookChapters>"
				+ "<Recipes><Recipe Name=\"Herb Chicken\" ID=\"3\" CookbookChapterID=\"7\" Servings=\"4\">"
				+ "<RecipeIngredients><RecipeIngredient Quantity=\"2\" Unit=\"tablespoon\" Ingredient=\"thyme\"></RecipeIngredient>"
				+ "</RecipeIngredients><RecipeProcedures><RecipeProcedure><ProcedureText>Roast it.</ProcedureText>"
				+ "</RecipeProcedure></RecipeProcedures></Recipe></Recipes></fdx>");
		run(new LivingCookbookConvertOperation(fdx.getPath()));
		run(new LivingCookbookImportOperation());
		Recipe chicken = stored(book, "Mains", "Herb Chicken");
		assertEquals("Roast it.", chicken.getInstructions());
		assertIngredient(chicken.getIngredients().get(0), "2", "tablespoon", "thyme");
	}

	@Test
	public void kindleEpubPagesAreSplitIntoRecipes() throws Exception {
		String book = "Kindle Book " + System.nanoTime();
		File epub = new File(dir, "book.epub");
		// try-with-resources closes the zip, which writes its central directory, before the
		// handler opens the file.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			// The dc:title names the cookbook; stored() below also expects it as the chapter name,
			// although the page's chapter-title says Soups.
			entry(zip, "content.opf", "<package><metadata><dc:title>" + book + "</dc:title></metadata></package>");
			entry(zip, "OEBPS/soup.html", "<html><body><p class=\"chapter-title\">Soups</p>"
					+ "<p class=\"spot-placeholder\"></p><p class=\"recipe-name\">Leek Soup</p>"
					+ "<p class=\"contributor\">Ann</p><p class=\"tip\">Serve hot.</p>"
					+ "<p class=\"ingredients\">3 leeks</p><p class=\"directions\">Simmer the leeks.</p></body></html>");
		}
		// The Kindle handler is called directly with the shell, not through run(), and converts
		// and imports in this one call.
		ImportKindleFileHandler.importFile(shell, epub.getPath());
		Recipe soup = stored(book, book, "Leek Soup");
		assertEquals("Simmer the leeks.", soup.getInstructions());
		assertEquals("leeks", soup.getIngredients().get(0).getFood().getName());
	}

	@Test
	public void kindleEpubWithPagesBesideARootPackageIsImported() throws Exception {
		String book = "Kindle Root " + System.nanoTime();
		File epub = new File(dir, "root.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			entry(zip, "content.opf", "<package><metadata><dc:title>" + book + "</dc:title></metadata></package>");
			// The page lies at the archive root, next to content.opf, instead of under OEBPS.
			entry(zip, "soup.html", "<html><body><p class=\"chapter-title\">Soups</p>"
					+ "<p class=\"spot-placeholder\"></p><p class=\"recipe-name\">Oat Soup</p>"
					+ "<p class=\"contributor\">Ann</p><p class=\"tip\">Serve hot.</p>"
					+ "<p class=\"ingredients\">1 cup oats</p><p class=\"directions\">Simmer the oats.</p></body></html>");
		}
		ImportKindleFileHandler.importFile(shell, epub.getPath());
		assertEquals("Simmer the oats.", stored(book, book, "Oat Soup").getInstructions());
	}

	@Test
	public void kindleLeadInPageStartingWithARecipeNameKeepsItsRecipes() throws Exception {
		String book = "Kindle Lead-in " + System.nanoTime();
		File epub = new File(dir, "leadin.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			entry(zip, "content.opf", "<package><metadata><dc:title>" + book + "</dc:title></metadata></package>");
			// The page opens with a recipe-name rather than a chapter-title, and its ingredients
			// and directions sit in text-to-photo-divider paragraphs; both recipes must still come
			// out.
			entry(zip, "OEBPS/broths.html", "<html><body><p class=\"recipe-name\">Barley Broth</p>"
					+ "<p class=\"contributor\">Bea</p><p class=\"lead-in\">Warming.</p><p class=\"spot-placeholder\"></p>"
					+ "<p class=\"text-to-photo-divider\">2 leeks</p><p class=\"text-to-photo-divider\">Simmer the barley.</p>"
					+ "<p class=\"recipe-name\">Carrot Broth</p><p class=\"contributor\">Bea</p>"
					+ "<p class=\"text-to-photo-divider\">3 carrots</p><p class=\"text-to-photo-divider\">Simmer the carrots.</p>"
					+ "</body></html>");
		}
		ImportKindleFileHandler.importFile(shell, epub.getPath());
		assertEquals("Simmer the barley.", stored(book, book, "Barley Broth").getInstructions());
		assertEquals("Simmer the carrots.", stored(book, book, "Carrot Broth").getInstructions());
	}

	@Test
	public void masterCookMxpExportIsImported() throws Exception {
		String book = "mxp" + System.nanoTime();
		// The cookbook and chapter are expected under the file's base name, which is why book is
		// both the file name prefix and the lookup key.
		File mxp = write(book + ".mxp", "                     *  Exported from  MasterCook  *\n\n"
				+ "                              Apple Crumble\n\n"
				+ "Recipe By     : Gran\n"
				+ "Serving Size  : 6     Preparation Time :0:45\n"
				+ "Categories    : Desserts\n\n"
				+ "  Amount  Measure       Ingredient -- Preparation Method\n"
				+ "--------  ------------  --------------------------------\n"
				+ "       4                apples\n"
				+ "       1  cup           flour\n"
				+ "       2  tablespoons   damson jam\n\n"
				+ "Top the apples and bake.\n");
		ImportMasterCookFileHandler.importFile(shell, mxp.getPath());
		Recipe crumble = stored(book, book, "Apple Crumble");
		// 'Serving Size : 6' becomes serves.
		assertEquals(Integer.valueOf(6), crumble.getServes());
		assertEquals("apples", crumble.getIngredients().get(0).getFood().getName());
		// '1 cup flour' matches the seeded unit and food.
		assertIngredient(crumble.getIngredients().get(1), "1", "cup", "flour");
		// a food not in the list keeps its name as a new food
		assertEquals("damson jam", crumble.getIngredients().get(2).getFood().getName());
	}

	private static void run(IRunnableWithProgress task) throws Exception {
		// Runs the task in the import progress dialog on the shared shell; an exception thrown by
		// the task comes back as InvocationTargetException, which the failure tests catch.
		new ImportProgressDialog(shell).run(true, true, task);
	}

	private static File write(String name, String content) throws Exception {
		// Commons IO overwrites an existing file of that name in dir.
		File f = new File(dir, name);
		FileUtils.writeStringToFile(f, content, StandardCharsets.UTF_8);
		return f;
	}

	private static void entry(ZipOutputStream zip, String name, String content) throws Exception {
		// One entry per call; closeEntry ends it so the next putNextEntry starts a fresh one.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** The stored recipe of that title in the chapter of the cookbook. */
	private static Recipe stored(String book, String chapter, String title) {
		CookBook cookBook = sf.getCookBookService().findCookBookByName(book);
		assertNotNull("cookbook " + book, cookBook);
		// Walks each folder directly under the cookbook; a title match that lacks the recipe does
		// not end the search, so another chapter with the same title is still tried.
		for (Folder folder : sf.getFolderService().<List<Folder>>findAllFoldersWithParent(cookBook.getId())) {
			if (folder.getTitle().equals(chapter)) {
				for (RecipeDescriptor d : sf.getRecipeService().<List<RecipeDescriptor>>findAllRecipeDescsWithParent(folder.getId())) {
					if (d.getTitle().equals(title)) {
						// The descriptor supplies only the id; findRecipe loads the Recipe by it.
						return sf.getRecipeService().findRecipe(d.getId());
					}
				}
			}
		}
		// Reached when no chapter of that title holds the recipe; the message names the book,
		// chapter and title.
		throw new AssertionError("no recipe " + title + " in " + book + "/" + chapter);
	}

	private static void assertIngredient(Ingredient i, String quantity, String unit, String food) {
		// The quantity is compared in string form, e.g. '2' for TEXTQTY 2 in the BigOven test.
		assertEquals(quantity, i.getAmount().getQuantityString());
		assertEquals(unit, i.getAmount().getUnit().getName());
		assertEquals(food, i.getFood().getName());
	}
}
