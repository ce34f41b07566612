/*
 * Robolectric tests of the sign-in screen's Facebook and VK buttons. They cover where a new
 * account is sent, how a VK account without a birth date is asked for one through an alert and a
 * date picker, and what a refused sign-in shows. The age that the server and the stored user end
 * up with is checked against the picked birth date. signInWithVk drives the whole VK path and
 * returns the screen the sign-in screen starts afterwards.
 */
package me.rentanex.prince.screens.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.User;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends PrinceTestCase {

    @After
    public void resetAccounts() {
        System.clearProperty("prince.vk.account");
    }

    @Test
    public void newFacebookUserWithoutPhotosIsSentToPhotoEditor() {
        final AuthActivity auth = start(AuthActivity.class);
        auth.findViewById(R.id.btnFbLogin).performClick();

        final Intent next = nextScreen(auth);
        assertEquals(EditPhotosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, IntentMaster.getExtra(next));
        // The name is checked in the DataManager copy and against the server record of the
        // signed-in user, so the stored user is the one the server returned.
        final User user = DataManager.getInstance().load("User", User.class);
        assertEquals("Ivan", user.getName());
        assertEquals(server.users.get(BaseActivity.getAuthUserId()).name, user.getName());
    }

    @Test
    public void vkSignInWithoutBirthDateAsksForItAndPostsAgeOnBirthday() {
        // Today minus 30 years puts the birthday on today, so the full 30 years already count.
        final Intent next = signInWithVk(LocalDate.now().minusYears(30));

        // On a new device the main screen follows.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(30, server.users.get(BaseActivity.getAuthUserId()).age);
        assertEquals(30, DataManager.getInstance().load("User", User.class).getAge());
    }

    @Test
    public void vkSignInOnUsedDeviceSendsNewUserToPhotoEditorAfterBirthDate() {
        // Pavel used the app on this device and signed out.
        signInWithFacebook("fb-100004:fb-token-100004");
        // Another account signs in, opens the main screen and signs out, so the device has been
        // used before the VK sign-in.
        final MainActivity main = start(MainActivity.class);
        main.logout();
        // The empty loop pops every start already queued, so nextScreen afterwards sees only what
        // the VK sign-in opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the main screen and the sign-out opened
        }

        // 25 years ago plus one day puts the birthday tomorrow, one day short of 25, so the age
        // must be 24.
        final Intent next = signInWithVk(LocalDate.now().minusYears(25).plusDays(1));
        assertEquals(EditPhotosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, IntentMaster.getExtra(next));
        assertEquals(24, server.users.get(BaseActivity.getAuthUserId()).age);
    }

    /** Olga's VK account has no birth date: the alert, then the picker answered with the given day. */
    private Intent signInWithVk(LocalDate birth) {
        final AuthActivity auth = start(AuthActivity.class);
        auth.findViewById(R.id.btnVkLogin).performClick();

        // Because the VK account has no birth date, the sign-in screen first shows this alert; its
        // positive button leads to the date picker.
        final AlertDialog alert = (AlertDialog) alert(auth.getString(R.string.select_birthdate));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The picker is found through the platform fragment manager, not the support one, under
        // the tag the sign-in screen exposes.
        final DatePickerDialog picker = (DatePickerDialog) auth.getFragmentManager()
                .findFragmentByTag(AuthActivity.TAG_BIRTH_DATE_DIALOG);
        // The picker counts months from zero while LocalDate counts from one, so March (3) is
        // passed as 2.
        picker.onDayOfMonthSelected(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        // Pressing the picker's OK confirms the day; the screen started after that is what the
        // helper returns.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        return nextScreen(auth);
    }

    @Test
    public void refusedSignInShowsAlertAndEnablesButtonAgain() {
        // A wrong token makes the Facebook sign-in fail. The test expects a 401 in the alert, the
        // button enabled again, and no screen started.
        System.setProperty("prince.fb.account", "fb-100001:wrong-token");
        final AuthActivity auth = start(AuthActivity.class);
        final View button = auth.findViewById(R.id.btnFbLogin);
        button.performClick();

        waitFor("the button back", button::isEnabled);
        final Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("401"));
        assertNull(shadowOf(auth).getNextStartedActivity());
    }

    private static Dialog alert(String message) {
        // Waits for the latest dialog to be showing, then requires its message to equal the given
        // text exactly.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static Intent nextScreen(AuthActivity auth) {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(auth).getNextStartedActivity()) != null);
        return next[0];
    }
}
