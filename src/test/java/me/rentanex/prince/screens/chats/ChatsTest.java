/*
 * Robolectric tests of the chats-and-requests screen and the chat screen, run against the test
 * server's records for the signed-in account. signIn gives that account a wish, so requests and
 * chats can point at it. Tests seed requests or a chat with the request and chat helpers, then
 * open the screen with a section or with an intent from a real tap. They wait for the lists to
 * reach an expected size and lay them out so rows can be read. Row counts leave out extra adapter
 * items: a footer in a tab's list, and a header and a footer in a chat's messages.
 */
package me.rentanex.prince.screens.chats;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.intentmaster.IntentMaster;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.Instant;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.Request;
import me.rentanex.prince.model.User;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.screens.chat.ChatFragment;
import me.rentanex.prince.screens.profile.another.ProfileActivity;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests, chats and the chat of Ivan, whose wish others want to make.
 */
public class ChatsTest extends PrinceTestCase {

    /**
     * Server record of the signed-in account, found in signIn and used by the helpers for ids and
     * the wish.
     */
    private PrinceServer.UserRec ivan;

    @Before
    public void signIn() {
        signInWithFacebook("fb-100001:fb-token-100001");
        // The record is looked up by name among all seeded users because its id is needed below.
        for (PrinceServer.UserRec u : server.users.values()) {
            if (u.name.equals("Ivan")) {
                ivan = u;
            }
        }
        // Ivan's wish, as the server keeps it once he made one.
        final PrinceServer.WishRec wish = new PrinceServer.WishRec();
        wish.id = "w-ivan";
        wish.text = "Walk along the river";
        wish.userId = ivan.id;
        wish.created = Instant.now();
        server.wishes.put(wish.id, wish);
        // The wish id on the user record is what request and chat copy into their own wishId.
        ivan.wishId = wish.id;
    }

    @Test
    public void chatButtonOpensChatsAndPushZeroOpensRequests() {
        final MainActivity main = start(MainActivity.class);
        idle();
        // The chat button starts the chats screen, which opens on its chats tab.
        main.getBtnChat().performClick();
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatsRequestsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ChatsRequestsActivity.SECTION_CHATS, tab(open(intent)));

