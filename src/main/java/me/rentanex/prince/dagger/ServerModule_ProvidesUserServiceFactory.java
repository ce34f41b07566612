/*
 * Turns ServerModule.providesUserService into a factory. get() reads the request manager, the rx
 * request manager and the data manager from their providers in that order; with the component's
 * cached providers, these are the shared instances. It then hands them to the module. A null
 * result becomes a NullPointerException, and each call builds a new UserService unless the caller
 * caches it, as the component does with DoubleCheck.
 */
package me.rentanex.prince.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.belmemex.datamanager.DataManager;

import javax.inject.Provider;

import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.UserService;

public final class ServerModule_ProvidesUserServiceFactory implements Factory<UserService> {
  private final ServerModule module;

  private final Provider<RequestManager> requestManagerProvider;

  private final Provider<RxRequestManager> rxRequestManagerProvider;

  private final Provider<DataManager> dataManagerProvider;

  public ServerModule_ProvidesUserServiceFactory(ServerModule module,
      Provider<RequestManager> requestManagerProvider,
      Provider<RxRequestManager> rxRequestManagerProvider,
      Provider<DataManager> dataManagerProvider) {
    assert module != null;
    this.module = module;
    assert requestManagerProvider != null;
    this.requestManagerProvider = requestManagerProvider;
    assert rxRequestManagerProvider != null;
    this.rxRequestManagerProvider = rxRequestManagerProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public UserService get() {
    // Because get() is called on the argument providers here and not in the constructor, those
    // dependencies are created only when a UserService is first requested.
    return Preconditions.checkNotNull(
        module.providesUserService(
            requestManagerProvider.get(), rxRequestManagerProvider.get(), dataManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserService> create(ServerModule module,
      Provider<RequestManager> requestManagerProvider,
      Provider<RxRequestManager> rxRequestManagerProvider,
      Provider<DataManager> dataManagerProvider) {
    return new ServerModule_ProvidesUserServiceFactory(
        module, requestManagerProvider, rxRequestManagerProvider, dataManagerProvider);
  }
}
