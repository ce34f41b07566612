/*
 * Signs in with an e-mail and password, then loads the user's info, as one Rx chain started by the
 * sign-in button. Both requests run on the io scheduler and results come back on the main thread.
 * There the progress is hidden, and the activity either finishes with RESULT_OK or shows the error
 * message.
 */
package me.rentanex.prince.screens.auth;

import android.os.Bundle;
import android.widget.EditText;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.lightutils.Get;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.services.UserService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs in with e-mail and password; answers RESULT_OK once the sign-in, the user and the wish
 * are stored.
 */
public class EmailAuthActivity extends BaseActivity {

    @Inject
    UserService mUserService;

    private EditText etEmail;
    private EditText etPassword;

    /**
     * Injection runs right after super.onCreate, so mUserService is set before the button can be
     * clicked; without it, signIn would throw a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PrinceApplication) getApplication()).getServicesComponent().inject(this);

        setContentView(R.layout.activity_email_auth);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        findViewById(R.id.btnSignIn).setOnClickListener(view -> signIn());
    }

    /**
     * flatMap waits for the sign-in to succeed before asking for the user info; if the sign-in
     * fails, getUserInfo is never called and the error branch runs.
     */
    private void signIn() {
        // Shown before the chain starts; both the success and the error branch hide it, so it does
        // not stay up once the chain ends.
        showProgress();

        // The e-mail and password go where the social login sends the network's id and token.
        mUserService.loginSocial(AuthActivity.LOGIN_TYPE_EMAIL, Get.string(etEmail), Get.string(etPassword))
                .flatMap(authResult -> mUserService.getUserInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userAndWishResult -> {
                    hideProgress();

                    // The result is set before finish so the calling screen receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    hideProgress();

                    final String message = throwable.getMessage();
                    // A throwable with no message, or an empty one, hides the progress and shows
                    // nothing.
                    if (message != null && !message.isEmpty()) {
                        AlertManager.manager(this).showAlert(message);
                    }
                });
    }
}
