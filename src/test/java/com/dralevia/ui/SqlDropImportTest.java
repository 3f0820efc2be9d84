/*
 * Writes a copy of the core bundle's database script, with its starter cookbook and chapter
 * renamed, into the recipe archive folder, and runs SqlImportRunnable on it directly with a
 * progress monitor that ignores progress. The test then finds the renamed book, checks its first
 * chapter and first recipe against what the script stores, and checks that the script file is
 * gone.
 */
package com.dralevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.RecipeDescriptor;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.TestRuntime;

/** A recipe archive script (.sql) dropped in the Download folder becomes a cookbook of the library. */
@RunWith(TestRuntime.class)
public class SqlDropImportTest {

	@Test
	public void sqlScriptFromTheDownloadFolderIsRunExportedAndImported() throws Exception {
		FileSupport.getTempFile(); // the workbench start makes the temp folder
		ServiceFactory sf = ServiceFactory.getInstance();
		String title = "Archive Book " + System.nanoTime();
		// The title holds System.nanoTime and must not exist yet, so the book found afterwards
		// comes from this import.
		assertNull(sf.getCookBookService().findCookBookByName(title));
		// the script the program makes new databases from, with its starter cookbook renamed
		URL starter = Platform.getBundle("com.taldelin.dralevia.core").getEntry("resources/dralevia_db.sql");
		String script = IOUtils.toString(starter, StandardCharsets.UTF_8)
				.replace("'Starter Cookbook'", "'" + title + "'").replace("'Breakfast'", "'Griddle'");
		// SqlFileScanTask moves each dropped script to the archive folder under a time stamp name
		File sql = new File(FileLocations.RECIPE_ARCHIVE_FOLDER_PATH, System.currentTimeMillis() + ".sql");
		FileUtils.writeStringToFile(sql, script, StandardCharsets.UTF_8);
		List<String> files = new ArrayList<String>();
		files.add(sql.getPath());

		Shell shell = new Shell(Display.getDefault());
		try {
			// The runnable runs on this thread with its scan task; the shell exists only for the
			// task and is disposed even if the import throws.
			new SqlImportRunnable(new SqlFileScanTask(shell, new Timer()), files, Display.getDefault())
					.run(new NullProgressMonitor());
		} finally {
			shell.dispose();
		}

		CookBook book = sf.getCookBookService().findCookBookByName(title);
		assertNotNull(book);
		List<Folder> chapters = sf.getFolderService().findAllFoldersWithParent(book.getId());
		assertEquals("Griddle", chapters.get(0).getTitle());
		List<RecipeDescriptor> recipes = sf.getRecipeService().findAllRecipeDescsWithParent(chapters.get(0).getId());
		Recipe pancakes = sf.getRecipeService().findRecipe(recipes.get(0).getId());
		assertEquals("Pancakes", pancakes.getTitle());
		// Four servings and seven ingredients are what the starter script stores for its Pancakes
		// recipe.
		assertEquals(Integer.valueOf(4), pancakes.getServes());
		assertEquals(7, pancakes.getIngredients().size());
		// The script file no longer exists once the import has run.
		assertFalse(sql.exists());
	}
}
