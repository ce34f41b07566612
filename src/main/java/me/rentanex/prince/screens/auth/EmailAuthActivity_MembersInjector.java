/*
 * Fills the injected fields of an EmailAuthActivity from a single UserService provider. The
 * constructor or create stores the provider. injectMembers first runs the base billing activity's
 * injection and then sets the activity's own mUserService.
 */
package me.rentanex.prince.screens.auth;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.screens.base.BaseBillingActivity_MembersInjector;
import me.rentanex.prince.services.UserService;

public final class EmailAuthActivity_MembersInjector implements MembersInjector<EmailAuthActivity> {
  private final Provider<UserService> userServiceProvider;

  public EmailAuthActivity_MembersInjector(Provider<UserService> userServiceProvider) {
    // The assert checks only when assertions are enabled; otherwise a null provider fails later,
    // at get().
    assert userServiceProvider != null;
    this.userServiceProvider = userServiceProvider;
  }

  public static MembersInjector<EmailAuthActivity> create(Provider<UserService> userServiceProvider) {
    return new EmailAuthActivity_MembersInjector(userServiceProvider);
  }

  @Override
  public void injectMembers(EmailAuthActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class's injection runs first. The second get() below may or may not return the same
    // object, depending on how the provider is scoped.
    BaseBillingActivity_MembersInjector.injectUserService(instance, userServiceProvider);
    instance.mUserService = userServiceProvider.get();
  }
}
