/*
 * Logs the current usage, with the local timezone offset, for the active cloud account, and does
 * nothing when no account is active. It never reschedules itself, so it runs only as often as its
 * Timer was scheduled.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.util.DateTimeUtil;
import com.taldelin.dralevia.sync.model.CloudAccount;

import java.util.Timer;
import java.util.TimerTask;

public final class UsageLogTimerTask extends TimerTask {
	private Timer timer = null;

	public UsageLogTimerTask(Timer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		SyncService syncService = ServiceFactory.getInstance()
				.getSyncService();

		CloudAccount account = syncService.findActiveCloudAccount();
		if (account == null) {
			return;
		}

		// Failures of the metrics service lookup or the call are swallowed, which keeps an
		// exception from ending the Timer's thread. The account lookup above sits outside this
		// guard.
		try {
			UsageMetricsService service = ServiceFactory.getInstance()
					.getUsageMetricsService();
			service.logCurrentUsage(account, DateTimeUtil.getCurrentTimezoneOffset());
		} catch (Exception e) {
			// do nothing
		}
	}
}
