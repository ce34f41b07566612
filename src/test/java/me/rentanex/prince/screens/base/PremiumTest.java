/*
 * Robolectric tests of the premium rule around the wish deck. They cover performing or swiping
 * right on a hot user's wish without a subscription and with one, and the premium dialog's
 * buttons. openDeck signs in, gives the device a location, waits for the subscription info and
 * opens the deck. The helpers then reach the deck, its cards and the premium dialog through the
 * main screen's fragment managers. What the server recorded is checked through the test server's
 * user records and request list.
 */
package me.rentanex.prince.screens.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.dialogs.HotGirlDialogFragment;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;

import retrofit.RetrofitError;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The premium subscription: performing a hot user's wish asks an unsubscribed user for premium.
 */
public class PremiumTest extends PrinceTestCase {
    /**
     * Seeded account that has no subscription unless a test gives its server record one.
     */
    private static final String IVAN = "fb-100001:fb-token-100001";

    /**
     * Signs Ivan in, puts the device at u2's place (she is hot, so her wish is the top card) and
     * opens the deck through the Tell screen's Later button.
     */
    private MainActivity openDeck() {
        signInWithFacebook(IVAN);
        // The permission and a last known GPS location give the main screen a spot to use without
        // a live provider.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.97);
        fix.setLongitude(30.35);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        final MainActivity main = openMainScreen().get();
        // Waiting until the subscription info is stored, before pressing Later, gives the later
        // premium checks stored info to go by.
        waitFor("the subscription info",
                () -> DataManager.getInstance().load("SubscriptionInfo", PremiumInfo.class) != null);
        main.findViewById(R.id.btnLater).performClick();
        // The deck only counts once it exists, has a top card view and is visible. The name on
        // that card then confirms which wish is first.
        waitFor("the cards", () -> deck(main) != null && deck(main).getSelectedView() != null
                && deck(main).isShown());
        final String name = ((TextView) deck(main).getSelectedView().findViewById(R.id.tvName))
                .getText().toString();
        assertTrue(name, name.startsWith("Elena"));
        return main;
    }

    private static SwipeFlingAdapterView deck(MainActivity main) {
        final Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Returns null whenever the container holds anything but the wishes fragment, which the
        // wait in openDeck relies on before the deck exists.
        return f instanceof WishesFragment
                ? (SwipeFlingAdapterView) f.getView().findViewById(R.id.vContentContainer) : null;
    }

    private static User cardUser(MainActivity main, int position) {
        // Reads the wish at an adapter position; position 0 is the top card and 1 the one under
        // it.
        return ((Wish) deck(main).getAdapter().getItem(position)).getUser();
    }

    private static void perform(MainActivity main) {
        // Taps Perform on the top card and idles, so any dialog or request it starts is handled
        // before the test checks.
        deck(main).getSelectedView().findViewById(R.id.btnPerform).performClick();
        idle();
    }

    private static Dialog premiumDialog(MainActivity main) {
        // The dialog fragment is looked up by its class's simple name; null means no such fragment
        // is attached.
        final Fragment f = main.getSupportFragmentManager()
                .findFragmentByTag(HotGirlDialogFragment.class.getSimpleName());
        return f == null ? null : ((HotGirlDialogFragment) f).getDialog();
    }

    @Test
    public void hotWishWithoutSubscriptionOpensPremiumDialog() {
        final MainActivity main = openDeck();
        assertTrue(main.needShowPremiumDialog(cardUser(main, 0)));
        // The next card is u1's, who is not hot.
        assertFalse(main.needShowPremiumDialog(cardUser(main, 1)));

        perform(main);
        // The deck is hidden while the dialog shows, and the server records no performed wish.
        assertTrue(premiumDialog(main).isShowing());
        assertFalse(deck(main).isShown());
        assertTrue(server.users.get(BaseActivity.getAuthUserId()).performed.isEmpty());
    }

