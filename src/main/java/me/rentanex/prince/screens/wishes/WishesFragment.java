/*
 * Shows a swipeable deck of wish cards and keeps it in step with the server. onLoadWishes gets
 * location permission, then takes a coordinate from a saved city, a single location fix or the
 * last GPS fix, and hands it to onRetrieveLocation. That method waits for a stored push token,
 * posts user settings once if none are saved, and then loadWishes either fills the deck through
 * initCards or swaps in NoWishesFragment. Swipes and the card buttons remove the top card and send
 * a hide or perform request for mOldWish, the card just removed. mLastResultCode, set by screens
 * opened for result, decides in onResume whether to reuse the deck or reload it, and keeps a right
 * exit from sending perform twice.
 */
package me.rentanex.prince.screens.wishes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.lightutils.utils.U;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.wayd.analytics.Analytics;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.dialogs.HotGirlDialogFragment;
import me.rentanex.prince.model.City;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.UnreadResult;
import me.rentanex.prince.model.results.UserSettingsResult;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.model.results.base.ListResult;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.profile.another.ProfileActivity;
import me.rentanex.prince.screens.profile.my.NewWishActivity;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.services.UserService;
import me.rentanex.prince.services.WishService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class WishesFragment extends BaseFragment {

    /**
     * onRequestPermissionsResult matches on this code to resume loading once the user answers.
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    // Result codes of screens started for result
    public static final int RESULT_HIDE = 100;
    /**
     * For 101 and 102, onActivityResult flings the card right, and onRightCardExit then skips
     * performWish because of the stored code.
     */
    public static final int RESULT_REPORT = RESULT_HIDE + 1; // 101
    public static final int RESULT_PERFORM = RESULT_REPORT + 1; // 102
    public static final int RESULT_REOPEN_WISHES = RESULT_PERFORM + 1; // 103
    public static final int RESULT_TELEPORT = RESULT_REOPEN_WISHES + 1; // 104
    public static final int RESULT_NEW_WISH = RESULT_TELEPORT + 1; // 105

    public static final String KEY_WISH_ID = "wishId";

    @Inject
    WishService mWishService;

    @Inject
    UserService mUserService;

    @Inject
    Analytics analytics;

    @Inject
    SettingsService settingsService;

    /**
     * Built by initCards and null until the first non-empty load, which is why onActivityResult
     * checks it before showing the deck.
     */
    CardsAdapter mAdapter;

    private SwipeFlingAdapterView vSwipe;
    private ImageView ivGiftLoader;

    /**
     * The card now on top; the click listeners and analytics read it at click time, so they follow
     * the deck as it advances.
     */
    Wish mCurrentWish;
    /**
     * The card most recently removed from the deck; hideWish and performWish send its id, so it
     * must be set before either runs.
     */
    Wish mOldWish;

    int mLastResultCode = -100500; // Sentinel meaning no result received yet

    /**
     * Scroll offsets gathered during one drag, used by onScroll to tell a tap from a drag; cleared
     * after the tap check or when a hide or perform request finishes.
     */
    ArrayList<Float> mLastScrollValues = new ArrayList<>();

    /**
     * Runs the push token retries and the delayed tap checks; onDestroy removes everything still
     * queued on it.
     */
    Handler mHandler = new Handler();

    public static final String ARG_NEW_WISH = "newWish";

    /**
     * When the flag is true, onViewCreated starts loading wishes at once and opens the new wish
     * screen on top, so the deck loads behind it.
     */
    public static WishesFragment newInstance(boolean isNewWishShown) {
        WishesFragment fragment = new WishesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_NEW_WISH, isNewWishShown);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injected fields are filled right after this call, so they are ready before
        // onViewCreated or any callback uses them.
        super.onCreate(savedInstanceState);

        ((PrinceApplication) getActivity().getApplication()).getServicesComponent().inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vSwipe = (SwipeFlingAdapterView)findViewById(R.id.vContentContainer);
        ivGiftLoader = (ImageView)findViewById(R.id.ivGiftLoader);

        // The fragment must be built with newInstance, because the arguments bundle is read here
        // without a null check.
        final boolean isNewWishShown = getArguments().getBoolean(ARG_NEW_WISH);
        if (isNewWishShown) {
            onLoadWishes();
        }

        ((MainActivity) getActivity()).initTopButtons(clickedView -> {
            // The top button opens the city picker with the cities from saved settings; its result
            // comes back through onActivityResult, where RESULT_TELEPORT reloads the deck.
            ArrayList<City> cities = settingsService.getSettings().getCities();

            IntentMaster.startActivityForResult0(this, CheckCityActivity.class, cities);
        });

        // A result of RESULT_NEW_WISH from this screen makes onActivityResult reload the deck.
        if (isNewWishShown) {
            IntentMaster.startActivityForResult0(this, NewWishActivity.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wishes;
    }

    @Override
    protected void hideViews() {
        U.hideView(vSwipe);
    }

    /**
     * Requires a non-empty list because the first item becomes mCurrentWish; loadWishes only calls
     * this when the result has items. mOldWish is reset so that no request can target a card from
     * the previous deck.
     */
    private void initCards(ArrayList<Wish> wishes) {
        mOldWish = null;
        mCurrentWish = wishes.get(0);

        View.OnClickListener onWishClickListener = clickedView -> {
            analytics.trackEvent(getActivity(),"WISHES_SELECT-WISH", Utils.map("who", mCurrentWish.getUser().getId(), "wish", mCurrentWish.getId()));

            hideViews();

            IntentMaster.startActivityForResult0(this, ProfileActivity.class, mCurrentWish);
        };
        // Read once per deck; the perform and hide analytics use this snapshot, while the premium
        // dialog path calls getMyUser again.
        final User myUser = getMyUser();

        View.OnClickListener onPerformClickListener = clickedView -> {
            // When the premium dialog is needed the card stays on top and the deck is hidden;
            // dismissing the dialog shows the deck again, and a purchase closes the dialog.
            if (getBaseActivity().needShowPremiumDialog(mCurrentWish.getUser())) {
                hideViews();

                showLocationAndChatButtons();
                getBaseActivity().onPurchaseSuccess = () -> getBaseActivity().closePreviousDialog();
                getBaseActivity().showDialog(HotGirlDialogFragment.newInstance(getMyUser().getSex(), () -> {
                    showViews();
                    getBaseActivity().closePreviousDialog();
                }));
            } else {
                analytics.trackEvent(getActivity(),"WISHES_ACCEPT-WISH", Utils.map("who", myUser.getId(), "wish", mCurrentWish.getId()));
                // Flings the top card right, which ends in onRightCardExit and sends the perform
                // request.
                showNextWishOnPerform();
            }
        };

        View.OnClickListener onHideClickListener = clickedView -> {
            analytics.trackEvent(getActivity(),"WISHES_REFUSE-WISH", Utils.map("who", myUser.getId(), "wish", mCurrentWish.getId()));
            showNextWishOnHide();
        };

        mAdapter = new CardsAdapter(getActivity(), R.layout.item_wish_card, wishes,
                onWishClickListener, onPerformClickListener, onHideClickListener);

        vSwipe.setAdapter(mAdapter);
        vSwipe.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // Shifts both pointers one card forward. With deck [A, B, C], mOldWish becomes A,
                // mCurrentWish becomes B and the deck becomes [B, C]. With only [A] left,
                // mCurrentWish keeps A until onAdapterAboutToEmpty clears it.
                if (mAdapter.getCount() > 0) {
                    mOldWish = mAdapter.getItem(0);
                    if (mAdapter.getCount() > 1) {
                        mCurrentWish = mAdapter.getItem(1);
                    }
                    mAdapter.removeAt(0);
                }
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                hideWish();
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                // After RESULT_PERFORM (102) or RESULT_REPORT (101), the right exit sends no
                // request and resets the code to 0, so the next right swipe sends perform again.
                if (mLastResultCode != RESULT_PERFORM && mLastResultCode != RESULT_REPORT) {
                    performWish();
                } else {
                    mLastResultCode = 0;
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Only an empty deck is acted on: both pointers are cleared so no stale card is
                // used, and the screen is replaced by NoWishesFragment.
                switch (itemsInAdapter) {
                    case 0:
                        mOldWish = null;
                        mCurrentWish = null;

                        hideViews();
                        startLoaderAnimation();
                        startWishesEndedActivity();
                        stopLoaderAnimation();
                        break;
                }
            }

            @Override
            public void onScroll(float scrollValue) {
                // Each call appends a value and records the list size; 100 ms later the check runs
                // only if no newer value has arrived and the last value is 0, meaning the card is
                // back at rest.
                mLastScrollValues.add(scrollValue);
                final int size = mLastScrollValues.size();

                mHandler.postDelayed(() -> {
                    if (mLastScrollValues.size() == size && mLastScrollValues.get(mLastScrollValues.size() - 1) == 0) {
                        // Values such as [0.01, -0.02, 0] all stay below 0.03 and count as a tap
                        // that opens the card, while [0.2, 0] counts as a drag; in both cases the
                        // list is then cleared.
                        boolean isClick = Utils.allAbsValuesSmallerThan(mLastScrollValues, 0.03f);

                        if (isClick) {
                            mAdapter.sendClick(); // Call click on last wish dragging
                        }
                        mLastScrollValues.clear();
                    }
                }, 100);
            }
        });
        // Removes the card views of any earlier deck before the new adapter's data is laid out.
        vSwipe.removeAllViewsInLayout();
        mAdapter.notifyDataSetChanged();

        showViews();
    }

    @Override
    public void onDestroy() {
        // Drops the pending retries and card checks of a screen that is gone.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The deck is hidden whenever the screen pauses, and onResume decides whether to show it
        // again or reload.
        hideViews();

        super.onPause();
    }

    @Override
    protected void showLocationAndChatButtons() {
        super.showLocationAndChatButtons();

        BaseActivity.tryThis(() -> {
            getBaseActivity().getBtnLocation().setVisibility(View.VISIBLE);
            getBaseActivity().getBtnChat().setVisibility(View.VISIBLE);
            getBaseActivity().getBtnSideNav().setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        showLocationAndChatButtons();

        analytics.trackScreen(getActivity(), "WISH-CARDS");

        startLoaderAnimation();
        // HIDE, PERFORM, REPORT, TELEPORT and 0 keep the current deck; 0 also covers a cancelled
        // screen, since Activity.RESULT_CANCELED is 0. Every other value reloads, including the
        // starting sentinel, so the first resume always loads. TELEPORT already reloaded in
        // onActivityResult, which runs before onResume, so it is not loaded twice.
        if (mLastResultCode == RESULT_HIDE || mLastResultCode == RESULT_PERFORM || mLastResultCode == RESULT_REPORT ||
                mLastResultCode == 0 || mLastResultCode == RESULT_TELEPORT) {
            // Only HIDE is reset here; PERFORM and REPORT stay set until onRightCardExit consumes
            // them.
            if (mLastResultCode == RESULT_HIDE) {
                mLastResultCode = 0;
            }
            stopLoaderAnimation();
            showViews();
        } else {
            onLoadWishes();
        }

        BaseActivity.tryThis(new Runnable() {
            @Override
            public void run() {
                // The location button is marked selected while a city is saved.
                City city = DataManager.getInstance().load("City", City.class);
                getBaseActivity().getBtnLocation().setSelected(city != null);

                getBaseActivity().getBtnChat().setSelected(false);
                mUserService.getUnreadCount(new PrinceCallback<UnreadResult>() {
                    // Starts at 0, so if the request fails the chat button stays unselected.
                    int unreadCount;

                    @Override
                    public void onSuccess(UnreadResult result, int statusCode) {
                        unreadCount = result.getUnread();
                    }

                    @Override
                    public void afterResult(boolean withError) {
                        super.afterResult(withError);
                        BaseActivity.tryThis(() -> getBaseActivity().getBtnChat().setSelected(unreadCount > 0));
                    }

                    @Override
                    public boolean needCancel() {
                        return mNeedCancel;
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Both branches run onLoadWishes again; after a denial it runs only once the
                    // alert is closed, and it checks the permission again and asks through
                    // loadPermissions.
                    onLoadWishes();
                } else {
                    AlertManager.manager(getActivity()).showAlert(getString(R.string.permission_denied), (dialog, which) -> onLoadWishes());
                }
                break;
            }
            default:
                break;
        }
    }

    public void onLoadWishes() {
        // here we request the ACCESS_FINE_LOCATION permission.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult resumes loading on this request code.
            loadPermissions(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_FINE_LOCATION);
        } else {
            // A saved city takes priority over the device's location, so no fix is requested while
            // one is set.
            City city = DataManager.getInstance().load("City", City.class);

            if (city != null) {
                onRetrieveLocation(city.getLatitude(), city.getLongitude());
            } else {
                // Check location services
                if (!Utils.checkGooglePlayServiceAvailability(getActivity().getApplicationContext())) {
                    // Without Play services the code falls back to the device's last GPS fix.
                    nextWithoutLocation();
                } else {
                    if (!U.isGpsEnabled()) {
                        // With GPS off the alert only opens the location settings and does not
                        // retry here; loading restarts in onResume only if the stored result code
                        // sends it to onLoadWishes, as the starting sentinel does.
                        AlertManager.manager(getActivity()).showAlert(getMyUser().isMale() ? R.string.enable_gps_male : R.string.enable_gps_female, (dialog, which) -> {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        });
                    } else {
                        try {
                            // Requests a single fix; if starting the request throws, the code
                            // falls back to the last GPS fix.
                            SmartLocation.with(getActivity()).location()
                                    .config(LocationParams.NAVIGATION)
                                    .oneFix()
                                    .start(location -> onRetrieveLocation(location.getLatitude(), location.getLongitude()));
                        } catch (Exception e) {
                            nextWithoutLocation();
                        }
                    }
                }
            }
        }
    }

    private void loadPermissions(String perm, int requestCode) {
        // After a denial the reason is shown first, and the request is made once it is read.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{perm}, requestCode);
        } else {
            AlertManager.manager(getActivity()).showAlert(getString(R.string.permission_denied), (dialog, which) ->
                    ActivityCompat.requestPermissions(getActivity(), new String[]{perm}, requestCode));
        }
    }

    private void nextWithoutLocation() {
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's last fix is read, and it is null when that provider has none.
        final Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (lastLocation != null) {
            onRetrieveLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else if (Utils.isEmulator()) {
            // On an emulator with no fix, fixed coordinates are used so loading can still go on.
            onRetrieveLocation(59.93863, 30.31413);
        } else {
            final String text = getString(R.string.no_gps_coords);
            // The alert is shown only if the same text is not already on screen, so repeated
            // failures show it once; its yes button runs onLoadWishes again.
            if (!AlertManager.manager(getActivity()).isAlertDisplayed(text)) {
                AlertManager.manager(getActivity()).showAlertYesNo(text, (d, w) -> {
                    onLoadWishes();
                });
            }
        }
    }

    private void onRetrieveLocation(final double latitude, final double longitude) {
        final String pushTokenStr = DataManager.getInstance().loadString("push_token");
        // Settings cannot be posted without a push token, so this retries every 500 ms until one
        // is stored, for as long as the screen lives.
        if (pushTokenStr == null) {
            int DELAY_MSEC = 500;

            mHandler.postDelayed(() -> onRetrieveLocation(latitude, longitude), DELAY_MSEC);
            return;
        }
        final String latStr = Double.toString(latitude);
        final String lngStr = Double.toString(longitude);

        // If the user is not authorized, nothing further happens and the loader keeps whatever
        // state it had.
        if (isAuthorized()) {
            final String timezoneStr = TimeZone.getDefault().getID();
            // getResources throws IllegalStateException when the fragment is detached, for example
            // when a delayed retry fires late; the catch then drops the whole step.
            try {
                Locale currentLocale = getResources().getConfiguration().locale;
                String localeStr = currentLocale.getLanguage(); // just language without region

                // User settings are posted only while none are saved; once onSuccess stores them,
                // later loads go straight to tracking and loading.
                if (!DataManager.getInstance().contains("UserSettings")) {
                    // This string is only written to the crash log; the request itself sends the
                    // TypedString values built below.
                    String parts = "parts: [" + Utils.getPart("version", "0.5") + ", "
                            + Utils.getPart("platform", "android")
                            + ", " + Utils.getPart("latitude", latStr) + ", " + Utils.getPart("longitude", lngStr)
                            + ", " + Utils.getPart("timezone", timezoneStr)
                            + ", " + Utils.getPart("locale", localeStr)
                            + "]";

                    Crashlytics.log(Log.INFO, "RequestManager", parts);

                    TypedString pushToken = new TypedString(pushTokenStr);
                    TypedString version = new TypedString("0.5");
                    TypedString platform = new TypedString("android");
                    TypedString lat = new TypedString(latStr);
                    TypedString lng = new TypedString(lngStr);
                    TypedString timezone = new TypedString(timezoneStr);
                    TypedString locale = new TypedString(localeStr);

                    ((PrinceApplication) getActivity().getApplication()).getRequestManager()
                            .postUserSettings(getAuthToken(), getAuthUserId(), version, platform,
                                    pushToken, lat, lng, timezone, locale, new PrinceCallback<UserSettingsResult>() {
                                        @Override
                                        public void onSuccess(UserSettingsResult result, int statusCode) {
                                            // Save user additional info
                                            User user = getMyUser();

                                            String loginType = DataManager.getInstance().loadString("loginType");

                                            try {
                                                JSONObject props = new JSONObject();
                                                props.put("city", result.getCity());
                                                props.put("age", user.getAge());
                                                props.put("sex", user.getSex());
                                                props.put("name", user.getName());
                                                props.put("user_id", user.getId());
                                                props.put("loginType", loginType);

                                                analytics.peopleSet(props);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Saving this makes later loads skip the post, and
                                            // trackLocation reads the city from it when no city is
                                            // saved.
                                            DataManager.getInstance().save("UserSettings", result);

                                            hideViews();

                                            trackLocation(latStr, lngStr);
                                            loadWishes();
                                        }

                                        @Override
                                        protected boolean needHideProgress() {
                                            return false;
                                        }
                                    });
                } else {
                    trackLocation(latStr, lngStr);

                    loadWishes();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * A null or empty result replaces the screen with NoWishesFragment; any other result builds a
     * new deck. afterResult stops the loader once the request ends.
     */
    private void loadWishes() {
        startLoaderAnimation();
        mWishService.getWishes(new PrinceCallback<ListResult<Wish>>() {
            @Override
            public void onSuccess(ListResult<Wish> result, int statusCode) {
                if (result == null || result.size() == 0) {
                    startWishesEndedActivity();
                } else {
                    initCards(result);
                }
            }

            @Override
            public void afterResult(boolean withError) {
                super.afterResult(withError);
                stopLoaderAnimation();
            }
        });
    }

    private void trackLocation(String latStr, String lngStr) {
        HashMap<String, String> properties = new HashMap<>();

        properties.put("lat", latStr);
        properties.put("lon", lngStr);

        // Check city settings
        City city = DataManager.getInstance().load("City", City.class);
        // The saved city's name is used first, and otherwise the city from saved user settings,
        // which onRetrieveLocation has always stored or found before calling here.
        if (city != null) {
            properties.put("city", city.getName());
        } else {
            String dataCity = DataManager.getInstance().load("UserSettings", UserSettingsResult.class).getCity();
            properties.put("city", dataCity);
        }

        analytics.trackEvent(getActivity(), "LOCATION_DETECTED", properties);
    }

    // RX api
    public void hideWish() {
        // Results and errors are ignored; scroll values are cleared only when the stream
        // completes, which does not happen after an error.
        mWishService.hideWish(mOldWish.getId()).subscribe(baseResult -> {
        }, throwable -> {
        }, () -> {
            try {
                mLastScrollValues.clear();
            } catch (IllegalStateException ignored) {

            }
        });
    }

    final void performWish() {
        // Nothing is done with a successful result; the scroll history is cleared once the request
        // finishes.
        mWishService.performWish(mOldWish.getId(), new PrinceCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult, int statusCode) {

            }

            @Override
            public void afterResult(boolean withResult) {
                try {
                    mLastScrollValues.clear();
                    super.afterResult(withResult);
                } catch (IllegalStateException ignored) {

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Stored before anything else so that onResume and onRightCardExit, which run later, can
        // read it.
        mLastResultCode = resultCode;

        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                // On cancel the deck is shown again only if it still has cards.
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    showViews();
                }
                break;
            case RESULT_HIDE:
                hideViews();
                // Flings the card left, so onLeftCardExit sends the hide request for it.
                showNextWishOnHide();
                break;
            case RESULT_REPORT:
                hideViews();
                // Flings the card right, but the stored code 101 makes onRightCardExit skip the
                // perform request; RESULT_PERFORM below works the same way with 102.
                showNextWishOnPerform();
                break;
            case RESULT_PERFORM:
                hideViews();
                showNextWishOnPerform();
                break;
            case RESULT_REOPEN_WISHES:
            case RESULT_NEW_WISH:
                hideViews();
                onLoadWishes();
                break;
            case RESULT_TELEPORT:
                // Logs the new city when one is saved, then reloads for the new location.
                City city = DataManager.getInstance().load("City", City.class);

                if (city != null) {
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("to", city.getName());

                    analytics.trackEvent(getActivity(), "CITY_CHANGED", properties);
                }

                hideViews();
                onLoadWishes();
                break;
        }
    }

    private void showNextWishOnPerform() {
        // Triggers the same exit path as a manual swipe, so removeFirstObjectInAdapter and the
        // exit callback both run.
        vSwipe.getTopCardListener().selectRight();
    }

    private void showNextWishOnHide() {
        vSwipe.getTopCardListener().selectLeft();
    }


    /**
     * The rotation is started only if no animation has begun, so repeated calls do not restart it.
     */
    final void startLoaderAnimation() {
        U.showView(ivGiftLoader);

        final Animation animation = ivGiftLoader.getAnimation();
        if (animation == null || !animation.hasStarted()) {
            final Animation rotateIndefinitely = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_indefinitely);
            ivGiftLoader.startAnimation(rotateIndefinitely);
        }
    }

    final void stopLoaderAnimation() {
        U.hideView(ivGiftLoader);
        // Clearing the animation lets the next startLoaderAnimation see no animation and start a
        // new rotation.
        ivGiftLoader.clearAnimation();
    }

    /**
     * Hides the deck before swapping in NoWishesFragment.
     */
    final void startWishesEndedActivity() {
        hideViews();
        replaceFragment(NoWishesFragment.newInstance());
    }
}
