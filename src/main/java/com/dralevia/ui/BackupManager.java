/*
 * Picks where backup archives go, runs a backup behind a progress dialog, and keeps a rolling set
 * of five numbered backups plus up to four quarterly ones in the backup folder. initBackupPaths
 * resolves the folder and publishes it to the preference store and CoreBackupUtil;
 * getNextBackupPath calls it first and then chooses or frees a numbered slot. runBackup hands a
 * path to a BackupOperation inside a BackupProgressDialog and, once that returns, reads the
 * automaticBackup flag to decide on quarterly rotation and a completion notice. Callers share one
 * instance through getInstance.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;
import com.taldelin.dralevia.core.util.CoreBackupUtil;
import com.taldelin.dralevia.core.util.PropertiesUtil;
import com.taldelin.dralevia.ui.application.ApplicationWorkbenchAdvisor;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class BackupManager {
	/**
	 * Read by runBackup after the progress dialog returns; while false, no quarterly rotation
	 * happens and no completion notice is shown, whatever the arguments.
	 */
	boolean automaticBackup = false;
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static BackupManager instance = null;
	
	static ILog log = PluginActivator.getDefault().getLog();
	
	private final String backupFileName1 = "cooknbackup1.ckn";
	private final String backupFileName2 = "cooknbackup2.ckn";
	private final String backupFileName3 = "cooknbackup3.ckn";
	private final String backupFileName4 = "cooknbackup4.ckn";
	private final String backupFileName5 = "cooknbackup5.ckn";
	
	public static BackupManager getInstance() {
		if (instance == null) {
			instance = new BackupManager();
		}
		
		return instance;
	}
	
	/**
	 * A preference that is empty, unset (the store then yields an empty string) or names a path
	 * that no longer exists falls back to FileSupport.getBackupFile(). The chosen folder is
	 * created and its absolute path is written to both the preference and CoreBackupUtil, so later
	 * reads see the resolved location.
	 */
	public static void initBackupPaths() {
		final IPreferenceStore store = PlatformUI.getPreferenceStore();
		String backupLocPref = store.getString("BackupLocation");
		File backupLocation = null;
		if (backupLocPref != null && !backupLocPref.isEmpty()) {
			backupLocation = new File(backupLocPref);
			if (!backupLocation.exists()) {
				backupLocation = null;
			}
		}
		
		backupLocation = (backupLocation == null) ? FileSupport.getBackupFile() : backupLocation;
		// the default folder is made here, so the preference page's directory field is valid
		backupLocation.mkdirs();
		store.setValue("BackupLocation", backupLocation.getAbsolutePath());
		CoreBackupUtil.backupLocation = backupLocation.getAbsolutePath();
		
		// Set the data path.
		CoreBackupUtil.dataPath = FileLocations.WORKSPACE_FOLDER_PATH + "data";
	}
	
	/**
	 * Returns the backup folder path plus the name of the numbered slot to write next. When all
	 * five slots exist, slot 1 is deleted, slots 2–5 are each renamed one number down, and the
	 * slot 5 path is returned; otherwise the lowest free slot is returned.
	 */
	public static String getNextBackupPath() {
		BackupManager.initBackupPaths();
		
        IPreferenceStore store = PlatformUI.getPreferenceStore();
		String backupLocation = store.getString("BackupLocation");

		File backupDir = new File(backupLocation);
		String backupPath = backupDir.getAbsolutePath() + File.separator;
		
		if (!backupDir.exists()) {
			backupDir.mkdir();
		}

		boolean backup1Found = false;
		boolean backup2Found = false;
		boolean backup3Found = false;
		boolean backup4Found = false;
		boolean backup5Found = false;
		boolean allBackupsRecorded = false;

		File backup1File = null;
		File backup2File = null;
		File backup3File = null;
		File backup4File = null;
		File backup5File = null;
		
		// Find the existing backup files.
		File[] files = backupDir.listFiles();
		// Names are compared in lower case, so "CooknBackup2.CKN" also counts as slot 2; the loop
		// stops as soon as all five have been seen.
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.equals("cooknbackup1.ckn")) {
				backup1Found = true;
				backup1File = f;
			} else if (name.equals("cooknbackup2.ckn")) {
				backup2Found = true;
				backup2File = f;
			} else if (name.equals("cooknbackup3.ckn")) {
				backup3Found = true;
				backup3File = f;
			} else if (name.equals("cooknbackup4.ckn")) {
				backup4Found = true;
				backup4File = f;
			} else if (name.equals("cooknbackup5.ckn")) {
				backup5Found = true;
				backup5File = f;
			}
			
			if (backup1Found && backup2Found && backup3Found && backup4Found && backup5Found) {
				allBackupsRecorded = true;
				break;
			}
		}

		// Create a new file name to back up and rename existing backup files if necessary.
		String backupFileName = "";
		if (allBackupsRecorded) {
			if (backup1File != null) {
				backup1File.delete();
			}
			
			if (backup2File != null) {
				backup2File.renameTo(new File(backupPath + "cooknbackup1.ckn"));
			}
			
			if (backup3File != null) {
				backup3File.renameTo(new File(backupPath + "cooknbackup2.ckn"));
			}
			
			if (backup4File != null) {
				backup4File.renameTo(new File(backupPath + "cooknbackup3.ckn"));
			}
			
			if (backup5File != null) {
				backup5File.renameTo(new File(backupPath + "cooknbackup4.ckn"));;
			}
			backupFileName = "cooknbackup5.ckn";

		} else if (!backup1Found) {
			backupFileName = "cooknbackup1.ckn";
		} else if (!backup2Found) {
			backupFileName = "cooknbackup2.ckn";
		} else if (!backup3Found) {
			// Gaps are filled before any shifting: with slots 1, 2, 4 and 5 present, slot 3 is
			// chosen here.
			backupFileName = "cooknbackup3.ckn";
		} else if (!backup4Found) {
			backupFileName = "cooknbackup4.ckn";
		} else if (!backup5Found) {
			// After runBackup has moved slot 5 into the quarterly set, the next call finds only
			// slots 1–4 and lands here, writing slot 5 again without shifting.
			backupFileName = "cooknbackup5.ckn";
		}

		return backupPath + backupFileName;
	}
	
	/**
	 * Runs the backup operation and updates the progress bar data.
	 * 
	 * @param shell
	 * @param backupPath
	 * @param showCompletionMessage
	 * @param manualBackup
	 */
	public final void runBackup(Shell shell, String backupPath,
			boolean showCompletionMessage, boolean manualBackup) {
		// The whole backup, including any quarterly rotation and notice, is skipped unless
		// ApplicationWorkbenchAdvisor.showWelcomePage is true.
		if (!ApplicationWorkbenchAdvisor.showWelcomePage) {
			return;
		}

		// Without a path the backup goes to a timestamped file whose fields run from year down to
		// second, so such names sort in time order; they never carry the slot 5 name, so they
		// never enter quarterly rotation.
		if (backupPath == null) {
			DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
			backupPath = FileLocations.BACKUP_FOLDER_PATH + "cooknbackup_" + dateformat.format(new Date()) + ".ckn";
		}
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// A given shell is used as is; otherwise the active window's shell, or a new top-level
		// shell when no workbench window is active.
		if (shell == null) {
			shell = (window != null) ? window.getShell() : new Shell();
		}
		
		ProgressMonitorDialog dialog = new BackupProgressDialog(shell);
		IRunnableWithProgress op = new BackupOperation(this, backupPath,
				manualBackup);
		// run(true, true, op) runs the operation on a separate thread with a Cancel button and
		// blocks here until it ends; failures arrive wrapped in InvocationTargetException, and
		// either caught exception is printed and skips the rotation and notice below.
		try {
			// run the new progress dialog.
			dialog.run(true, true, op);
			
			if (automaticBackup) {
				File backupFile = new File(backupPath);
				// Only an automatic backup written to slot 5 can start a quarterly rotation: at
				// once if no Q1 exists, or when Q1's last-modified time is more than 90 whole days
				// before the new file's, so a Q1 from 91 days earlier rotates and one from 90 days
				// earlier does not.
				if (backupFile.getName().equals("cooknbackup5.ckn")) {
					IPreferenceStore store = PlatformUI.getPreferenceStore();
					String backupLocation = store.getString("BackupLocation");
					File quarterlyFile = new File(backupLocation + File.separator + "cooknbackupQ1.ckn");
					if (!quarterlyFile.exists()) {
						rotateQuarterlyBackups(backupLocation, backupFile);
					} else {
						Date quarterlyDate = new Date(quarterlyFile.lastModified());
						Date latestDate = new Date(backupFile.lastModified());
						
						DateTime d1 = new DateTime(quarterlyDate);
						DateTime d2 = new DateTime(latestDate);
						Days days = Days.daysBetween(d1, d2);
						int days1 = days.getDays();
						
						if (days1 > 90) {
							rotateQuarterlyBackups(backupLocation, backupFile);
						}
					}
				}
			}
			
			// The notice depends on the automaticBackup field and showCompletionMessage, not on
			// manualBackup; either being false ends the method here.
			if (!automaticBackup || !showCompletionMessage) {
				return;
			}
			
			Image icon = PluginActivator.getDefault().getImage("library");
			NotificationService.getInstance().showInfo(
					AppMessages.getMessage("backup.complete"),
					AppMessages.getMessage("backup.success"), icon);
			
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the backup operation and updates the progress bar data.
	 * 
	 * @param backupPath
	 * @param showCompletionMessage
	 * @param manualBackup
	 */
	public final void backup(String backupPath, boolean showCompletionMessage,
			boolean manualBackup) {
		runBackup(null, backupPath, showCompletionMessage, manualBackup);
	}
	
	/**
	 * Shifts oldest first: Q4 is deleted, then Q3 to Q4, Q2 to Q3, Q1 to Q2, and the latest file
	 * becomes Q1, so each rename targets a name just vacated and at most four quarterly files
	 * remain. A missing Qn only makes its renameTo return false. The latest file is moved, which
	 * empties slot 5.
	 */
	private static void rotateQuarterlyBackups(String path, File latestFile) {
		File q4File =  new File(path + File.separator + "cooknbackupQ4.ckn");
		if (q4File.exists()) {
			q4File.delete();
		}

		File q3File =  new File(path + File.separator + "cooknbackupQ3.ckn");
		q3File.renameTo(new File(path + File.separator + "cooknbackupQ4.ckn"));

		File q2File =  new File(path + File.separator + "cooknbackupQ2.ckn");
		q2File.renameTo(new File(path + File.separator + "cooknbackupQ3.ckn"));

		File q1File =  new File(path + File.separator + "cooknbackupQ1.ckn");
		q1File.renameTo(new File(path + File.separator + "cooknbackupQ2.ckn"));

		latestFile.renameTo(new File(path + File.separator + "cooknbackupQ1.ckn"));
	}
	
	/**
	 * Notifies the user that the backup failed.
	 */
	void showBackupFailedMessage() {
		// The "backup.failed" message serves as both the title and the body.
		Image icon = PluginActivator.getDefault().getImage("library");
		NotificationService.getInstance().showInfo(
				AppMessages.getMessage("backup.failed"),
				AppMessages.getMessage("backup.failed"), icon);
	}
	
	/**
	 * Writes the backup properties with today's date and zeroed counters.
	 * 
	 * @param clearRecipeCount whether to clear the number of recipes created
	 */
	void resetBackupProperties(boolean clearRecipeCount) {
		if (clearRecipeCount) {
			ServiceFactory.getInstance().getRecipeService().clearNumberOfRecipesCreated();
		}
		
		int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so January is stored as "0" and December as "11", while
		// "date" holds the 1-based day of the month.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		
		Properties properties = new Properties();
		properties.setProperty("date", String.valueOf(date));
		properties.setProperty("month", String.valueOf(month));
		properties.setProperty("year", String.valueOf(year));
		properties.setProperty("count", "0");
		properties.setProperty("times", "0");
		
		File propertiesFile = new File(FileLocations.WORKSPACE_FOLDER_PATH + "data"
				+ File.separator + "backup.properties");
		try {
			PropertiesUtil.writeProperties(propertiesFile, properties, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
