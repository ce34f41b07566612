/*
 * Sets ChatsFragment's ChatService field from a Dagger provider, calling the provider's get() on
 * each injection.
 */
package me.rentanex.prince.screens.chats;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.rentanex.prince.services.ChatService;

public final class ChatsFragment_MembersInjector implements MembersInjector<ChatsFragment> {
  private final Provider<ChatService> mChatServiceProvider;

  public ChatsFragment_MembersInjector(Provider<ChatService> mChatServiceProvider) {
    assert mChatServiceProvider != null;
    this.mChatServiceProvider = mChatServiceProvider;
  }

  @Override
  public void injectMembers(ChatsFragment instance) {
    // A null target fails at once with a NullPointerException, before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mChatService = mChatServiceProvider.get();
  }

  public static MembersInjector<ChatsFragment> create(Provider<ChatService> mChatServiceProvider) {
    return new ChatsFragment_MembersInjector(mChatServiceProvider);
  }

  /**
   * Static form that sets the field directly, without the null check done in injectMembers.
   */
  public static void injectMChatService(ChatsFragment instance, Provider<ChatService> mChatServiceProvider) {
    instance.mChatService = mChatServiceProvider.get();
  }
}
