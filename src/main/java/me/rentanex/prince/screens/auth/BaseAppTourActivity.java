/*
 * Base activity that attaches the app tour pager adapter after the subclass's onCreate, which has
 * already set the content view. The layout must contain vpAppTour by then, or the setAdapter call
 * fails.
 */
package me.rentanex.prince.screens.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import me.rentanex.prince.R;
import me.rentanex.prince.screens.base.BaseActivity;

public class BaseAppTourActivity extends BaseActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final ViewPager vpAppTour = (ViewPager) findViewById(R.id.vpAppTour);

        final AppTourFragmentAdapter adapter = new AppTourFragmentAdapter(getSupportFragmentManager());
        vpAppTour.setAdapter(adapter);
    }
}
