/*
 * Declares two no-argument callbacks that implementers receive, one at the start and one at the
 * finish of some work.
 */
package com.dralevia.ui;

public interface FlagListener {
	
	public void onStart();
	
	public void onFinish();

}
