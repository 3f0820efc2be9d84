package com.taldelin.dralevia.ui.commands;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.taldelin.dralevia.ui.export.ProgressMonitor;

/**
 * Worker class to handle exporting items to the provided word file.
 */
abstract class AbstractExportOperation implements ProgressMonitor,
          IRunnableWithProgress {
  /**
   * The monitor.
   */
  protected IProgressMonitor monitor;
  /**
   * The handler.
   */
  private ExportToWordFileHandler handler;
  
  /**.
   * 
   * @param from - the owning handler.
   */
  AbstractExportOperation(final ExportToWordFileHandler from) {
    this.handler = from;
    this.monitor = null;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final void advance(final int step) {
    // Reports one unit of work per call whatever the step value; with no monitor set the call does
    // nothing.
    if (this.monitor != null) {
      this.monitor.worked(1);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setTotal(final int total) {
    if (this.monitor != null) {
      // Starts the monitor's task with the total so the later advance calls count against it.
      this.monitor.beginTask("Exporting...", total);
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isCancelled() {
    // Unlike the other callbacks this one has no null check, so it needs run to have stored a
    // monitor.
    return this.monitor.isCanceled();
  }
}
