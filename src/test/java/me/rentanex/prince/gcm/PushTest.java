/*
 * Tests push handling against the local server. Each test signs in through the sign-in screen and
 * sets up records directly in the server's maps. It then feeds pushes to PrinceGcmListenerService
 * and checks the notification posted, the intent its tap would start, or the dialog and chat the
 * main screen shows. The helpers depend on the field holding the signed-in user's id, which signIn
 * sets, so every test calls signIn first.
 */
package me.rentanex.prince.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.dialogs.NewChatDialogFragment;
import me.rentanex.prince.dialogs.NewRequestDialogFragment;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.SplashActivity;
import me.rentanex.prince.screens.auth.AuthActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.base.BaseRecyclerAdapter;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.screens.chats.ChatsRequestsActivity;
import me.rentanex.prince.screens.profile.another.ProfileActivity;
import me.rentanex.prince.screens.profile.my.NewWishActivity;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: the notification each type posts and the screen its tap opens, messages for the open
 * chat, the match dialogs, and the push token. Ivan is signed in; Maria (u1) has a wish.
 */
public class PushTest extends PrinceTestCase {
    private static final String IVAN = "fb-100001:fb-token-100001";

    private String ivan;

    /**
     * Signs Ivan in; the sign-in screen is then paused, as Android does when the next one opens,
     * so that only the screens a test opens are in front.
     */
    private void signIn() {
        System.setProperty("prince.fb.account", IVAN);
        passThrough(AuthActivity.class, auth -> auth.findViewById(R.id.btnFbLogin).performClick());
        ivan = BaseActivity.getAuthUserId();
    }

    /**
     * Builds the screen through its full start, runs the action, and waits until the screen starts
     * another activity. It then pauses and stops the screen so that it no longer stays resumed.
     */
    private static <T extends Activity> void passThrough(Class<T> screen, Consumer<T> action) {
        final ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        action.accept(controller.get());
        waitFor("the next screen", () -> shadowOf(controller.get()).getNextStartedActivity() != null);
        controller.pause().stop();
    }

    /**
     * Ivan has a wish that Maria wants to make; the app learns of his wish when it starts again.
     */
    private void requestFromMaria() {
        final PrinceServer.WishRec wish = new PrinceServer.WishRec();
        wish.id = "w-ivan";
        wish.text = "Walk along the river";
        wish.userId = ivan;
        wish.created = Instant.now();
        server.wishes.put(wish.id, wish);
        server.users.get(ivan).wishId = wish.id;
        // The request names the wish and u1 as the requester; the dialog tests later read
        // server.requests to see whether the app kept, accepted or refused it.
        final PrinceServer.RequestRec request = new PrinceServer.RequestRec();
        request.wishId = wish.id;
        request.userId = "u1";
        request.created = Instant.now();
        server.requests.add(request);
        // The empty action lets the splash run untouched until it opens its next screen.
        passThrough(SplashActivity.class, splash -> { });
    }

    /**
     * Maria has started a chat on her wish, which Ivan wanted to make.
     */
    private String chatWithMaria() {
        final PrinceServer.ChatRec chat = new PrinceServer.ChatRec();
        chat.id = "c-maria";
        chat.wishId = mariasWish();
        chat.ownerId = "u1";
        // u1 owns the chat and the signed-in user is the other side, the reverse of a chat the app
        // starts itself.
        chat.otherId = ivan;
        chat.created = Instant.now();
        // The chat stays active for four hours from its creation; for example, one created at
        // 10:00 is active until 14:00.
        chat.activeTill = chat.created.plus(Duration.ofHours(4));
        server.chats.put(chat.id, chat);
        return chat.id;
    }

    private String mariasWish() {
        return server.users.get("u1").wishId;
    }

