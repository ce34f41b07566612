/*
 * Shows one tour page made of an image and a line of text, both given as resource ids. newInstance
 * stores the ids in the argument bundle, and onCreate reads them back into fields. onCreateView
 * puts them into the inflated layout. The image id is also written when state is saved, and on
 * re-creation that saved value takes precedence over the argument.
 */
package me.rentanex.prince.screens.auth;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.rentanex.prince.R;

public final class AppTourFrameFragment extends Fragment {

    public static final String ARG_CURRENT_FRAME_RES_ID = "arg_currentFrameResId";
    public static final String ARG_TEXT_RES_ID = "arg_textResId";

    /**
     * Both fields are overwritten from the arguments in onCreate, so these initial values only
     * hold before that call.
     */
    private int mCurrentFrameResId = R.drawable.img_1;
    private int mTextResId = 0;

    public static AppTourFrameFragment newInstance(@DrawableRes final int currentFrameResId,
                                                   @StringRes final int textResId) {

        final AppTourFrameFragment fragment = new AppTourFrameFragment();
        final Bundle args = new Bundle();

        args.putInt(ARG_CURRENT_FRAME_RES_ID, currentFrameResId);
        args.putInt(ARG_TEXT_RES_ID, textResId);

        // Passing the ids as arguments rather than constructor parameters lets the framework hand
        // them back when it re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    private static final String KEY_CONTENT = "AppTourFragment:currentFrameResId";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance; a fragment without arguments gets null here, and
        // the getInt call throws.
        mCurrentFrameResId = getArguments().getInt(ARG_CURRENT_FRAME_RES_ID);
        mTextResId = getArguments().getInt(ARG_TEXT_RES_ID);

        // A saved image id overrides the one from the arguments, while the text id always comes
        // from the arguments.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mCurrentFrameResId = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // With a null parent, the root's layout attributes in the XML are not resolved against the
        // pager's container.
        final View layout = inflater.inflate(R.layout.fragment_app_tour_frame, null);

        final ImageView ivAppTourFrame = (ImageView) layout.findViewById(R.id.ivAppTourFrame);
        final TextView tvText = (TextView) layout.findViewById(R.id.tvText);

        ivAppTourFrame.setImageResource(mCurrentFrameResId);
        tvText.setText(mTextResId);

        return layout;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the image id is saved, since the text id is recovered from the arguments on
        // re-creation.
        outState.putInt(KEY_CONTENT, mCurrentFrameResId);
    }
}
