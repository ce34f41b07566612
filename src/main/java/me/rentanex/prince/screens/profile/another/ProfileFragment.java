/*
 * Shows another user's profile, either for a wish when the intent extra is a Wish, or for a chat
 * person when the extra is a User; throughout the class, a null mWish marks the chat case. In the
 * wish case it offers hide and perform buttons and a report menu item. Their outcomes reach the
 * caller as WishesFragment result codes, or, when there is no caller, the wish is hidden on the
 * server from here. Screen views, button taps and photo slides go to analytics, with the wish and
 * its owner as parameters.
 */
package me.rentanex.prince.screens.profile.another;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import icepick.State;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.dialogs.HotGirlDialogFragment;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.base.BaseWishFragment;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.services.WishService;
import me.rentanex.prince.views.photos.PhotosView;

public class ProfileFragment extends BaseWishFragment {

    /**
     * Position of the extra that holds the wish text when the profile is opened from a chat.
     */
    public static final int INDEX_WISH_TEXT = 1;

    /**
     * The Icepick injector keeps these across state saves, but onViewCreated assigns them again
     * from the intent extra.
     */
    @State
    User mUser;
    @State
    Wish mWish;

    @Inject
    WishService wishService;
    private LinearLayout llButtons;
    private PhotosView vPhotos;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PrinceApplication) getActivity().getApplication()).getServicesComponent().inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name depends on mWish, which is already assigned because onViewCreated runs
        // before onResume.
        Analytics.getInstance().trackScreen(getActivity(), isFromChat() ? "CHATPERSON" : "WISH");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Found first so that updateWishCard can use it.
        vPhotos = (PhotosView) view.findViewById(R.id.vPhotos);

        // plain object must be extra

        mUser = null;
        // A Wish extra supplies both the wish and its owner. A User extra fails the cast and
        // becomes the profile user, and mWish keeps whatever value it already had.
        try {
            mWish = (Wish) IntentMaster.getExtra(getActivity()); // на профиле по возможности ишем Wish в extra
            mUser = mWish.getUser();
        } catch (ClassCastException e) {
            mUser = (User) IntentMaster.getExtra(getActivity());
        }

        super.onViewCreated(view, savedInstanceState);

        llButtons = (LinearLayout) findViewById(R.id.llHidePerformButtons);
        // Chat case: the hide/perform row is removed, and the card is filled with the text from
        // the extra at INDEX_WISH_TEXT.
        if (mWish == null) {
            llButtons.setVisibility(View.GONE);
            updateWishCard(getCurrentWishStr());
        } else {

            View btnPerform = findViewById(R.id.btnPerform);
            TextView tvPerform = (TextView) findViewById(R.id.tvPerform);
            ImageView ivHot = (ImageView) findViewById(R.id.ivHot);
            View btnHide = findViewById(R.id.btnHide);

            // The label is chosen by the viewed user's sex: a male user gets btn_perform_female,
            // any other user gets btn_perform_male.
            tvPerform.setText(mUser.isMale() ? R.string.btn_perform_female : R.string.btn_perform_male);
            // The hot badge shows only for users marked hot.
            ivHot.setVisibility(mUser.isHot() ? View.VISIBLE : View.GONE);

            btnHide.setOnClickListener(v -> {
                trackAction("PROFILE_WISH_REFUSE-WISH");
                // As task root there is no caller to receive a result, so the wish is hidden on
                // the server here (a failure is shown and the screen stays); otherwise the caller
                // gets the wish id with RESULT_HIDE and does the hiding.
                if (getActivity().isTaskRoot()) {
                    wishService.hideWish(mWish.getId()).subscribe(baseResult -> finish(),
                            throwable -> getBaseActivity().onHttpError(0, throwable.getMessage(), null));
                } else {
                    Intent data = new Intent();
                    data.putExtra(WishesFragment.KEY_WISH_ID, mWish.getId());
                    setResult(WishesFragment.RESULT_HIDE, data);
                    finish();
                }
            });

            btnPerform.setOnClickListener(v -> {
                // When the premium dialog is needed, no offer is sent. Instead the views are
                // hidden behind HotGirlDialogFragment, whose callback shows them again and closes
                // the dialog.
                if (getBaseActivity().needShowPremiumDialog(mUser)) {
                    hideViews();
                    showLocationAndChatButtons();
                    getBaseActivity().showDialog(HotGirlDialogFragment.newInstance(getMyUser().getSex(), () -> {
                        showViews();
                        getBaseActivity().closePreviousDialog();
                    }));
                    return;
                }

                ((PrinceApplication) (getActivity().getApplication())).getRequestManager().
                        performWish(getAuthToken(), getAuthUserId(), mWish.getId(), BaseActivity.workaround,
                                new BaseFragment.PrinceCallback<BaseResult>() {
                                    @Override
                                    public void onSuccess(BaseResult baseResult, int statusCode) {

                                        // Passing true sends this event with toAll set, unlike the
                                        // other trackAction calls in this class.
                                        trackAction("PROFILE_WISH_PERFORM_TAP", true);

                                        // Only the result code is set; the activity is not
                                        // finished here, so the snackbar stays visible.
                                        setResult(WishesFragment.RESULT_PERFORM);

                                        // INVISIBLE rather than GONE keeps the row's space in the
                                        // layout, so the card does not shift.
                                        llButtons.setVisibility(View.INVISIBLE);

                                        // LENGTH_INDEFINITE keeps the confirmation on screen until
                                        // it is dismissed or replaced.
                                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), R.string.snack_offer_sent, Snackbar.LENGTH_INDEFINITE);
                                        snackbar.show();
                                    }
                                });
            });
        }
    }

    private void trackAction(String action) {
        trackAction(action, false);
    }

    /**
     * Reads mWish without a null check, so it is called only from the wish case: the hide and
     * perform buttons and the report menu exist only when mWish is set.
     */
    private void trackAction(String action, boolean toAll) {

        Map<String, String> params = new HashMap<>();

        params.put("who", mWish.getUser().getId());
        params.put("wish", mWish.getId());

        Analytics.getInstance().trackEvent(getActivity(), action, params, toAll);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // ничего не делаем с тулбаром в чатах
        if (!isFromChat()) {
            // menu_profile, which holds the report item, is inflated only in the wish case, so
            // mWish is non-null in the report handler.
            inflater.inflate(R.menu.menu_profile, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so a handled report tap returns true; any other item takes the base class's
        // answer.
        boolean wasActioned = true;
        switch (item.getItemId()) {
            case R.id.action_report:
                // Report the wish
                trackAction("PROFILE_WISH_REPORT_TAP");
                AlertManager.manager(getActivity()).showAlertYesNo(getString(R.string.you_would_like_report), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The report reaches the server only after the user confirms; this request
                        // manager is given the activity.
                        trackAction("WISH_REPORTCONFIRM_TAP");
                        ((PrinceApplication) getActivity().getApplication()).getRequestManager((BaseActivity) getActivity()).
                                reportWish(getAuthToken(), getAuthUserId(), mWish.getId(), BaseActivity.workaround,
                                        new BaseFragment.PrinceCallback<BaseResult>() {
                                            @Override
                                            public void onSuccess(BaseResult baseResult, int statusCode) {
                                                AlertManager.manager(getActivity()).showAlert(getString(R.string.report_success), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // The wish counts as reported only once the user
                                                        // dismisses the success alert.
                                                        setResult(WishesFragment.RESULT_REPORT);
                                                        finish();
                                                    }
                                                });
                                            }
                                        });
                    }
                });
                break;
            default:
                wasActioned = super.onOptionsItemSelected(item);
                break;
        }
        return wasActioned;
    }

    @Override
    public User getCurrentUser() {
        return mUser;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void updateWishCard(String wishStr) {
        // The base's updateWishCard runs first, and then the photo pager is wired and filled.
        super.updateWishCard(wishStr);

        vPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                HashMap<String, String> params = new HashMap<>();
                // ViewPager positions start at 0 and slides are reported from 1, so position 2 is
                // sent as slide_number "3".
                params.put("slide_number", "" + (position + 1));

                Analytics.getInstance().trackEvent(getBaseActivity(), isFromChat() ? "PROFILE_CHATPERSON_IMAGESLIDER_SLIDE" : "PROFILE_WISH_IMAGESLIDER_SLIDE",params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // getCurrentUser returns mUser, so the pager shows the profile user's photos in both
        // cases.
        vPhotos.updatePhotos(getCurrentUser().getPhotos(), getChildFragmentManager());
    }

    @Override
    public String getCurrentWishStr() {
        // The chat case reads the String extra at INDEX_WISH_TEXT; otherwise the wish's own text
        // is returned.
        return isFromChat() ? (String) IntentMaster.getExtra(getActivity(), INDEX_WISH_TEXT) : mWish == null ? null : mWish.getText();
    }

    private boolean isFromChat() {
        // A null mWish means the profile was opened with a User extra, which this class treats as
        // coming from a chat.
        return mWish == null;
    }

}
