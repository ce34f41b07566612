/*
 * Fills four injected fields of a WishesFragment from four providers. The constructor or create
 * stores the providers, and injectMembers assigns each field the value of its provider's get().
 * The fields are written directly, so they must be non-private and reachable from this package.
 */
package me.rentanex.prince.screens.wishes;

import com.wayd.analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;
import me.rentanex.prince.services.WishService;

public final class WishesFragment_MembersInjector implements MembersInjector<WishesFragment> {
  private final Provider<WishService> mWishServiceProvider;

  private final Provider<UserService> mUserServiceProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<SettingsService> settingsServiceProvider;

  public WishesFragment_MembersInjector(
      Provider<WishService> mWishServiceProvider,
      Provider<UserService> mUserServiceProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SettingsService> settingsServiceProvider) {
    // These asserts check only when assertions are enabled; otherwise a null provider fails later,
    // in injectMembers.
    assert mWishServiceProvider != null;
    this.mWishServiceProvider = mWishServiceProvider;
    assert mUserServiceProvider != null;
    this.mUserServiceProvider = mUserServiceProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert settingsServiceProvider != null;
    this.settingsServiceProvider = settingsServiceProvider;
  }

  public static MembersInjector<WishesFragment> create(
      Provider<WishService> mWishServiceProvider,
      Provider<UserService> mUserServiceProvider,
      Provider<Analytics> analyticsProvider,
      Provider<SettingsService> settingsServiceProvider) {
    return new WishesFragment_MembersInjector(
        mWishServiceProvider, mUserServiceProvider, analyticsProvider, settingsServiceProvider);
  }

  @Override
  public void injectMembers(WishesFragment instance) {
    // A null instance throws before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injectMembers call asks every provider again; whether that yields new objects depends
    // on how each provider is scoped.
    instance.mWishService = mWishServiceProvider.get();
    instance.mUserService = mUserServiceProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.settingsService = settingsServiceProvider.get();
  }
}
