// Stand-in for the maker's ssnetworks library (not served): the listener a social sign-in answers.
package com.belmemex.ssnetworks.networks;

public class SSNetwork {

    public interface OnAuthListener {

        void onSuccess(String accessToken, String userId);

        void onError(String reason);
    }
}
