/*
 * Robolectric tests of what the splash screen opens next. A fresh install goes to the sign-in
 * screen, a signed-in account with photos to the main screen, and a signed-in account without
 * photos to the photo editor. When the stored session is refused, an alert shows the server's
 * message. Each test starts SplashActivity and reads the first activity it started through
 * nextScreen.
 */
package me.rentanex.prince.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.auth.EmailAuthActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends PrinceTestCase {

    @Test
    public void freshStartOpensSignInWithFourSlides() {
        // With nothing stored, the splash screen sends a fresh install to the sign-in screen.
        final Intent next = nextScreen(start(SplashActivity.class));
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());

        // The sign-in screen is built from the splash screen's own intent and taken through its
        // lifecycle with setup, so the tour pager has its adapter when it is counted.
        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        final ViewPager tour = (ViewPager) auth.findViewById(R.id.vpAppTour);
        assertEquals(4, tour.getAdapter().getCount());
    }

    @Test
    public void signedInStartOpensMainScreen() {
        signInWithFacebook("fb-100004:fb-token-100004"); // Pavel, with photos

        final Intent next = nextScreen(start(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInUserWithoutPhotosStartsInPhotoEditor() {
        // The e-mail sign-in runs first; the activity finishing with RESULT_OK marks it done
        // before the splash screen starts.
        final EmailAuthActivity emailAuth = start(EmailAuthActivity.class);
        assertEquals(emailAuth.getString(R.string.email_auth_sign_in), emailAuth.getToolbar().getTitle().toString());
        ((EditText) emailAuth.findViewById(R.id.etEmail)).setText("boris@example.com");
        ((EditText) emailAuth.findViewById(R.id.etPassword)).setText("secret2");
        emailAuth.findViewById(R.id.btnSignIn).performClick();
        waitFor("the e-mail sign-in", emailAuth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(emailAuth).getResultCode());

        final Intent next = nextScreen(start(SplashActivity.class));
        assertEquals(EditPhotosActivity.class.getName(), next.getComponent().getClassName());
        // The photo editor is opened with a true extra, the same extra the sign-in tests expect
        // when a new account has no photos.
        assertEquals(true, IntentMaster.getExtra(next));
    }

    @Test
    public void serverErrorAtStartShowsTheServersMessage() {
        signInWithFacebook("fb-100004:fb-token-100004");
        // A session the server no longer knows.
        DataManager.getInstance().save(BaseActivity.KEY_AUTH_TOKEN, "expired");

        // The splash screen's request with the stored token is refused. Every shown dialog is
        // scanned, not only the latest, so the check holds whichever dialog came last.
        start(SplashActivity.class);
        waitFor("the server's message", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                final TextView message = (TextView) dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().equals("Not signed in")) {
                    return true;
                }
            }
            return false;
        });
    }

    private static Intent nextScreen(Activity activity) {
        final Intent[] next = new Intent[1];
        // Returns the first activity the given one started, whatever its class; unlike the main
        // screen tests' helper, it does no filtering.
        waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
