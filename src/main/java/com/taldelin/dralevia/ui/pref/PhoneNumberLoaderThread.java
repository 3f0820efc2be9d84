package com.taldelin.dralevia.ui.pref;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.sync.model.CloudAccount;

import org.eclipse.swt.widgets.Display;

/**
 * Loads the phone number of the account off the UI thread, then shows it and the avatar (the
 * picture at the stored address, or the default picture) on the cloud preference page.
 */
final class PhoneNumberLoaderThread extends Thread {

	private final CloudPreferencePage page;
	private final CloudAccount account;
	private final String avatarPath;

	PhoneNumberLoaderThread(CloudPreferencePage page, CloudAccount account, String avatarPath) {
		super("cloud.preferences.loader");
		// A daemon thread, so a slow phone lookup does not keep the program from exiting.
		setDaemon(true);
		this.page = page;
		this.account = account;
		this.avatarPath = avatarPath;
	}

	public void run() {
		// The lookup runs on this thread, and only the widget updates below go to the UI thread.
		final String phone = account == null ? null : ServiceFactory.getInstance().getSyncService().getPhoneNumber(account);
		Display display = Display.getDefault();
		// Once the display is gone there is no UI left to update.
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				// The page may have closed during the lookup, and then its widgets are disposed
				// and left alone.
				if (page.phoneField == null || page.phoneField.isDisposed()) {
					return;
				}
				page.phoneField.setText(phone == null ? "" : phone);
				if (avatarPath == null || avatarPath.isEmpty()) {
					page.showDefaultAvatar();
				} else {
					page.showAvatarFromUrl(avatarPath);
				}
			}
		});
	}
}
