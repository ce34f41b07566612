/*
 * Wraps the VK and Facebook login callbacks in RxJava 1 Observables that emit one Pair of user id
 * and access token and then complete, or fail with the reported reason. auth picks the flow from a
 * network code, so callers subscribe to one kind of stream whatever the network. Each Observable
 * is cold: the login starts when it is subscribed to, and starts again on every further
 * subscription.
 */
package me.rentanex.prince.sociallogin;

import android.app.Activity;
import android.util.Pair;

import com.belmemex.ssnetworks.SSMaster;
import com.belmemex.ssnetworks.networks.SSNetwork;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SocialLoginRxHelper {

    /**
     * The Pair holds the user id first and the token second, the reverse of the callback's
     * argument order; authFB keeps the same order.
     */
    public static Observable<Pair<String, String>> authVK(final Activity activity, final String[] scope) {
        return Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {
            @Override
            public void call(final Subscriber<? super Pair<String, String>> subscriber) {
                SSMaster.authVkontakte(activity, scope, new SSNetwork.OnAuthListener() {

                    @Override
                    public void onSuccess(String accessToken, String userId) {
                        subscriber.onNext(Pair.create(userId, accessToken));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(String reason) {
                        // The reason string becomes the message of a plain Throwable, which ends
                        // the stream without onCompleted.
                        subscriber.onError(new Throwable(reason));
                    }
                });
            }
        });
    }

    public static Observable<Pair<String, String>> authFB(final Activity activity) {
        return Observable.create(new Observable.OnSubscribe<Pair<String, String>>() {
            @Override
            public void call(final Subscriber<? super Pair<String, String>> subscriber) {
                SimpleFacebook.getInstance().login(new OnLoginListener() {
                    @Override
                    public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                        // The token arrives as an argument, but the user id is read back from the
                        // access token that SimpleFacebook holds after this login.
                        subscriber.onNext(Pair.create(SimpleFacebook.getInstance().getAccessToken().getUserId(), accessToken));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancel() {
                        // nothing listen..
                    }

                    @Override
                    public void onFail(String reason) {
                        subscriber.onError(new Exception(reason));
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        subscriber.onError(throwable);
                    }

                });
            }
        });
    }

    /**
     * Codes are compared case-sensitively, and VK asks for the offline and photos scopes. Any
     * other code, or null, yields a stream that emits one null value and completes, so subscribers
     * must accept a null Pair.
     */
    public static Observable<Pair<String, String>> auth(final String social, final Activity activity) {
        if ("VK".equals(social)) {
            return SocialLoginRxHelper.authVK(activity, new String[]{
                    "offline",
                    "photos"});
        } else if ("FB".equals(social)) {
            return SocialLoginRxHelper.authFB(activity);
        }

        return Observable.just(null);
    }

}