    /**
     * Builds the intent the listener receives: fixed from, alert and alert_text extras plus the
     * type, then data read as key, value pairs. An odd number of data strings throws
     * ArrayIndexOutOfBoundsException at data[i + 1].
     */
    private static void push(String type, String... data) {
        final Intent intent = new Intent().putExtra("from", "sender").putExtra("type", type)
                .putExtra("alert", "Prince").putExtra("alert_text", type);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // create and then startCommand hand the intent to the service as a start would, with start
        // id 1.
        Robolectric.buildService(PrinceGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Pushes and answers the intent that a tap on the new notification starts.
     */
    private static Intent tapTarget(String type, String... data) {
        // Copies the current notifications so the new one can be found by difference, and later
        // posts don't alter the copy.
        final List<Notification> before = new ArrayList<>(notifications().getAllNotifications());
        push(type, data);
        waitFor(type + " notification", () -> notifications().size() > before.size());
        for (Notification notification : notifications().getAllNotifications()) {
            if (!before.contains(notification)) {
                // contentIntent is a PendingIntent, and its shadow returns the Intent it would
                // start.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Waits until a dialog fragment tagged with the class's simple name is attached, then returns
     * it; the dialogs are found by that tag.
     */
    private static <T extends DialogFragment> T shown(BaseActivity screen, Class<T> type) {
        waitFor(type.getSimpleName(),
                () -> screen.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private static Intent opened(Activity screen, Class<?> next) {
        final Intent[] intent = new Intent[1];
        // Each getNextStartedActivity call takes one intent off the queue, so started intents for
        // other classes are dropped while polling for the wanted one.
        waitFor(next.getSimpleName(), () -> (intent[0] = shadowOf(screen).getNextStartedActivity()) != null
                && intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(next.getName()));
        return intent[0];
    }

    @Test
    public void eachTypeNotifiesWithItsScreen() {
        signIn();
        // Each tapTarget posts one push and returns the intent its notification would open.
        // chat_is_closed leads to ChatsRequestsActivity with extra 1, while want_to_perform_wish
        // leads there with extra 0.
        final Intent wish = tapTarget("favorite_newwish", "wish_id", mariasWish());
        assertScreen(ProfileActivity.class, wish);
        assertEquals(mariasWish(), ((Wish) IntentMaster.getExtra(wish)).getId());
        final Intent chats = tapTarget("chat_is_closed", "chat_id", "c-gone");
        assertScreen(ChatsRequestsActivity.class, chats);
        assertEquals(1, IntentMaster.getExtra(chats));
        assertScreen(NewWishActivity.class, tapTarget("create_wish"));
        assertScreen(MainActivity.class, tapTarget("news"));

        // A wish gone from the server posts nothing.
        final int posted = notifications().size();
        push("favorite_newwish", "wish_id", "w-gone");
        // The condition turns true only once a second has passed. This gives the service time to
        // look up the unknown wish before the count is compared.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("the wish's answer", () -> System.currentTimeMillis() > end);
        assertEquals(posted, notifications().size());
    }

    @Test
    public void messageForOpenChatGoesIntoIt() {
        signIn();
        final String chatId = chatWithMaria();
        final Intent tap = tapTarget("chat_message", "chat_id", chatId, "user_id", "u1", "text", "Hi");
        assertScreen(ChatActivity.class, tap);
        assertEquals(chatId, ((Chat) IntentMaster.getExtra(tap)).getId());

        // The chat loads its messages when its view is made and again on resume.
        final ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, tap).create().start();
        final RecyclerView messages = (RecyclerView) chat.get().findViewById(R.id.vRecycler);
        waitFor("the messages", () -> messages.getAdapter() != null);
        // The adapter object marks the first load; a different adapter after resume shows that the
        // second load has arrived.
        final Object loaded = messages.getAdapter();
        chat.postCreate(null).resume().visible();
        waitFor("the messages again", () -> messages.getAdapter() != loaded);
        // Counted before the push, so the final check shows that the message for the chat on
        // screen added no notification.
        final int posted = notifications().size();
        push("chat_message", "chat_id", chatId, "user_id", "u1", "text", "Are you there?");
        waitFor("the message in the chat", () -> {
            // Scans the adapter's items for a message whose text equals the pushed one, skipping
            // null entries.
            for (Object message : ((BaseRecyclerAdapter<?, ?>) messages.getAdapter()).getItems()) {
                if (message != null && ((Message) message).getText().equals("Are you there?")) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(posted, notifications().size());
    }

    private NewRequestDialogFragment requestDialog(MainActivity main) {
        // The push carries an empty chat_id and u1 as the sender.
        final Intent tap = tapTarget("want_to_perform_wish", "chat_id", "", "user_id", "u1");
        assertScreen(ChatsRequestsActivity.class, tap);
        assertEquals(0, IntentMaster.getExtra(tap));
        return shown(main, NewRequestDialogFragment.class);
    }

    @Test
    public void newRequestDialogStartsChat() {
        signIn();
        requestFromMaria();
        final MainActivity main = start(MainActivity.class);
        requestDialog(main).getDialog().findViewById(R.id.btnStartChat).performClick();

        final Chat chat = (Chat) IntentMaster.getExtra(opened(main, ChatActivity.class));
        assertEquals("u1", chat.getUser().getId());
        // The chat the app creates is owned by the signed-in user, the reverse of chatWithMaria,
        // where u1 owns it.
        assertEquals(ivan, server.chats.get(chat.getId()).ownerId);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void newRequestDialogRefusesOrPutsOff() {
        signIn();
        requestFromMaria();
        final MainActivity main = start(MainActivity.class);
        final NewRequestDialogFragment later = requestDialog(main);
        later.getDialog().findViewById(R.id.btnLater).performClick();
        // Idling lets the dismissal run before the checks, which show that the request is still on
        // the server.
        idle();
        assertNull(later.getDialog());
        assertEquals(1, server.requests.size());

        final NewRequestDialogFragment refuse = requestDialog(main);
        refuse.getDialog().findViewById(R.id.btnRefuse).performClick();
        // The refusal is checked on the server: the request is removed and no chat is created.
        waitFor("the refusal", () -> server.requests.isEmpty());
        assertTrue(server.chats.isEmpty());
    }

    @Test
    public void newChatDialogOpensChat() {
        signIn();
        final String chatId = chatWithMaria();
        final MainActivity main = start(MainActivity.class);
        // For start_chat, the tap's extra is the chat itself, and the dialog on the main screen
        // then opens that same chat.
        final Intent tap = tapTarget("start_chat", "chat_id", chatId, "wish_id", mariasWish());
        assertEquals(chatId, ((Chat) IntentMaster.getExtra(tap)).getId());

        shown(main, NewChatDialogFragment.class).getDialog().findViewById(R.id.btnStartChat).performClick();
        assertEquals(chatId, ((Chat) IntentMaster.getExtra(opened(main, ChatActivity.class))).getId());
    }

    @Test
    public void registrationStoresPushToken() {
        signIn();
        final MainActivity main = start(MainActivity.class);
        // The main screen asks for the registration service while it starts; here the service is
        // only captured and not run, so no token is stored yet.
        final Intent registration = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        assertNull(DataManager.getInstance().loadString("push_token"));

        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        assertNotNull(DataManager.getInstance().loadString("push_token"));
    }
}
