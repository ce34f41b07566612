/*
 * Dagger factory for the DataManager binding. get() delegates to the module on every call, so
 * singleton scoping is applied by the component, and a null from the module fails with a
 * NullPointerException.
 */
package me.rentanex.prince.dagger;

import com.belmemex.datamanager.DataManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataManagerModule_ProvidesDataManagerFactory implements Factory<DataManager> {
  private final DataManagerModule module;

  public DataManagerModule_ProvidesDataManagerFactory(DataManagerModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public DataManager get() {  
    return Preconditions.checkNotNull(
        module.providesDataManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataManager> create(DataManagerModule module) {  
    return new DataManagerModule_ProvidesDataManagerFactory(module);
  }
}
