/*
 * Handles the signed-in user's account against the server. Sign-in stores the token and user id
 * under BaseActivity's keys and stores the user, while the other calls take the token and id from
 * BaseActivity. The Observable methods save answers in doOnNext before observeOn moves the value
 * to the main thread, so the stores are written before subscribers see it. The callback methods
 * wrap RequestManager in the same way.
 */
package me.rentanex.prince.services;

import android.app.Activity;

import com.belmemex.datamanager.DataManager;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;

import me.rentanex.prince.model.User;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.model.results.AuthResult;
import me.rentanex.prince.model.results.UnreadResult;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The signed-in user: sign-in, the own user and wish (stored as "User" and "Wish"), age,
 * subscription and unread chats. Observables answer on the main thread.
 */
public class UserService {
    private final RequestManager mRequestManager;
    private final RxRequestManager mRxRequestManager;
    private final DataManager mDataManager;

    public UserService(RequestManager requestManager, RxRequestManager rxRequestManager, DataManager dataManager) {
        mRequestManager = requestManager;
        mRxRequestManager = rxRequestManager;
        mDataManager = dataManager;
    }

    public User getCurrentUser() {
        return mDataManager.load("User", User.class);
    }

    public boolean isLoggedIn() {
        // True only when BaseActivity reports an authorization and a "User" entry is stored; a
        // stored user alone is not enough.
        return BaseActivity.isAuthorized() && getCurrentUser() != null;
    }

    /**
     * Stores the token and user id that every later call carries, and the user.
     */
    public Observable<AuthResult> loginSocial(String network, String socialId, String socialToken) {
        return mRxRequestManager.login(new TypedString(network), new TypedString(socialId), new TypedString(socialToken))
                .doOnNext(authResult -> {
                    // These three saves run on the thread that delivers the answer, before
                    // observeOn hands the value to the main thread.
                    mDataManager.save(BaseActivity.KEY_AUTH_TOKEN, authResult.getToken());
                    mDataManager.save(BaseActivity.KEY_AUTH_USER_ID, authResult.getUserId());
                    mDataManager.save("User", authResult.getUser());
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Without a sign-in it emits an empty result at once, without asking the server.
     */
    public Observable<UserAndWishResult> getUserInfo() {
        if (!BaseActivity.isAuthorized()) {
            return Observable.just(new UserAndWishResult());
        }
        // The own id is sent as both the caller and the requested user, so the answer holds the
        // signed-in user and their wish.
        final String userId = BaseActivity.getAuthUserId();
        return mRxRequestManager.getUser(BaseActivity.getAuthToken(), userId, userId)
                .doOnNext(this::saveUserAndWish)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The callback form does not check authorization first. It stores the user and wish before
     * passing the answer on, and passes a failure on unchanged without storing anything.
     */
    public void getUserInfo(final RetrofitCallback<UserAndWishResult> callback) {
        final String userId = BaseActivity.getAuthUserId();
        mRequestManager.getUser(BaseActivity.getAuthToken(), userId, userId, new Callback<UserAndWishResult>() {
            @Override
            public void success(UserAndWishResult result, Response response) {
                saveUserAndWish(result);
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Writes both entries from one answer, so after this call "User" and "Wish" come from the same
     * reply.
     */
    private void saveUserAndWish(UserAndWishResult result) {
        mDataManager.save("User", result.getUser());
        mDataManager.save("Wish", result.getWish());
    }

    public void postAge(int age, RetrofitCallback<AuthResult> callback) {
        // The age goes as its decimal string; for example, 27 is sent as the text part "27".
        mRequestManager.postAge(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(),
                new TypedString(String.valueOf(age)), callback);
    }

    /**
     * VK sign-in runs through SSMaster, which every device here has.
     */
    public boolean shouldShowVKLogin(Activity activity) {
        return true;
    }

    /**
     * Records the store's purchase on the server and stores the answered subscription info.
     */
    public Observable<PremiumInfo> updateSubscriptionInfo(String data, String signature) {
        // The purchase data and signature reach the server unchanged as two text parts.
        return mRxRequestManager.updateSubscriptionInfo(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(),
                new TypedString(data), new TypedString(signature))
                .doOnNext(premiumInfo -> mDataManager.save("SubscriptionInfo", premiumInfo))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void getUnreadCount(RetrofitCallback<UnreadResult> callback) {
        mRequestManager.getUnreadCount(BaseActivity.getAuthToken(), BaseActivity.getAuthUserId(), callback);
    }
}
