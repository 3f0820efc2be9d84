/*
 * Runs the given operation in a progress dialog. The SQL scan task posts it with syncExec, so the
 * timer thread stays blocked until the dialog closes.
 */
package com.dralevia.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

class ProgressDialogRunnable implements Runnable {
  private SqlFileScanTask owner;

  private final ProgressMonitorDialog dialog;
  private final IRunnableWithProgress runnable;

  ProgressDialogRunnable(SqlFileScanTask owner, ProgressMonitorDialog dialog, IRunnableWithProgress runnable) {
    this.owner = owner;
    this.dialog = dialog;
    this.runnable = runnable;
  }

  @Override
  public void run() {
				try {
					// Fork the operation in a separate thread; the dialog is not cancelable.
					dialog.run(true, false, runnable);
				} catch (InvocationTargetException ex) {
          // Errors thrown by the operation arrive wrapped here and are only printed, so the scan
          // task carries on as if the import had succeeded.
          ex.printStackTrace();
				} catch (InterruptedException ex) {
          ex.printStackTrace();
				}
  }

}
