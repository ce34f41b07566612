/*
 * Dagger members injector that assigns ProfileFragment.wishService from a Provider; the field is
 * package-private, so this class in the same package can set it directly. Each injection calls get
 * on the provider, so whether fragments share one WishService depends on that provider's binding.
 */
package me.rentanex.prince.screens.profile.another;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.WishService;

public final class ProfileFragment_MembersInjector
    implements MembersInjector<ProfileFragment> {
  private final Provider<WishService> wishServiceProvider;

  public ProfileFragment_MembersInjector(Provider<WishService> wishServiceProvider) {
    assert wishServiceProvider != null;
    this.wishServiceProvider = wishServiceProvider;
  }

  public static MembersInjector<ProfileFragment> create(
      Provider<WishService> wishServiceProvider) {
    return new ProfileFragment_MembersInjector(wishServiceProvider);
  }

  @Override
  public void injectMembers(ProfileFragment instance) {
    // injectMembers rejects a null fragment with a NullPointerException, while the static
    // injectWishService makes no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.wishService = wishServiceProvider.get();
  }

  public static void injectWishService(ProfileFragment instance, Provider<WishService> wishServiceProvider) {
    instance.wishService = wishServiceProvider.get();
  }
}
