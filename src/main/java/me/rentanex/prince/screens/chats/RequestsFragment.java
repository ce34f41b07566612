/*
 * Requests tab: loads the user's incoming requests through the application's request manager,
 * using the auth token and user id, and shows them with the chats RecyclerAdapter on the request
 * row layout. Each UserAndWishResult becomes a Request whose last message is a fixed text chosen
 * by gender, and the list comes out in reverse order. A null or empty result shows the empty state
 * with gendered texts. A tap logs an analytics event and opens the other user's profile with the
 * request.
 */
package me.rentanex.prince.screens.chats;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.model.Request;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.base.BaseRecyclerAdapter;
import me.rentanex.prince.screens.profile.another.ProfileActivity;

public class RequestsFragment extends BaseListFragment {

    public static RequestsFragment newInstance() {
        RequestsFragment fragment = new RequestsFragment();
        return fragment;
    }

    @Override
    protected void update() {
        super.update();

        // Drops the rows from the previous load before the new request starts.
        if (getAdapter() != null) {
            getAdapter().clear();
        }

        ((PrinceApplication) getActivity().getApplication())
                .getRequestManager()
                .getRequests(getAuthToken()
                        , getAuthUserId()
                        , new BaseFragment.PrinceCallback<ListResult<UserAndWishResult>>() {
                    @Override
                    public void onSuccess(ListResult<UserAndWishResult> result, int statusCode) {
                        // A null result and an empty result both show the empty state, as on the
                        // chats tab.
                        if (result == null || result.size() == 0) {

                            showNoItemsView();

                        } else {

                            hideNoItemsView();

                            // Converted to Chat-based Request objects so the shared chat adapter
                            // can show them.
                            final ArrayList<Request> requests = convertToRequests(result);
                            final RecyclerAdapter<Request> adapter = new RecyclerAdapter<Request>(getActivity(),
                                    requests, R.layout.item_request);
                            adapter.setFooterResId(R.layout.footer_shadow);
                            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Request>() {
                                @Override
                                public void onClick(Request item, int position) {

                                    Map<String, String> properties = new HashMap<>();
                                    // getUser() on the tapped request must not be null, since its
                                    // id is read here.
                                    properties.put("person", item.getUser().getId());
                                    Analytics.getInstance().trackEvent(getActivity(), "CHATS_REQUEST_SELECT", properties);

                                    // The Request itself is passed to ProfileActivity as the
                                    // extra.
                                    IntentMaster.startActivity(getActivity(), ProfileActivity.class, item);
                                }
                            });
                            setAdapter(adapter);

                            getRecyclerView().setAdapter(adapter);
                        }
                    }

                    @Override
                    public void afterResult(boolean withError) {
                        // Stops the spinner that update() started, before the base callback's own
                        // handling.
                        getSwipeRefreshLayout().setRefreshing(false);
                        super.afterResult(withError);
                    }
                });
    }

    @Override
    protected void showNoItemsView() {
        // Both views come from fragment_requests and are looked up again on each call.
        TextView tvDesc = (TextView) findViewById(R.id.tvNoOffersDesc);
        TextView tvNoWishDesc = (TextView) findViewById(R.id.tvNoWishDesc);

        final User user = DataManager.getInstance().load("User", User.class);
        final boolean isMale = user.isMale();
        tvDesc.setText(isMale ? R.string.no_offers_desc_male : R.string.no_offers_desc_female);

        final Wish wish = DataManager.getInstance().load("Wish", Wish.class);
        // The no-wish text is set only when no wish is stored.
        if (wish == null) {
            tvNoWishDesc.setText(isMale ? R.string.no_wish_desc_male : R.string.no_wish_desc_female);
        }
        super.showNoItemsView();
    }

    @NonNull
    private ArrayList<Request> convertToRequests(ListResult<UserAndWishResult> result) {
        final ArrayList<Request> requests = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            final UserAndWishResult userAndWish = result.get(i);
            final Request offer = new Request();
            offer.setCreated(userAndWish.getCreated());
            offer.setUser(userAndWish.getUser());

            // The stored user is loaded again for each request; its gender picks the placeholder
            // text.
            final User user = DataManager.getInstance().load("User", User.class);
            final String text = getString(user.isMale() ? R.string.want_make_your_wish_male : R.string.want_make_your_wish_female);
            offer.setLastMessage(new Message(text));

            // Inserting at index 0 reverses the order: results a, b, c come out as c, b, a.
            requests.add(0, offer);
        }
        return requests;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_requests;
    }
}
