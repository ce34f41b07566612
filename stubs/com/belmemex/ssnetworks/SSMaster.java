// Stand-in for the maker's ssnetworks library (not served): VK sign-in without VK. It answers at
// once with the account that system property "prince.vk.account" names as "socialId:token"
// (default "vk-200001:vk-token-200001", an account the server's data file knows).
package com.belmemex.ssnetworks;

import android.app.Activity;
import android.content.Intent;

import com.belmemex.ssnetworks.networks.SSNetwork;

public class SSMaster {

    public static void authVkontakte(Activity activity, String[] scope, SSNetwork.OnAuthListener listener) {
        final String account = System.getProperty("prince.vk.account", "vk-200001:vk-token-200001");
        final int colon = account.indexOf(':');
        listener.onSuccess(account.substring(colon + 1), account.substring(0, colon));
    }

    /**
     * No sign-in screen is started, so there is never a result to consume.
     */
    public static boolean onActivityResult(Activity activity, int network, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
