/*
 * Dagger factory for the Analytics binding. Each get() calls the module's provider method and
 * throws a NullPointerException with the given message if the result is null; create() is the
 * static entry point that components use.
 */
package me.rentanex.prince.dagger;

import com.wayd.analytics.Analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvidesAnalyticsFactory implements Factory<Analytics> {
  private final AnalyticsModule module;

  public AnalyticsModule_ProvidesAnalyticsFactory(AnalyticsModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Analytics get() {  
    return Preconditions.checkNotNull(
        module.providesAnalytics(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Analytics> create(AnalyticsModule module) {  
    return new AnalyticsModule_ProvidesAnalyticsFactory(module);
  }
}
