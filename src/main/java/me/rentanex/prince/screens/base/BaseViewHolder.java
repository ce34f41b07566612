/*
 * View holder base that looks up the item container view once, when the holder is built, so
 * subclasses can use it without searching again.
 */
package me.rentanex.prince.screens.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.rentanex.prince.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected View lItemContainer;

    public BaseViewHolder(View itemView) {
        super(itemView);

        lItemContainer = itemView.findViewById(R.id.lItemContainer);
    }
}
