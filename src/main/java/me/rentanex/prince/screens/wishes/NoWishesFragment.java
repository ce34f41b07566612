package me.rentanex.prince.screens.wishes;

import me.rentanex.prince.R;
import me.rentanex.prince.screens.base.BaseFragment;

/**
 * Shown in place of the wishes deck when no wishes are left near the user.
 */
public class NoWishesFragment extends BaseFragment {

    public static NoWishesFragment newInstance() {
        NoWishesFragment fragment = new NoWishesFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_wishes;
    }
}
