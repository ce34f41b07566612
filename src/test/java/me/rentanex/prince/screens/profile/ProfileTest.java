/*
 * Robolectric tests drive the profile screens against the test server that the base case exposes
 * as server. They cover the user's own profile inside MainActivity, and ProfileActivity opened
 * with a wish, with a user plus wish text, or with a request. Each test first signs in through the
 * @Before method. That method keeps the signed-in server record in a field, so assertions can read
 * its hidden, performed and reported lists directly. Helpers build server state with real client
 * calls through call(), open screens with IntentMaster extras, and then check views, dialogs,
 * result codes and server collections.
 */
package me.rentanex.prince.screens.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.function.Consumer;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.dialogs.HotGirlDialogFragment;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.Request;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.screens.profile.another.ProfileActivity;
import me.rentanex.prince.screens.profile.my.NewWishActivity;
import me.rentanex.prince.serverapi.RequestManager;
import me.rentanex.prince.views.photos.PagerFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends PrinceTestCase {

    /**
     * Server-side record of the signed-in user. Tests change its photos and coordinates, and read
     * its lists to check what the screens sent.
     */
    private PrinceServer.UserRec me;

    @Before
    public void signIn() {
        signInWithFacebook("fb-100001:fb-token-100001");
        // Looked up only after sign-in, because the auth user id is known only once
        // signInWithFacebook has finished.
        me = server.users.get(BaseActivity.getAuthUserId());
    }

    @Test
    public void myProfileMakesAndChangesTheWish() {
        final MainActivity main = start(MainActivity.class);
        // Selecting the menu item directly, without opening the drawer, switches MainActivity to
        // the profile page.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_profile));
        // The profile page loads asynchronously, so the button is polled instead of being read
        // right after the selection.
        waitFor("my profile", () -> main.findViewById(R.id.btnChangeMake) != null);
        assertEquals(main.getString(R.string.btn_make_offer), text(main, R.id.btnChangeMake));

        main.findViewById(R.id.btnChangeMake).performClick();
        // The make button must start NewWishActivity for a result. Here that screen is not run,
        // and its answer is fed back by hand below.
        final IntentForResult make = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewWishActivity.class.getName(), make.intent.getComponent().getClassName());
        // NewWishActivity posts the wish and answers 105 with it.
        final Wish wish = postMyWish("Walk along the embankment");
        shadowOf(main).receiveResult(make.intent, 105, new Intent().putExtra("WishResult", wish));
        idle();
        assertEquals("Walk along the embankment", text(main, R.id.tvWish));
        assertEquals(main.getString(R.string.btn_change_offer), text(main, R.id.btnChangeMake));

        // Once a wish exists, the same button deletes it. The test waits for the label to revert,
        // then checks that the server dropped the wish.
        main.findViewById(R.id.btnChangeMake).performClick();
        waitFor("the make button", () -> text(main, R.id.btnChangeMake).equals(main.getString(R.string.btn_make_offer)));
        assertFalse(server.wishes.containsKey(wish.getId()));
        assertEquals("", text(main, R.id.tvWish));
    }

    @Test
    public void myProfileShowsThePhotosOfTheNewestUser() {
        // The photo is added before startApp so that the stored user already carries it.
        addPhoto(me);
        startApp(); // stores the user with that photo
        final MainActivity main = start(MainActivity.class);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_profile));
        waitFor("my profile", () -> main.findViewById(R.id.btnChangeMake) != null);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // The first pager page must point at the user's first photo id, found between "/photos/"
        // and a dot.
        assertTrue(firstPhoto(pager).contains("/photos/" + me.photos.get(0) + "."));

        // A photo added on another device comes with the user that the new wish's answer brings.
        server.photos.put("p-other", new byte[]{1});
        // Inserting at index 0 makes the new id the user's first photo, which the pager is
        // expected to show first once the user is refreshed.
        me.photos.add(0, "p-other");
        main.findViewById(R.id.btnChangeMake).performClick();
        final IntentForResult make = shadowOf(main).getNextStartedActivityForResult();
        // Unlike the first test, NewWishActivity really runs here, so its answer carries the user
        // as the server now returns it.
        final NewWishActivity newWish = Robolectric.buildActivity(NewWishActivity.class, make.intent).setup().get();
        ((EditText) newWish.findViewById(R.id.etOfferWish)).setText("Walk along the embankment");
        newWish.findViewById(R.id.btnDone).performClick();
        waitFor("the new wish", newWish::isFinishing);
        // The real result code and intent from NewWishActivity are handed back to MainActivity,
        // which must update the pager from them.
        shadowOf(main).receiveResult(make.intent, shadowOf(newWish).getResultCode(), shadowOf(newWish).getResultIntent());
        idle();
        assertTrue(firstPhoto(pager).contains("/photos/p-other."));
    }

    /**
     * Instantiates page 0 through the adapter and reads the image URL from the fragment's
     * arguments, so no photo has to load or render.
     */
    private static String firstPhoto(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getArguments().getString(PagerFragment.IMAGE_URL);
    }

    @Test
    public void hideAsTaskRootHidesOnServerOrSaysWhyNot() {
        // The wish of fixture user u1 is hidden through the button, and the profile must close
        // only after the server has recorded the hide.
        final String wishId = server.users.get("u1").wishId;
        final ProfileActivity profile = openProfile(getWish(wishId));
        profile.findViewById(R.id.btnHide).performClick();
        waitFor("the profile closed", profile::isFinishing);
        assertTrue(me.hidden.contains(wishId));

        // A wish that its owner deleted meanwhile: the screen says so and stays.
        final String goneId = server.users.get("u3").wishId;
        final ProfileActivity gone = openProfile(getWish(goneId));
        // Removed after the screen has loaded, so only the hide call meets the missing wish.
        server.wishes.remove(goneId);
        gone.findViewById(R.id.btnHide).performClick();
        // The alert is polled because the answer to the hide call arrives asynchronously.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gone.isFinishing());
    }

    @Test
    public void performSendsTheOffer() {
        // The signed-in user gets a photo first, as postMyWish also does before posting.
        addPhoto(me);
        final String wishId = server.users.get("u1").wishId;
        final ProfileActivity profile = openProfile(getWish(wishId));
        assertEquals("Have a cup of coffee together", text(profile, R.id.tvWish));

        profile.findViewById(R.id.btnPerform).performClick();
        waitFor("the snackbar", () -> profile.findViewById(R.id.snackbar_text) != null);
        assertEquals(profile.getString(R.string.snack_offer_sent), text(profile, R.id.snackbar_text));
        // After sending, the hide and perform row is hidden but keeps its space: INVISIBLE, not
        // GONE as in the chat case.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.llHidePerformButtons).getVisibility());
        assertTrue(me.performed.contains(wishId));
        // Exactly one request may exist, so a duplicate send would fail here.
        assertEquals(1, server.requests.size());
        assertEquals(102, shadowOf(profile).getResultCode());
    }

    @Test
    public void performOnHotUserAsksForPremiumInstead() {
        // MainActivity stores the subscription info that the premium check reads.
        start(MainActivity.class);
        // Polled until MainActivity has saved the subscription info, since the premium check on
        // this profile reads it.
        waitFor("the subscription info", () -> DataManager.getInstance().contains("SubscriptionInfo"));
        final ProfileActivity profile = openProfile(getWish(server.users.get("u2").wishId));
        // The u2 fixture must show the hot badge. That is the case in which perform opens the
        // premium dialog.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ivHot).getVisibility());

        profile.findViewById(R.id.btnPerform).performClick();
        idle();
        // The dialog is looked up by the class's simple name, which is the tag the screen must
        // show it under.
        assertTrue(profile.getSupportFragmentManager().findFragmentByTag(
                HotGirlDialogFragment.class.getSimpleName()) != null);
        // No offer reaches the server when the premium dialog appears instead.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void reportAsksReportsAndAnswers101() {
        final String wishId = server.users.get("u1").wishId;
        final ProfileActivity profile = openProfile(getWish(wishId));
        // The report action must be present when the profile is opened from a wish. The chat case
        // checks that it is absent.
        assertNotNull(profile.getToolbar().getMenu().findItem(R.id.action_report));

        shadowOf(profile).clickMenuItem(R.id.action_report);
        idle();
        assertEquals(profile.getString(R.string.you_would_like_report), dialogMessage());
        // The first alert only asks for confirmation. The report is sent only after its positive
        // button is clicked.
        clickPositive();
        waitFor("the success alert", () -> dialogMessage().equals(profile.getString(R.string.report_success)));
        assertTrue(me.reported.contains(wishId));
        // The second positive click, on the success alert, is what ends the screen.
        clickPositive();
        assertEquals(101, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void fromChatShowsThePartnerWithoutButtons() {
        // A chat opens the partner with the wish text as the second extra.
        final Wish wish = getWish(server.users.get("u1").wishId);
        // Opened with a user and a string instead of a wish, which the comment above says is how a
        // chat opens it.
        final ProfileActivity profile = openProfile(wish.getUser(), "See a film tonight");
        // startsWith leaves room for whatever the screen shows after the name and age.
        assertTrue(text(profile, R.id.tvName).startsWith("Maria, 24"));
        assertEquals("See a film tonight", text(profile, R.id.tvWish));
        assertEquals(View.GONE, profile.findViewById(R.id.llHidePerformButtons).getVisibility());
        assertNull(profile.getToolbar().getMenu().findItem(R.id.action_report));
    }

    @Test
    public void requestChatOpensTheNewChat() {
        final ProfileActivity profile = openRequest();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llRefuseChatButtons).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.llHidePerformButtons).getVisibility());
        assertTrue(text(profile, R.id.tvName).startsWith("Maria, 24"));
        // The distance text is the server's number, a space, then the km_from_you string. It
        // relies on the coordinates set in openRequest.
        assertEquals("1 " + profile.getString(R.string.km_from_you), text(profile, R.id.tvDistance));

        profile.findViewById(R.id.btnProfileChat).performClick();
        // One-slot array so the lambda can hand the started intent out of waitFor.
        final Intent[] next = new Intent[1];
        waitFor("the chat", () -> (next[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        // Opening the chat must create exactly one chat with u1 and remove the request.
        assertEquals(1, server.chats.size());
        final PrinceServer.ChatRec chat = server.chats.values().iterator().next();
        assertEquals(chat.id, ((Chat) IntentMaster.getExtra(next[0])).getId());
        assertEquals("u1", chat.otherId);
        assertTrue(server.requests.isEmpty());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void requestRefuseRemovesTheRequest() {
        final ProfileActivity profile = openRequest();

        // Refusing must remove the request, create no chat and close the profile.
        profile.findViewById(R.id.btnProfileRefuse).performClick();
        waitFor("the profile closed", profile::isFinishing);
        assertTrue(server.requests.isEmpty());
        assertTrue(server.chats.isEmpty());
    }

    /**
     * Ivan's own wish, as NewWishActivity posts it (the server wants a photo first), stored as
     * NewWishActivity stores it.
     */
    private Wish postMyWish(String text) {
        addPhoto(me);
        // Posted through the app's own RequestManager, so the wish comes back already parsed into
        // the client model.
        final Wish wish = call(cb -> rm().postWishes(token(), me.id, new TypedString(text), cb));
        // Saved under the same "Wish" key that NewWishTest reads back after a real post.
        DataManager.getInstance().save("Wish", wish);
        return wish;
    }

    /**
     * Maria (u1) has performed Ivan's wish; both have posted locations. Opens the request as the
     * requests list does.
     */
    private ProfileActivity openRequest() {
        // Coordinates for the signed-in user, so the request shown has a distance to u1.
        me.latitude = 59.93;
        me.longitude = 30.31;
        final Wish wish = postMyWish("See a film tonight");
        // The request is put straight into the server's list, without going through the perform
        // flow.
        final PrinceServer.RequestRec offer = new PrinceServer.RequestRec();
        offer.wishId = wish.getId();
        offer.userId = "u1";
        offer.created = Instant.now();
        server.requests.add(offer);

        // Read back through the client so the request's user and creation time come from the
        // server, as the requests list would get them.
        final ListResult<UserAndWishResult> requests = call(cb -> rm().getRequests(token(), me.id, cb));
        final Request request = new Request();
        request.setUser(requests.get(0).getUser());
        request.setCreated(requests.get(0).getCreated());
        // The last message is built here by hand, since it is not taken from the server answer.
        request.setLastMessage(new Message("wants to make your wish come true"));
        return openProfile(request);
    }

    private Wish getWish(String wishId) {
        return call(cb -> rm().getWish(token(), me.id, wishId, cb));
    }

    /**
     * Extras are packed by IntentMaster, and idle lets the screen's first loads finish before the
     * activity is returned.
     */
    private ProfileActivity openProfile(Object... extras) {
        final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                IntentMaster.createIntent(app(), ProfileActivity.class, extras)).setup().get();
        idle();
        return profile;
    }

    private static RequestManager rm() {
        return app().getRequestManager();
    }

    private static String token() {
        return BaseActivity.getAuthToken();
    }

    /**
     * Runs one server call and idles the main looper until it answers.
     */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Callback<T>> request) {
        // Either callback fills the single slot, so the wait ends only when a success brings a
        // non-null result or a failure arrives.
        final Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T result, Response response) {
                answer[0] = result;
            }

            @Override
            public void failure(RetrofitError error) {
                answer[0] = error;
            }
        });
        waitFor("the server's answer", () -> answer[0] != null);
        // A failure is rethrown so the test stops at the failed call, not at a later assertion.
        if (answer[0] instanceof RetrofitError) {
            throw (RetrofitError) answer[0];
        }
        return (T) answer[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test at once when no dialog has been shown yet.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the click's work runs before the caller checks the next dialog or result.
        idle();
    }
}
