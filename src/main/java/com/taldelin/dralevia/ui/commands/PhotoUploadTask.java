/*
 * Uploads a local image file to a cloud account through the sync service and, when a URL comes
 * back, inserts that URL into the recipe editor. The editor insert and the message for a thrown
 * exception both go through Display.syncExec.
 */
package com.taldelin.dralevia.ui.commands;

import com.taldelin.dralevia.core.model.MediaType;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.dralevia.ui.NotificationService;
import com.taldelin.dralevia.ui.editors.RecipeEditor;
import com.taldelin.dralevia.ui.messages.AppMessages;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class PhotoUploadTask implements IRunnableWithProgress {
	
	private InsertFoodPhotoHandler handler;
	private final CloudAccount account;
	private final File file;
	private final RecipeEditor editor;

	PhotoUploadTask(final InsertFoodPhotoHandler owner, final CloudAccount acc, final File f, final RecipeEditor recipeEditor) {
		super();
		this.handler = owner;
		this.account = acc;
		this.file = f;
		this.editor = recipeEditor;
	}

	
	public void run(IProgressMonitor monitor) {
		// A total of -1, the value of IProgressMonitor.UNKNOWN, gives an indeterminate progress
		// bar, since the upload reports no steps.
		monitor.beginTask(AppMessages.getMessage("insert.photo.upload.msg"), -1);
		try {
			SyncService syncService = ServiceFactory.getInstance().getSyncService();
			// The content type is taken from the file name, and the whole file is read into memory
			// before the upload starts.
			String imageUrl = syncService.uploadImage(account, MediaType.getContentType(file.getName()), FileUtils.readFileToByteArray(file));
			
			// A null or empty URL shows an error and nothing is inserted.
			if ((imageUrl == null) || imageUrl.isEmpty()) {
				NotificationService.getInstance().showMessageBox(
						AppMessages.getMessage("error"),
						AppMessages.getMessage("insert.photo.failure.msg"),
						SWT.ICON_ERROR);
			} else {
				// insert the uploaded photo into the editor
				Display.getDefault().syncExec(new PhotoInsertRunnable(this, editor, imageUrl));
			}
		} catch (Exception e) {
			// Any exception from reading, uploading or inserting ends here; syncExec shows the
			// failure box on the UI thread and the method returns.
			Display.getDefault().syncExec(new PhotoUploadFailureRunnable(this));
			return;
		}
		// syncExec blocks until the insert has run, so the monitor is marked done only after the
		// photo is in the editor.
		monitor.done();
	}
}
