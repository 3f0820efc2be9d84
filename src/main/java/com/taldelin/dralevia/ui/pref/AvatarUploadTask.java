/*
 * Reads the chosen picture file and uploads it through the sync service, with a content type
 * guessed from the file name, then records the returned address on the account. The preference
 * write and the clearing of the page's pending path go through Display.syncExec, so they run on
 * the UI thread and finish before run returns. Any failure reaches the caller as an
 * InvocationTargetException, and the monitor is ended in every case.
 */
package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.sync.model.CloudAccount;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Uploads the picture chosen on the cloud preference page as the avatar of the account: the cloud
 * server keeps it and answers its address, which becomes the preference "cloud.avatar.url" and is
 * sent with the account.
 */
final class AvatarUploadTask implements IRunnableWithProgress {

	private final CloudPreferencePage page;
	private final CloudAccount account;
	private final File file;

	AvatarUploadTask(CloudPreferencePage page, CloudAccount account, File file) {
		this.page = page;
		this.account = account;
		this.file = file;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(file.getName(), IProgressMonitor.UNKNOWN);
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			// The type is guessed from the extension only, e.g. "a.png" gives image/png; an
			// unknown extension gives null and the upload falls back to application/octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			SyncService syncService = ServiceFactory.getInstance().getSyncService();
			final String url = syncService.uploadImage(account, type == null ? "application/octet-stream" : type, data);
			if (url == null) {
				throw new InvocationTargetException(new IOException("The picture was not accepted by the cloud server."));
			}
			syncService.updateAccount(account, url);
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					PlatformUI.getPreferenceStore().setValue("cloud.avatar.url", url);
					// Clearing the pending path leaves the page with no picture to upload; it
					// stays set whenever an earlier step throws.
					page.pendingAvatarPath = null;
				}
			});
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}
}
