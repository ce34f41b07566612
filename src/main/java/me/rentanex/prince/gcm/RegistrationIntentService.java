/*
 * Fetches a push token from InstanceID for the sender id in the resources and saves it in
 * DataManager under "push_token".
 */
package me.rentanex.prince.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.belmemex.datamanager.DataManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import me.rentanex.prince.R;

/**
 * Gets this install's push token for the app's sender id and stores it as "push_token".
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService's worker thread, so this blocking network call
        // does not hold up the main thread.
        final String token = InstanceID.getInstance(this).getToken(
                getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // DataManager is initialised in PrinceApplication.onCreate, which runs before any service
        // in the process.
        DataManager.getInstance().save("push_token", token);
    }
}
