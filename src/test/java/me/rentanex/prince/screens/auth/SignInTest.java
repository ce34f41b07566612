package me.rentanex.prince.screens.auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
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
    public void facebookSignInWithBirthDateReachesMainScreen() {
        final AuthActivity auth = start(AuthActivity.class);
        auth.findViewById(R.id.btnFbLogin).performClick();

        assertEquals(MainActivity.class.getName(), nextScreen(auth).getComponent().getClassName());
        final User user = DataManager.getInstance().load("User", User.class);
        assertEquals("Ivan", user.getName());
        assertEquals(server.users.get(BaseActivity.getAuthUserId()).name, user.getName());
    }

    @Test
    public void vkSignInWithoutBirthDateAsksForItAndPostsAge() {
        final AuthActivity auth = start(AuthActivity.class);
        auth.findViewById(R.id.btnVkLogin).performClick();

        final AlertDialog alert = (AlertDialog) alert(auth.getString(R.string.select_birthdate));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        final DatePickerDialog picker = (DatePickerDialog) auth.getFragmentManager()
                .findFragmentByTag(AuthActivity.TAG_BIRTH_DATE_DIALOG);
        final LocalDate birth = LocalDate.now().minusYears(30).minusMonths(1);
        picker.onDayOfMonthSelected(birth.getYear(), birth.getMonthValue() - 1, birth.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();

        assertEquals(MainActivity.class.getName(), nextScreen(auth).getComponent().getClassName());
        assertEquals(30, server.users.get(BaseActivity.getAuthUserId()).age);
        assertEquals(30, DataManager.getInstance().load("User", User.class).getAge());
    }

    @Test
    public void refusedSignInShowsAlertAndEnablesButtonAgain() {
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
