/*
 * The main screen hosts a navigation drawer and swaps content fragments. onCreate marks the
 * session as authorized and titles the wishes item by the user's sex. It then resets the push
 * token, restyles the menu fonts and fetches subscription info into DataManager. onPostCreate
 * wires the drawer and picks the first fragment: the wishes list if a Wish is stored, else
 * TellFragment. Every drawer selection shifts mCheckedMenuItemId into mOldMenuItemId, so
 * DrawerListener can restore the highlight after feedback, which opens an email chooser and no
 * screen. Each drawer opening refreshes the header from the stored User.
 */
package me.rentanex.prince.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wayd.analytics.Analytics;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.gcm.PrinceGcmListenerService;
import me.rentanex.prince.gcm.RegistrationIntentService;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.billing.PremiumInfo;
import me.rentanex.prince.model.results.UserAndWishResult;
import me.rentanex.prince.screens.base.BaseActivity;
import me.rentanex.prince.screens.chats.ChatsRequestsActivity;
import me.rentanex.prince.screens.profile.my.MyProfileFragment;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.views.typeface.CustomTypefaceSpan;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate; DrawerListener reads it later to fix the checked state.
     */
    private NavigationView vNavigation;
    /**
     * Holds the selection that came before the latest one, and is restored only when the latest
     * one was feedback.
     */
    private int mOldMenuItemId = 0;
    /**
     * Starts as nav_wishes to match the item checked in onCreate, so choosing feedback first
     * restores wishes.
     */
    private int mCheckedMenuItemId = R.id.nav_wishes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        DataManager.getInstance().save("wasAuthorized", true);

        vNavigation = (NavigationView) findViewById(R.id.nav_view);
        vNavigation.setNavigationItemSelectedListener(this);

        final MenuItem nav_wishes = vNavigation.getMenu().findItem(R.id.nav_wishes);
        nav_wishes.setChecked(true);

        // A stored User with a non-null sex is a precondition; without a stored User, getSex()
        // itself fails.
        User user = DataManager.getInstance().load("User", User.class);
        if (user.getSex() == null)
            throw new NullPointerException("sex is null, please set parameter sex and try again");
        // Only the title changes: male users see nav_wishes and others nav_requests, while the
        // item id stays nav_wishes.
        nav_wishes.setTitle(user.isMale() ? R.string.nav_wishes : R.string.nav_requests);

        DataManager.getInstance().remove("UserSettings");
        // The token is cleared on every creation. On an emulator it is saved again at once as
        // "emulator"; on a device the registration service is started.
        DataManager.getInstance().remove("push_token");

        if (!Utils.isEmulator()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else {
            DataManager.getInstance().save("push_token", "emulator");
        }

        Menu m = vNavigation.getMenu();
        // Fonts reach each top-level item and each item of its submenu, one level deep.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            SubMenu subMenu = mi.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);
        }

        ((PrinceApplication) getApplication()).getRequestManager()
                .getSubscriptionInfo(getAuthToken(), getAuthUserId(), new RetrofitCallback<PremiumInfo>() {
            @Override
            public void onSuccess(PremiumInfo result, int statusCode) {
                DataManager.getInstance().save("SubscriptionInfo", result);
            }
        });
    }

    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        SpannableString newTitle = new SpannableString(mi.getTitle());
        CustomTypefaceSpan span = new CustomTypefaceSpan("", font);
        // The span covers the whole title, 0 to length, and INCLUSIVE_INCLUSIVE also extends it
        // over text inserted at either end.
        newTitle.setSpan(span, 0, newTitle.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(newTitle);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final DrawerLayout drawer = getDrawerLayout();
        // The toggle is built after the views exist, and syncState() matches its indicator to the
        // drawer's current open state.
        final ActionBarDrawerToggle toggle = new DrawerListener(this, drawer, getToolbar(),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // The first screen depends on a stored Wish: with one the wishes list opens, without one
        // TellFragment opens.
        final Wish wish = DataManager.getInstance().load("Wish", Wish.class);
        if (wish != null) {
            onNavWishes();
        } else {
            replaceFragment(TellFragment.newInstance());
        }

        // Runs last, so the toggle's icon stays invisible on either path; the drawer opens through
        // the side-nav button set in initTopButtons.
        getToolbar().setNavigationIcon(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void firstOnResume() {
        super.firstOnResume();
        String notificationType = DataManager.getInstance().loadString("notificationType");
        // Only a TYPE_FAVORITE_NEWWISH notification type reopens the wishes list; a null type or
        // any other value leaves the current fragment.
        boolean startedByNotification = getIntent() != null && notificationType != null
                && notificationType.equals(PrinceGcmListenerService.TYPE_FAVORITE_NEWWISH);

        if (startedByNotification) {
            onNavWishes();
        }
    }

    /**
     * Shows the three top buttons. The location click goes to the caller's listener, and chat and
     * side-nav get fixed handlers.
     */
    public void initTopButtons(View.OnClickListener locationListener) {
        getBtnLocation().setVisibility(View.VISIBLE);
        getBtnChat().setVisibility(View.VISIBLE);
        getBtnSideNav().setVisibility(View.VISIBLE);

        getBtnLocation().setOnClickListener(locationListener);
        getBtnChat().setOnClickListener(v -> {
            Analytics.getInstance().trackEvent(this, "WISHES_CHAT_TAP");
            // Logs the tap first, then opens ChatsRequestsActivity on its chats section.
            IntentMaster.startActivity(this, ChatsRequestsActivity.class, ChatsRequestsActivity.SECTION_CHATS);
        });
        getBtnSideNav().setOnClickListener(v -> {
            // Toggles the drawer: it closes if open and opens otherwise.
            DrawerLayout drawer = getDrawerLayout();
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Fills the drawer header from the User now in DataManager; onDrawerOpened calls it, so edits
     * show on the next opening.
     */
    private void updateUserData() {
        TextView tvSidebarName = (TextView) findViewById(R.id.tvSidebarName);
        TextView tvSidebarVersion = (TextView) findViewById(R.id.tvSidebarVersion);
        SimpleDraweeView sdvRoundPhoto = (SimpleDraweeView) findViewById(R.id.sdvRoundPhoto);
        SimpleDraweeView sdvBackgroundPhoto = (SimpleDraweeView) findViewById(R.id.sdvBackgroundPhoto);

        tvSidebarName.setTypeface(PrinceApplication.getRegularTypeface());
        tvSidebarVersion.setTypeface(PrinceApplication.getRegularTypeface());

        final User user = DataManager.getInstance().load("User", User.class);

        String nameStr = Utils.getNameAgeString(user, getResources());
        String versionStr = getString(R.string.app_name) + " " + Utils.getVersionStr();

        tvSidebarName.setText(nameStr);
        tvSidebarVersion.setText(versionStr);

        // Only the first photo is used, sized to the display for the background and to
        // sidebar_mini_photo_size pixels for the round image. With no photos, both image views are
        // left as they were.
        if (user.getPhotos() != null && user.getPhotos().size() >= 1) {
            Uri photoUri = Uri.parse(Utils.getPhotoUrl(user.getPhotos().get(0),
                    getWindowManager().getDefaultDisplay()));
            Uri miniPhotoUri = Uri.parse(Utils.getPhotoUrl(user.getPhotos().get(0),
                    getResources().getDimensionPixelSize(R.dimen.sidebar_mini_photo_size)));
            sdvBackgroundPhoto.setImageURI(photoUri);
            sdvRoundPhoto.setImageURI(miniPhotoUri);
        }
    }

    private void onNavWishes() {
        getToolbar().setNavigationIcon(new ColorDrawable(Color.TRANSPARENT));
        replaceFragment(WishesFragment.newInstance(false));
    }

    private void onNavMyProfile() {
        // The signed-in user's own id is passed for both user arguments. The profile fragment
        // appears, with the white side icon, only when the request succeeds.
        String userId = getAuthUserId();
        ((PrinceApplication) getApplication()).getRequestManager(this)
                .getUser(getAuthToken(), userId, userId, new PrinceCallback<UserAndWishResult>() {
            @Override
            public void onSuccess(UserAndWishResult result, int statusCode) {
                getToolbar().setNavigationIcon(R.drawable.ic_side_white);
                replaceFragment(MyProfileFragment.newInstance(result.getWish()));
            }
        });
    }

    private void onNavExit() {
        logout();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = getDrawerLayout();
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private DrawerLayout getDrawerLayout() {
        // Looked up on each call, never cached in a field.
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Saving the previous id before overwriting is what lets DrawerListener undo a feedback
        // selection.
        mOldMenuItemId = mCheckedMenuItemId;
        mCheckedMenuItemId = item.getItemId();
        switch (mCheckedMenuItemId) {
            case R.id.nav_wishes:
                Analytics.getInstance().trackEvent(this, "SIDEBAR_WISHES_SELECT");
                onNavWishes();
                break;
            case R.id.nav_profile:
                Analytics.getInstance().trackEvent(this, "SIDEBAR_PROFILE_SELECT");
                onNavMyProfile();
                break;
            case R.id.nav_feedback:
                Analytics.getInstance().trackEvent(this, "SIDEBAR_FEEDBACK_SELECT");
                // The feedback text starts with six blank lines, then a "----" separator and lines
                // for package, version, device, Android version and user id. A missing email
                // handler is caught and logged, so the activity does not crash.
                try {
                    String app = getApplication().getPackageName();
                    String version = Utils.getVersionStr();
                    String device = Utils.getDeviceName();
                    String android = Utils.getAndroidVersionNumbers();
                    String userId = getAuthUserId();
                    String text = "\n\n\n\n\n\n----\napplication id: " + app + "\nversion: " + version +
                            "\ndevice: " + device + "\nandroid: " + android + "\nuserID: " + userId;

                    ShareCompat.IntentBuilder.from(this)
                            .setText(text)
                            .setType("text/plain")
                            .setEmailTo(new String[]{"feedback@app.example"})
                            .setSubject("[Prince] Пожелание или ошибка")
                            .startChooser();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.nav_exit:
                Analytics.getInstance().trackEvent(this, "SIDEBAR_LOGOUT_SELECT");
                onNavExit();
                break;
        }

        // The drawer closes after every choice, logout included. Returning true lets
        // NavigationView show the item as selected.
        final DrawerLayout drawer = getDrawerLayout();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Keeps the drawer's checked item in line with what is on screen, logs drawer analytics, and
     * refreshes the header on each opening.
     */
    private class DrawerListener extends ActionBarDrawerToggle {

        public DrawerListener(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, @StringRes int openDrawerContentDesc, @StringRes int closeDrawerContentDesc) {
            super(activity, drawerLayout, toolbar, openDrawerContentDesc, closeDrawerContentDesc);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Feedback is not a screen: restore the previously checked item
            if (mCheckedMenuItemId == R.id.nav_feedback) {
                // The menu keeps the titles and fonts set in onCreate; the items are unchecked
                // explicitly before the old selection is restored.
                vNavigation.getMenu().findItem(R.id.nav_feedback).setChecked(false);
                vNavigation.getMenu().findItem(R.id.nav_profile).setChecked(false);
                vNavigation.getMenu().findItem(R.id.nav_wishes).setChecked(false);
                vNavigation.getMenu().findItem(R.id.nav_exit).setChecked(false);
                // Example: on wishes, choosing feedback sets old to nav_wishes and checked to
                // nav_feedback. When the drawer closes, wishes is checked again and checked
                // becomes nav_wishes, so a later close does nothing.
                vNavigation.setCheckedItem(mOldMenuItemId);
                mCheckedMenuItemId = mOldMenuItemId;
            }

            // The toggle's own handling runs after the checked state is fixed.
            super.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // Each opening logs the sidebar screen plus a tap event for the current section;
            // feedback and exit log no event.
            Analytics.getInstance().trackScreen(MainActivity.this, "SIDEBAR");
            switch (mCheckedMenuItemId) {
                case R.id.nav_wishes:
                    Analytics.getInstance().trackEvent(MainActivity.this, "WISHES_SIDEBAR_TAP");
                    break;
                case R.id.nav_profile:
                    Analytics.getInstance().trackEvent(MainActivity.this, "PROFILE_SIDEBAR_TAP");
                    break;
            }
            updateUserData();
        }
    }
}
