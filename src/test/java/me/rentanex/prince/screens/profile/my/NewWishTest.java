/*
 * Robolectric tests cover the new-wish screen, reached the way the app reaches it. Each test
 * starts the app and signs in. It then opens MainActivity, taps its tell button, and builds
 * NewWishActivity from the intent MainActivity started for a result. The tests cover the length
 * rule and hint suggestion of the text field, the move of a user without photos to the photo
 * editor, and the alert when the server cannot be reached. Results are checked on the screen's
 * result code and intent, on the test server's records and on what DataManager stored.
 */
package me.rentanex.prince.screens.profile.my;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belmemex.datamanager.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.auth.EmailAuthActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewWishTest extends PrinceTestCase {

    @Test
    public void shortWishKeepsDoneDisabledAndTakenSuggestionIsStored() {
        startApp();
        signInWithFacebook("fb-100001:fb-token-100001");
        final PrinceServer.UserRec me = server.users.get(BaseActivity.getAuthUserId());
        // With a photo the post can succeed. The e-mail user in the next test has none and is
        // redirected instead.
        addPhoto(me);

        final NewWishActivity newWish = openNewWish();
        assertEquals(newWish.getString(R.string.title_new_offer), newWish.getToolbar().getTitle().toString());
        final EditText etOfferWish = (EditText) newWish.findViewById(R.id.etOfferWish);
        final Button btnDone = (Button) newWish.findViewById(R.id.btnDone);
        // Four characters, trailing space included, are still too short to enable Done.
        etOfferWish.setText("Tea ");
        assertFalse(btnDone.isEnabled());

        // A tap on the empty field takes the suggestion shown as its hint.
        etOfferWish.setText("");
        // Clicking the empty field copies its hint into the text, which is long enough to enable
        // Done.
        etOfferWish.performClick();
        final String suggestion = etOfferWish.getHint().toString();
        assertEquals(suggestion, etOfferWish.getText().toString());
        assertTrue(btnDone.isEnabled());

        btnDone.performClick();
        waitFor("the new wish", newWish::isFinishing);
        // RESULT_NEW_WISH is the code this screen answers MainActivity with after a successful
        // post.
        assertEquals(WishesFragment.RESULT_NEW_WISH, shadowOf(newWish).getResultCode());
        final Wish returned = (Wish) shadowOf(newWish).getResultIntent().getSerializableExtra("WishResult");
        assertEquals(suggestion, returned.getText());
        assertEquals(suggestion, server.wishes.get(me.wishId).text);
        // The posted wish is also saved locally under the "Wish" key, carrying the id the server
        // gave it.
        assertEquals(me.wishId, DataManager.getInstance().load("Wish", Wish.class).getId());
    }

    @Test
    public void notApprovedUserIsSentToPhotoEditor() {
        startApp();
        // This account has no photos, which the helper below shows sends it to the photo editor.
        signInWithEmail("boris@example.com", "secret2");

        final NewWishActivity newWish = openNewWish();
        ((EditText) newWish.findViewById(R.id.etOfferWish)).setText("Walk the dog together");
        newWish.findViewById(R.id.btnDone).performClick();
        // Each getNextStartedActivity call takes one intent, so the polling skips other started
        // screens until the photo editor appears.
        waitFor("the photo editor", () -> {
            final Intent next = shadowOf(newWish).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(EditPhotosActivity.class.getName());
        });
        // The post was refused before anything was stored, so u5 still has no wish on the server.
        assertNull(server.users.get("u5").wishId);
    }

    @Test
    public void wishThatCannotBeSentSaysSoAndStays() {
        startApp();
        signInWithFacebook("fb-100001:fb-token-100001");
        addPhoto(server.users.get(BaseActivity.getAuthUserId()));
        final NewWishActivity newWish = openNewWish();
        ((EditText) newWish.findViewById(R.id.etOfferWish)).setText("Walk the dog together");

        // Stopping the server makes the post fail as it would without a network.
        server.stop(); // no network
        // The count of dialogs shown before the click keeps any earlier dialog from ending the
        // wait.
        final int shown = ShadowDialog.getShownDialogs().size();
        newWish.findViewById(R.id.btnDone).performClick();
        waitFor("the alert", () -> ShadowDialog.getShownDialogs().size() > shown);
        assertFalse(newWish.isFinishing());
    }

    /** The sign-in screen's e-mail button, answered through the e-mail screen. */
    private void signInWithEmail(String email, String password) {
        final AuthActivity auth = start(AuthActivity.class);
        // The click handler is called directly, with null passed for the view.
        auth.onBtnLoginEmailClick(null);
        final ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
        final EmailAuthActivity emailAuth =
                Robolectric.buildActivity(EmailAuthActivity.class, request.intent).setup().get();
        ((EditText) emailAuth.findViewById(R.id.etEmail)).setText(email);
        ((EditText) emailAuth.findViewById(R.id.etPassword)).setText(password);
        emailAuth.findViewById(R.id.btnSignIn).performClick();
        waitFor("the e-mail sign-in", emailAuth::isFinishing);
        // The e-mail screen's result is passed back to AuthActivity by hand, and AuthActivity then
        // starts the next screen.
        shadowOf(auth).receiveResult(request.intent, shadowOf(emailAuth).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(emailAuth).getResultCode());
        // A NEW user without photos is sent to the photo editor first.
        assertEquals(EditPhotosActivity.class.getName(),
                shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tell screen a user without a wish sees: "tell" opens the new-wish screen. */
    private NewWishActivity openNewWish() {
        final ActivityController<MainActivity> main = openMainScreen();
        main.get().findViewById(R.id.btnTell).performClick();
        // One-slot array lets the lambda keep the intent it polled.
        final ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Polling skips started activities for other screens until MainActivity has started the
        // one for NewWishActivity.
        waitFor("the new-wish screen", () -> (request[0] = shadowOf(main.get()).getNextStartedActivityForResult()) != null
                && request[0].intent.getComponent().getClassName().equals(NewWishActivity.class.getName()));
        return Robolectric.buildActivity(NewWishActivity.class, request[0].intent).setup().get();
    }
}
