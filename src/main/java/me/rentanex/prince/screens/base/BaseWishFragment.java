/*
 * Fragment base for wish cards: once the view exists it binds the name, distance and wish text
 * views, sets their typeface, and fills the card straight away if the subclass already has a wish.
 * Subclasses supply the user and the wish text through the two abstract methods. updateWishCard
 * reads the user each time it runs, writes name, distance and wish, and then calls showViews.
 */
package me.rentanex.prince.screens.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;

public abstract class BaseWishFragment extends BaseFragment {

    /**
     * Distances below this value show the near-you text instead of a number.
     */
    public static final int DISTANCE_NEAR_YOU = 1;

    protected TextView tvName;
    protected TextView tvDistance;
    protected TextView tvWish;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        tvWish = (TextView) view.findViewById(R.id.tvWish);

        tvName.setTypeface(PrinceApplication.getRegularTypeface());
        tvWish.setTypeface(PrinceApplication.getRegularTypeface());

        // A null wish leaves the card unfilled; subclasses can call updateWishCard later once a
        // wish exists.
        String wish = getCurrentWishStr();
        if (wish != null) {
            updateWishCard(wish);
        }
    }

    public abstract User getCurrentUser();

    public abstract String getCurrentWishStr();

    protected void updateWishCard(String wish) {
        User user = getCurrentUser();

        tvName.setText(getNameWithAge(user));

        // Distance comes as a string, and empty means unknown, which clears the field. Non-empty
        // text must parse as a double. Example: "0.4" shows the near-you text, while "12.7" shows
        // 12 followed by the suffix, because the int cast drops the fraction.
        if (!TextUtils.isEmpty(user.getDistance())) {
            double distance = Double.parseDouble(user.getDistance());
            tvDistance.setText(
                    (distance < DISTANCE_NEAR_YOU)
                            ? getString(R.string.near_you)
                            : ((int) distance + " " + getString(R.string.km_from_you))
            );
        } else {
            tvDistance.setText("");
        }

        tvWish.setText(wish);

        showViews();
    }

    @NonNull
    protected String getNameWithAge(User user) {
        // Builds the name, a comma, then the age with the postfix chosen by Utils from the
        // resources.
        return user.getName()
                + ", "
                + Utils.getYearsWithPostfix(user.getAge(), getResources());
    }

    protected TextView getTvWish() {
        return tvWish;
    }
}
