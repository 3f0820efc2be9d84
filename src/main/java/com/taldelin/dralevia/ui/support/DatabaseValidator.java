/*
 * Checks the application's database over a JDBC connection taken from the cookbook service the
 * first time the singleton is requested. validateDb runs three passes in order: required tables
 * must exist, listed tables must answer a select of their ID column, and key reference tables must
 * hold at least one row. It stops after the first pass that fails, and each error is shown through
 * the SWT display thread. The static createNewDBWithAlert and createNewDatabase handle a bad
 * database by backing it up, clearing the data folder, rebuilding it from an SQL script bundled
 * with the core plugin and leaving a recovery-mode marker file.
 */
package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.impl.Datastore;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.dralevia.ui.BackupManager;
import com.taldelin.dralevia.ui.commands.RestoreHandler;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;
import org.osgi.framework.Bundle;

public class DatabaseValidator {

	private static DatabaseValidator instance;
	/**
	 * Static and set only once, together with instance; every check below shares it.
	 */
	private static Connection connection = null;
	
	private DatabaseValidator() {}
	
	public static DatabaseValidator getInstance() {
		if (instance == null) {
			instance = new DatabaseValidator();
			// The connection is fetched only when the instance is first created, so the cookbook
			// service must be able to supply it at that point.
			connection = ServiceFactory.getInstance().getCookBookService().getConnection();
		}
		return instance;
	}
	
	public boolean validateDb(IProgressMonitor monitor) {
		// tablesToFind adds RECIPE_CATEGORY, THEME and CLOUD_SYNC_LOG to the tables in
		// tablesToTest; those three only have to exist, not be readable.
		String tablesToFind[] = {"EMAIL_SETUP","MEDIA","FOOD_BRAND","LABEL","RECIPE_CATEGORY",
				"INFORMATION","COOKBOOK","INGREDIENT","RECIPE","DESCRIPTOR","UNIT_EQUIVALENT",
				"FOOD","NUTRIENT","BRAND","FOOD_GROUP","NUTRIENT_TYPE","UNIT","THEME",
				"TYPE_INFO", "CLOUD_SYNC_LOG", "CLOUD_ACCOUNT"};
		
		String tablesToTest[] = {"EMAIL_SETUP","MEDIA","FOOD_BRAND","LABEL",
				"INFORMATION","COOKBOOK","INGREDIENT","RECIPE","DESCRIPTOR","UNIT_EQUIVALENT",
				"FOOD","NUTRIENT","BRAND","FOOD_GROUP","NUTRIENT_TYPE","UNIT",
				"TYPE_INFO", "CLOUD_ACCOUNT"};

		String tablesToTestForEmpty[] = {"INGREDIENT","FOOD","NUTRIENT",
				"BRAND","UNIT"};
		
		String failMessage = "";

		List<String> tables = fetchTableNames();
		// On a metadata failure, fetchTableNames has already shown its error, so this just returns
		// false.
		if (tables == null) return false;
		// One unit of work is reported per table in the first two passes, and one for the whole
		// row check.
		if (monitor != null) monitor.beginTask("Validating Database...", 44);

		
		// for each of the tables listed above, make sure they are present
		for (String table: tablesToFind) {
			boolean foundIt = false;
			for (String name: tables) {
				// Names from the metadata are upper-cased before comparing, so a lower-case table
				// name still matches.
				if (name.toUpperCase().equals(table)) {
					foundIt = true;
					break;
				}
			}
			
			// Missing tables are gathered into one comma-separated list, for example "THEME,
			// UNIT", so a single dialog names all of them.
			if (foundIt == false) {
				if (!failMessage.isEmpty()) {
					failMessage += ", ";
				}
				failMessage += table;
			}
			if (monitor != null) monitor.worked(1);
		}

		if (!failMessage.isEmpty()) {
			showError(MessageFormat.format(AppMessages.getMessage("table.not.found"), failMessage));
			return false;
		}

		// for each of tables listed, we'll try to query the data -- see if the tables are corrupted
		for (String table: tablesToTest) {
			// Stops at the first unreadable table, since tableIsReadable has already shown the
			// error.
			if (!tableIsReadable(table)) {
				if (monitor != null) monitor.worked(1);
				return false;
			}
			if (monitor != null) monitor.worked(1);
		}
			
		// for each of the tables listed, we expect at least one row to be present
		String tablesWithoutRows = "";
		// Unlike the pass before it, this one checks all five tables before failing, and a query
		// error counts as empty after its own dialog.
		for (String table: tablesToTestForEmpty) {
			if (!tableHasRows(table)) {
				if (!tablesWithoutRows.isEmpty()) tablesWithoutRows += ", ";
				tablesWithoutRows += table;
			}
		}
		if (monitor != null) monitor.worked(1);
		if (!tablesWithoutRows.isEmpty()) {
			showError(MessageFormat.format(AppMessages.getMessage("data.lost"), tablesWithoutRows));
			return false;
		}		
		return true;
	}
	
