/*
 * Preference dialog that publishes itself in the static
 * ApplicationWorkbenchWindowAdvisor.preferenceDialog field from construction until close, so other
 * code can reach the open dialog, and that keeps a fixed size because isResizable returns false.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchWindowAdvisor;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Shell;

public class DVOPreferenceDialog extends PreferenceDialog {

	public DVOPreferenceDialog(Shell parentShell, PreferenceManager manager) {
		super(parentShell, manager);
		// The field is set here and reset to null in close(), so it is non-null only for the
		// dialog that is currently open.
		ApplicationWorkbenchWindowAdvisor.preferenceDialog = this;
	}

	protected boolean isResizable() {
		return false;
	}

	@Override
	public boolean showPage(IPreferenceNode node) {
		return super.showPage(node);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	@Override
	public boolean close() {
		ApplicationWorkbenchWindowAdvisor.preferenceDialog = null;
		return super.close();
	}
}
