/*
 * Chat screen host: shows a chat fragment inside a toolbar layout and reports menu opens and back
 * presses to analytics. The chat comes from the activity's intent extra, which the menu listener
 * reads again each time it fires, together with the user saved in DataManager.
 */
package me.rentanex.prince.screens.chat;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.R;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.User;
import me.rentanex.prince.screens.base.BaseActivity;

public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment_toolbar);

        replaceFragment(ChatFragment.newInstance());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Added in onPostCreate, after onCreate has set the content and fragment. Each time the
        // action bar menu becomes visible it logs the chat id and the id of the user stored under
        // "User"; closing the menu logs nothing.
        getSupportActionBar().addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean isVisible) {
                if (isVisible) {
                    final Chat chat = (Chat) IntentMaster.getExtra(ChatActivity.this);
                    final User user = DataManager.getInstance().load("User", User.class);

                    Map<String, String> properties = new HashMap<>();
                    properties.put("chat", chat.getId());
                    properties.put("who", user.getId());
                    Analytics.getInstance().trackEvent(ChatActivity.this, "CHAT_ACTION_TAP", properties);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Tracked before super runs, since super may close the screen.
        Analytics.getInstance().trackEvent(this, "CHAT_BACK_TAP");

        super.onBackPressed();
    }
}
