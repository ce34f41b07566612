/*
 * Turns incoming push messages into app state, in-app broadcasts and system notifications.
 * onMessageReceived reads the type, photo and alert fields from the bundle. For some types it
 * first runs a side effect: it caches a new chat or offer and broadcasts it, or forwards a chat
 * message to the open chat screen. It then always calls loadBitmapAndShowNotification, which loads
 * the photo on the main thread and passes it to showNotification. showNotification picks the
 * activity a tap should open, sometimes only after a chat-list or wish request completes, and
 * notify posts the notification. The shared uiHandler is set at the start of each message and used
 * by the loading and notify steps.
 */
package me.rentanex.prince.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.google.android.gms.gcm.GcmListenerService;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.screens.chat.ChatFragment;
import me.rentanex.prince.screens.chats.ChatsRequestsActivity;
import me.rentanex.prince.screens.profile.another.ProfileActivity;
import me.rentanex.prince.screens.profile.my.NewWishActivity;
import me.rentanex.prince.services.ChatService;
import me.rentanex.prince.services.WishService;

import org.joda.time.DateTime;

public class PrinceGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Values of the type key in the bundle; showNotification maps each of these ten to a tap
     * target, and any other value opens MainActivity.
     */
    public static final String TYPE_START_CHAT = "start_chat";
    public static final String TYPE_CHAT_MESSAGE = "chat_message";
    public static final String TYPE_CHAT_IS_CLOSED = "chat_is_closed";
    public static final String TYPE_NEW_WISHES = "new_wishes";
    public static final String TYPE_CREATE_WISH = "create_wish";
    public static final String TYPE_FAVORITE_NEWWISH = "favorite_newwish";
    public static final String TYPE_BAD_WISH = "bad_wish";
    public static final String TYPE_WANT_TO_PERFORM_WISH = "want_to_perform_wish";
    public static final String TYPE_CHAT_EXPIRATION = "chat_expiration";
    public static final String TYPE_CHAT_TIMELIMIT = "chat_timelimit";


    /**
     * Keys read from the incoming bundle; chat_id is also compared with the chat id that the chat
     * screen saves as current.
     */
    public static final String DATA_CHAT_ID = "chat_id";
    public static final String DATA_USER_ID = "user_id";
    public static final String DATA_MSG_ID = "msg_id";
    public static final String DATA_WISH_ID = "wish_id";
    public static final String DATA_TEXT = "text";
    public static final String DATA_ALERT = "alert";
    public static final String DATA_ALERT_TEXT = "alert_text";
    public static final String DATA_TYPE = "type";
    public static final String DATA_PHOTO = "photo";

    /**
     * Filled in onCreate through the application's services component; mChatService supplies the
     * chat list for chat-type taps and wishService loads wishes for wish-type taps.
     */
    @Inject ChatService mChatService;
    @Inject WishService wishService;
    /**
     * Main-thread handler, recreated on every message in onMessageReceived, so notify and
     * loadBitmapAndShowNotification only work after a message has arrived.
     */
    private Handler uiHandler;

    @Override
    public void onCreate()
    {
        // Injection runs after super.onCreate, so both service fields are set before any message
        // callback reads them.
        super.onCreate();
        ((PrinceApplication)getApplication()).getServicesComponent().inject(this);
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        uiHandler = new Handler(Looper.getMainLooper());

        String type = data.getString(DATA_TYPE);
        String photo = data.getString(DATA_PHOTO);
        String title = data.getString(DATA_ALERT);
        String message = data.getString(DATA_ALERT_TEXT);

        // Side effects run before the notification is scheduled; start-chat and offer data are
        // fetched and cached asynchronously, and a chat message reaches the screen only if its
        // chat is open.
        if (type.equals(TYPE_START_CHAT)) {

            onStartChat(data.getString(DATA_CHAT_ID), data.getString(DATA_WISH_ID));

        } else if (type.equals(TYPE_CHAT_MESSAGE)) {

            onNewMessage(data);
        } else if (type.equals(TYPE_WANT_TO_PERFORM_WISH)) {

            onNewOffer(data.getString(DATA_CHAT_ID), data.getString(DATA_USER_ID));
        }

        // Reached for every type, including chat messages; showNotification then drops a message
        // whose chat is already open.
        loadBitmapAndShowNotification(data, title, type, message, photo);
    }

    /**
     * The photo load and the rest of the notification path run on the main thread through
     * uiHandler; a null or empty photo skips loading and falls back to the launcher icon later.
     */
    private void loadBitmapAndShowNotification(final Bundle data, final String title, final String type, final String message, final String photo) {
        uiHandler.post(() -> {
            if (!TextUtils.isEmpty(photo)) {

                Log.d(TAG, "Photo: " + photo);

                // The requested address is the photo value with the size suffix appended, e.g.
                // photo "abc" requests "abc.128x128".
                Utils.loadFrescoBitmap(PrinceGcmListenerService.this, photo + ".128x128", new BaseBitmapDataSubscriber() {

                    @Override
                    public void onNewResultImpl(@Nullable Bitmap bitmap) {

                        // Fresco recycles its bitmap after this callback, and the notification
                        // may be built later (after a network call), so a copy is handed on.
                        showNotification(title, message, type, data,
                                bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    }

                    // A failed load still shows the notification, just without the sender photo.
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        showNotification(title, message, type, data, null);
                    }
                });
            } else {
                showNotification(title, message, type, data, null);
            }
        });
    }

    /**
     * Fetches the offering user together with their wish and stores the wish, the user and the
     * chat id under the new-request keys, then broadcasts BROADCAST_NEW_REQUEST so an open screen
     * can react; this happens only in onSuccess.
     */
    private void onNewOffer(final String chatId, final String userId) {
        ((PrinceApplication)getApplication()).getRequestManager().getUser(
                BaseActivity.getAuthToken(),
                BaseActivity.getAuthUserId(),
                userId, new RetrofitCallback<UserAndWishResult>() {

                    @Override
                    public void onSuccess(UserAndWishResult data, int code) {

                        DataManager.getInstance().save("hasNewRequest", true);
                        // The wish is rebuilt from the result and given the user from the same
                        // result before it is saved.
                        Wish wish = new Wish(data.getWish());
                        wish.setUser(data.getUser());
                        DataManager.getInstance().save("NewRequestWish", wish);
                        DataManager.getInstance().save("newRequestChatId", chatId);

                        final Intent intent = new Intent(BaseActivity.BROADCAST_NEW_REQUEST);

                        sendBroadcast(intent);
                    }
                });
    }

    /**
     * Process-wide counter that gives each notification a fresh id starting at 1; notify also uses
     * the id as the PendingIntent request code, so each notification keeps its own tap intent.
     */
    public static class NotificationID {
        private final static AtomicInteger counter = new AtomicInteger(0);

        public static int getID() {
            return counter.incrementAndGet();
        }
    }

    /**
     * Forwards the message only when its chat is the one the chat screen saved as current;
     * otherwise it returns and the notification path handles the message alone.
     */
    private void onNewMessage(Bundle data) {
        String chatId = data.getString(DATA_CHAT_ID);

        String currentChatId = DataManager.getInstance().loadString(ChatFragment.KEY_CURRENT_CHAT_ID);
        if (TextUtils.isEmpty(currentChatId) || !currentChatId.equals(chatId)) {

            return;
        }

        Message message = new Message(data.getString(DATA_TEXT));
        message.setFrom(data.getString(DATA_USER_ID));
        // The creation time is taken on the device at receipt, not read from the bundle.
        message.setCreated(DateTime.now().toString());
        Intent intent = IntentMaster.createIntent(ChatFragment.BROADCAST_ACTION_MESSAGE, message);

        sendBroadcast(intent);
    }

    /**
     * Loads the wish by id, saves it with the chat id under the new-chat keys and broadcasts
     * BROADCAST_NEW_CHAT; all of this happens only in onSuccess.
     */
    private void onStartChat(String chatId, final String wishId) {

        ((PrinceApplication)getApplication()).getRequestManager().getWish(
                BaseActivity.getAuthToken(),
                BaseActivity.getAuthUserId(),
                wishId,
                new RetrofitCallback<Wish>() {
                    @Override
                    public void onSuccess(Wish data, int code) {

                        DataManager.getInstance().save("hasNewChat", true);
                        DataManager.getInstance().save("NewChatWish", data);
                        DataManager.getInstance().save("newChatId", chatId);

                        final Intent intent = new Intent(BaseActivity.BROADCAST_NEW_CHAT);

                        sendBroadcast(intent);
                    }
                });
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message  GCM message received.
     * @param photo    large icon, or null to use the launcher icon
     */
    private void showNotification(final String title, final String message, final String type, final Bundle data, final Bitmap photo) {

        // Falls back to the launcher icon when no photo was loaded.
        final Bitmap finalPhoto = photo == null? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher): photo;
        // One-element array, so the anonymous callback and the lambda below can assign the tap
        // target.
        final Intent[] intent = {null};

        String chatId = data.getString(DATA_CHAT_ID);

        String currentChatId = DataManager.getInstance().loadString(ChatFragment.KEY_CURRENT_CHAT_ID);

        // Branch order matters: the open-chat check for chat messages comes before the general
        // chat branch, otherwise a message in the visible chat would still raise a notification.
        if (type.equals(TYPE_WANT_TO_PERFORM_WISH)) {

            intent[0] = IntentMaster.createIntent(this, ChatsRequestsActivity.class, ChatsRequestsActivity.SECTION_REQUESTS);

        } else if (type.equals(TYPE_CHAT_MESSAGE) && !TextUtils.isEmpty(currentChatId) && currentChatId.equals(chatId)) {

            return;
        } else if (type.equals(TYPE_START_CHAT) || type.equals(TYPE_CHAT_MESSAGE) || type.equals(TYPE_CHAT_EXPIRATION)) {

            // Chat-type notifications wait for the chat list so the tap can open the exact chat;
            // the method returns early and notify runs from the callback.
            mChatService.getChats(new RetrofitCallback<ListResult<Chat>>() {

                @Override
                public void onSuccess(ListResult<Chat> answer, int code) {

                    // Default target is the chats list; replaced by the chat itself when it is
                    // found in the list.
                    intent[0] = IntentMaster.createIntent(PrinceGcmListenerService.this, ChatsRequestsActivity.class,
                            ChatsRequestsActivity.SECTION_CHATS);

                    // Matching is by chat id: e.g. chat_id "42" with chats 7 and 42 opens
                    // ChatActivity for chat 42, while no match keeps the chats-list intent.
                    if (answer != null && answer.size() != 0) {
                        for (Chat chat : answer) {
                            if (chat.getId().equals(chatId)) {
                                intent[0] = IntentMaster.createIntent(PrinceGcmListenerService.this, ChatActivity.class, chat);

                                if (type.equals(TYPE_START_CHAT)) {
                                    // Clears the hasNewChat flag set by onStartChat once the
                                    // started chat is found, since this notification opens it
                                    // directly.
                                    DataManager.getInstance().save("hasNewChat", false);
                                }

                                break;
                            }
                        }
                    }

                    PrinceGcmListenerService.this.notify(title, message, intent[0], finalPhoto, type);
                }
            });

            return;
        } else if (type.equals(TYPE_CHAT_IS_CLOSED) || type.equals(TYPE_CHAT_TIMELIMIT)) {

            // Closed or time-limited chats open the chats section rather than a single chat.
            intent[0] = IntentMaster.createIntent(PrinceGcmListenerService.this, ChatsRequestsActivity.class,
                    ChatsRequestsActivity.SECTION_CHATS);
        } else if (type.equals(TYPE_BAD_WISH) || type.equals(TYPE_CREATE_WISH)) {

            intent[0] = new Intent(this, NewWishActivity.class);
        } else if (type.equals(TYPE_FAVORITE_NEWWISH) || type.equals(TYPE_NEW_WISHES)) {

            final String wishId = data.getString(DATA_WISH_ID);
            // Notification is shown only once the wish loads; a failed load shows nothing.
            wishService.getWish(wishId)
                    .subscribe(wish -> {
                        intent[0] = IntentMaster.createIntent(PrinceGcmListenerService.this, ProfileActivity.class, wish);
                        notify(title, message, intent[0], finalPhoto, type);
                    }, Throwable::printStackTrace);

            return;
        } else {
            // Only types outside the ten constants reach this branch.
            intent[0] = new Intent(this, MainActivity.class);
        }

        notify(title, message, intent[0], finalPhoto, type);
    }



    /**
     * Records through uiHandler that the app may be opened from a notification and of which type,
     * posts the notification under a new id, then logs an analytics event if the app is marked as
     * running.
     */
    private void notify(String title, String message, Intent intent, Bitmap photo, final String type) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                DataManager.getInstance().save("fromNotification", true);
                DataManager.getInstance().save("notificationType", type);
            }
        });

        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the target activity to the top
        // and clears the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final int notifyId = NotificationID.getID();
        // FLAG_ONE_SHOT lets the PendingIntent fire only once; with the unique request code, each
        // notification's tap is independent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.img_1)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        if (photo != null) {
            notificationBuilder.setLargeIcon(photo);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notifyId, notificationBuilder.build());

        // The event fires only when the AppIsRunning flag is set and records the type and the
        // current hour, e.g. 14 for a push received at 14:30.
        if (DataManager.getInstance().loadBool("AppIsRunning")) {

            Map<String, String> mapParameters = new HashMap<>();
            mapParameters.put("type", type);
            mapParameters.put("hour", "" + DateTime.now().getHourOfDay());
            Analytics.getInstance().trackEvent(this, "PUSH_INSIDE_APP", mapParameters);
        }
    }
}
