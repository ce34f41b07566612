/*
 * Fills NewWishActivity's two injected fields from Providers. UserService is set through the base
 * billing activity's static injector, and settingsService is set directly. Each injection calls
 * get() once per provider. The null check on the target runs before either field is set.
 */
package me.rentanex.prince.screens.profile.my;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.screens.base.BaseBillingActivity_MembersInjector;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;

public final class NewWishActivity_MembersInjector
    implements MembersInjector<NewWishActivity> {
  /**
   * Provider for the UserService field declared on the base billing activity, not on
   * NewWishActivity.
   */
  private final Provider<UserService> userServiceProvider;
  private final Provider<SettingsService> settingsServiceProvider;

  public NewWishActivity_MembersInjector(
      Provider<UserService> userServiceProvider,
      Provider<SettingsService> settingsServiceProvider) {
    // Both asserts only run when assertions are enabled, so with them off a null provider is
    // stored silently.
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert settingsServiceProvider != null;
    this.settingsServiceProvider = settingsServiceProvider;
  }

  public static MembersInjector<NewWishActivity> create(
      Provider<UserService> userServiceProvider,
      Provider<SettingsService> settingsServiceProvider) {
    return new NewWishActivity_MembersInjector(userServiceProvider, settingsServiceProvider);
  }

  @Override
  public void injectMembers(NewWishActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class field is set first, then this class's own field.
    BaseBillingActivity_MembersInjector.injectUserService(instance, userServiceProvider);
    instance.settingsService = settingsServiceProvider.get();
  }

  /**
   * Sets only settingsService, without the null check or the UserService injection.
   */
  public static void injectSettingsService(
      NewWishActivity instance, Provider<SettingsService> settingsServiceProvider) {
    instance.settingsService = settingsServiceProvider.get();
  }
}
