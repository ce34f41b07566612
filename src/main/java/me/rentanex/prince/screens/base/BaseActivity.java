/*
 * Keeps the signed-in state, the token and user id, in DataManager and exposes it statically, so
 * code without an activity can read it too. onResume and onPause form a pair: they flip
 * mNeedCancel and "AppIsRunning", and they register and unregister the match receiver. Both the
 * receiver and onResume lead to showMatchDialogs, which consumes stored flags. One lazily built
 * progress overlay and one tracked dialog are shared by the screen's methods. PrinceCallback ties
 * each request to this activity: it reads mNeedCancel, hides the overlay and routes HTTP errors to
 * onHttpError.
 */
package me.rentanex.prince.screens.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belmemex.alertmanager.AlertManager;
import com.belmemex.datamanager.DataManager;
import com.belmemex.requestmanager.Result;
import com.belmemex.requestmanager.retrofit.RetrofitCallback;
import com.google.gson.JsonSyntaxException;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.R;
import me.rentanex.prince.dialogs.NewChatDialogFragment;
import me.rentanex.prince.dialogs.NewRequestDialogFragment;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.model.results.base.BaseResult;
import me.rentanex.prince.screens.auth.AuthActivity;

import retrofit.mime.TypedString;

/**
 * Base of every screen: the toolbar and its buttons, progress, server errors, fragments and
 * dialogs, the stored sign-in, and the match dialogs for pushes that arrive while it is in front.
 */
public abstract class BaseActivity extends BaseBillingActivity {
    /**
     * DataManager keys for the sign-in; isAuthorized needs both values, and logout removes both.
     */
    public static final String KEY_AUTH_TOKEN = "AuthToken";
    public static final String KEY_AUTH_USER_ID = "AuthUserId";
    /**
     * Action names that mMatchReceiver listens for while the screen is resumed; senders must use
     * these exact strings.
     */
    public static final String BROADCAST_NEW_CHAT = "me.rentanex.prince.screens.base.NewChatBroadcast";
    public static final String BROADCAST_NEW_REQUEST = "me.rentanex.prince.screens.base.NewRequestBroadcast";

    /**
     * Multipart part sent by the server calls that have no other part.
     */
    public static final TypedString workaround = new TypedString("android");

