/*
 * Records the use of a feature through the usage metrics service, tagged with an app version, but
 * only when there is an active cloud account that has an account id. The one-argument form takes
 * the current version and hands the work to a FeatureUsageLogger, on which it calls start.
 */
package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.service.ServiceFactory;
import com.taldelin.dralevia.core.service.UsageMetricsService;
import com.taldelin.dralevia.core.support.StringSupport;
import com.taldelin.dralevia.core.util.Version;
import com.taldelin.dralevia.sync.model.CloudAccount;

public class MetricsApiSupport {

	public static void logFeatureUsage(UsageFeature feature) {
		Version version = Version.getCurrentVersion();
		FeatureUsageLogger logger = new FeatureUsageLogger(version, feature);
		logger.start();
	}
	
	public static void logFeatureUsage(Version version, UsageFeature feature) {
		ServiceFactory formFactory = ServiceFactory.getInstance();
		UsageMetricsService metricsService = formFactory.getUsageMetricsService();
		
		CloudAccount account = formFactory.getSyncService().findActiveCloudAccount();
		// Without an active account or its id, nothing is logged and nothing is reported.
		if (account == null || StringSupport.isEmpty(account.getAccountId())) {
			return;
		}
		metricsService.logFeatureUsage(account, version, feature);
	}
}
