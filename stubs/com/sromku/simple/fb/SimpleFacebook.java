// Stand-in for the Simple Facebook library (not served): Facebook sign-in without Facebook. login()
// answers at once with the account that system property "prince.fb.account" names as
// "socialId:token" (default "fb-100001:fb-token-100001", an account the server's data file knows).
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.ArrayList;

public class SimpleFacebook {

    private static SimpleFacebook instance;

    private AccessToken accessToken;

    /**
     * Ignores the activity, which the real one keeps for the login screen.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public void login(OnLoginListener listener) {
        final String account = System.getProperty("prince.fb.account", "fb-100001:fb-token-100001");
        final int colon = account.indexOf(':');
        accessToken = new AccessToken(account.substring(0, colon));
        listener.onLogin(account.substring(colon + 1), new ArrayList<Permission>(), new ArrayList<Permission>());
    }

    /**
     * The token of the last login, or null before any.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * No Facebook screen is started, so there is no result to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static class AccessToken {

        private final String userId;

        AccessToken(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
