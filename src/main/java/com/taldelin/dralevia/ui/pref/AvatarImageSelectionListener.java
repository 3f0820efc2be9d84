package com.taldelin.dralevia.ui.pref;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;

/**
 * "Change picture" on the cloud preference page: lets the user pick an image file, shows it as the
 * avatar and keeps its path; the page uploads it when its settings are applied.
 */
final class AvatarImageSelectionListener extends SelectionAdapter {

	private CloudPreferencePage page;

	AvatarImageSelectionListener(CloudPreferencePage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent e) {
		FileDialog dialog = new FileDialog(page.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.png;*.jpg;*.jpeg;*.gif;*.bmp" });
		dialog.setFilterNames(new String[] { "Images" });
		String path = dialog.open();
		// Null means the user cancelled. The avatar and pending path stay as they were.
		if (path == null) {
			return;
		}
		Image image;
		try {
			// A file SWT can't decode throws. The earlier picture and path are kept.
			image = new Image(page.getShell().getDisplay(), path);
		} catch (Exception ex) {
			// not an image SWT can read
			return;
		}
		// Recorded only once the image has loaded, so the upload gets a readable file.
		page.pendingAvatarPath = path;
		page.setAvatarImage(image);
		// Disposed right after the call, so setAvatarImage must draw or copy the picture and not
		// keep this Image.
		image.dispose();
	}
}
