/*
 * Thread whose run passes one version and feature pair to MetricsApiSupport.logFeatureUsage, so
 * calling start() reports usage away from the calling thread.
 */
package com.taldelin.dralevia.ui.support;

import com.taldelin.dralevia.core.model.UsageFeature;
import com.taldelin.dralevia.core.util.Version;

final class FeatureUsageLogger extends Thread {

	private final Version version;
	private final UsageFeature feature;
	
	FeatureUsageLogger( Version version, UsageFeature feature ) {
		this.version = version;
		this.feature = feature;
	}
	
	@Override
	public final void run() {
		MetricsApiSupport.logFeatureUsage( version, feature );
	}
}
