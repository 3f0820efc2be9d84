/*
 * Checks that a cookbook made through the services, written by ExportCookbookTask to a .dvo
 * archive and then deleted can be recreated by CookBookImporter or by the download-folder scans.
 * It also checks that those scans rename an upper-case .ZIP theme export to .thm and start an
 * installer. All tests share one ServiceFactory, one Shell created in setUp and disposed in
 * tearDown, and one export handler. exportNewBook is the common path: it builds the book, the
 * "Rye" chapter and one recipe, exports them, removes the book and returns the file. Each import
 * therefore has to create the book again, and it is found again by a title made unique with
 * System.nanoTime().
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.CookBookImporter;
import com.dralevia.ui.DownloadFolderTask;
import com.taldelin.dralevia.core.model.Amount;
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
import com.taldelin.dralevia.ui.CheckDownloadsDVOTimerTask;
import com.taldelin.dralevia.ui.TestRuntime;
import com.taldelin.dralevia.ui.support2.StartupCleaner;

/** Cookbooks exported to the program's own .dvo file and imported back from it. */
@RunWith(TestRuntime.class)
public class DraleviaFileRoundTripTest {

	/**
	 * Every test works on the same store through this singleton, so books left behind by one test
	 * stay visible to the others; only the time-stamped titles keep lookups by name apart.
	 */
	private static final ServiceFactory sf = ServiceFactory.getInstance();
	/**
	 * Parent shell for the importer, both download tasks and the export task; it exists only
	 * between setUp and tearDown.
	 */
	private static Shell shell;
	// the workbench keeps one handler for every export of a session
	private static final ExportDraleviaRecipeFileHandler handler = new ExportDraleviaRecipeFileHandler();

	@BeforeClass
	public static void setUp() {
		FileSupport.getTempFile(); // the workbench start makes the temp folder
		// Display.getDefault() creates the display on this thread when none exists, so the
		// runnables the tests call directly run on the UI thread.
		shell = new Shell(Display.getDefault());
		// the start installs the default theme
		sf.getThemeService().setDefaultTheme(sf.getThemeService().getThemeByName("Classic").getId());
	}

	@AfterClass
	public static void tearDown() {
		shell.dispose();
	}

	@Test
	public void cookbookExportedToDvoComesBackWithChapterRecipeAndIngredients() throws Exception {
		String title = "Round Trip Breads " + System.nanoTime();
		// The file goes into a new temporary directory, and exportNewBook has already removed the
		// book when it returns, so the import below is what brings the book back.
		File dvo = exportNewBook(title, new File(Files.createTempDirectory("dvo").toFile(), "breads.dvo"));

		// The assertions read the store as soon as this call returns, so they rely on the import
		// being complete by then.
		CookBookImporter.getInstance().importCookBook(shell, dvo.getPath(), false, false);

		CookBook back = sf.getCookBookService().findCookBookByName(title);
		assertNotNull(back);
		// Exactly one chapter is expected, because exportNewBook creates only "Rye".
		Set<Folder> chapters = sf.getFolderService().findAllFoldersWithParent(back.getId());
		assertEquals(1, chapters.size());
		Folder rye = chapters.iterator().next();
		assertEquals("Rye", rye.getTitle());
		Set<RecipeDescriptor> recipes = sf.getRecipeService().findAllRecipeDescsWithParent(rye.getId());
		assertEquals(1, recipes.size());
		// The descriptor only supplies the id; findRecipe loads the full recipe with its
		// instructions and ingredients.
		Recipe loaf = sf.getRecipeService().findRecipe(recipes.iterator().next().getId());
		assertEquals("Seeded Rye Loaf", loaf.getTitle());
		assertEquals("Mix, knead, proof and bake.", loaf.getInstructions());
		assertEquals(2, loaf.getIngredients().size());
		// Index 0 must be the flour that was added first, so the import has to keep the ingredient
		// order.
		Ingredient first = loaf.getIngredients().get(0);
		assertEquals("dark rye flour", first.getFood().getName());
		// The quantity is compared as text, so the fraction must survive exactly as it was typed.
		assertEquals("2 1/2", first.getAmount().getQuantityString());
		assertEquals("cup", first.getAmount().getUnit().getName());
		assertEquals("caraway seed", loaf.getIngredients().get(1).getFood().getName());
		// the file's theme is saved without taking the default away
		assertNotNull(sf.getThemeService().findDefaultTheme());
	}