    @Test
    public void subscribedUserPerformsHotWish() {
        final PrinceServer.SubscriptionRec s = new PrinceServer.SubscriptionRec();
        s.created = Instant.now();
        // A subscription running 30 days from now.
        s.expires = s.created.plus(Duration.ofDays(30));
        // The server records the subscription before the main screen fetches it.
        signInWithFacebook(IVAN);
        final PrinceServer.UserRec me = server.users.get(BaseActivity.getAuthUserId());
        me.subscription = s;
        addPhoto(me);
        final MainActivity main = openDeck();
        // With the subscription, the top card no longer calls for the dialog.
        assertFalse(main.needShowPremiumDialog(cardUser(main, 0)));

        perform(main);
        assertNull(premiumDialog(main));
        // Each check first advances the main looper by 100 ms, letting the posted request and its
        // callbacks run, until the top card's wish is in the performed list.
        waitFor("the performed wish", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return me.performed.contains(server.users.get("u2").wishId);
        });
    }

    /** The swipe leaves the premium rule to the server, whose refusal is shown. */
    @Test
    public void hotWishSwipeWithoutSubscriptionIsRefused() {
        final MainActivity main = openDeck();
        final PrinceServer.UserRec me = server.users.get(BaseActivity.getAuthUserId());
        addPhoto(me);

        // The right swipe is fired through the top card listener rather than a drag gesture.
        deck(main).getTopCardListener().selectRight();
        waitFor("the server's refusal", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        assertEquals("Popular users' wishes need a premium subscription",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves the server with no new request and no performed wish.
        assertTrue(server.requests.isEmpty());
        assertTrue(me.performed.isEmpty());
    }

    /** No store can vouch for a receipt here: the server takes none. */
    @Test
    public void postedReceiptLeavesUserUnsubscribed() {
        signInWithFacebook(IVAN);
        final MainActivity main = start(MainActivity.class);
        // The receipt JSON and signature are posted straight through the billing service the
        // screen holds. The error callback captures the failure so the wait can end.
        final Throwable[] refused = new Throwable[1];
        ((BaseBillingActivity) main).userService.updateSubscriptionInfo("{\"orderId\":\"1\"}", "c2lnbmF0dXJl")
                .subscribe(info -> { }, error -> refused[0] = error);
        waitFor("the server's answer", () -> refused[0] != null);
        // The server's 403 reaches the caller as a RetrofitError carrying that status, and the
        // user record stays without a subscription.
        assertEquals(403, ((RetrofitError) refused[0]).getResponse().getStatus());
        assertNull(server.users.get(BaseActivity.getAuthUserId()).subscription);
    }

    @Test
    public void notNowClosesDialogAndShowsCards() {
        final MainActivity main = openDeck();
        perform(main);

        // Not now dismisses the dialog fragment; after idling, the deck is visible again with the
        // same top card.
        premiumDialog(main).findViewById(R.id.btnNotNow).performClick();
        idle();
        assertNull(premiumDialog(main));
        assertTrue(deck(main).isShown());
        assertTrue(((TextView) deck(main).getSelectedView().findViewById(R.id.tvName))
                .getText().toString().startsWith("Elena"));
    }

    /**
     * With no store the checkout answers SERVICE_NOT_CONNECTED (10000) with a BillingException
     * that has no message, which the purchase flow drops without an alert.
     */
    @Test
    public void getPremiumWithoutStoreLeavesUserUnsubscribed() {
        final MainActivity main = openDeck();
        perform(main);
        final Dialog premium = premiumDialog(main);

        premium.findViewById(R.id.btnGetPremium).performClick();
        // The first entry under the "billing" tag carries the checkout's answer code.
        waitFor("the checkout's answer", () -> !ShadowLog.getLogsForTag("billing").isEmpty());
        assertEquals("response: 10000", ShadowLog.getLogsForTag("billing").get(0).msg);
        idle();
        // The premium dialog is still the latest dialog and still showing, so no alert was raised
        // over it. Neither the server record nor the stored info shows a subscription.
        assertSame(premium, ShadowDialog.getLatestDialog());
        assertTrue(premium.isShowing());
        assertNull(server.users.get(BaseActivity.getAuthUserId()).subscription);
        assertFalse(DataManager.getInstance().load("SubscriptionInfo", PremiumInfo.class).isSubscribed());
    }
}
