/*
 * Dagger module that binds the Analytics instance as a singleton for injection.
 */
package me.rentanex.prince.dagger;

import com.wayd.analytics.Analytics;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AnalyticsModule {

	@Provides
	@Singleton
	Analytics providesAnalytics() {
		return Analytics.getInstance();
	}
}