    /**
     * True from onPause until the next onResume; request callbacks read it through needCancel.
     */
    private boolean mNeedCancel;
    /**
     * Instance state only, so firstOnResume runs once per activity object, and again after the
     * activity is recreated.
     */
    private boolean mWasResumed;
    /**
     * Created on the first showProgress and then reused; null until then.
     */
    private View vProgress;
    /**
     * The dialog last shown through showDialog, so that the next showDialog can dismiss it.
     */
    private DialogFragment mPreviousDialog;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are not
     * received here.
     */
    private final BroadcastReceiver mMatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast itself is the news: the push's notification may clear "hasNewChat" first.
            final String key = BROADCAST_NEW_CHAT.equals(intent.getAction()) ? "hasNewChat" : "hasNewRequest";
            // Any action other than the chat action counts as a new request; the filter lets
            // through only these two.
            DataManager.getInstance().save(key, true);
            showMatchDialogs();
        }
    };

    /**
     * Runs UI work that can fail once the activity has lost its window or saved its state; the
     * three listed exceptions are printed and swallowed, and any other exception still propagates.
     */
    public static void tryThis(Runnable runnable) {
        try {
            runnable.run();
        } catch (NullPointerException | WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static String getAuthToken() {
        return DataManager.getInstance().loadString(KEY_AUTH_TOKEN);
    }

    public static String getAuthUserId() {
        return DataManager.getInstance().loadString(KEY_AUTH_USER_ID);
    }

    /**
     * Checks only for non-null: an empty stored token still counts as signed in.
     */
    public static boolean isAuthorized() {
        return getAuthToken() != null && getAuthUserId() != null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Layouts without a view with the id toolbar get no support action bar from here.
        final Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            // A toolbar that has a title keeps the ones its screen sets later: AppCompat then no
            // longer writes the window title over them. One that its layout titles keeps that title.
            if (toolbar.getTitle() == null) {
                toolbar.setTitle(getTitle());
            }
            setSupportActionBar(toolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so that callbacks started from this resume on are not cancelled.
        mNeedCancel = false;
        // When one screen opens another, the old screen's onPause writes false before the new
        // screen's onResume writes true, so the flag ends up true.
        DataManager.getInstance().save("AppIsRunning", true);

        final IntentFilter filter = new IntentFilter(BROADCAST_NEW_CHAT);
        filter.addAction(BROADCAST_NEW_REQUEST);
        // Must stay paired with the unregister in onPause; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        registerReceiver(mMatchReceiver, filter);
        // Picks up matches stored while the receiver was not listening.
        showMatchDialogs();

        if (!mWasResumed) {
            mWasResumed = true;
            // Runs after the receiver is registered and pending match dialogs are shown.
            firstOnResume();
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so callbacks completing from here on already see the screen as
        // paused.
        mNeedCancel = true;
        DataManager.getInstance().save("AppIsRunning", false);
        unregisterReceiver(mMatchReceiver);
        super.onPause();
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void firstOnResume() {
    }

    /**
     * Shows the dialog for a new chat or a new request that the push service stored.
     */
    private void showMatchDialogs() {
        final DataManager dataManager = DataManager.getInstance();
        if (dataManager.loadBool("hasNewChat")) {
            // The flag is cleared before the dialog is built, so each stored match is shown at
            // most once, even if building the dialog throws.
            dataManager.save("hasNewChat", false);
            final Wish wish = dataManager.load("NewChatWish", Wish.class);
            showDialog(NewChatDialogFragment.newInstance(wish.getUser(), dataManager.loadString("newChatId"), wish));
        }
        if (dataManager.loadBool("hasNewRequest")) {
            dataManager.save("hasNewRequest", false);
            final Wish wish = dataManager.load("NewRequestWish", Wish.class);
            // Unlike the chat dialog, the request dialog gets the wish's id rather than the wish
            // itself.
            showDialog(NewRequestDialogFragment.newInstance(wish.getUser(),
                    dataManager.loadString("newRequestChatId"), wish.getId()));
        }
    }

    public Toolbar getToolbar() {
        // findViewById returns null when the layout has no such view; setContentView relies on
        // that.
        return (Toolbar) findViewById(R.id.toolbar);
    }

    public View getBtnLocation() {
        return findViewById(R.id.btnLocation);
    }

    public View getBtnChat() {
        return findViewById(R.id.btnChat);
    }

    public View getBtnSideNav() {
        return findViewById(R.id.btnSideNav);
    }

    /**
     * A progress bar over the content that also keeps touches from the screen below.
     */
    public void showProgress() {
        if (vProgress == null) {
            final FrameLayout progress = new FrameLayout(this);
            // Clickable, so taps on the overlay are consumed and never reach the views underneath.
            progress.setClickable(true);
            progress.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            vProgress = progress;
        }
        // Raised on every call, because content views added after the overlay would otherwise draw
        // over it.
        vProgress.bringToFront();
        vProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (vProgress != null) {
            // GONE rather than removed, so the next showProgress reuses the same view.
            vProgress.setVisibility(View.GONE);
        }
    }

    public boolean isProgressShown() {
        return vProgress != null && vProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the server's error message; a body that is not an error JSON shows the reason.
     */
    public void onHttpError(int code, String reason, String body) {
        String message = null;
        try {
            // Gson returns null for a null or empty body. A body that is not JSON throws
            // JsonSyntaxException, which is caught and printed.
            final BaseResult result = DataManager.getInstance().getGson().fromJson(body, BaseResult.class);
            if (result != null && result.getError() != null) {
                message = result.getError().getMessage();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (message == null) {
            // Fallback order is server message, then reason, then code. For example, code 502 with
            // a null reason and an HTML body shows "502".
            message = reason != null ? reason : String.valueOf(code);
        }

        // An effectively final copy, because the lambda cannot capture the reassigned message.
        final String alert = message;
        // Wrapped in tryThis because errors often arrive after the screen has lost its window.
        tryThis(() -> AlertManager.manager(this).showAlert(alert));
    }

    public boolean needCancel() {
        return mNeedCancel;
    }

    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    public void showDialog(DialogFragment dialog) {
        // Keeps at most one dialog open through this method.
        closePreviousDialog();
        mPreviousDialog = dialog;
        // show commits normally, so calling it after the state is saved throws
        // IllegalStateException, one of the exceptions tryThis catches. The tag is the dialog's
        // simple class name.
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    public void closePreviousDialog() {
        if (mPreviousDialog != null) {
            // Allowing state loss means this dismiss also works after onSaveInstanceState.
            mPreviousDialog.dismissAllowingStateLoss();
            mPreviousDialog = null;
        }
    }

    public void fireOnBackPressed() {
        onBackPressed();
    }

    public User getMyUser() {
        // Reads the user stored under "User", which logout removes.
        return DataManager.getInstance().load("User", User.class);
    }

    /**
     * Clears the stored sign-in and opens the sign-in screen in a new task.
     */
    public void logout() {
        final DataManager dataManager = DataManager.getInstance();
        dataManager.remove(KEY_AUTH_TOKEN);
        dataManager.remove(KEY_AUTH_USER_ID);
        dataManager.remove("User");
        dataManager.remove("Wish");
        dataManager.remove("SubscriptionInfo");

        final Intent intent = new Intent(this, AuthActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the sign-in screen
        // cannot return to a signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Request callback tied to this activity: hides its progress and shows HTTP errors.
     */
    public abstract class PrinceCallback<T extends Result> extends RetrofitCallback<T> {

        @Override
        public void afterResult(boolean withError) {
            // Hides the overlay after both success and error, unless a subclass overrides
            // needHideProgress to return false.
            if (needHideProgress()) {
                hideProgress();
            }
        }

        @Override
        public void onHttpError(int code, String reason, String body) {
            // Routes errors to the activity's onHttpError, so a subclass override of that method
            // applies to every callback.
            BaseActivity.this.onHttpError(code, reason, body);
        }

        @Override
        public boolean needCancel() {
            // Reports the activity's pause state at the moment it is asked.
            return BaseActivity.this.needCancel();
        }

        protected boolean needHideProgress() {
            return true;
        }

        /**
         * Sends the error to Analytics under the given type, with code and body as properties.
         */
        protected void trackError(String body, String code, String type) {
            final Map<String, String> properties = new HashMap<>();
            properties.put("code", code);
            properties.put("body", body);
            Analytics.getInstance().trackError(BaseActivity.this, type, properties);
        }
    }
}
