package me.rentanex.prince.screens.wishes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belmemex.intentmaster.IntentMaster;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.base.BaseFragment;

/**
 * Shown in place of the wishes deck when no wishes are left near the user. The top buttons show
 * again, and another city brings the deck back around it.
 */
public class NoWishesFragment extends BaseFragment {

    public static NoWishesFragment newInstance() {
        NoWishesFragment fragment = new NoWishesFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).initTopButtons(clickedView ->
                IntentMaster.startActivityForResult0(this, CheckCityActivity.class,
                        ((PrinceApplication) getActivity().getApplication()).getComponent()
                                .settingsService().getSettings().getCities()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, e.g. Back from the city list, leaves this fragment in place.
        if (resultCode == WishesFragment.RESULT_TELEPORT) {
            replaceFragment(WishesFragment.newInstance(false));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_no_wishes;
    }
}
