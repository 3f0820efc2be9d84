/*
 * Holds two tests against the workspace database. The first inserts a chapter row with plain SQL
 * and runs DatastoreMigrationRunnable twice, with ApplicationWorkbenchAdvisor.emptyDatabase set
 * first to true and then to false. Only the second run must migrate: the row gains a UUID,
 * themesversion.properties is deleted and the advisor asks for a database shutdown. The second
 * test puts an upgrademe marker and a c8_ddl.sql script into the workspace, runs
 * DataUpgradeRunnable and then postShutdown, and expects the resulting dvodb.script in the data
 * folder and not in the workspace.
 */
package com.taldelin.dralevia.ui.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.taldelin.dralevia.core.model.CookBook;
import com.taldelin.dralevia.core.model.Folder;
import com.taldelin.dralevia.core.model.SyncOption;
import com.taldelin.dralevia.core.service.DatastoreMigrationService;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.impl.Datastore;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.TestRuntime;

/**
 * The start-up migration gives rows written by scripts their descriptor state and asks for the compacting restart;
 * the data upgrade's database reaches the data folder at shutdown.
 */
@RunWith(TestRuntime.class)
public class DatastoreMigrationTest {

	@Test
	public void chapterWrittenByAScriptIsMigratedAndTheThemesAreMarkedOutdated() throws Exception {
		ServiceFactory sf = ServiceFactory.getInstance();
		CookBook book = new CookBook();
		book.setTitle("Script Book " + System.nanoTime());
		long bookId = sf.getCookBookService().createCookBook(book, false, SyncOption.NO_SYNC);
		// a chapter row as an SqlTool import script writes it: no descriptor state
		try (PreparedStatement insert = Datastore.getConnection().prepareStatement(
				"INSERT INTO DESCRIPTOR (TITLE, PARENT, DISPLAY_ORDER, TYPE) VALUES (?, ?, 0, 2)")) {
			// The row's PARENT is the new book, so findAllFoldersWithParent(bookId) finds it
			// later. No UUID is written, which gives the migration something to fill in.
			insert.setString(1, "Scripted Chapter");
			insert.setLong(2, bookId);
			insert.executeUpdate();
		}
		File themesVersion = FileSupport.getWorkspaceFile("themesversion.properties");
		// An existing themesversion.properties lets the test see the migration delete it, which
		// marks the themes outdated.
		themesVersion.createNewFile();
		DatastoreMigrationService migration = sf.getDatastoreMigrationService();
		assertFalse(migration.isMigrated());

		ApplicationWorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor(null);
		// emptyDatabase is a static field shared by the whole JVM, so its value is saved here and
		// restored in finally for later tests.
		boolean newDatabase = ApplicationWorkbenchAdvisor.emptyDatabase;
		try {
			// the session that made the database from the starter script does not migrate
			ApplicationWorkbenchAdvisor.emptyDatabase = true;
			new DatastoreMigrationRunnable(advisor, migration).run(new NullProgressMonitor());
			// Neither a shutdown request nor a migration comes from the run that treats the
			// database as newly made.
			assertFalse(advisor.dbShutdownNeeded);
			assertFalse(migration.isMigrated());
			// a later start does
			ApplicationWorkbenchAdvisor.emptyDatabase = false;
			new DatastoreMigrationRunnable(advisor, migration).run(new NullProgressMonitor());
		} finally {
			ApplicationWorkbenchAdvisor.emptyDatabase = newDatabase;
		}

		assertTrue(advisor.dbShutdownNeeded);
		assertTrue(migration.isMigrated());
		assertFalse(themesVersion.exists());
		List<Folder> chapters = sf.getFolderService().findAllFoldersWithParent(bookId);
		// The new book has only the scripted chapter, so index 0 is that chapter.
		assertEquals("Scripted Chapter", chapters.get(0).getTitle());
		assertNotNull(chapters.get(0).getUuid());
	}

	@Test
	public void dataUpgradeOfTheWorkspaceDatabaseIsMovedIntoTheDataFolderAtShutdown() throws Exception {
		File upgrademe = FileSupport.getWorkspaceFile("upgrademe");
		upgrademe.createNewFile();
		// The script creates a table and fills one row. Finding UPGRADED_C8 in the data folder's
		// dvodb.script shows that this script ran against the database that was moved.
		FileUtils.writeStringToFile(FileSupport.getWorkspaceFile("c8_ddl.sql"), "CREATE CACHED TABLE UPGRADED_C8 (ID INTEGER);\nINSERT INTO UPGRADED_C8 VALUES (8);\n");
		ApplicationWorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor(null);
		// System.err is saved so that it is put back afterwards, whatever the runnable did to it.
		PrintStream err = System.err;
		try {
			new DataUpgradeRunnable(advisor, upgrademe).run(new NullProgressMonitor());
		} catch (IllegalStateException noWorkbench) {
			// the restart it asks for last: the tests run without a workbench
		} finally {
			System.setErr(err);
		}
		// The move to the data folder happens at shutdown, so postShutdown is called by hand once
		// the upgrade has run.
		advisor.postShutdown();

		assertFalse(FileSupport.getWorkspaceFile("dvodb.script").exists());
		assertTrue(FileUtils.readFileToString(FileSupport.getDataFile("dvodb.script")).contains("UPGRADED_C8"));
	}
}
