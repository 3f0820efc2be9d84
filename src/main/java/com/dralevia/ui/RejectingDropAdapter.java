/*
 * A drop adapter that refuses every drop on its viewer.
 */
package com.dralevia.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class RejectingDropAdapter extends ViewerDropAdapter {

	public RejectingDropAdapter(Viewer viewer) {
		super(viewer);
	}

	@Override
	public boolean performDrop(Object data) {
		return true;
	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// Returning false marks each target as invalid, so performDrop is not reached through a
		// normal drop.
		return false;
	}
}
