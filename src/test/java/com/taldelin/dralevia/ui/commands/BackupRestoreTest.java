/*
 * Holds two backup tests. The first stores a book with a chapter and a recipe, writes a .ckn file
 * through BackupOperation, then deletes the book and adds another one. It runs RestoreTask on the
 * file and expects the old book, chapter and recipe back under their ids while the later book is
 * gone. The second points the BackupLocation preference at an empty folder and follows how
 * BackupManager.getNextBackupPath picks among five numbered cooknbackup files.
 */
package com.taldelin.dralevia.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.dralevia.ui.BackupManager;
import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.Recipe;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.ui.TestRuntime;

/** Backing the data up to a .ckn file and restoring it after the library changed. */
@RunWith(TestRuntime.class)
public class BackupRestoreTest {

	@Test
	public void restoreBringsBackTheLibraryOfTheBackup() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		// A unique title lets findCookBookByName find only this book.
		String title = "Kept Safe " + System.nanoTime();
		CookBook book = new CookBook();
		book.setTitle(title);
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		Folder chapter = new Folder();
		chapter.setTitle("Jams");
		Long chapterId = sf.getFolderService().createFolder(chapter, bookId, SyncOption.NO_SYNC);
		Recipe recipe = new Recipe();
		recipe.setTitle("Plum Jam");
		recipe.setInstructions("Boil plums with sugar.");
		sf.getRecipeService().createRecipe(recipe, sf.getFolderService().findFolder(chapterId), SyncOption.NO_SYNC);

		// the manual backup (BackupHandler -> BackupManager.backup runs this operation in its dialog)
		File ckn = new File(Files.createTempDirectory("backup").toFile(), "mine.ckn");
		// The constructor is not public, so it is looked up by name and made accessible. It takes
		// the manager, the target path and a flag passed as true.
		Constructor<?> backup = Class.forName("com.dralevia.ui.BackupOperation").getDeclaredConstructor(
				BackupManager.class, String.class, boolean.class);
		backup.setAccessible(true);
		((IRunnableWithProgress) backup.newInstance(BackupManager.getInstance(), ckn.getPath(), true))
				.run(new NullProgressMonitor());
		// The backup itself is only checked to be non-empty. Its content is checked through the
		// restore.
		assertTrue(ckn.length() > 0);

		// The book removed after the backup must come back, and the book made after the backup
		// must vanish. Together they show that the restore replaces the library rather than
		// merging into it.
		sf.getCookBookService().removeCookBook(sf.getCookBookService().findCookBook(bookId), SyncOption.NO_SYNC);
		CookBook later = new CookBook();
		later.setTitle("Made Later " + System.nanoTime());
		sf.getCookBookService().createCookBook(later, false, SyncOption.NO_SYNC);

		new RestoreTask(ckn.getPath(), ckn.getName()).run(new NullProgressMonitor());

		CookBook back = sf.getCookBookService().findCookBookByName(title);
		assertNotNull(back);
		assertNull(sf.getCookBookService().findCookBookByName(later.getTitle()));
		// The chapter is found again under its old id, so the restore keeps the ids it stored.
		Folder jams = sf.getFolderService().findFolder(chapterId);
		assertEquals("Jams", jams.getTitle());
		Recipe jam = sf.getRecipeService().findRecipe(
				sf.getRecipeService().findRecipesByChapterId(chapterId).get(0).getId());
		assertEquals("Boil plums with sugar.", jam.getInstructions());
	}

	@Test
	public void automaticBackupOnExitFillsFiveRollingFilesThenDropsTheOldest() throws Exception {
		// ApplicationWorkbenchAdvisor.preShutdown backs up to BackupManager.getNextBackupPath()
		File dir = Files.createTempDirectory("autobackup").toFile();
		PlatformUI.getPreferenceStore().setValue("BackupLocation", dir.getPath());
		// With no backups in the folder, the next path is slot 1.
		assertEquals(new File(dir, "cooknbackup1.ckn").getPath(), BackupManager.getNextBackupPath());
		// Fills all five slots, each file holding its own number as text.
		for (int i = 1; i <= 5; i++) {
			Files.write(new File(dir, "cooknbackup" + i + ".ckn").toPath(), ("backup " + i).getBytes());
		}
		// With all five present, the call moves each file down one slot (2 to 1 up to 5 to 4),
		// drops the oldest and returns slot 5, now free.
		assertEquals(new File(dir, "cooknbackup5.ckn").getPath(), BackupManager.getNextBackupPath());
		assertEquals("backup 2", new String(Files.readAllBytes(new File(dir, "cooknbackup1.ckn").toPath())));
		assertEquals("backup 5", new String(Files.readAllBytes(new File(dir, "cooknbackup4.ckn").toPath())));
		assertFalse(new File(dir, "cooknbackup5.ckn").exists());
	}
}
