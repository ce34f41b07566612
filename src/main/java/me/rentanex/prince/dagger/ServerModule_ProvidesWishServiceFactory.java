/*
 * Turns ServerModule.providesWishService into a factory that takes a RequestManager and an
 * RxRequestManager from its providers on each get() and builds a WishService from them. It keeps
 * no instance, so repeated get() calls build new services; in the component it sits behind
 * DoubleCheck, which keeps the first one.
 */
package me.rentanex.prince.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.WishService;

public final class ServerModule_ProvidesWishServiceFactory implements Factory<WishService> {
  private final ServerModule module;

  private final Provider<RequestManager> requestManagerProvider;

  private final Provider<RxRequestManager> rxRequestManagerProvider;

  public ServerModule_ProvidesWishServiceFactory(ServerModule module,
      Provider<RequestManager> requestManagerProvider,
      Provider<RxRequestManager> rxRequestManagerProvider) {
    assert module != null;
    this.module = module;
    assert requestManagerProvider != null;
    this.requestManagerProvider = requestManagerProvider;
    assert rxRequestManagerProvider != null;
    this.rxRequestManagerProvider = rxRequestManagerProvider;
  }

  @Override
  public WishService get() {
    // The module's result is checked, so a null turns into a NullPointerException with a fixed
    // message.
    return Preconditions.checkNotNull(
        module.providesWishService(requestManagerProvider.get(), rxRequestManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WishService> create(ServerModule module,
      Provider<RequestManager> requestManagerProvider,
      Provider<RxRequestManager> rxRequestManagerProvider) {
    return new ServerModule_ProvidesWishServiceFactory(module, requestManagerProvider, rxRequestManagerProvider);
  }
}
