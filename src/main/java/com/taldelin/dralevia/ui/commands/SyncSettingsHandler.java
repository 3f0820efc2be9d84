package com.taldelin.dralevia.ui.commands;

import com.dralevia.ui.AppFileUtils;
import com.dralevia.ui.NotificationService;
import com.dralevia.ui.UsageEvent;
import com.dralevia.ui.UsageTracker;
import com.taldelin.dralevia.ui.messages.AppMessages;
import com.taldelin.dralevia.ui.messages.ButtonMessages;
import com.taldelin.dralevia.ui.plugin.PluginActivator;
import com.taldelin.dralevia.core.service.DraleviaServiceException;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncLease;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.sync.SyncDirection;
import com.taldelin.dralevia.core.util.Timespan;
import com.taldelin.dralevia.sync.client.AccountInactiveException;
import com.taldelin.dralevia.sync.client.AccountNotFoundException;
import com.taldelin.dralevia.sync.client.CloudAccountConfiguration;
import com.taldelin.dralevia.sync.client.IncorrectPasswordException;
import com.taldelin.dralevia.sync.model.CloudAccount;
import com.taldelin.dralevia.ui.cloudsync.DialogMessage;
import com.taldelin.dralevia.ui.cloudsync.DialogMode;
import com.taldelin.dralevia.ui.cloudsync.SyncTimerTask;
import com.taldelin.dralevia.ui.support2.EditorManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Map;
import java.util.Timer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Action event handler to start the Cloud Sync activity.
 * 
 * @see SyncHandler
 */
public class SyncSettingsHandler extends AbstractHandler implements IElementUpdater {

	/**
	 * Perform the necessary checking to automatically determine DialogMode the
	 * user should use when interacting with the sync dialog.
	 * <ul>
	 * <li>If this is the first time the user has attempt to use sync, show the
	 * account creation screen.</li>
	 * <li>If we are not already authenticated, show the forced re-login screen.</li>
	 * <li>If we are authenticated, begin processing.</li>
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		// Record the click on the cloud sync button
		UsageTracker.track(UsageEvent.CLICK_SYNC_BUTTON_ON_TOOLBAR);

		// First locate the Cloud Account if one exists
		SyncService svc = ServiceFactory.getInstance().getSyncService();
		CloudAccount cloudAccount = svc.findActiveCloudAccount();
		boolean retryAccountType = false;
		CloudAccountConfiguration config = null;

		// Is there an old sync setting hanging around?
		if (cloudAccount != null) {
			boolean accountExists = false;
			boolean deviceExists = false;
			boolean fullyInitialized = false;
			try {
				config = svc.getCloudAccountConfiguration(cloudAccount);
				accountExists = config.accountExists();
				deviceExists = config.deviceExists();
				fullyInitialized = config.isFullyInitialized();
			} catch (AccountNotFoundException e1) {
				// Apparently, the CLoud Account doesn't exist on the server
			} catch (Exception ex) {
				// Could not reach the server; keep the local account and let the user retry
				runSyncStart(svc, DialogMode.FORCE_LOGIN);
				return null;
			}
			if (accountExists) {
				// Make sure this is a locally known device
				if (deviceExists) {
					if (!fullyInitialized) {
						//
						// This account is in a partially configured state.
						// Last time, we were connected to the Cloud
						// but we failed the fully authenticated state
						// For example, we failed to log in to the Cloud
						// subsystem. Maybe a weak network connection.
						//
						retryAccountType = true;						
					}
				} else {
					//
					// Not a local device. Maybe last time, we
					// were configuring a brand new Cloud Account
					// and didn't make it all the way?
					//
					retryAccountType = true;
				}
			} else {
				svc.removeCloudAccount(cloudAccount);	// Kill off this account if it does not exist
				cloudAccount = null;
			}

		}

		//If we need an account create a new one.
		if (cloudAccount == null) {
			runSyncStart(svc, DialogMode.CREATE);
			return null;
		}

		//If there is retry needed, do the branching logic for this
		if (retryAccountType) {	
			// Still configuration information or you are using a new device
			// Make sure the device exists on the server.
			// If not, remove the account locally and start fresh.
			if (svc.deviceExists(cloudAccount) == false) {
				svc.deleteCloudAccount(cloudAccount);
			}
			runSyncStart(svc, DialogMode.FORCE_LOGIN);
			return null;
		}

		// We should have account now, make sure
		// we have a login and some configuration data
		if (cloudAccount.getLastSyncTimestamp() == null) {
			SyncLease syncLease = svc.requestSyncLease();
			if (syncLease != null) {
				try {
					// Double check to see whether it's activated to confirm the right message.
					boolean activated = config == null ? svc.isAccountActivated(cloudAccount.getEmailAddress()) : config.isAccountActivated();
					DialogMessage message = activated ? 
							(cloudAccount.isOriginatingDevice() ? DialogMessage.INITIAL_UP : DialogMessage.INITIAL_DN)
							: DialogMessage.ACCOUNT_INACTIVE;
					EditorManager.getInstance().showSyncDialog(null, message, syncLease, false, null);
				} catch (Exception ex) {
					if (syncLease != null)
						svc.releaseSyncLease(syncLease);
				}
			}
		} else {
			//We have an account, try to login to see if it works.
			boolean activated = config == null ? svc.isAccountActivated(cloudAccount.getEmailAddress()) : config.isAccountActivated();
			try {
				svc.login(cloudAccount.getEmailAddress(), cloudAccount.getPasswordPlainText(), cloudAccount.isAutoSync());
				SyncDirection direction = SyncDirection.BOTH;
				runPostLoginSync(cloudAccount);
			} catch (AccountNotFoundException e) {
				runSyncStart(svc, DialogMode.CREATE);
			} catch (AccountInactiveException e) {
				// In this case, the account was verified but not activated yet (or the activation was revoked).
				runSyncMessage(svc, DialogMessage.ACCOUNT_INACTIVE);
			} catch (IncorrectPasswordException e) {
				// Incorrect password, ask for correct password
				MultiLineInputDialog input = new MultiLineInputDialog(this, Display.getCurrent().getActiveShell(), 
						AppMessages.getString("input.password.title"),  AppMessages.getString("input.password.msg"), "", new PasswordInputValidator(this));
				if (input.open() == Dialog.OK) {
					String password = input.getValue();
					cloudAccount.setPasswordPlainText(password);
					
					if (cloudAccount != null) {
						cloudAccount.setPasswordPlainText(password);
						try {
							boolean result = svc.updatePassword(cloudAccount);	// This updates the sync service with new password as well
							if (result) {
								SyncDirection direction = SyncDirection.BOTH;
								runPostLoginSync(cloudAccount);
							}
						} catch (SQLException ex) {
							runSyncStart(svc, DialogMode.FORCE_LOGIN);
							
						}
					}
				}
			} catch (DraleviaServiceException e) {
				runSyncStart(svc, DialogMode.FORCE_LOGIN);
			}
		}
		return null;
	}

	/**
	 * Helper method that requests a sync lease and shows the Cloud Sync dialog
	 * in the given mode. The lease is released if the dialog cannot be shown.
	 * @param svc SyncService instance, cannot be null
	 * @param mode A DialogMode attribute that indicates what kind of setup the
	 * user is seeing on the Cloud Sync Dialog, cannot be null
	 */
	private static void runSyncStart(SyncService svc, DialogMode mode) {
		SyncLease syncLease = svc.requestSyncLease();
		if (syncLease != null) {
			try {
				EditorManager.getInstance().showSyncDialog(mode, null, syncLease,
						false, null);
			} catch (Exception ex) {
				if (syncLease != null)
					svc.releaseSyncLease(syncLease);
			}
		}
	}

