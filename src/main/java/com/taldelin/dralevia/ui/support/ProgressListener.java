/*
 * Callbacks that report a job's total count, its progress so far and its completion.
 */
package com.taldelin.dralevia.ui.support;

public interface ProgressListener {
	public void setTotalCount(int totalCount);
	public void setProgress(int progress);
	public void completed();
}
