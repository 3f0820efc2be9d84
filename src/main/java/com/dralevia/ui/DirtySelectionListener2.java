/*
 * Marks the ingredient details page as changed on any widget selection, by setting its dirty flag
 * and notifying its editor manager.
 */
package com.dralevia.ui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class DirtySelectionListener2 implements SelectionListener {

	private IngredientsDetailsPage page;

	DirtySelectionListener2(IngredientsDetailsPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		page.dirty = true;
		page.editorManager.markDirty();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
