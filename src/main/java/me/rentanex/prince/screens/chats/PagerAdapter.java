/*
 * Supplies the two pages of the chats screen: position SECTION_REQUESTS gives a RequestsFragment
 * titled with nav_requests, and SECTION_CHATS gives a ChatsFragment titled with nav_chats.
 */
package me.rentanex.prince.screens.chats;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import me.rentanex.prince.R;

public class PagerAdapter extends FragmentPagerAdapter {

    /**
     * With a count of 2 the pager asks only for positions 0 and 1, which match the two SECTION
     * constants.
     */
    public static final int COUNT = 2;
    private final Resources mRes;

    public PagerAdapter(Resources res, FragmentManager fm) {
        super(fm);

        mRes = res;
    }

    @Override
    public Fragment getItem(int position) {
        // Any other position matches no case and returns null.
        Fragment fragment = null;
        switch (position) {
            case ChatsRequestsActivity.SECTION_REQUESTS:
                fragment = RequestsFragment.newInstance();
                break;

            case ChatsRequestsActivity.SECTION_CHATS:
                fragment = ChatsFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for a position with no case.
        String title = null;
        switch (position) {
            case ChatsRequestsActivity.SECTION_REQUESTS:
                title = mRes.getString(R.string.nav_requests);
                break;

            case ChatsRequestsActivity.SECTION_CHATS:
                title = mRes.getString(R.string.nav_chats);
                break;
        }

        return title;
    }
}
