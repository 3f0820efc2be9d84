/*
 * Sends the daily usage report when no successful report is recorded for today. run compares the
 * last success date, kept in the preference store, with today, then either sends or only
 * reschedules. Every path past the version check ends by scheduling a new task instance, on a new
 * Timer, for one second after the next local midnight, so the chain continues only through
 * scheduleNextRun. When neither version check passes, run returns without rescheduling, which ends
 * the chain.
 */
package com.taldelin.dralevia.ui.support2;

import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.SyncService;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.util.DateTimeUtil;
import com.taldelin.dralevia.core.util.Version;
import com.dralevia.ui.AppFileUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.joda.time.DateTime;
import org.joda.time.Days;

public final class DailyUsageTrackerTask extends TimerTask {
	/**
	 * Day-only pattern used both to write and to parse the stored date, so the comparison works on
	 * whole local days.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy");
	private Logger logger = PlatformUI.getWorkbench().getService(Logger.class);
	private Timer timer = null;

	public DailyUsageTrackerTask(Timer timer) {
		this.timer = timer;
	}

	@Override
	public final void run() {
		logger.info("DailyUsageTrackerTimerTask: started");
		if (!Version.isVersion12() && !Version.isVersion11()) {
			return;
		}

		IPreferenceStore store = PlatformUI.getPreferenceStore();
		String lastCalledDate = store.getString("usage_api_last_called");
		logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: Store preference - {0}", lastCalledDate));

		// An unset key reads as an empty string, so the first run sends at once.
		if (lastCalledDate == null || lastCalledDate.isEmpty()) {
			sendDailyUsage();
			return;
		}

		try {
			final Date currentDate = new Date();
			logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: Current Date - {0}", currentDate));

			// The parsed text becomes midnight of the stored day. With a success stored yesterday
			// and now at 09:00 today, daysBetween gives 1 and the report is sent; with today
			// stored it gives 0 and the task only reschedules.
			final Days d = Days.daysBetween(new DateTime(DATE_FORMAT.parse(lastCalledDate)),
					new DateTime(currentDate));

			logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: Days difference - {0}", d.getDays()));

			if (d.getDays() > 0) {
				sendDailyUsage();
			} else {
				scheduleNextRun();
			}
		} catch (ParseException e) {
			logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: Exception {0}", e.getMessage()));
			scheduleNextRun();
		}
	}

	private static void saveLastCalledDate() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.putValue("usage_api_last_called", DATE_FORMAT.format(new Date()));
	}

	/**
	 * The date is saved only when the call returns true, so a false status or an exception leaves
	 * the old date in place. The next run therefore tries again, and this method reschedules in
	 * every case.
	 */
	private void sendDailyUsage() {
		UsageMetricsService service = ServiceFactory.getInstance().getUsageMetricsService();
		SyncService syncService = ServiceFactory.getInstance().getSyncService();

		try {
			logger.info("DailyUsageTrackerTimerTask: Before calling logDailyUsage API");
			boolean status = service.logDailyUsage(syncService.findActiveCloudAccount(), Version.getCurrentVersion(),
					AppFileUtils.isClubMember(), DateTimeUtil.getCurrentTimezoneOffset());
			logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: logDailyUsage API status - {0}", status));
			if (status) {
				saveLastCalledDate();
			}
		} catch (Exception e) {
			logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: Exception {0}", e.getMessage()));
		}
		scheduleNextRun();
	}

	private void scheduleNextRun() {
		ZoneId zone = ZoneId.systemDefault();
		ZonedDateTime now = ZonedDateTime.now(zone);
		ZonedDateTime nextRun = now.toLocalDate().plusDays(1).atStartOfDay(zone);

		Duration duration = Duration.between(now, nextRun);
		// The extra second puts the next run after midnight, so the stored day is at least one day
		// back. For example, at 22:30 the delay is 5,400,000 plus 1,000 ms.
		long delayTime = duration.toMillis() + 1000;

		Timer timer = new Timer();
		logger.info(MessageFormat.format("DailyUsageTrackerTimerTask: scheduled next {0} milliseconds from {1} with {2}",
				delayTime, now, zone.getDisplayName(TextStyle.FULL, Locale.ENGLISH)));

		timer.schedule(new DailyUsageTrackerTask(timer), delayTime);
	}
}
