package me.rentanex.prince.screens.wishes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.User;
import me.rentanex.prince.model.Wish;
import me.rentanex.prince.screens.base.BaseWishFragment;

/**
 * Cards of the wishes deck; index 0 is the top card. The swipe view takes every touch on a card,
 * so a tap on the card reaches the wish listener through sendClick, called by the deck's scroll
 * listener.
 */
public class CardsAdapter extends BaseAdapter {

    private final Context mContext;
    private final int mLayout;
    private final ArrayList<Wish> mWishes;

    private final View.OnClickListener mOnWishClickListener;
    private final View.OnClickListener mOnPerformClickListener;
    private final View.OnClickListener mOnHideClickListener;

    /**
     * The view last bound for position 0. It changes only when getView binds position 0 again.
     */
    private View mTopCard;

    public CardsAdapter(Context context, int layout, ArrayList<Wish> wishes,
                        View.OnClickListener onWishClickListener,
                        View.OnClickListener onPerformClickListener,
                        View.OnClickListener onHideClickListener) {
        mContext = context;
        mLayout = layout;
        mWishes = wishes;
        mOnWishClickListener = onWishClickListener;
        mOnPerformClickListener = onPerformClickListener;
        mOnHideClickListener = onHideClickListener;
    }

    @Override
    public int getCount() {
        return mWishes.size();
    }

    @Override
    public Wish getItem(int position) {
        return mWishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after removeAt every later card's id moves down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps the values of its last card, so every text is set again on each
        // bind.
        final View view = convertView != null
                ? convertView
                : LayoutInflater.from(mContext).inflate(mLayout, parent, false);

        final Wish wish = mWishes.get(position);
        final User user = wish.getUser();

        final SimpleDraweeView sdvPhoto = (SimpleDraweeView) view.findViewById(R.id.sdvPhoto);
        final TextView tvName = (TextView) view.findViewById(R.id.tvName);
        final TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        final TextView tvWish = (TextView) view.findViewById(R.id.tvWish);
        final Button btnPerform = (Button) view.findViewById(R.id.btnPerform);
        final View btnHide = view.findViewById(R.id.btnHide);

        // Only the first photo is shown.
        if (user.getPhotos() != null && user.getPhotos().size() >= 1) {
            // Sized to the screen width, like the profile's photo pages.
            sdvPhoto.setImageURI(Uri.parse(Utils.getPhotoUrl(user.getPhotos().get(0),
                    mContext.getResources().getDisplayMetrics().widthPixels)));
        }

        tvName.setText(Utils.getNameAgeString(user, mContext.getResources()));
        tvName.setTypeface(PrinceApplication.getRegularTypeface());

        // Same distance text as the profile's wish card.
        if (!TextUtils.isEmpty(user.getDistance())) {
            // The distance is a number in text form. A value that does not parse throws
            // NumberFormatException. The cast cuts the fraction, e.g. "12.7" shows as 12.
            double distance = Double.parseDouble(user.getDistance());
            tvDistance.setText(
                    (distance < BaseWishFragment.DISTANCE_NEAR_YOU)
                            ? mContext.getString(R.string.near_you)
                            : ((int) distance + " " + mContext.getString(R.string.km_from_you))
            );
        } else {
            // Cleared so that a reused view shows no distance left from another card.
            tvDistance.setText("");
        }

        tvWish.setText(wish.getText());
        tvWish.setTypeface(PrinceApplication.getRegularTypeface());

        // The wish owner's sex picks the text, as on the profile screen.
        btnPerform.setText(user.isMale() ? R.string.btn_perform_female : R.string.btn_perform_male);
        btnPerform.setOnClickListener(mOnPerformClickListener);
        btnHide.setOnClickListener(mOnHideClickListener);

        // Index 0 is the top card, so this is the view that sendClick hands to the listener.
        if (position == 0) {
            mTopCard = view;
        }

        return view;
    }

    /**
     * Removes the card and lets the deck lay out the rest.
     */
    public void removeAt(int position) {
        // The next wish becomes index 0, and mTopCard follows only once the deck binds it again.
        mWishes.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Runs the wish listener as a tap on the top card.
     */
    public void sendClick() {
        // mTopCard is null until position 0 has been bound once.
        mOnWishClickListener.onClick(mTopCard);
    }
}