        // An intent whose extra is section 0, as a push opens the screen, must land on the
        // requests tab.
        final Intent push = IntentMaster.createIntent(app(), ChatsRequestsActivity.class, 0);
        assertEquals(ChatsRequestsActivity.SECTION_REQUESTS, tab(open(push)));
    }

    @Test
    public void requestsTabListsServerRequestsNewestFirst() {
        // Requests from 60 and 10 minutes ago. The newer one, from u3, must be row 0, and the
        // older one, from u1, row 1.
        request("u1", 60);
        request("u3", 10);
        final ChatsRequestsActivity activity = openSection(ChatsRequestsActivity.SECTION_REQUESTS);
        assertEquals(activity.getString(R.string.title_chats), activity.getToolbar().getTitle().toString());
        final RecyclerView list = list(activity, ChatsRequestsActivity.SECTION_REQUESTS, 2);

        assertEquals("Daria", text(list, 0, R.id.tvName));
        assertEquals("Maria", text(list, 1, R.id.tvName));
        assertEquals(activity.getString(R.string.want_make_your_wish_male), text(list, 0, R.id.tvMessage));

        // Tapping row 1 opens the profile of the older request's sender, with the whole request as
        // the extra.
        row(list, 1).performClick();
        final Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", ((Request) IntentMaster.getExtra(profile)).getUser().getId());
    }

    @Test
    public void emptyRequestsTabSaysWhyAndPullReloads() {
        final ChatsRequestsActivity activity = openSection(ChatsRequestsActivity.SECTION_REQUESTS);
        final BaseListFragment tab = fragment(activity, ChatsRequestsActivity.SECTION_REQUESTS);
        // With no request yet, the empty view shows the male wording for this account.
        final View empty = tab.getView().findViewById(R.id.vNoItems);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_offers_desc_male),
                ((TextView) empty.findViewById(R.id.tvNoOffersDesc)).getText().toString());

        request("u2", 1);
        // onRefresh is called directly instead of a pull gesture. The list then shows the new
        // request, and the empty view is hidden.
        tab.onRefresh();
        assertEquals("Elena", text(list(activity, ChatsRequestsActivity.SECTION_REQUESTS, 1), 0, R.id.tvName));
        assertFalse(empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void chatsTabListsChatsAndTapOpensChat() {
        // The chat row shows the partner and the last message, and a tap starts the chat screen
        // with the chat as its extra.
        final PrinceServer.ChatRec chat = chat();
        final ChatsRequestsActivity activity = openSection(ChatsRequestsActivity.SECTION_CHATS);
        final RecyclerView list = list(activity, ChatsRequestsActivity.SECTION_CHATS, 1);
        assertEquals("Maria", text(list, 0, R.id.tvName));
        assertEquals("Hello", text(list, 0, R.id.tvMessage));

        row(list, 0).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(chat.id, ((Chat) IntentMaster.getExtra(intent)).getId());
    }

    @Test
    public void chatShowsPartnersMessagesLeftAndMineRight() {
        chat();
        final ChatActivity activity = openChat(chatIntent());
        assertEquals("Maria", activity.getToolbar().getTitle().toString());
        // Position 0 is the header, so the partner's first message is at position 1 on the left
        // and the account's reply at position 2 on the right.
        final RecyclerView messages = messages(activity, 2);
        assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.lLeftMessage).getVisibility());
        assertEquals(View.GONE, row(messages, 1).findViewById(R.id.lRightMessage).getVisibility());
        assertEquals("Hi", text(messages, 1, R.id.tvMessageLeft));
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.lRightMessage).getVisibility());
        assertEquals("Hello", text(messages, 2, R.id.tvMessageRight));
    }

    @Test
    public void sendPostsCollapsedTextAndAppendsIt() {
        final PrinceServer.ChatRec chat = chat();
        final ChatActivity activity = openChat(chatIntent());
        messages(activity, 2);
        final EditText etMessage = (EditText) activity.findViewById(R.id.etMessage);
        final View btnSend = activity.findViewById(R.id.btnSend);
        // Send starts disabled with an empty field. Text of only spaces and line breaks keeps it
        // disabled, so that click sends nothing.
        assertFalse(btnSend.isEnabled());

        etMessage.setText(" \n ");
        btnSend.performClick();
        assertFalse(btnSend.isEnabled());

        // Runs of spaces and line breaks collapse to one space, and the ends are trimmed. "  See
        // you\n\n at   six " becomes "See you at six", which the server stores at message index 2
        // and the list shows at position 3, after the header.
        etMessage.setText("  See you\n\n at   six ");
        assertTrue(btnSend.isEnabled());
        btnSend.performClick();
        final RecyclerView messages = messages(activity, 3);
        assertEquals("See you at six", chat.messages.get(2).text);
        assertEquals(ivan.id, chat.messages.get(2).from);
        assertEquals("See you at six", text(messages, 3, R.id.tvMessageRight));
        // After sending, the field is cleared and the button is disabled again.
        assertEquals("", etMessage.getText().toString());
        assertFalse(btnSend.isEnabled());
        // What is written stays out of the logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("See you"));
        }
    }

    @Test
    public void broadcastMessageForOpenChatIsAppended() {
        final PrinceServer.ChatRec chat = chat();
        final Intent intent = chatIntent();
        final ChatActivity activity;
        // One that comes while the chat's first load is on its way is in what that load brings.
        synchronized (server) {
            activity = openChat(intent);
            chat.messages.add(message("I am here", "u1"));
            final Message early = new Message("I am here");
            early.setFrom("u1");
            app().sendBroadcast(IntentMaster.createIntent(ChatFragment.BROADCAST_ACTION_MESSAGE, early));
            idle();
        }
        assertEquals("I am here", text(messages(activity, 3), 3, R.id.tvMessageLeft));
        // A broadcast after the load is appended as the fourth message, at position 4.
        final Message message = new Message("Where are you?");
        message.setFrom("u1");
        app().sendBroadcast(IntentMaster.createIntent(ChatFragment.BROADCAST_ACTION_MESSAGE, message));
        idle();
        assertEquals("Where are you?", text(messages(activity, 4), 4, R.id.tvMessageLeft));
    }

    @Test
    public void partnerWithoutPhotosIsListedAndChattedWith() {
        final PrinceServer.ChatRec chat = chat();
        // The partner and the first message's sender are both switched to u5, so the chat stays
        // consistent for a partner without photos. The title then shows that partner's name.
        chat.otherId = "u5"; // Boris, who has no photos
        chat.messages.get(0).from = "u5";
        final ChatActivity activity = openChat(chatIntent());
        assertEquals("Boris", activity.getToolbar().getTitle().toString());
        assertEquals("Hi", text(messages(activity, 2), 1, R.id.tvMessageLeft));
    }

    @Test
    public void closeLeavesChatOnServer() {
        final PrinceServer.ChatRec chat = chat();
        final ChatActivity activity = openChat(chatIntent());
        messages(activity, 2);
        // The close menu item asks for confirmation; the positive answer closes the chat on the
        // server and finishes the screen.
        shadowOf(activity).clickMenuItem(R.id.action_close_chat);
        final AlertDialog question = (AlertDialog) alert(activity.getString(R.string.are_you_sure_close));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the chat to close", activity::isFinishing);
        assertTrue(chat.closed);
    }

    @Test
    public void profileMenuShowsPartnerWithTheWish() {
        chat();
        final ChatActivity activity = openChat(chatIntent());
        messages(activity, 2);
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        final Intent[] profile = new Intent[1];
        waitFor("the profile", () -> (profile[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
        // The profile intent carries the partner u1 as its first extra and the wish text as extra
        // 1. The profile activity is only created, not taken through its lifecycle, before that
        // extra is read from it.
        assertEquals("u1", ((User) IntentMaster.getExtra(profile[0])).getId());
        assertEquals("Walk along the river", IntentMaster.getExtra(
                Robolectric.buildActivity(ProfileActivity.class, profile[0]).get(), 1));
    }

    @Test
    public void chatClosedOnServerAnswersWithClosedAlert() {
        final PrinceServer.ChatRec chat = chat();
        final Intent intent = chatIntent();
        // The chat is closed on the server after the tap's intent is built but before the chat
        // screen opens. The list still shows the chat, while the chat screen meets a closed one.
        chat.closed = true;
        final ChatActivity activity = openChat(intent);
        final AlertDialog alert = (AlertDialog) alert(activity.getString(R.string.chat_is_closed));
        // Confirming the closed-chat alert finishes the screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Each request points at the account's wish and is dated minutesAgo before now, which sets its
     * place in the newest-first list.
     */
    private void request(String userId, int minutesAgo) {
        final PrinceServer.RequestRec r = new PrinceServer.RequestRec();
        r.wishId = ivan.wishId;
        r.userId = userId;
        r.created = Instant.now().minus(Duration.ofMinutes(minutesAgo));
        server.requests.add(r);
    }

    /** Ivan's open chat with Maria (u1), who wrote first. */
    private PrinceServer.ChatRec chat() {
        // The id is fixed, so a second call would replace the first record in the map. The chat
        // began 5 minutes ago and stays active for 4 hours from then.
        final PrinceServer.ChatRec c = new PrinceServer.ChatRec();
        c.id = "c-ivan";
        c.wishId = ivan.wishId;
        c.ownerId = ivan.id;
        c.otherId = "u1";
        c.created = Instant.now().minus(Duration.ofMinutes(5));
        c.activeTill = c.created.plus(Duration.ofHours(4));
        c.messages.add(message("Hi", "u1"));
        c.messages.add(message("Hello", ivan.id));
        server.chats.put(c.id, c);
        return c;
    }

    /**
     * Builds a server message record stamped with the current time.
     */
    private static PrinceServer.MessageRec message(String text, String from) {
        final PrinceServer.MessageRec m = new PrinceServer.MessageRec();
        m.text = text;
        m.from = from;
        m.created = Instant.now();
        return m;
    }

    /** The chat screen the chats tab opens on a tap. */
    private Intent chatIntent() {
        // The intent comes from a real tap on the only chats row, so it carries the chat as the
        // app packs it.
        final ChatsRequestsActivity activity = openSection(ChatsRequestsActivity.SECTION_CHATS);
        row(list(activity, ChatsRequestsActivity.SECTION_CHATS, 1), 0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ChatActivity openChat(Intent intent) {
        // setup runs the chat screen through its lifecycle up to resumed before it is returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The chat's list once it holds the given number of messages (header and footer not counted). */
    private static RecyclerView messages(ChatActivity activity, int count) {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.vRecycler);
        // The header and footer add two items, so a count of 2 waits for four.
        waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count + 2);
        return laidOut(list);
    }

    private ChatsRequestsActivity openSection(int section) {
        return open(IntentMaster.createIntent(app(), ChatsRequestsActivity.class, section));
    }

    private static ChatsRequestsActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatsRequestsActivity.class, intent).setup().get();
    }

    private static ViewPager pager(ChatsRequestsActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vPager);
    }

    /** The selected tab, which must be the pager's page. */
    private static int tab(ChatsRequestsActivity activity) {
        // The tab bar and the pager must agree; the pager's current item is the section returned.
        assertEquals(pager(activity).getCurrentItem(),
                ((TabLayout) activity.findViewById(R.id.lTabs)).getSelectedTabPosition());
        return pager(activity).getCurrentItem();
    }

    private static BaseListFragment fragment(ChatsRequestsActivity activity, int section) {
        // The section's fragment is fetched through the pager adapter's instantiateItem, with the
        // pager as the container.
        return (BaseListFragment) ((PagerAdapter) pager(activity).getAdapter()).instantiateItem(pager(activity), section);
    }

    /** The tab's list once it shows the given number of rows (the footer not counted). */
    private static RecyclerView list(ChatsRequestsActivity activity, int section, int rows) {
        final BaseListFragment tab = fragment(activity, section);
        // One footer item is counted with the rows, so 2 rows wait for three items.
        waitFor("the list", () -> tab.getAdapter() != null && tab.getAdapter().getItemCount() == rows + 1);
        return laidOut(tab.getRecyclerView());
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 720 by 1280 measure and layout makes the list bind its visible rows, since
        // nothing draws on this host. Without it, findViewHolderForAdapterPosition finds no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only positions bound by the last layout have a holder; any other position gives null
        // here, and reading itemView then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static Dialog alert(String message) {
        // Waits for the latest dialog to be showing, then requires its message to equal the given
        // text exactly.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
