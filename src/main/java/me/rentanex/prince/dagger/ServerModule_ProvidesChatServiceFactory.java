/*
 * Builds a ChatService by taking a RequestManager from its provider and passing it to
 * ServerModule.providesChatService. The factory keeps nothing between calls, so each get() makes a
 * new service; the component wraps it in DoubleCheck to keep a single one.
 */
package me.rentanex.prince.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.services.ChatService;

public final class ServerModule_ProvidesChatServiceFactory implements Factory<ChatService> {
  private final ServerModule module;

  private final Provider<RequestManager> requestManagerProvider;

  public ServerModule_ProvidesChatServiceFactory(ServerModule module, Provider<RequestManager> requestManagerProvider) {
    assert module != null;
    this.module = module;
    assert requestManagerProvider != null;
    this.requestManagerProvider = requestManagerProvider;
  }

  @Override
  public ChatService get() {
    // A null from the module method becomes a NullPointerException with this message instead of
    // being returned as a null service.
    return Preconditions.checkNotNull(
        module.providesChatService(requestManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatService> create(ServerModule module, Provider<RequestManager> requestManagerProvider) {
    return new ServerModule_ProvidesChatServiceFactory(module, requestManagerProvider);
  }
}
