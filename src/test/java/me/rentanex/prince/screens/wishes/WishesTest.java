/*
 * Robolectric tests of the wishes deck, the SwipeFlingAdapterView of cards that WishesFragment
 * shows in the main screen's container, run against the in-process server that PrinceTestCase
 * supplies. openDeck fixes a GPS location and the location permission before the app starts, signs
 * in, gives the user a photo and waits for the first card. Tests swipe the top card through its
 * listener, run the animations with settle, then check the server records (hidden wishes, offers,
 * settings, latitude) and the card now on top. chooseCity drives the city button through
 * CheckCityActivity and feeds its result back to the paused main screen.
 */
package me.rentanex.prince.screens.wishes;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.City;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WishesTest extends PrinceTestCase {
    /**
     * Kept as a constant because the deck test checks that this latitude reached the server
     * record.
     */
    private static final double LATITUDE = 59.9386;

    /**
     * The controller drives pause and resume of the main screen; get() reaches the activity.
     */
    private ActivityController<MainActivity> main;
    private PrinceServer.UserRec me;

    /** Ivan, at a GPS fix in the centre of Saint Petersburg, opens the deck from the tell screen. */
    @Before
    public void openDeck() {
        // Permission and last known GPS fix are set before startApp, so the app finds both from
        // its first request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(30.3141);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        startApp();
        signInWithFacebook("fb-100001:fb-token-100001");
        main = openMainScreen();
        // Looked up after sign-in, by the id sign-in leaves in BaseActivity.
        me = server.users.get(BaseActivity.getAuthUserId());
        // offerWithoutPhotoIsRefused clears this photo again to see the offer refused.
        addPhoto(me);
        main.get().findViewById(R.id.btnLater).performClick();
        waitForDeck();
    }

    @Test
    public void deckShowsNearestWishAndPostsSettingsOnce() {
        assertEquals("Have a cup of coffee together", topWishText());
        // The push token kept locally must have reached the server with the settings, along with
        // the GPS latitude to within 1e-6.
        assertEquals(DataManager.getInstance().loadString("push_token"), me.settings.get("push_token"));
        assertEquals(LATITUDE, me.latitude, 1e-6);

        // Coming back to the screen loads the deck again without posting the settings.
        me.settings.clear();
        // Settings are cleared first so that any post made on resume would show up in the record.
        main.pause().resume();
        waitForDeck();
        assertTrue(me.settings.isEmpty());
    }

    @Test
    public void locationDeniedBeforeIsAskedForAgainWithTheReason() {
        final String location = Manifest.permission.ACCESS_FINE_LOCATION;
        // Denied, with a rationale due: resuming must show the reason dialog, and its positive
        // button must ask for the permission again.
        shadowOf(app()).denyPermissions(location);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(location, true);
        main.pause().resume();
        waitFor("the reason", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.get().getString(R.string.permission_denied),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The permission requested last is the fine-location one.
        assertEquals(location, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void swipeLeftHidesTheWish() {
        // selectLeft on the top card listener swipes without touch events; settle then runs the
        // fly-out.
        cards().getTopCardListener().selectLeft();
        settle();
        // u1 owns the first card's wish, so its id must appear among the user's hidden wishes.
        waitFor("the hide", () -> me.hidden.contains(server.users.get("u1").wishId));
        assertEquals("Visit the Hermitage", topWishText());
    }

    @Test
    public void swipeRightSendsTheOffer() {
        cards().getTopCardListener().selectRight();
        settle();
        // The offer must name the wish of the swiped card and the signed-in user.
        final String wishId = server.users.get("u1").wishId;
        waitFor("the offer", () -> !server.requests.isEmpty());
        assertEquals(wishId, server.requests.get(0).wishId);
        assertEquals(me.id, server.requests.get(0).userId);
    }

    @Test
    public void offerWithoutPhotoIsRefused() {
        // With no photos on the server record the offer is refused with a message, and no request
        // may be stored.
        me.photos.clear();
        cards().getTopCardListener().selectRight();
        settle();
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Add a photo before making a wish come true",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void performOnHotUsersWishOpensPremiumDialog() {
        cards().getTopCardListener().selectLeft();
        settle();
        assertEquals("Visit the Hermitage", topWishText()); // u2 is hot

        // getSelectedView is the card on top; its perform button on a hot user's wish must open
        // the premium dialog, found by tag, without performing or offering the wish.
        cards().getSelectedView().findViewById(R.id.btnPerform).performClick();
        settle();
        final DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag("HotGirlDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(me.performed.isEmpty());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void deckEndKeepsTopButtonsAndAnotherCityBringsDeckBack() {
        // Four left swipes empty the deck, hiding four wishes; the main screen then swaps in
        // NoWishesFragment while the location, chat and side-menu buttons stay visible.
        for (int i = 0; i < 4; i++) {
            cards().getTopCardListener().selectLeft();
            settle();
        }
        waitFor("the no-wishes screen", () -> shownFragment() instanceof NoWishesFragment);
        waitFor("the hides", () -> me.hidden.size() == 4);
        assertEquals(View.VISIBLE, main.get().getBtnLocation().getVisibility());
        assertEquals(View.VISIBLE, main.get().getBtnChat().getVisibility());
        assertEquals(View.VISIBLE, main.get().getBtnSideNav().getVisibility());

        // A new wish for u1 that can only appear once the deck is loaded again after a city is
        // chosen.
        server.addWish(server.users.get("u1"), "Skate in Gorky Park", Instant.now());
        chooseCity(1); // Moscow
        // cards() is checked for null first because the container holds NoWishesFragment until the
        // deck returns.
        waitFor("the deck again", () -> cards() != null && cards().getSelectedView() != null
                && topWishText().equals("Skate in Gorky Park"));
    }

    @Test
    public void chosenCityMovesTheDeckThere() {
        chooseCity(1); // Moscow
        // Card, distance and server latitude all move to the chosen city, which is also saved
        // locally and marks the location button selected.
        waitFor("the deck around Moscow", () -> cards() != null && cards().getVisibility() == View.VISIBLE
                && cards().getSelectedView() != null && topWishText().equals("Walk along the Moscow river"));
        // The distance line is the number followed by the km_from_you text, here 3 for the top
        // wish.
        assertEquals("3 " + main.get().getString(R.string.km_from_you),
                ((TextView) cards().getSelectedView().findViewById(R.id.tvDistance)).getText().toString());
        assertEquals(55.7558, me.latitude, 1e-6);
        assertEquals("Moscow", DataManager.getInstance().load("City", City.class).getName());
        assertTrue(main.get().getBtnLocation().isSelected());
    }

    /** The city button, answered by the city list with the city at the given position. */
    private void chooseCity(int position) {
        // Tapping the button starts CheckCityActivity for result; main is then paused as it would
        // be under the new activity.
        main.get().getBtnLocation().performClick();
        final ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        final CheckCityActivity checkCity = Robolectric.buildActivity(CheckCityActivity.class, request.intent)
                .setup().get();
        assertEquals(checkCity.getString(R.string.check_city_title), checkCity.getToolbar().getTitle().toString());
        ((ListView) checkCity.findViewById(R.id.vList)).performItemClick(null, position, position);
        assertEquals(WishesFragment.RESULT_TELEPORT, shadowOf(checkCity).getResultCode());
        assertTrue(checkCity.isFinishing());

        // The result is delivered before resume, the order Android uses, and with no data intent,
        // so only the result code reaches the main screen.
        shadowOf(main.get()).receiveResult(request.intent, WishesFragment.RESULT_TELEPORT, null);
        main.resume();
    }

    /**
     * Passes once the container holds WishesFragment, its deck is visible and it has a top card.
     */
    private void waitForDeck() {
        waitFor("the deck", () -> cards() != null && cards().getVisibility() == View.VISIBLE
                && cards().getSelectedView() != null);
    }

    private Fragment shownFragment() {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Null while another fragment is shown or WishesFragment has no view yet, so wait conditions
     * test it before use.
     */
    private SwipeFlingAdapterView cards() {
        final Fragment fragment = shownFragment();
        return fragment instanceof WishesFragment && fragment.getView() != null
                ? (SwipeFlingAdapterView) fragment.getView().findViewById(R.id.vContentContainer) : null;
    }

    /**
     * Needs a deck with a top card, or it throws NullPointerException; callers wait for one first.
     */
    private String topWishText() {
        return ((TextView) cards().getSelectedView().findViewById(R.id.tvWish)).getText().toString();
    }

    /** Lets the card animations finish. */
    private static void settle() {
        // Advances the main looper's clock by one second and runs the tasks that fall due, so no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
