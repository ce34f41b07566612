/*
 * Turns ServerModule.providesSettingsService into a factory: get() pulls an RxRequestManager and a
 * DataManager from the providers it was created with and passes them, in that order, to the
 * module. Nothing is cached here, so the one-instance rule comes from the DoubleCheck wrapper in
 * the component.
 */
package me.rentanex.prince.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.belmemex.datamanager.DataManager;

import javax.inject.Provider;

import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.SettingsService;

public final class ServerModule_ProvidesSettingsServiceFactory implements Factory<SettingsService> {
  private final ServerModule module;

  private final Provider<RxRequestManager> rxRequestManagerProvider;

  private final Provider<DataManager> dataManagerProvider;

  public ServerModule_ProvidesSettingsServiceFactory(ServerModule module,
      Provider<RxRequestManager> rxRequestManagerProvider,
      Provider<DataManager> dataManagerProvider) {
    // Asserts run only when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert rxRequestManagerProvider != null;
    this.rxRequestManagerProvider = rxRequestManagerProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public SettingsService get() {
    return Preconditions.checkNotNull(
        module.providesSettingsService(rxRequestManagerProvider.get(), dataManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsService> create(ServerModule module,
      Provider<RxRequestManager> rxRequestManagerProvider,
      Provider<DataManager> dataManagerProvider) {
    return new ServerModule_ProvidesSettingsServiceFactory(module, rxRequestManagerProvider, dataManagerProvider);
  }
}
