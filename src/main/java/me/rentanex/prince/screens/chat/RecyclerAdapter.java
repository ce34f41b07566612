/*
 * Binds one chat's messages into a list, placing each message on the left or right side of a
 * single row layout. Messages whose sender id equals the chat partner's id go on the left, with
 * the partner's photo; all other messages go on the right, with no photo. Rows are recycled, so
 * every bind sets the visibility of both sides.
 */
package me.rentanex.prince.screens.chat;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.belmemex.lightutils.utils.U;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.rentanex.prince.R;
import me.rentanex.prince.Utils;
import me.rentanex.prince.model.Chat;
import me.rentanex.prince.model.Message;
import me.rentanex.prince.screens.base.BaseRecyclerAdapter;
import me.rentanex.prince.screens.base.BaseViewHolder;

public class RecyclerAdapter extends BaseRecyclerAdapter<RecyclerAdapter.MessageViewHolder, Message> {

    /**
     * The chat whose partner decides which side each message goes on and supplies the left-side
     * photo.
     */
    private final Chat mChat;

    public RecyclerAdapter(@NonNull Context context, @NonNull List<Message> items, Chat chat
            , Resources res) {
        super(context, items, R.layout.item_message);

        mChat = chat;
    }

    @Override
    protected MessageViewHolder newViewHolder(View v) {
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Header positions are bound by the base class only; for other positions the item list is
        // indexed by the adapter position as it is.
        if (!needBindHeader(position)) {
            final Message message = getItems().get(position);
            if (message != null) {
                // Messages from the partner go left, and anything else, including the user's own
                // messages, goes right. getFrom() must not be null here, since equals is called on
                // it.
                if (message.getFrom().equals(mChat.getUser().getId())) {

                    // Both sides are set on every bind, because a recycled row may still be
                    // showing the other side.
                    holder.lLeftMessage.setVisibility(View.VISIBLE);
                    holder.lRightMessage.setVisibility(View.GONE);

                    holder.tvMessageLeft.setText(message.getText());

                    // Uses the partner's first photo, if there is one; the size is 40 dp converted
                    // to pixels.
                    final List<String> photos = mChat.getUser().getPhotos();
                    if (photos != null && photos.size() >= 1) {
                        final Uri photoUri = Uri.parse(Utils.getPhotoUrl(
                                photos.get(0), U.dpToPx(PHOTO_SIZE)));
                        holder.sdvPhoto.setImageURI(photoUri);
                    }

                } else {

                    // Only the left side sets a photo, so the right side needs just its text.
                    holder.lRightMessage.setVisibility(View.VISIBLE);
                    holder.lLeftMessage.setVisibility(View.GONE);

                    holder.tvMessageRight.setText(message.getText());

                }

            }
        }
    }

    /**
     * Photo edge in dp; U.dpToPx converts it to pixels before it goes into the photo URL.
     */
    public static final int PHOTO_SIZE = 40;

    /**
     * Holds both message sides of one row; the bind shows only one of them at a time.
     */
    public static class MessageViewHolder extends BaseViewHolder {
        View lLeftMessage;
        SimpleDraweeView sdvPhoto;
        TextView tvMessageLeft;

        View lRightMessage;
        TextView tvMessageRight;

        MessageViewHolder(View itemView) {
            super(itemView);

            lLeftMessage = itemView.findViewById(R.id.lLeftMessage);
            sdvPhoto = (SimpleDraweeView) itemView.findViewById(R.id.sdvPhoto);
            tvMessageLeft = (TextView) itemView.findViewById(R.id.tvMessageLeft);

            lRightMessage = itemView.findViewById(R.id.lRightMessage);
            tvMessageRight = (TextView) itemView.findViewById(R.id.tvMessageRight);
        }
    }
}
