/*
 * Robolectric tests of the main screen that opens after a Facebook sign-in. They cover which
 * fragment fills the container depending on whether the account has a wish, where the Tell
 * screen's buttons and the drawer's menu lead, and what the drawer shows. Each test signs in
 * through signInAndOpen, then inspects the container fragment, views found by id, or the queue of
 * activities the main screen started. The started and startedAny helpers both consume that queue,
 * so a second read only sees starts that came after the first.
 */
package me.rentanex.prince.screens;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;

import org.junit.Test;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.City;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.profile.my.NewWishActivity;
import me.rentanex.prince.screens.wishes.CheckCityActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.views.typeface.CustomTypefaceSpan;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends PrinceTestCase {
    /**
     * Seeded account that has no wish yet, so the main screen opens on the Tell screen instead of
     * the wish deck.
     */
    private static final String IVAN = "fb-100001:fb-token-100001";
    /** Seeded account of u4 (Pavel, male, with photos and a wish). */
    private static final String PAVEL = "fb-100004:fb-token-100004";

    /**
     * Idling after the start lets the main screen's first load settle, so the container's fragment
     * reflects the account's data before a test looks at it.
     */
    private MainActivity signInAndOpen(String account) {
        signInWithFacebook(account);
        final MainActivity main = start(MainActivity.class);
        idle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the given screen among those the main screen started (skipping permission requests). */
    private static Intent started(MainActivity main, Class<?> screen) {
        // A one-slot array lets the lambda hand the matching intent back out. Each evaluation pops
        // one started intent and drops it if it is not the wanted screen, which is how unrelated
        // starts are skipped.
        final Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /**
     * Pops started intents until one names the screen or the queue is empty. A false result leaves
     * the queue drained, and a true one leaves any later intents queued.
     */
    private static boolean startedAny(MainActivity main, Class<?> screen) {
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutWishTellScreenAsksForOne() {
        final MainActivity main = signInAndOpen(IVAN);
        assertTrue(shown(main) instanceof TellFragment);
        // The Tell screen asks with the male wording for this account.
        assertEquals(main.getString(R.string.tell_male),
                ((TextView) main.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(main.getString(R.string.nav_wishes),
                ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                        .findItem(R.id.nav_wishes).getTitle().toString());
    }

    @Test
    public void withWishOpensWishDeck() {
        final MainActivity main = signInAndOpen(PAVEL);
        assertTrue(shown(main) instanceof WishesFragment);
    }

    @Test
    public void subscriptionInfoIsStored() {
        signInWithFacebook(IVAN);
        final PrinceServer.SubscriptionRec s = new PrinceServer.SubscriptionRec();
        s.created = Instant.now();
        s.expires = s.created.plus(Duration.ofDays(30));
        // The subscription goes into the server record of the signed-in user before the main
        // screen starts, so the screen's fetch finds one running from now for 30 days.
        server.users.get(BaseActivity.getAuthUserId()).subscription = s;

        start(MainActivity.class);
        waitFor("the subscription info",
                () -> DataManager.getInstance().load("SubscriptionInfo", PremiumInfo.class) != null);
        // The info is read back from the DataManager store under the key the wait polled, which
        // shows the screen stored what the server answered.
        final PremiumInfo info = DataManager.getInstance().load("SubscriptionInfo", PremiumInfo.class);
        assertTrue(info.isSubscribed());
        assertTrue(info.getExpiresDate() != null);
    }

    @Test
    public void laterOpensWishDeck() {
        final MainActivity main = signInAndOpen(IVAN);
        main.findViewById(R.id.btnLater).performClick();
        idle();
        assertTrue(shown(main) instanceof WishesFragment);
        // Later must show the deck without also starting the new-wish screen; startedAny drains
        // every queued start to show none of them was that screen.
        assertFalse(startedAny(main, NewWishActivity.class));
    }

    @Test
    public void tellOpensNewWishScreen() {
        final MainActivity main = signInAndOpen(IVAN);
        main.findViewById(R.id.btnTell).performClick();
        idle();
        // Tell also switches the container to the deck, and the new-wish screen is started as
        // well.
        assertTrue(shown(main) instanceof WishesFragment);
        started(main, NewWishActivity.class);
    }

    @Test
    public void locationOpensCityChoice() {
        // The settings (with the cities) are fetched by the splash screen on every start.
        startApp();
        final MainActivity main = signInAndOpen(IVAN);

        main.findViewById(R.id.btnLocation).performClick();
        final Intent intent = started(main, CheckCityActivity.class);
        // The city list travels as the intent's extra and must hold five entries.
        assertEquals(5, ((List<City>) IntentMaster.getExtra(intent)).size());
    }

    @Test
    public void drawerShowsNameAgeAndVersion() {
        final MainActivity main = signInAndOpen(PAVEL);
        // Clicking only starts the drawer's opening; slide steps it so the sidebar's views are
        // laid out before they are read.
        main.findViewById(R.id.btnSideNav).performClick();
        slide(main);

        final String name = ((TextView) main.findViewById(R.id.tvSidebarName)).getText().toString();
        // Only the prefix is compared: the seeded name, a comma, the age 29 and a space; whatever
        // follows is not checked.
        assertTrue(name, name.startsWith("Pavel, 29 "));
        assertEquals("Prince v0.5(10459)",
                ((TextView) main.findViewById(R.id.tvSidebarVersion)).getText().toString());
    }

    @Test
    public void exitSignsOut() {
        final MainActivity main = signInAndOpen(IVAN);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_exit, 0);

        // Choosing exit must start the sign-in screen, clear the authorization and the stored
        // user, and finish the main screen.
        started(main, AuthActivity.class);
        assertFalse(BaseActivity.isAuthorized());
        assertNull(DataManager.getInstance().load("User", Object.class));
        assertTrue(main.isFinishing());
    }

    /** Nothing draws on this host: the drawer's slide is stepped frame by frame here. */
    private static void slide(MainActivity main) {
        // 60 steps of 16 ms each advance the main looper by 960 ms in all, with a computeScroll
        // before each step so the drawer moves a frame at a time.
        final View drawer = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void feedbackOpensMailChooserWithUserId() {
        final MainActivity main = signInAndOpen(IVAN);
        main.findViewById(R.id.btnSideNav).performClick();
        slide(main);
        final Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_feedback, 0);

        final Intent[] chooser = new Intent[1];
        // Each evaluation pops one started intent, and anything that is not a chooser is dropped,
        // so the chooser is what the test reads next.
        waitFor("the chooser", () -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser holds the mail intent under EXTRA_INTENT; its text must carry the signed-in
        // user's id after the "userID: " label.
        final Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("userID: " + BaseActivity.getAuthUserId()));

        // The drawer closes on the choice, and the menu keeps the fonts the screen gave it.
        slide(main);
        // Exactly one CustomTypefaceSpan must cover the wishes item's title after the drawer
        // closes, so closing neither strips the font nor adds a second span.
        final CharSequence title = menu.findItem(R.id.nav_wishes).getTitle();
        assertTrue(title instanceof Spanned
                && ((Spanned) title).getSpans(0, title.length(), CustomTypefaceSpan.class).length == 1);
    }
}
