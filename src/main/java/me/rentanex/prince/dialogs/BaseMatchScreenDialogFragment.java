/*
 * Shared base for match dialogs. It records a "MATCH" screen view with Analytics on every resume
 * and provides helpers that fill the name-and-age label and load the first photo into a Fresco
 * view.
 */
package me.rentanex.prince.dialogs;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wayd.analytics.Analytics;

import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;

public class BaseMatchScreenDialogFragment extends BaseDialogFragment {

    public static final String ARG_CHAT_ID = "chatId";
    public static final String ARG_USER = "User";

    @Override
    public void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(getActivity(), "MATCH");
    }

    protected void initNameAge(View view, User user) {
        TextView tvNameAge = (TextView) view.findViewById(R.id.tvNameAge);
        // The text comes from Utils.getNameAgeString: the name, a comma, then the age followed by
        // the localized years word.
        tvNameAge.setText(Utils.getNameAgeString(user, getResources()));
    }

    /**
     * Shows the user's first photo; a user without photos leaves the placeholder.
     */
    @NonNull
    protected void initPhoto(View view, User user) {
        final SimpleDraweeView sdvPhoto = (SimpleDraweeView) view.findViewById(R.id.sdvPhoto);
        if (user.getPhotos() != null && user.getPhotos().size() >= 1) {
            // Requests the photo at the dialog_photo_size dimension in pixels; Utils.getPhotoUrl
            // clamps this to at most 750 on each side.
            final Uri photoUri = Uri.parse(Utils.getPhotoUrl(
                    user.getPhotos().get(0),
                    getResources().getDimensionPixelSize(R.dimen.dialog_photo_size)));
            sdvPhoto.setImageURI(photoUri);
        }
    }
}
