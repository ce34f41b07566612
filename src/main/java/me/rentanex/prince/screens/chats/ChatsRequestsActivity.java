/*
 * Screen with two tabs, requests and chats, held in a ViewPager whose tab titles come from
 * PagerAdapter. The tab it opens on is the Integer passed as the intent extra, one of the SECTION
 * constants. On each page change it logs an analytics event and calls onSelected() on that page's
 * fragment, which reloads its list.
 */
package me.rentanex.prince.screens.chats;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import me.rentanex.prince.R;
import me.rentanex.prince.screens.base.BaseActivity;

public class ChatsRequestsActivity extends BaseActivity {

    public static final String KEY_SECTION = "section";

    /**
     * Page indices; they must match the positions that PagerAdapter switches on.
     */
    public static final int SECTION_REQUESTS = 0;
    public static final int SECTION_CHATS = 1;

    private ViewPager vPager;

    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chats_requests);
        overridePendingTransition(R.anim.from_right_in, R.anim.from_right_out);

        final TabLayout lTabs = (TabLayout) findViewById(R.id.lTabs);

        vPager = (ViewPager) findViewById(R.id.vPager);
        mAdapter = new PagerAdapter(getResources(), getSupportFragmentManager());
        vPager.setAdapter(mAdapter);
        // The extra must be an Integer; a null extra would throw when it is unboxed.
        vPager.setCurrentItem((Integer) IntentMaster.getExtra(this));

        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Map<String, String> parameters = new HashMap<String, String>();
                // Any position other than the chats section is reported as a request.
                parameters.put("list", position == SECTION_CHATS ? "chat" : "request");
                Analytics.getInstance().trackEvent(null, "CHATS_SEGMENTED-CONTROL_VALUE-CHANGED", parameters);

                // instantiateItem returns the fragment the fragment manager already holds for this
                // position, or creates it, so onSelected reaches the page the user is seeing.
                final BaseListFragment fragment = (BaseListFragment) mAdapter.instantiateItem(vPager,
                        position);

                fragment.onSelected();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tabs take their titles from the adapter's getPageTitle.
        lTabs.setupWithViewPager(vPager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.title_chats);
    }

    public static final int DEFAULT_PER_PAGE = 50;

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen(this, "CHATS");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.getInstance().trackEvent(this, "CHATS_BACK_TAP");
    }
}
