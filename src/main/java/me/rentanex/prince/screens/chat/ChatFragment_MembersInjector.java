/*
 * Fills the two injected service fields of a ChatFragment from providers. injectMembers sets both
 * at once and rejects a null fragment; the two static helpers set one field each. Each injection
 * stores whatever the provider returns at that moment.
 */
package me.rentanex.prince.screens.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.ChatService;
import me.rentanex.prince.services.UserService;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  private final Provider<ChatService> mChatServiceProvider;
  private final Provider<UserService> mUserServiceProvider;

  public ChatFragment_MembersInjector(Provider<ChatService> mChatServiceProvider,
      Provider<UserService> mUserServiceProvider) {  
    // These null checks run only when Java assertions are enabled.
    assert mChatServiceProvider != null;
    this.mChatServiceProvider = mChatServiceProvider;
    assert mUserServiceProvider != null;
    this.mUserServiceProvider = mUserServiceProvider;
  }

  public static MembersInjector<ChatFragment> create(
      Provider<ChatService> mChatServiceProvider, Provider<UserService> mUserServiceProvider) {  
    return new ChatFragment_MembersInjector(mChatServiceProvider, mUserServiceProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {  
    // A null fragment fails at once with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mChatService = mChatServiceProvider.get();
    instance.mUserService = mUserServiceProvider.get();
  }

  public static void injectMChatService(ChatFragment instance, Provider<ChatService> mChatServiceProvider) {
    instance.mChatService = mChatServiceProvider.get();
  }

  public static void injectMUserService(ChatFragment instance, Provider<UserService> mUserServiceProvider) {
    instance.mUserService = mUserServiceProvider.get();
  }
}
