/*
 * Routes app launch to the next screen once settings and the current user's data have both loaded.
 * onCreate injects dependencies, clears the stored current-chat id, records the launch and starts
 * the loads. startNextActivity combines both requests and shows an alert on any failure. It runs
 * both requests again once that alert is dismissed, then opens photo editing, the main screen or
 * sign-in and finishes. mSubscription holds the running load so onDestroy can cancel it.
 */
package me.rentanex.prince.screens;

import android.os.Bundle;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.utils.U;
import com.facebook.appevents.AppEventsLogger;
import com.wayd.analytics.Analytics;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.results.SettingsResult;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.chat.ChatFragment;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.serverapi.RxRequestManager;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    @Inject
    UserService mUserService;

    @Inject
    RequestManager mRequestManager;

    @Inject
    RxRequestManager rxRequestManager;

    @Inject
    Analytics analytics;

    @Inject
    DataManager dataManager;

    @Inject
    SettingsService settingsService;

    private Subscription mSubscription;


    // Activity Life-cycle =========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getApplication()).getComponent().inject(this);

        setContentView(R.layout.activity_splash);

        // Drops any remembered open chat id, so a fresh launch starts without one.
        dataManager.remove(ChatFragment.KEY_CURRENT_CHAT_ID);

        analytics.trackLaunch(this);

        // Sets mSubscription, which onDestroy relies on being non-null when it unsubscribes.
        startNextActivity();

        U.printCertificateFingerprint();
        U.printKeyHash();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook app-event activation here is paired with deactivation in onPause, so only the
        // time this screen is in the foreground is counted.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        // A screen that is gone no longer routes on; a new one starts its own loads.
        mSubscription.unsubscribe();

        super.onDestroy();
    }

    // Methods =====================================================================================


    private void startNextActivity() {
        Observable<SettingsResult> settingsObservable = settingsService.updateSettings();
        Observable<UserAndWishResult> userObservable = mUserService.getUserInfo();
        // combineLatest emits only after both sources have emitted at least once. The combined
        // value 0 is ignored, so the emission only signals that both loads finished. Work starts
        // on a new thread and results arrive on the main thread, where the next screen can be
        // started.
        mSubscription = Observable.combineLatest(settingsObservable, userObservable, (settingsResult, userAndWishResult) -> 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                // on error show an alert and retry once the user dismisses it
                .retryWhen(errors -> errors.flatMap(throwable -> {
                            // Every error is cast to RetrofitError, so the requests are expected
                            // to fail only with that type.
                            Response resp = ((RetrofitError) throwable).getResponse();
                            if (resp != null) {
                                // Only HTTP responses reach onHttpError; network failures without
                                // a response skip straight to the alert. The body is given as
                                // text, or null when the response has none.
                                super.onHttpError(resp.getStatus(), resp.getReason(), resp.getBody() == null
                                        ? null : new String(((TypedByteArray) resp.getBody()).getBytes()));
                            }

                            // The returned observable emits true when the alert's button is
                            // tapped. That makes retryWhen resubscribe to the combined source and
                            // run both loads again. Until then the chain waits, and nothing is
                            // routed.
                            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                                @Override
                                public void call(final Subscriber<? super Boolean> subscriber) {
                                    AlertManager
                                            .manager(SplashActivity.this)
                                            .showAlert(throwable.toString(), (dialog, which) -> subscriber.onNext(true));
                                }
                            });
                        }
                ))
                .subscribe(result -> {
                    // Because of the short-circuit, Utils.needShowMyPhotos is consulted only when
                    // a current user exists, so a missing user always goes to
                    // getNextActivityClass.
                    User user = mUserService.getCurrentUser();
                    boolean needShowMyPhotos = user != null && Utils.needShowMyPhotos();

                    if (!needShowMyPhotos) {
                        IntentMaster.startActivity(this, getNextActivityClass());
                    } else {
                        // The true flag is handed to IntentMaster along with EditPhotosActivity.
                        IntentMaster.startActivity(this, EditPhotosActivity.class, needShowMyPhotos);
                    }

                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    finish();
                });
    }

    /**
     * Logged-in users go to MainActivity and everyone else to AuthActivity.
     */
    public Class<?> getNextActivityClass() {
        return mUserService.isLoggedIn()
                ? MainActivity.class
                : AuthActivity.class;
    }

}
