/*
 * Supplies the app tour pager with one page per drawable in CONTENT. Each page is an
 * AppTourFrameFragment built from the drawable and the string at the same index. The page count is
 * fixed at the length of CONTENT.
 */
package me.rentanex.prince.screens.auth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.rentanex.prince.R;

public class AppTourFragmentAdapter extends FragmentPagerAdapter {

    protected static final int[] CONTENT = new int[]{
            R.drawable.img_1,
            R.drawable.img_2,
            R.drawable.img_3,
            R.drawable.img_4,
    };
    /**
     * Must hold at least as many entries as CONTENT, because getItem reads both arrays with the
     * same index.
     */
    protected static final int[] TEXTS = new int[]{
            R.string.app_tour_text1,
            R.string.app_tour_text2,
            R.string.app_tour_text3,
            R.string.app_tour_text4,
    };
    private int mCount = CONTENT.length;

    public AppTourFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
        // The modulo keeps the index inside CONTENT. With four images, position 5 would map to
        // index 1, although getCount lets the pager ask only for 0 to 3.
        final int index = position % CONTENT.length;
        return AppTourFrameFragment.newInstance(CONTENT[index], TEXTS[index]);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
