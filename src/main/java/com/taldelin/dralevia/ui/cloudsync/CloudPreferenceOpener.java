/*
 * Reloads the cloud preference page from the account when the workbench preference dialog is open
 * and that page's node is selected in its tree. It does nothing when no preference dialog is
 * recorded.
 */
package com.taldelin.dralevia.ui.cloudsync;

import com.taldelin.dralevia.ui.application.ApplicationWorkbenchWindowAdvisor;
import com.taldelin.dralevia.ui.pref.CloudPreferencePage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;

final class CloudPreferenceOpener implements Runnable {
	private CloudSyncDialog page;

	CloudPreferenceOpener(final CloudSyncDialog cloudSyncPage) {
		page = cloudSyncPage;
	}

	@Override
	public final void run() {
		if (ApplicationWorkbenchWindowAdvisor.preferenceDialog == null) {
			return;
		}
		final TreeViewer treeViewer = ApplicationWorkbenchWindowAdvisor.preferenceDialog
				.getTreeViewer();
		TreeItem[] tis;

		// An empty selection simply skips the loop.
		if ((tis = treeViewer.getTree().getSelection()) == null) {
			return;
		}
		// Reload the cloud preference page if it is the selected one
		for (final TreeItem ti : tis) {
			// Each tree item's data is expected to be a WorkbenchPreferenceNode; other data would
			// fail this cast.
			final WorkbenchPreferenceNode wb = (WorkbenchPreferenceNode) ti.getData();
			if (wb.getId().equals("com.taldelin.dralevia.ui.cloud.page")) {
				// getPage may not yet hold a CloudPreferencePage, and instanceof is false for
				// null, so the reload is skipped in that case.
				if (wb.getPage() instanceof CloudPreferencePage) {
					final CloudPreferencePage cp = (CloudPreferencePage) wb.getPage();
					cp.loadFromAccount();
				}
				// The search stops at the first node with the cloud id, whether or not its page
				// was reloaded.
				break;
			}
		}
	}
}
