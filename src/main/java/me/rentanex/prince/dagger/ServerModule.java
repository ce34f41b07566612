/*
 * Supplies the server access objects and the services built on them. The constructor builds one
 * RestAdapter for the given endpoint, and both request interfaces are created from it, so they
 * share that endpoint. Each service method receives the already-built interfaces, and the data
 * manager from DataManagerModule, through Dagger instead of creating its own.
 */
package me.rentanex.prince.dagger;

import com.belmemex.datamanager.DataManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.ChatService;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;
import me.rentanex.prince.services.WishService;

import retrofit.RestAdapter;

/**
 * The server's two interfaces, built on one RestAdapter, and the services over them.
 */
@Module
public class ServerModule {
    private final RestAdapter restAdapter;

    public ServerModule(String endpoint) {
        restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).build();
    }

    @Provides
    @Singleton
    RequestManager providesRequestManager() {
        // Creates a new implementation on each call; @Singleton on the method makes the component
        // call it only once.
        return restAdapter.create(RequestManager.class);
    }

    @Provides
    @Singleton
    RxRequestManager providesRxRequestManager() {
        return restAdapter.create(RxRequestManager.class);
    }

    @Provides
    @Singleton
    UserService providesUserService(RequestManager requestManager, RxRequestManager rxRequestManager,
                                    DataManager dataManager) {
        // UserService is the only service here that receives all three dependencies.
        return new UserService(requestManager, rxRequestManager, dataManager);
    }

    @Provides
    @Singleton
    ChatService providesChatService(RequestManager requestManager) {
        return new ChatService(requestManager);
    }

    @Provides
    @Singleton
    WishService providesWishService(RequestManager requestManager, RxRequestManager rxRequestManager) {
        return new WishService(requestManager, rxRequestManager);
    }

    @Provides
    @Singleton
    SettingsService providesSettingsService(RxRequestManager rxRequestManager, DataManager dataManager) {
        return new SettingsService(rxRequestManager, dataManager);
    }
}
