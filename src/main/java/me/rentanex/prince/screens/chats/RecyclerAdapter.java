/*
 * Shows rows for chats, or for any type that extends Chat such as the requests list, using a row
 * layout passed in by the caller. Each bind fills in the partner's photo, name, last message text
 * and a time label. Header and footer positions are left to the base class.
 */
package me.rentanex.prince.screens.chats;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.belmemex.lightutils.utils.U;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.rentanex.prince.PrinceApplication;
import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.User;
import me.rentanex.prince.screens.base.BaseRecyclerAdapter;
import me.rentanex.prince.screens.base.BaseViewHolder;

import org.joda.time.DateTime;

public class RecyclerAdapter<T extends Chat> extends BaseRecyclerAdapter<RecyclerAdapter.ChatViewHolder, T> {

    /**
     * resId is the row layout, so one adapter serves both the chat rows and the request rows.
     */
    public RecyclerAdapter(@NonNull Context context, @NonNull List<T> items, int resId) {
        super(context, items, resId);
    }

    @Override
    protected ChatViewHolder newViewHolder(View v) {
        return new ChatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (!needBindHeader(position)) {
            if (!needBindFooter(position)) {
                final Chat item = getItems().get(position);
                // A null item leaves the row showing whatever it held before.
                if (item == null) return;

                // getUser() must not be null here, since it is used without a check below.
                final User user = item.getUser();

                // The first photo, if the user has one; the size is 40 dp converted to pixels.
                if (user.getPhotos() != null && user.getPhotos().size() >= 1) {
                    final Uri photoUri = Uri.parse(Utils.getPhotoUrl(user.getPhotos().get(0),
                            U.dpToPx(PHOTO_SIZE)));
                    holder.sdvPhoto.setImageURI(photoUri);
                }

                holder.tvName.setText(user.getName());
                // A chat with no last message shows empty text.
                holder.tvMessage.setText(item.getLastMessage() == null ? null : item.getLastMessage().getText());
                holder.tvMessage.setTypeface(PrinceApplication.getRegularTypeface());

                final DateTime dt = new DateTime(item.getCreated());
                final DateTime dtNow = DateTime.now();
                // Whole days since creation, truncated by integer division. Created 5 hours ago
                // gives 18,000,000 ms, which is 0 days, so the time of day is shown; created 30
                // hours ago gives 1 day, so the date is shown.
                final long period = dtNow
                        .minus(dt.getMillis())
                        .getMillis() / 1000 / 60 / 60 / 24;
                if (period < 1) {
                    holder.tvTime.setText(Utils.getTime(dt));
                } else {
                    holder.tvTime.setText(Utils.getDate(dt));
                }
                holder.tvTime.setTypeface(PrinceApplication.getRegularTypeface());
            }
        }
    }

    public static final int PHOTO_SIZE = 40;

    /**
     * Views of one chat row, looked up once when the holder is created.
     */
    public static class ChatViewHolder extends BaseViewHolder {
        SimpleDraweeView sdvPhoto;
        TextView tvName;
        TextView tvMessage;
        TextView tvTime;

        ChatViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            sdvPhoto = (SimpleDraweeView) itemView.findViewById(R.id.sdvPhoto);
        }
    }
}
