/*
 * Fills MyProfileFragment's @Inject UserService field from a Provider, calling get() once on each
 * injection.
 */
package me.rentanex.prince.screens.profile.my;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.UserService;

public final class MyProfileFragment_MembersInjector
    implements MembersInjector<MyProfileFragment> {
  private final Provider<UserService> mUserServiceProvider;

  public MyProfileFragment_MembersInjector(Provider<UserService> mUserServiceProvider) {
    // The assert only runs when the JVM has assertions enabled; otherwise a null provider is
    // stored.
    assert mUserServiceProvider != null;
    this.mUserServiceProvider = mUserServiceProvider;
  }

  public static MembersInjector<MyProfileFragment> create(
      Provider<UserService> mUserServiceProvider) {
    return new MyProfileFragment_MembersInjector(mUserServiceProvider);
  }

  @Override
  public void injectMembers(MyProfileFragment instance) {
    // A null target is rejected with a NullPointerException before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mUserService = mUserServiceProvider.get();
  }

  /**
   * Sets the field only, without the null check that injectMembers performs.
   */
  public static void injectMUserService(
      MyProfileFragment instance, Provider<UserService> mUserServiceProvider) {
    instance.mUserService = mUserServiceProvider.get();
  }
}
