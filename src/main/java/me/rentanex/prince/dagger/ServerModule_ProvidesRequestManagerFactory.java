/*
 * Adapts ServerModule.providesRequestManager to a Dagger factory; each get() calls the module
 * again and turns a null result into a NullPointerException, leaving caching to the component's
 * DoubleCheck wrapper.
 */
package me.rentanex.prince.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.rentanex.prince.serverapi.RequestManager;

public final class ServerModule_ProvidesRequestManagerFactory implements Factory<RequestManager> {
  private final ServerModule module;

  public ServerModule_ProvidesRequestManagerFactory(ServerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RequestManager get() {
    return Preconditions.checkNotNull(
        module.providesRequestManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RequestManager> create(ServerModule module) {
    return new ServerModule_ProvidesRequestManagerFactory(module);
  }
}
