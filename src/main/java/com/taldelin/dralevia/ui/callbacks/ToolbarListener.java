/*
 * Callback a toolbar implements so callers can show, hide or refresh it.
 */
package com.taldelin.dralevia.ui.callbacks;

public interface ToolbarListener {
	public void setVisible(boolean visible);

	public void refresh();
}
