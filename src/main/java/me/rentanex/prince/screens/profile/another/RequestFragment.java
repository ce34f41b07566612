/*
 * Shows the profile of the user in a Request passed as the intent extra, with buttons to start a
 * chat with that user or refuse them. Both actions send the id of the Wish stored in DataManager
 * along with the request user's id through the request manager. A started chat opens ChatActivity
 * and closes this screen, while a refusal goes back. The card is built here from the request's
 * user and the text of its last message.
 */
package me.rentanex.prince.screens.profile.another;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import icepick.State;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Request;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.base.BaseWishFragment;
import me.rentanex.prince.screens.chat.ChatActivity;
import me.rentanex.prince.views.photos.PhotosView;

public class RequestFragment extends BaseWishFragment {

    @State
    Request mRequest;
    private PhotosView vPhotos;

    public static RequestFragment newInstance() {
        RequestFragment fragment = new RequestFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        vPhotos = (PhotosView) view.findViewById(R.id.vPhotos);

        // plain object must be extra
        mRequest = (Request) IntentMaster.getExtra(getActivity());

        // mRequest is read from the extra before super.onViewCreated, so getCurrentUser and
        // getCurrentWishStr can already answer if the base calls them.
        super.onViewCreated(view, savedInstanceState);

        // Uses the same fragment_profile layout as ProfileFragment, but only the refuse/chat
        // button row is shown.
        findViewById(R.id.llHidePerformButtons).setVisibility(View.GONE);
        findViewById(R.id.llRefuseChatButtons).setVisibility(View.VISIBLE);

        Button btnRefuse = (Button) findViewById(R.id.btnProfileRefuse);
        Button btnChat = (Button) findViewById(R.id.btnProfileChat);

        // Loaded once per view creation and captured by both click listeners. A Wish must be
        // stored in DataManager, since getId is called on it directly.
        String wishId = DataManager.getInstance().load("Wish", Wish.class).getId();

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAction("PROFILE_REQUEST_ACCEPT_TAP");
                ((PrinceApplication) getActivity().getApplication()).getRequestManager(getBaseActivity()).startChat(getAuthToken(), getAuthUserId(), wishId, mRequest.getUser().getId(), BaseActivity.workaround, new BaseFragment.PrinceCallback<Chat>() {
                    @Override
                    public void onSuccess(Chat chat, int statusCode) {
                        // The new Chat goes to ChatActivity as its extra, and this activity
                        // finishes so that going back from the chat skips the profile.
                        IntentMaster.startActivity(getActivity(), ChatActivity.class, chat);
                        getActivity().finish();
                    }
                });
            }
        });

        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike trackAction, this event is sent without toAll and without the wish id;
                // "who" is the User stored in DataManager.
                User me = DataManager.getInstance().load("User", User.class);

                Map<String, String> params = new HashMap<>();
                params.put("who",me.getId());

                Analytics.getInstance().trackEvent(getActivity(),"PROFILE_REQUEST_DENY_TAP",params);

                ((PrinceApplication) getActivity().getApplication()).getRequestManager(getBaseActivity()).
                        refuseWish(getAuthToken(), getAuthUserId(), wishId, mRequest.getUser().getId(), BaseActivity.workaround, new BaseFragment.PrinceCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult baseResult, int statusCode) {
                                // After a refusal, the host activity's back handling runs: it
                                // closes the profile, or opens MainActivity first when the profile
                                // is the task root.
                                getBaseActivity().onBackPressed();
                            }
                        });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen(getActivity(), "REQUEST");
    }

    private void trackAction(String action) {

        Map<String, String> params = new HashMap<>();

        // The wish id is added only when a Wish is stored, and the event is always sent with toAll
        // true.
        params.put("who", DataManager.getInstance().load("User", User.class).getId());
        Wish wish = DataManager.getInstance().load("Wish", Wish.class);
        if (wish != null)
            params.put("wish", wish.getId());

        Analytics.getInstance().trackEvent(getActivity(), action, params, true);
    }

    @Override
    public String getCurrentWishStr() {
        // The card's wish line shows the text of the request's last message.
        return mRequest.getLastMessage().getText();
    }

    @Override
    public User getCurrentUser() {
        return mRequest.getUser();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void updateWishCard(String wishStr) {
        // Fills the card itself from the request's user instead of calling super.updateWishCard.
        String name = getNameWithAge(getCurrentUser());
        tvName.setText(name);

        // getDistance must hold a numeric string. Below DISTANCE_NEAR_YOU the near_you text is
        // shown; otherwise the value is truncated to whole kilometres, so "12.7" gives "12 "
        // followed by km_from_you.
        double distance = Double.parseDouble(getCurrentUser().getDistance());
        tvDistance.setText(distance < DISTANCE_NEAR_YOU
                ? getString(R.string.near_you)
                : ((int) distance + " " + getString(R.string.km_from_you)));

        tvWish.setText(uppFirstChar(wishStr));

        vPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                HashMap<String, String> params = new HashMap<>();
                // Position 0 is reported as slide 1.
                params.put("slide_number", "" + (position + 1));

                Analytics.getInstance().trackEvent(getActivity(), "PROFILE_REQUEST_IMAGESLIDER_SLIDE", params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        vPhotos.updatePhotos(getCurrentUser().getPhotos(), getChildFragmentManager());
    }

    @NonNull
    private String uppFirstChar(String wishStr) {
        // Upper-cases only the first character, so "dinner" becomes "Dinner". The string must be
        // non-empty, because substring(0, 1) needs at least one character.
        return wishStr.substring(0, 1).toUpperCase() + wishStr.substring(1, wishStr.length());
    }
}
