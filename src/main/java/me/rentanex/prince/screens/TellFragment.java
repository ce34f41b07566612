/*
 * Shows the prompt that asks the user to describe a wish now or later, and sends them on from
 * there. onViewCreated injects the settings service and wires both buttons to log an event and
 * swap in WishesFragment, with true for now or false for later. It also gives the host
 * MainActivity's top buttons a handler that opens city selection, and picks male or female wording
 * from the stored user. On the first resume, updateTextSize waits for layout, then gives the six
 * icon captions one shared width and the smallest of their fitted text sizes.
 */
package me.rentanex.prince.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.datamanager.DataManager;
import com.belmemex.intentmaster.IntentMaster;
import com.wayd.analytics.Analytics;

import javax.inject.Inject;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.results.SettingsResult;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.wishes.CheckCityActivity;
import me.rentanex.prince.screens.wishes.WishesFragment;
import me.rentanex.prince.services.SettingsService;
import me.rentanex.prince.views.AutoResizeTextView;

public class TellFragment extends BaseFragment {

    @Inject
    SettingsService settingsService;

    /**
     * Set on the first onResume so the layout listener is added once per fragment instance, not on
     * every return to the screen.
     */
    private boolean mIsTextSizeUpdated = false;

    public static TellFragment newInstance() {
        TellFragment fragment = new TellFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((PrinceApplication) getActivity().getApplication()).getComponent().inject(this);

        TextView tvDesc = (TextView) findViewById(R.id.tvDesc);
        Button btnLater = (Button) findViewById(R.id.btnLater);
        Button btnTell = (Button) findViewById(R.id.btnTell);

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(getActivity(), "WISH-CREATION-REQUEST_LATE_TAP");
                replaceFragment(WishesFragment.newInstance(false));
            }
        });

        btnTell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackEvent(getActivity(), "WISH-CREATION-REQUEST_CREATE_TAP");
                replaceFragment(WishesFragment.newInstance(true));
            }
        });

        ((MainActivity) getActivity()).initTopButtons(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If getSettings gives null, getCities throws. The catch turns that into a logged
                // stack trace, and the tap opens nothing.
                SettingsResult settings = settingsService.getSettings();
                try {
                    IntentMaster.startActivityForResult0(TellFragment.this, CheckCityActivity.class, settings.getCities());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Expects a User stored under the key "User". Its gender picks which description string
        // tvDesc shows.
        User user = DataManager.getInstance().load("User", User.class);
        tvDesc.setText(user.isMale() ? R.string.tell_male : R.string.tell_female);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(this.getActivity(), "WISH-CREATION-REQUEST");

        if (!mIsTextSizeUpdated) {
            mIsTextSizeUpdated = true;
            updateTextSize();
        }
    }

    private void updateTextSize() {
        // Sizing needs the container's measured width, which is known only after a layout pass,
        // hence the global-layout listener instead of reading the width now.
        final View view = findViewById(R.id.lWidthContainer);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AutoResizeTextView tvText1 = (AutoResizeTextView) findViewById(R.id.tvText1);
                AutoResizeTextView tvText2 = (AutoResizeTextView) findViewById(R.id.tvText2);
                AutoResizeTextView tvText3 = (AutoResizeTextView) findViewById(R.id.tvText3);
                AutoResizeTextView tvText4 = (AutoResizeTextView) findViewById(R.id.tvText4);
                AutoResizeTextView tvText5 = (AutoResizeTextView) findViewById(R.id.tvText5);
                AutoResizeTextView tvText6 = (AutoResizeTextView) findViewById(R.id.tvText6);

                float imageWidth = 0;
                try {
                    imageWidth = findViewById(R.id.lWidthContainer).getWidth();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }

                // Captions get a quarter more width than the container: a 200 px container gives
                // each caption 250 px.
                final int textWidth = (int) (imageWidth * 1.25f);

                // One LayoutParams object is shared by all six captions, so they all get the same
                // width, centering and top margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.tell_icon_text_margin_top);
                tvText1.setLayoutParams(params);
                tvText2.setLayoutParams(params);
                tvText3.setLayoutParams(params);
                tvText4.setLayoutParams(params);
                tvText5.setLayoutParams(params);
                tvText6.setLayoutParams(params);

                // Passing tvText1 twice seeds the search. Each later call keeps whichever caption
                // has the smaller size, so after six steps tvSmallest holds the minimum. For
                // example, sizes 30, 24, 28, 24, 26, 30 select the second caption.
                AutoResizeTextView tvSmallest = getSmallestTextView(tvText1, tvText1);
                tvSmallest = getSmallestTextView(tvText2, tvSmallest);
                tvSmallest = getSmallestTextView(tvText3, tvSmallest);
                tvSmallest = getSmallestTextView(tvText4, tvSmallest);
                tvSmallest = getSmallestTextView(tvText5, tvSmallest);
                tvSmallest = getSmallestTextView(tvText6, tvSmallest);

                float smallestTextSize = tvSmallest.getTextSize();

                // Each caption is given the shared size through setAutoresizeFalse before the same
                // size is applied with setTextSize below.
                tvText1.setAutoresizeFalse(smallestTextSize);
                tvText2.setAutoresizeFalse(smallestTextSize);
                tvText3.setAutoresizeFalse(smallestTextSize);
                tvText4.setAutoresizeFalse(smallestTextSize);
                tvText5.setAutoresizeFalse(smallestTextSize);
                tvText6.setAutoresizeFalse(smallestTextSize);

                tvText1.setTextSize(smallestTextSize);
                tvText2.setTextSize(smallestTextSize);
                tvText3.setTextSize(smallestTextSize);
                tvText4.setTextSize(smallestTextSize);
                tvText5.setTextSize(smallestTextSize);
                tvText6.setTextSize(smallestTextSize);

                try {
                    // Detaching after one full pass keeps later layouts from rerunning the sizing.
                    // If that call throws an Exception, the older-named removal method is tried
                    // instead.
                    findViewById(R.id.lWidthContainer).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    findViewById(R.id.lWidthContainer).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @NonNull
    private AutoResizeTextView getSmallestTextView(AutoResizeTextView tvText, AutoResizeTextView tvSmallest) {
        return tvText.getTextSize() < tvSmallest.getTextSize() ? tvText : tvSmallest;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tell;
    }
}
