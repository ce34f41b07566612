/*
 * Shows the signed-in user's own profile card with a photo pager, the current wish, and one button
 * that either starts a new wish or deletes the existing one. The wish comes from the newInstance
 * arguments on first creation and is kept in a @State field after that. resetChangeMakeButton
 * picks the button mode from whether that field is null, then redraws the card through
 * updateWishCard. A new wish comes back from NewWishActivity through onActivityResult. Returning
 * from photo editing replaces this fragment with a fresh instance that carries the current wish.
 */
package me.rentanex.prince.screens.profile.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;
import com.wayd.analytics.Analytics;

import icepick.State;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.base.BaseWishFragment;
import me.rentanex.prince.screens.profile.my.photos.EditPhotosActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.services.UserService;
import me.rentanex.prince.views.photos.PhotosView;

public class MyProfileFragment extends BaseWishFragment {

    private static final String KEY_WISH = "wish";
    /**
     * Request code for the photo editor; onActivityResult acts on it only together with RESULT_OK.
     */
    public static final int REQ_PHOTOS = 1;

    /**
     * A null value means the user has no wish, which puts the button in make mode. A non-null
     * value puts it in change/delete mode.
     */
    @State
    Wish wish;

    /**
     * A single button whose text, background and click listener are all replaced on every call to
     * resetChangeMakeButton.
     */
    private Button btnChangeMake;
    private PhotosView vPhotos;

    /**
     * Set by the injection call in onCreate, so it must not be used before onCreate runs.
     */
    @Inject
    UserService mUserService;

