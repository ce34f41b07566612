/*
 * Dagger module that binds the shared DataManager instance as a singleton for injection.
 */
package me.rentanex.prince.dagger;

import com.belmemex.datamanager.DataManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class DataManagerModule {

	@Provides
	@Singleton
	DataManager providesDataManager() {
		return DataManager.getInstance();
	}
}
