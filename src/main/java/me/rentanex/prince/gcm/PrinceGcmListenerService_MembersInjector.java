/*
 * Fills the two service fields of PrinceGcmListenerService from providers. injectMembers sets both
 * from the providers passed to create, while each static inject method sets one field from the
 * provider passed to it.
 */
package me.rentanex.prince.gcm;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.ChatService;
import me.rentanex.prince.services.WishService;

public final class PrinceGcmListenerService_MembersInjector implements MembersInjector<PrinceGcmListenerService> {
  private final Provider<ChatService> mChatServiceProvider;
  private final Provider<WishService> wishServiceProvider;

  public PrinceGcmListenerService_MembersInjector(Provider<ChatService> mChatServiceProvider, Provider<WishService> wishServiceProvider) {  
    assert mChatServiceProvider != null;
    this.mChatServiceProvider = mChatServiceProvider;
    assert wishServiceProvider != null;
    this.wishServiceProvider = wishServiceProvider;
  }

  public static MembersInjector<PrinceGcmListenerService> create(Provider<ChatService> mChatServiceProvider, Provider<WishService> wishServiceProvider) {  
      return new PrinceGcmListenerService_MembersInjector(mChatServiceProvider, wishServiceProvider);
  }

  @Override
  public void injectMembers(PrinceGcmListenerService instance) {
    // A null target is rejected with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers afresh, so whether instances are shared depends on how the
    // providers are bound.
    instance.mChatService = mChatServiceProvider.get();
    instance.wishService = wishServiceProvider.get();
  }

  public static void injectMChatService(PrinceGcmListenerService instance, Provider<ChatService> mChatServiceProvider) {
    instance.mChatService = mChatServiceProvider.get();
  }

  public static void injectWishService(PrinceGcmListenerService instance, Provider<WishService> wishServiceProvider) {
    instance.wishService = wishServiceProvider.get();
  }
}