	/**
	 * Helper method that requests a sync lease and shows the Cloud Sync dialog
	 * with the given message. The lease is released if the dialog cannot be shown.
	 */
	private static void runSyncMessage(SyncService svc, DialogMessage message) {
		SyncLease syncLease = svc.requestSyncLease();
		if (syncLease != null) {
			try {
				EditorManager.getInstance().showSyncDialog(null, message, syncLease, false, null);
			} catch (Exception ex) {
				svc.releaseSyncLease(syncLease);
			}
		}
	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		// Set the image
		element.setIcon(PluginActivator.getImageDescriptor("resources/images/icons/icon_sync_32_11.png"));

		// Set the tooltip text
		element.setTooltip("Sync with the Cook'n Cloud");
	}
	
	/**
	 * Runs after a successful login: club members get a background incremental
	 * sync, everyone else is offered an upgrade.
	 * @param cloudAccount CloudAccount instance cannot be null
	 */
	private static void runPostLoginSync(CloudAccount cloudAccount) {
		// First try checking their account status to see if they are a club member
		UsageMetricsService usage = ServiceFactory.getInstance().getUsageMetricsService();
		if (usage.isDraleviaClubActiveMember(cloudAccount, AppFileUtils.hasSamplerFile())) {
			// They are already a full member, start the background incremental sync
			try {
				Timer timerThread = new Timer("background.sync.incremental.timerThread");
				SyncTimerTask task = new SyncTimerTask(true, timerThread, false, true);
				timerThread.schedule(task, Timespan.TWO_SECONDS.milliseconds());
			} catch (Exception ex) {
				Timer timerThread = new Timer("background.sync.incremental.timerThread");
				SyncTimerTask task = new SyncTimerTask(true, timerThread, false, true);
				timerThread.schedule(task, Timespan.TWO_SECONDS.milliseconds());

			}
		} else {
			// Not a club member: offer an upgrade through the web site
			String[] options = new String[] { ButtonMessages.getString("upgrade.to.premium"), ButtonMessages.getString("may.be.later") };
			int response = NotificationService.getInstance().showChoice(AppMessages.getString("go.premium.title"), AppMessages.getString("go.premium.body"), null, options);
			if (response == 0) {
				try {
					// Upgrade
					StringBuilder sb = new StringBuilder();
					sb.append("https://www.recipe-vendor.example/recipe-cloud/login.php?action=login&email=");
					sb.append(URLEncoder.encode(cloudAccount.getEmailAddress(), "UTF-8"));
					EditorManager.getInstance().findOrOpenBrowserPage(sb.toString());
					
				} catch (UnsupportedEncodingException ex) {
					// If there is an encoding problem, skip the upgrade offer
				}
			}
			
		}
	}
}
