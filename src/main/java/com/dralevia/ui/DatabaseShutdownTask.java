/*
 * Shuts down the embedded HSQLDB file database by writing a one-line SQL script and running it
 * through SqlTool under an indeterminate progress task. The script holds "shutdown compact;" when
 * mode is SHUTDOWN_COMPACT and "shutdown;" otherwise. It is deleted both before writing and after
 * running. SqlTool and I/O failures are only printed, so the monitor is still marked done.
 */
package com.dralevia.ui;

import com.taldelin.dralevia.core.support.FileLocations;
import com.taldelin.dralevia.core.support.FileSupport;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.hsqldb.util.SqlTool;
import org.hsqldb.util.SqlTool.SqlToolException;

class DatabaseShutdownTask implements IRunnableWithProgress {

	private ShutdownMode mode;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) {
		monitor.beginTask("Closing Database...", IProgressMonitor.UNKNOWN);
		File sqlScript = FileSupport.getDataFile("shutdown.sql");
		try {
			// If the old script cannot be deleted, it still exists, is not rewritten, and is run
			// unchanged.
			sqlScript.delete();
			if (!sqlScript.exists()) {
				sqlScript.createNewFile();
				FileWriter fWriter = new FileWriter(sqlScript);
				// write the "shutdown" command
				fWriter.write(mode == ShutdownMode.SHUTDOWN_COMPACT ? "shutdown compact;" : "shutdown;");
				if (mode == ShutdownMode.SHUTDOWN_COMPACT) {
					monitor.setTaskName("Compacting Database...");
				}
				fWriter.close();
			}
			// The inline connection settings target the data/dvodb file database as user sa with
			// an empty password; shutdown=true in the URL makes HSQLDB close the database when the
			// connection ends.
			String args[] = new String[] { "--inlineRc","URL=jdbc:hsqldb:file:"
					+ FileLocations.WORKSPACE_FOLDER_PATH + "data" + "/dvodb;shutdown=true" + ",USER=" + "sa" + ",password=", sqlScript.getAbsolutePath() };
			SqlTool.objectMain(args);
		} catch (SqlToolException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			sqlScript.delete();
		}
		monitor.done();
	}

}