    /**
     * The wish may be null, which opens the profile in make mode. It is stored with
     * putSerializable, so it must be Serializable.
     */
    public static MyProfileFragment newInstance(Wish wish) {
        MyProfileFragment fragment = new MyProfileFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_WISH, wish);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getActivity().getApplication()).getServicesComponent().inject(this);

        // The arguments give the first wish; after that the field keeps the current one, restored
        // from saved state, so a rebuilt view neither brings back a deleted wish nor loses a new one.
        if (savedInstanceState == null) {
            wish = (Wish) getArguments().get(KEY_WISH);
        }

        // Needed so onCreateOptionsMenu is called and adds the edit item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The callback uses btnChangeMake and vPhotos, which are assigned later in this method, so
        // it relies on arriving after onViewCreated has returned. It reads the wish field as it
        // stands at that moment.
        mUserService.getUserInfo(new RetrofitCallback<UserAndWishResult>() {
            @Override
            public void onSuccess(UserAndWishResult result, int responseCode) {
                resetChangeMakeButton(wish == null);
            }
        });

        vPhotos = (PhotosView) view.findViewById(R.id.vPhotos);
        // The wish is set in onCreate, before super.onViewCreated, so the base class sees it.
        super.onViewCreated(view, savedInstanceState);

        btnChangeMake = (Button) view.findViewById(R.id.btnChangeMake);
        // Initial mode: a null wish shows the create button, and any other value shows the delete
        // button.
        resetChangeMakeButton(wish == null);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(getActivity(), "OWNPERSON");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_my_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true; only the default branch lets the base class decide.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.action_edit:
                IntentMaster.startActivityForResult(this, EditPhotosActivity.class, REQ_PHOTOS);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * isMake true shows a green button that opens NewWishActivity; false shows a red button that
     * deletes the current wish on the server. For a male user the label uses the offer strings,
     * and otherwise the wish strings. The method ends by redrawing the card from
     * getCurrentWishStr, so call it after the wish field changes.
     */
    private void resetChangeMakeButton(boolean isMake) {
        // The user is loaded from DataManager and captured as final so the click listeners can use
        // its id later.
        final User user = DataManager.getInstance().load("User", User.class);
        final boolean isMale = user.isMale();

        if (isMake) {
            btnChangeMake.setText(isMale ? R.string.btn_make_offer : R.string.btn_make_wish);
            btnChangeMake.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("who", user.getId());
                    Analytics.getInstance().trackEvent(getActivity(),
                            "PROFILE_CREATE_WISH_TAP", parameters);

                    // The result comes back through onActivityResult with RESULT_NEW_WISH.
                    IntentMaster.startActivityForResult0(MyProfileFragment.this, NewWishActivity.class);
                }
            });
            btnChangeMake.setBackgroundResource(R.drawable.selector_btn_green_material);
        } else {
            btnChangeMake.setText(isMale ? R.string.btn_change_offer : R.string.btn_change_wish);
            btnChangeMake.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("who", user.getId());
                    // The wish field is read at click time. This listener is only installed when
                    // the button was set up in change mode.
                    parameters.put("wish", wish.getId());
                    Analytics.getInstance().trackEvent(getActivity(),
                            "PROFILE_WISH_DELETE_TAP", parameters);

                    ((PrinceApplication) getActivity().getApplication())
                            .getRequestManager((BaseActivity) getActivity())
                            .deleteWish(getAuthToken(), getAuthUserId(),
                                    wish.getId(), BaseActivity.workaround, new BaseFragment.PrinceCallback<BaseResult>() {
                                        @Override
                                        public void onSuccess(BaseResult result, int code) {
                                            // Clears the wish cached in DataManager so other
                                            // readers of the "Wish" key see that there is none.
                                            DataManager.getInstance().save("Wish", (Wish) null);

                                            resetChangeMakeButton(true);

                                            // resetChangeMakeButton(true) above runs while wish
                                            // still holds the deleted wish, so its card redraw
                                            // gets the old text. The text view is cleared here and
                                            // the field is nulled after it.
                                            tvWish.setText("");
                                            wish = null;
                                        }
                                    });
                }
            });
            btnChangeMake.setBackgroundResource(R.drawable.selector_btn_red);
        }

        updateWishCard(getCurrentWishStr());
    }

    /**
     * Distance is always hidden on the user's own card. Null or empty text shows the name with age
     * and a blank wish; any other text goes to the base implementation. The page listener is then
     * reattached and the photos reloaded on every call.
     */
    @Override
    protected void updateWishCard(String wishText) {
        User user = getCurrentUser();

        tvDistance.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(wishText)) {
            tvName.setText(getNameWithAge(user));
            tvWish.setText("");
            showViews();
        } else {
            super.updateWishCard(wishText);
        }

        vPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                HashMap<String, String> properties = new HashMap<>();
                // Position is zero-based and the sum is evaluated before the string concatenation,
                // so the first page (0) is sent as "1".
                properties.put("slide_number", position + 1 + "");
                Analytics.getInstance().trackEvent(null,
                        "PROFILE_OWNPERSON_IMAGESLIDER_SLIDE", properties);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The photos come from UserService's current user, while resetChangeMakeButton reads the
        // user stored in DataManager.
        vPhotos.updatePhotos(user.getPhotos(), getChildFragmentManager());
    }

    @Override
    public String getCurrentWishStr() {
        // Returns null when there is no wish, and updateWishCard treats null the same as empty
        // text.
        return wish == null ? null : wish.getText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_profile;
    }

    @Override
    public User getCurrentUser() {
        return mUserService.getCurrentUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQ_PHOTOS) {
            // Swaps in a new instance built from the current wish, so the photos are loaded again
            // after editing.
            replaceFragment(MyProfileFragment.newInstance(wish));
        } else if (resultCode == WishesFragment.RESULT_NEW_WISH) {
            Wish wishResult = (Wish) data.getExtras().get("WishResult");
            User user = DataManager.getInstance().load("User", User.class);
            if (wishResult != null) wishResult.setUser(user);
            // Copies the returned wish with the stored user attached, then switches the button to
            // change mode and redraws the card.
            wish = new Wish(wishResult);
            resetChangeMakeButton(false);
        }
    }

}