	@Test
	public void dvoDroppedInTheDownloadFolderIsImportedAndArchived() throws Exception {
		String title = "Dropped Breads " + System.nanoTime();
		// DownloadFolderTask copies a finished .dvo from Download to the folder above it, then
		// hands each file to ImportFileRunnable on the UI thread
		File download = FileSupport.getWorkspaceParentFile("Download");
		// The file is written directly beside the Download folder, where the task places finished
		// files, so the copy step is skipped and the per-file import is tested on its own.
		File dvo = exportNewBook(title, new File(download.getParentFile(), "dropped" + System.nanoTime() + ".dvo"));
		// The task is only passed into the runnable; its own run is never called here.
		DownloadFolderTask task = new DownloadFolderTask(shell, new Timer());
		// The flag is static, so it stays set for the rest of the JVM, including the later scans
		// in this class.
		DownloadFolderTask.suppressPrompt = true; // the "new files found" question, answered
		// The runnable is reached by reflection and setAccessible, so renaming the class or
		// changing its constructor breaks this test only at run time.
		Constructor<?> perFile = Class.forName("com.dralevia.ui.ImportFileRunnable")
				.getDeclaredConstructor(DownloadFolderTask.class, File.class);
		perFile.setAccessible(true);
		((Runnable) perFile.newInstance(task, dvo)).run();

		CookBook back = sf.getCookBookService().findCookBookByName(title);
		assertNotNull(back);
		// The first chapter is the only one, since exportNewBook creates just one.
		Folder rye = sf.getFolderService().<List<Folder>>findAllFoldersWithParent(back.getId()).get(0);
		assertEquals(1, sf.getRecipeService().findRecipesByChapterId(rye.getId()).size());
		// After the import the .dvo is moved out of its folder into the recipe archive under the
		// same name.
		assertFalse(dvo.exists());
		assertTrue(new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, dvo.getName()).isFile());
	}

	@Test
	public void themeArchiveWithAnUpperCaseExtensionInTheDownloadFolderIsKeptAsThemeFile() throws Exception {
		// a theme export (it holds the theme list) saved as .ZIP: the scan renames it to .thm
		File download = FileSupport.getWorkspaceParentFile("Download");
		// forceMkdir creates Download and any missing parents, and does nothing if they already
		// exist.
		FileUtils.forceMkdir(download);
		String name = "Holiday" + System.nanoTime();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(download, name + ".ZIP")))) {
			// One entry is enough; only the resulting file name is checked, never the content.
			out.putNextEntry(new ZipEntry("temp_themes_export.dsv"));
			out.write("Holiday".getBytes("UTF-8"));
		}

		// run() is called on this thread instead of through the Timer, so the scan has finished
		// before the assertion.
		new DownloadFolderTask(shell, new Timer()).run();

		assertTrue(new File(download, name + ".thm").isFile());
	}

	@Test
	public void themeArchiveWithAnUpperCaseExtensionInTheWorkspaceDownloadFolderIsKeptAsThemeFile() throws Exception {
		// the older scan of the Download folder inside the workspace renames a theme export to .thm too
		File download = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Download");
		FileUtils.forceMkdir(download);
		String name = "Harvest" + System.nanoTime();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(download, name + ".ZIP")))) {
			out.putNextEntry(new ZipEntry("temp_themes_export.dsv"));
			out.write("Harvest".getBytes("UTF-8"));
		}

		new CheckDownloadsDVOTimerTask(shell, new Timer()).run();

		assertTrue(new File(download, name + ".thm").isFile());
	}

	@Test
	public void installerWithASpaceInItsNameInTheWorkspaceDownloadFolderIsStarted() throws Exception {
		// the older scan moves an installer from Download into the workspace and starts it
		File download = new File(FileLocations.WORKSPACE_FOLDER_PATH + "Download");
		FileUtils.forceMkdir(download);
		// The installer script creates this marker, and its existence is the only proof that the
		// installer was started.
		File started = new File(FileLocations.WORKSPACE_FOLDER_PATH, "started" + System.nanoTime());
		File installer = new File(download, "Cookbook Setup.exe");
		// The ".exe" is really a shell script, so it only starts where the system runs files by
		// their #! line; the single quotes keep spaces in the path intact.
		FileUtils.writeStringToFile(installer, "#!/bin/sh\ntouch '" + started + "'\n", "UTF-8");
		// setExecutable returns false when the permission cannot be set, and the assertion stops
		// that case from looking like a task that did not start the installer.
		assertTrue(installer.setExecutable(true));

		new CheckDownloadsDVOTimerTask(shell, new Timer()).run();

		// The installer runs as a separate process, so the test polls up to 50 × 100 ms, about 5
		// s, for the marker.
		for (int i = 0; i < 50 && !started.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(started.exists());
	}

	@Test
	public void laterExportOfTheSessionHoldsTheThemeFilesAndAnImportWithoutThemeFilesKeepsTheTheme() throws Exception {
		// the start installs the shipped themes
		StartupCleaner.loadThemeLoader().loadThemes(null, FileSupport.getWorkspaceFileName("themesversion.properties"), false, true);
		// The theme's files inside the archive are named with this id as a prefix; with id 3, for
		// example, the recipe template is 3_recipe.ftl.
		long classic = sf.getThemeService().getThemeByName("Classic").getId();
		File dir = Files.createTempDirectory("dvo").toFile();
		// This first export of the session is thrown away; it only makes the starter export the
		// second one through the shared handler.
		exportNewBook("Mezze " + System.nanoTime(), new File(dir, "mezze.dvo"));
		String title = "Starter " + System.nanoTime();
		File starter = exportNewBook(title, new File(dir, "starter.dvo"));
		File bare = new File(dir, "bare.dvo");
		// bare.dvo is a copy of starter.dvo without the entries that start with the Classic id
		// plus "_" or with "Theme_".
		try (ZipFile in = new ZipFile(starter); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bare))) {
			// Precondition: the second export still carries the theme's recipe template.
			assertNotNull(in.getEntry(classic + "_recipe.ftl"));
			for (ZipEntry entry : Collections.list(in.entries())) { // the same file without the theme's files
				if (!entry.getName().startsWith(classic + "_") && !entry.getName().startsWith("Theme_")) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					// IOUtils.copy leaves the stream open; the next putNextEntry closes the
					// previous entry, and try-with-resources finishes the archive.
					IOUtils.copy(in.getInputStream(entry), out);
				}
			}
		}

		CookBookImporter.getInstance().importCookBook(shell, bare.getPath(), false, false);

		assertNotNull(sf.getCookBookService().findCookBookByName(title));
		// Classic's stored recipe template still holds HTML, so an import without theme files left
		// the existing theme in place.
		assertTrue(sf.getThemeService().getThemeFile(classic, "recipe.ftl").getTextContent().contains("<html>"));
	}

	/** Makes a cookbook with a chapter and a recipe, exports it to the file and removes it. */
	private static File exportNewBook(String title, File dvo) throws Exception {
		// The book is built, exported and removed in this order, so the returned file is the only
		// copy of its contents.
		CookBook book = new CookBook();
		book.setTitle(title);
		// The returned id is used as the parent of the chapter and later to re-read the stored
		// book.
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Rye");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Seeded Rye Loaf");
		recipe.setInstructions("Mix, knead, proof and bake.");
		recipe.setThemeId(sf.getThemeService().getThemeByName("Classic").getId()); // the file carries the default theme
		List<Ingredient> ingredients = new ArrayList<Ingredient>();
		ingredients.add(ingredient("2 1/2", "cup", "dark rye flour"));
		ingredients.add(ingredient("1", "tsp", "caraway seed"));
		recipe.setIngredients(ingredients);
		// The recipe is added to the chapter as loaded from the store by its id, not to the local
		// Folder object.
		sf.getRecipeService().createRecipe(recipe, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC);

		// The shared handler's fields are set before every export; a new recipeListLines list
		// keeps lines from an earlier export out of this one.
		handler.folderService = sf.getFolderService();
		handler.recipeListLines = new ArrayList<String>();
		CookBook stored = sf.getCookBookService().findCookBook(bookId);
		FileUtils.forceMkdir(dvo.getParentFile());
		// Run on this thread with a NullProgressMonitor, so the file is complete when the call
		// returns.
		new ExportCookbookTask(handler, String.valueOf(bookId), new CookBook[] { stored }, dvo.getPath(), shell,
				stored, false).run(new NullProgressMonitor());
		assertTrue(dvo.length() > 0);

		// Removing the book means a later import must create it again; the next line confirms the
		// name no longer resolves.
		sf.getCookBookService().removeCookBook(stored, SyncOption.NO_SYNC);
		assertNull(sf.getCookBookService().findCookBookByName(title));
		return dvo;
	}

	/**
	 * Builds an unsaved ingredient whose Unit and Food carry only names; the quantity stays the
	 * given string.
	 */
	private static Ingredient ingredient(String quantity, String unit, String food) {
		Ingredient i = new Ingredient();
		Amount amount = new Amount();
		amount.setQuantityString(quantity);
		Unit u = new Unit();
		u.setName(unit);
		amount.setUnit(u);
		i.setAmount(amount);
		Food f = new Food();
		f.setName(food);
		i.setFood(f);
		return i;
	}
}
