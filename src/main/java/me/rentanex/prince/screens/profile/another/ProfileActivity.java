/*
 * Hosts one profile fragment, chosen by the type of the intent's extra: a Request shows
 * RequestFragment and any other extra shows ProfileFragment. Back presses are reported to
 * analytics as wish or chat-person taps. When this activity is the task root, MainActivity is
 * started before this activity closes.
 */
package me.rentanex.prince.screens.profile.another;

import android.os.Bundle;

import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import me.rentanex.prince.R;
import me.rentanex.prince.model.Request;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseActivity;

public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment_transparent_toolbar);

        // The chosen fragment reads this same extra again in its own onViewCreated.
        if (isRequestProfile()) {
            replaceFragment(RequestFragment.newInstance());
        } else {
            replaceFragment(ProfileFragment.newInstance());
        }

    }

    private boolean isRequestProfile() {
        return IntentMaster.getExtra(this) instanceof Request;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_left);
    }

    @Override
    public void onBackPressed() {

        Wish wish = null;
        try {
            wish = (Wish) IntentMaster.getExtra(this); // на профиле берем wish из extra (проверка исключения - хак)
        } catch (ClassCastException e) {
        }

        // A User or Request extra fails the cast and leaves wish null, so both are tracked as the
        // chat-person event.
        Analytics.getInstance().trackEvent(this,wish !=null ? "PROFILE_WISH_BACK_TAP" : "PROFILE_CHATPERSON_BACK_TAP");

        // With no activity beneath, MainActivity is opened so that leaving the profile lands on
        // the main screen instead of ending the task.
        if (isTaskRoot()) {
            IntentMaster.startActivity(this, MainActivity.class);
            finish();
        } else {
            super.onBackPressed();
        }

    }

}
