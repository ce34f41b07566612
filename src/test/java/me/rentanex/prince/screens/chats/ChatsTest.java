package me.rentanex.prince.screens.chats;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belmemex.intentmaster.IntentMaster;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.Instant;

import me.rentanex.prince.PrinceTestCase;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Request;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.screens.profile.another.ProfileActivity;

import server.PrinceServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests and chats: the tabs list what the server holds for Ivan, whose wish others want to make.
 */
public class ChatsTest extends PrinceTestCase {

    private PrinceServer.UserRec ivan;

    @Before
    public void signIn() {
        signInWithFacebook("fb-100001:fb-token-100001");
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
        ivan.wishId = wish.id;
    }

    @Test
    public void chatButtonOpensChatsAndPushZeroOpensRequests() {
        final MainActivity main = start(MainActivity.class);
        idle();
        main.getBtnChat().performClick();
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatsRequestsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ChatsRequestsActivity.SECTION_CHATS, pager(open(intent)).getCurrentItem());

        final Intent push = IntentMaster.createIntent(app(), ChatsRequestsActivity.class, 0);
        assertEquals(ChatsRequestsActivity.SECTION_REQUESTS, pager(open(push)).getCurrentItem());
    }

    @Test
    public void requestsTabListsServerRequestsNewestFirst() {
        request("u1", 60);
        request("u3", 10);
        final ChatsRequestsActivity activity = openSection(ChatsRequestsActivity.SECTION_REQUESTS);
        final RecyclerView list = list(activity, 0, 2);

        assertEquals("Daria", text(list, 0, R.id.tvName));
        assertEquals("Maria", text(list, 1, R.id.tvName));
        assertEquals(activity.getString(R.string.want_make_your_wish_male), text(list, 0, R.id.tvMessage));

        list.getChildAt(1).performClick();
        final Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u1", ((Request) IntentMaster.getExtra(profile)).getUser().getId());
    }

    private void request(String userId, int minutesAgo) {
        final PrinceServer.RequestRec r = new PrinceServer.RequestRec();
        r.wishId = ivan.wishId;
        r.userId = userId;
        r.created = Instant.now().minus(Duration.ofMinutes(minutesAgo));
        server.requests.add(r);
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

    /** The tab's list once it shows the given number of rows (the footer not counted). */
    private static RecyclerView list(ChatsRequestsActivity activity, int section, int rows) {
        final BaseListFragment tab = (BaseListFragment) ((PagerAdapter) pager(activity).getAdapter())
                .instantiateItem(pager(activity), section);
        waitFor("the list", () -> tab.getAdapter() != null && tab.getAdapter().getItemCount() == rows + 1);
        final RecyclerView list = tab.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
