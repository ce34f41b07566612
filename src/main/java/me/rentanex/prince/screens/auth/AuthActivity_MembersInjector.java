/*
 * Dagger members injector that fills AuthActivity's injected fields from the three providers given
 * at construction. injectMembers first runs the base billing activity's injection with the user
 * service provider. It then sets the activity's own user service, analytics and data manager from
 * their providers. The static inject methods each set one field from a provider passed in.
 */
package me.rentanex.prince.screens.auth;

import com.belmemex.datamanager.DataManager;
import com.wayd.analytics.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.screens.base.BaseBillingActivity_MembersInjector;
import me.rentanex.prince.services.UserService;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<UserService> userServiceProvider;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<DataManager> dataManagerProvider;

  public AuthActivity_MembersInjector(
      Provider<UserService> userServiceProvider,
      Provider<Analytics> analyticsProvider,
      Provider<DataManager> dataManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // at injection time.
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<UserService> userServiceProvider,
      Provider<Analytics> analyticsProvider,
      Provider<DataManager> dataManagerProvider) {
    return new AuthActivity_MembersInjector(
        userServiceProvider, analyticsProvider, dataManagerProvider);
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    // A null target is rejected before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The same user service provider feeds both the base class field and mUserService, with one
    // get call for each.
    BaseBillingActivity_MembersInjector.injectUserService(instance, userServiceProvider);
    instance.mUserService = userServiceProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.dataManager = dataManagerProvider.get();
  }

  public static void injectMUserService(
      AuthActivity instance, Provider<UserService> mUserServiceProvider) {
    instance.mUserService = mUserServiceProvider.get();
  }

  public static void injectAnalytics(
      AuthActivity instance, Provider<Analytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  public static void injectDataManager(
      AuthActivity instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
