/*
 * Chats tab: loads the user's chat list from ChatService and shows it, or an empty state whose
 * texts depend on the stored user's gender and on whether a wish is stored. Each update clears the
 * old adapter and requests the chats; on success it builds a fresh adapter, and afterResult stops
 * the refresh spinner. A tap on a chat logs an analytics event and opens ChatActivity with that
 * chat.
 */
package me.rentanex.prince.screens.chats;

import android.os.Bundle;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.base.BaseRecyclerAdapter;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.services.ChatService;

public class ChatsFragment extends BaseListFragment {

    public static ChatsFragment newInstance() {
        ChatsFragment fragment = new ChatsFragment();
        return fragment;
    }

    /**
     * Set by the services component in onCreate, before onResume calls update(), which uses it.
     */
    @Inject
    ChatService mChatService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getActivity().getApplication())
                .getServicesComponent().inject(this);
    }

    @Override
    protected void update() {
        super.update();

        // Clears the rows from the last load so they do not stay on screen while the request runs.
        // On the first update there is no adapter yet.
        if (getAdapter() != null) {
            getAdapter().clear();
        }

        mChatService.getChats(new BaseFragment.PrinceCallback<ListResult<Chat>>() {

            @Override
            public void onSuccess(ListResult<Chat> result, int statusCode) {
                // A null result and an empty result both lead to the empty state.
                if (result == null || result.size() == 0) {

                    showNoItemsView();

                } else {

                    hideNoItemsView();

                    // A new adapter for each load, with the footer layout added after the last
                    // row.
                    final RecyclerAdapter<Chat> adapter = new RecyclerAdapter<>(getActivity(), result,
                            R.layout.item_chat);
                    adapter.setFooterResId(R.layout.footer_shadow);
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Chat>() {
                        @Override
                        public void onClick(Chat item, int position) {

                            Map<String, String> properties = new HashMap<>();
                            properties.put("chat", item.getId());
                            // Reads the stored user on each tap to record who opened the chat.
                            properties.put("who", DataManager.getInstance().load("User", User.class).getId());
                            Analytics.getInstance().trackEvent(getActivity(), "CHATS_CHAT_SELECT", properties);

                            IntentMaster.startActivity(getActivity(), ChatActivity.class, item);
                        }
                    });
                    setAdapter(adapter);

                    getRecyclerView().setAdapter(adapter);

                }
            }

            @Override
            public void afterResult(boolean withError) {
                // Stops the spinner before the base callback does its own handling.
                getSwipeRefreshLayout().setRefreshing(false);
                super.afterResult(withError);
            }
        });
    }

    @Override
    protected void showNoItemsView() {
        // Both views come from fragment_chats and are looked up again on each call.
        TextView tvDesc = (TextView) findViewById(R.id.tvNoChatsDesc);
        TextView tvNoWishDesc = (TextView) findViewById(R.id.tvNoWishDesc);

        final User user = DataManager.getInstance().load("User", User.class);
        final boolean isMale = user.isMale();
        tvDesc.setText(isMale ? R.string.no_chats_desc_male : R.string.no_chats_desc_female);

        final Wish wish = DataManager.getInstance().load("Wish", Wish.class);
        // The no-wish text is set only when no wish is stored; otherwise the view keeps the text
        // it already has.
        if (wish == null) {
            tvNoWishDesc.setText(isMale ? R.string.no_wish_desc_male : R.string.no_wish_desc_female);
        }
        super.showNoItemsView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chats;
    }
}