	private boolean tableHasRows(String tableName) {
		boolean returnVal = true;

		// Callers pass only names from validateDb's fixed arrays.
		String selectSql = "select count(*) from " + tableName;
		ResultSet resultSet = null;
		Statement statement = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(selectSql);
			// A count query returns one row, and a count of 0 marks the table empty; if no row
			// came back, the table counts as having rows.
			if (resultSet.next()) {
				int i = resultSet.getInt(1);
				if (i==0) {
					returnVal = false;
				}
			}
		} catch (SQLException exc) {
			exc.printStackTrace();
			returnVal = false;
			showError(MessageFormat.format(AppMessages.getMessage("table.corrupted"), tableName, exc.getMessage()));
		} finally {
			if (resultSet != null) try { resultSet.close(); } catch (SQLException e1) {};
			if (statement != null) try { statement.close(); } catch (SQLException e1) {};
		}
		return returnVal;
	}
	
	private boolean tableIsReadable(String tableName) {
		boolean returnVal = true;

		// The rows are never read: a table counts as readable if the select on its ID column runs
		// without SQLException, so a table with no ID column also fails.
		String selectSql = "select ID from " + tableName;
		ResultSet resultSet = null;
		Statement statement = null;
		try {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(selectSql);
			resultSet.close();
			statement.close();
		} catch (SQLException exc) {
			exc.printStackTrace();
			returnVal = false;
			showError(MessageFormat.format(AppMessages.getMessage("table.corrupted"), tableName, exc.getMessage()));
		} finally {
			if (resultSet != null) try { resultSet.close(); } catch (SQLException e1) {};
			if (statement != null) try { statement.close(); } catch (SQLException e1) {};
		}
		return returnVal;
	}
	
	private List<String> fetchTableNames() {
		ResultSet tables;
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			// Lists only objects of type TABLE, across all catalogs and schemas.
			tables = metaData.getTables(null, null, "%", new String[] {"TABLE"});
			List<String> list = new ArrayList<String>();
			if (tables != null) {
				while (tables.next()) {
					list.add(tables.getString(3));	// 3 = table_name
				}
			}
			tables.close();
			return list;
		} catch (SQLException e) {
			showError(MessageFormat.format(AppMessages.getMessage("invalid.db"), e.getMessage()));
			return null;
		}
		
	}
	
	private void showError(String message) {
		// syncExec blocks the calling thread until the task has run on the UI thread.
		Display.getDefault().syncExec(new DatabaseErrorDialogTask(this, message));
	}

	/**
	 * Tells the user the database is corrupt, backs it up, resets the restore state, clears the
	 * data folder, rebuilds the database and writes the recovery-mode marker. If clearing fails,
	 * it reuses the same message box to report that and stops before rebuilding.
	 */
	public static void createNewDBWithAlert() {
		Shell shell = new Shell(Display.getDefault());
		MessageBox messageBox = new MessageBox(shell);
		messageBox.setText(AppMessages.getMessage("error"));
		messageBox.setMessage(AppMessages.getMessage("corrupt.db.msg"));
		messageBox.open();
		
		
		// make a backup of the db
		BackupManager.initBackupPaths();
		// The backup runs before clearDataFolder below deletes the files.
		BackupManager.getInstance().runBackup(shell, null, false, true);
		
		RestoreHandler.resetAfterRestore();
		RestoreHandler.deleteThemesVersion();
		
		try {
			RestoreHandler.clearDataFolder();
		} catch (IOException e) {
			e.printStackTrace();
			messageBox.setText(AppMessages.getMessage("error"));
			messageBox.setMessage(AppMessages.getMessage("corrupt.db.failed.msg"));
			messageBox.open();
			return;
		}
			
		createNewDatabase();
		
		// also create the file telling the app to go to "recovery mode"
		File file = FileSupport.getWorkspaceFile("recovery-mode");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {}
		}
	}
			
	public static void createNewDatabase() {
		// The advisor's emptyDatabase flag is set before the script runs and stays set even if the
		// script then fails.
		ApplicationWorkbenchAdvisor.emptyDatabase = true;
	
        Bundle coreBundle = Platform.getBundle("com.taldelin.dralevia.core");
        URL sqlURL = coreBundle.getEntry("resources/dralevia_db.sql");
           
		try {
			// FileLocator.toFileURL gives a file-system path even when the bundle is packed,
			// because it extracts the entry.
			File sqlFile = new File(FileLocator.toFileURL(sqlURL).getPath());
	        
			// SqlTool runs the bundled script against the datastore URL as user sa; shutdown=true
			// shuts the HSQLDB database down when the tool's connection closes.
			SqlTool.objectMain(new String[] { "--inlineRc", "URL=" + Datastore.getUrl() + ";shutdown=true"+",USER="+"sa"+",password=", sqlFile.getAbsolutePath() });

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SqlToolException e) {
			e.printStackTrace();
		}
	}
}
