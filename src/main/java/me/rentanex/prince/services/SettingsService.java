/*
 * Fetches the server settings through RxRequestManager and keeps them in DataManager under
 * "Settings". getSettings reads that entry back without a request, so it returns what the last
 * update stored.
 */
package me.rentanex.prince.services;

import com.belmemex.datamanager.DataManager;

import me.rentanex.prince.model.results.SettingsResult;
import me.rentanex.prince.serverapi.RxRequestManager;

import rx.Observable;

/**
 * The server's settings (wish suggestions and cities), fetched at start and stored as "Settings".
 */
public class SettingsService {
    private final RxRequestManager mRxRequestManager;
    private final DataManager mDataManager;

    public SettingsService(RxRequestManager rxRequestManager, DataManager dataManager) {
        mRxRequestManager = rxRequestManager;
        mDataManager = dataManager;
    }

    public Observable<SettingsResult> updateSettings() {
        // The save sits in doOnNext, so it runs only once the Observable is subscribed and the
        // server answers.
        return mRxRequestManager.getSettings()
                .doOnNext(settings -> mDataManager.save("Settings", settings));
    }

    public SettingsResult getSettings() {
        return mDataManager.load("Settings", SettingsResult.class);
    }
}
