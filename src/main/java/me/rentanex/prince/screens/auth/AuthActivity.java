/*
 * Login screen drawn over the app tour pager. It sets up the social login buttons and runs a
 * social login in three steps: sign-in with the network, the app's login call, then a user info
 * fetch. Afterwards it routes to birth-date entry, photo editing or the main screen. Each click
 * stores the login type, logs an analytics event, shows progress and disables the button until the
 * chain ends. Results from other screens arrive in onActivityResult, which passes them to the
 * Facebook and social-network helpers before deciding where to go next.
 */
package me.rentanex.prince.screens.auth;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.utils.U;
import com.belmemex.ssnetworks.SSMaster;
import com.sromku.simple.fb.SimpleFacebook;
import com.wayd.analytics.Analytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.results.AuthResult;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;
import me.rentanex.prince.services.UserService;
import me.rentanex.prince.sociallogin.SocialLoginRxHelper;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AuthActivity extends BaseAppTourActivity {

    /**
     * Screens whose real width in pixels is at most this value get centered, wrap-content login
     * labels; for example, 480 is centered and 481 keeps the XML layout.
     */
    public static final int SMALL_WIDTH = 480;

    /**
     * Values saved under the loginType key. The social buttons save the network string they were
     * bound with ("FB" or "VK" in onCreate), not these constants.
     */
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_FB = "fb";
    public static final String LOGIN_TYPE_VK = "vk";

    public static final String SOCIAL_FB = "fb";
    public static final String SOCIAL_VK = "vk";

    /**
     * Set, with the two fields below, by AuthActivity_MembersInjector through the services
     * component in onCreate.
     */
    @Inject
    UserService mUserService;

    @Inject
    Analytics analytics;

    @Inject
    DataManager dataManager;

    /**
     * Reassigned in onCreate and onResume, and used in onActivityResult to hand results to the
     * Facebook login.
     */
    private SimpleFacebook mSimpleFacebook;
    /**
     * Holds only the most recent social login; each click replaces it.
     */
    private Subscription mLoginSubscription;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection must follow super.onCreate and precede the setup below, which already calls
        // mUserService.
        super.onCreate(savedInstanceState);
        ((PrinceApplication) getApplication()).getServicesComponent().inject(this);

        setContentView(R.layout.activity_auth);

        // Set here too: a result can arrive before onResume, as after the process was restarted.
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        if ("prod".equals("prod")) {
            U.hideView(this, R.id.btnEmailLogin);
        }

        // Setting Font

        final TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
        tvDesc.setTypeface(PrinceApplication.getRegularTypeface());

        final TextView tvFbLogin = (TextView) findViewById(R.id.tvFbLogin);
        final TextView tvVkLogin = (TextView) findViewById(R.id.tvVkLogin);
        // On narrow screens both labels get a new centered wrap-content layout, replacing the one
        // from the XML.
        if (U.getScreenRealSize(getWindowManager().getDefaultDisplay()).getWidth() <= SMALL_WIDTH) {
            FrameLayout.LayoutParams params;
            params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER);
            tvFbLogin.setLayoutParams(params);
            tvVkLogin.setLayoutParams(params);
        }
        // With VK login hidden, the VK button is removed and the Facebook button is re-centered in
        // the space left over.
        if (!mUserService.shouldShowVKLogin(this)) {
            U.goneView(this, R.id.btnVkLogin);

            FrameLayout btnFbLogin = (FrameLayout) findViewById(R.id.btnFbLogin);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnFbLogin.getLayoutParams();
            // Copies the right margin into the left margin so the Facebook button has equal side
            // margins once it stands alone.
            params.setMargins(params.rightMargin,
                    params.topMargin, params.rightMargin, params.bottomMargin);
            btnFbLogin.setLayoutParams(params);

            FrameLayout.LayoutParams textParams =
                    new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER);

            tvFbLogin.setLayoutParams(textParams);
        }
        // These strings are what gets saved as loginType, sent to analytics, and passed to the
        // social auth and login calls.
        bindSocialLoginButton("FB", findViewById(R.id.btnFbLogin));
        bindSocialLoginButton("VK", findViewById(R.id.btnVkLogin));
    }

    @Override
    protected void onDestroy() {
        // A login still running when the screen goes neither shows alerts nor opens screens.
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        // If super.onStop hides the progress indicator, it is shown again, so a login still
        // running keeps its indicator when the user returns.
        final boolean wasShown = isProgressShown();
        super.onStop();
        if (wasShown) {
            showProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        analytics.trackScreen(this, "LOGIN");

        // Refreshes the Facebook helper for this activity each time the screen comes back.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    public void onBtnLoginEmailClick(View view) {

        // The email screen's result comes back through onActivityResult, where RESULT_OK leads to
        // startNextActivity.
        dataManager.save("loginType", LOGIN_TYPE_EMAIL);

        analytics.trackEvent(this, "REGISTRATION_LOGIN_TAP");

        IntentMaster.startActivityForResult0(this, EmailAuthActivity.class);
    }

    public void bindSocialLoginButton(String network, View button) {
        button.setOnClickListener(view -> {
            dataManager.save("loginType", network);

            analytics.trackEvent(this, "LOGIN_SOCIAL_TAP", Utils.map("kind", network));

            showProgress();

            // Disabling the tapped button stops a second login from starting on it; both the error
            // and the completion handlers enable it again.
            view.setEnabled(false);

            // Social sign-in runs on a new thread and yields an id and token pair. Results are
            // observed on the main thread, the pair is sent to the app's login, and then user info
            // is fetched. The result selector of the second flatMap keeps the AuthResult next to
            // the user info so both can be used below.
            mLoginSubscription = SocialLoginRxHelper.auth(network, this)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap((idAndToken) -> mUserService.loginSocial(network, idAndToken.first, idAndToken.second))
                    .flatMap(authResult -> mUserService.getUserInfo(),
                            (authResult, userAndWishResult) -> new Pair<>(authResult, userAndWishResult))
                    .subscribe(userAndWishResultPair -> {
                        final AuthResult authResult = userAndWishResultPair.first;
                        trackAuth(this, authResult, network);

                        final UserAndWishResult userAndWishResult = userAndWishResultPair.second;
                        int age = userAndWishResult.getUser().getAge();
                        // An age of zero or less is treated as unknown, so the user is asked for a
                        // birth date before moving on.
                        if (age <= 0) {
                            updateUserAge();
                            return;
                        }

                        if (Utils.needShowMyPhotos()) {
                            IntentMaster.startActivity(this, EditPhotosActivity.class, true);
                            return;
                        }
                        startMainScreen();
                    }, (throwable) -> {
                        final String errorMessage = throwable.getMessage();
                        if (errorMessage != null && !errorMessage.isEmpty()) {
                            AlertManager.manager(this).showAlert(errorMessage);
                        }

                        hideProgress();
                        view.setEnabled(true);
                    }, () -> {
                        hideProgress();
                        view.setEnabled(true);
                    });
        });
    }

    public static final String TAG_BIRTH_DATE_DIALOG = "BirthDateDialog";

    /**
     * Static, so other screens can report a login too. The event is SIGNUP for a new user and
     * LOGGED_IN otherwise. The age is turned into a string by concatenation, so 0 becomes "0".
     */
    public static void trackAuth(Activity activity, AuthResult authResult, String social) {

        final Map<String, String> parameters = new HashMap<>();

        parameters.put("age", "" + authResult.getUser().getAge());
        parameters.put("method", social);
        parameters.put("name", authResult.getUser().getName());
        parameters.put("sex", authResult.getUser().getSex());
        parameters.put("user_id", authResult.getUser().getId());

        Analytics.getInstance().trackEvent(activity, authResult.isNewUser() ? "SIGNUP" : "LOGGED_IN", parameters);
    }

    /**
     * Shows an alert asking for a birth date. Tapping it opens a date picker preset to today,
     * which opens on the year view and closes when the activity pauses. The chosen date is turned
     * into an age, posted, and then the flow continues as in startNextActivity.
     */
    private void updateUserAge() {
        AlertManager.manager(this)
                .showAlert(R.string.select_birthdate, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar now = Calendar.getInstance();

                        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                        // The picked date is subtracted from today and the
                                        // remaining year is taken as the age. The month is an
                                        // index from 0 and the day counts from 1, so one day less
                                        // is subtracted. For example, on 2024-06-10 a pick of
                                        // 1990, month index 5, day 10 gives 0034-06-10, then
                                        // 0034-01-10 and 0034-01-01, so 34 is posted.
                                        final Integer age = DateTime
                                                .now()
                                                .minusYears(year)
                                                .minusMonths(monthOfYear)
                                                .minusDays(dayOfMonth - 1).getYear();

                                        // On success the cached User's age is updated in
                                        // DataManager, so later reads see the new age without a
                                        // refetch.
                                        mUserService.postAge(age, new BaseActivity.PrinceCallback<AuthResult>() {
                                            @Override
                                            public void onSuccess(AuthResult model, int status) {
                                                final User user = DataManager.getInstance().load("User", User.class);
                                                user.setAge(age);
                                                DataManager.getInstance().save("User", user);

                                                // Photo editing is offered here only when the
                                                // wasAuthorized flag is set, the user's status is
                                                // "NEW", and Utils.needShowMyPhotos agrees.
                                                final boolean needShowMyPhotos = DataManager.getInstance().loadBool("wasAuthorized")
                                                        && getMyUser().getStatus().equals("NEW")
                                                        && Utils.needShowMyPhotos();
                                                if (needShowMyPhotos) {
                                                    IntentMaster.startActivity(AuthActivity.this, EditPhotosActivity.class, needShowMyPhotos);
                                                } else {
                                                    startMainScreen();
                                                }
                                            }
                                        });
                                    }
                                },
                                now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH),
                                now.get(Calendar.DAY_OF_MONTH)
                        );
                        dpd.showYearPickerFirst(true);
                        dpd.dismissOnPause(true);
                        dpd.show(getFragmentManager(), TAG_BIRTH_DATE_DIALOG);
                    }
                });
    }

    /**
     * Finishing removes the login screen, so Back from the main screen does not return here.
     */
    private void startMainScreen() {
        IntentMaster.startActivity(this, MainActivity.class);
        finish();
    }

    /**
     * Order matters: the Facebook helper sees every result first, then SSMaster. Only results that
     * SSMaster does not handle reach the base class and the RESULT_OK check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A NullPointerException here is only printed.
        try {
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
            // When SSMaster reports that it handled the result, nothing else runs.
            if (SSMaster.onActivityResult(this, 0, requestCode, resultCode, data)) {
                return;
            }

            super.onActivityResult(requestCode, resultCode, data);

            // Any other result with RESULT_OK, such as one from the email login screen, moves on
            // to the next screen.
            if (resultCode == RESULT_OK) {
                startNextActivity();
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a user with status "NEW" to photo editing when Utils.needShowMyPhotos agrees, and
     * everyone else to the main screen.
     */
    private void startNextActivity() {
        final boolean needShowMyPhotos = getMyUser().getStatus().equals("NEW")
                && Utils.needShowMyPhotos();

        if (needShowMyPhotos) {
            IntentMaster.startActivity(this, EditPhotosActivity.class, needShowMyPhotos);
        } else {
            startMainScreen();
        }
    }
}
