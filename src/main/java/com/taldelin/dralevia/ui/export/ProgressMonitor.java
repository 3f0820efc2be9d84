/*
 * Lets an export set its total work, report progress and poll for cancellation.
 */
package com.taldelin.dralevia.ui.export;

public interface ProgressMonitor {

	public void setTotal(int total);

	public void advance(int work);

	public boolean isCancelled();

}
