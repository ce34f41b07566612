/*
 * Adapts ServerModule.providesRxRequestManager to a Dagger factory: get() asks the module for a
 * new interface each time and fails with a NullPointerException if it gets null, leaving the
 * single-instance rule to DoubleCheck in the component.
 */
package me.rentanex.prince.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import me.rentanex.prince.serverapi.RxRequestManager;

public final class ServerModule_ProvidesRxRequestManagerFactory implements Factory<RxRequestManager> {
  private final ServerModule module;

  public ServerModule_ProvidesRxRequestManagerFactory(ServerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RxRequestManager get() {
    return Preconditions.checkNotNull(
        module.providesRxRequestManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxRequestManager> create(ServerModule module) {
    return new ServerModule_ProvidesRxRequestManagerFactory(module);
  }
}
