/*
 * Dagger members injector for BaseAppTourActivity. It holds one user service provider and only
 * runs the base billing activity's user service injection, since this class declares no injected
 * fields of its own.
 */
package me.rentanex.prince.screens.auth;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.screens.base.BaseBillingActivity_MembersInjector;
import me.rentanex.prince.services.UserService;

public final class BaseAppTourActivity_MembersInjector
    implements MembersInjector<BaseAppTourActivity> {
  private final Provider<UserService> userServiceProvider;

  public BaseAppTourActivity_MembersInjector(Provider<UserService> userServiceProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at injection time.
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  public static MembersInjector<BaseAppTourActivity> create(
      Provider<UserService> userServiceProvider) {
    return new BaseAppTourActivity_MembersInjector(userServiceProvider);
  }

  @Override
  public void injectMembers(BaseAppTourActivity instance) {
    // A null target is rejected before the provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseBillingActivity_MembersInjector.injectUserService(instance, userServiceProvider);
  }
}
