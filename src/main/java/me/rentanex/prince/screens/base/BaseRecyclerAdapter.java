package me.rentanex.prince.screens.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter over a list whose optional header and footer rows stand in the list as null items: the
 * header at the front, the footer at the end, each inflated from its own layout.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH> {

    /**
     * Row types. The header and footer are told apart only by position, not by the item.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private final LayoutInflater mInflater;
    private final List<T> mItems;
    private final int mItemLayout;

    /**
     * 0 means none. A nonzero id also means a null placeholder sits in mItems.
     */
    private int mHeaderResId;
    private int mFooterResId;

    private OnItemClickListener<T> mOnItemClickListener;

    /**
     * The given list is kept and changed in place by add, clear and the setters.
     */
    public BaseRecyclerAdapter(@NonNull Context context, @NonNull List<T> items, int itemLayout) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mItemLayout = itemLayout;
    }

    protected abstract VH newViewHolder(View v);

    @Override
    public int getItemViewType(int position) {
        if (needBindHeader(position)) {
            return TYPE_HEADER;
        }
        if (needBindFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final int layout = viewType == TYPE_HEADER ? mHeaderResId
                : viewType == TYPE_FOOTER ? mFooterResId
                : mItemLayout;

        return newViewHolder(mInflater.inflate(layout, parent, false));
    }

    /**
     * Makes an item row's lItemContainer report taps; header and footer rows (null items) take no
     * taps.
     */
    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Null items, the header and footer, get no tap listener.
        if (mItems.get(position) != null && mOnItemClickListener != null) {
            holder.lItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since rows may have been inserted since
                    // the bind.
                    final int clickedPosition = holder.getAdapterPosition();
                    mOnItemClickListener.onClick(mItems.get(clickedPosition), clickedPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public boolean needBindHeader(int position) {
        return mHeaderResId != 0 && position == 0;
    }

    public boolean needBindFooter(int position) {
        // The footer is the last entry. E.g. header, three items and footer give size 5, so the
        // footer is at 4.
        return mFooterResId != 0 && position == mItems.size() - 1;
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * Adds the item after the last item, before the footer if there is one.
     */
    public void add(T item) {
        // E.g. [header, a, b, footer] has size 4, so the item goes in at 3, before the footer.
        final int position = mFooterResId != 0 ? mItems.size() - 1 : mItems.size();
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes every item; the header and footer rows stay.
     */
    public void clear() {
        mItems.clear();
        // The header placeholder is added first, so it is back at index 0.
        if (mHeaderResId != 0) {
            mItems.add(null);
        }
        if (mFooterResId != 0) {
            mItems.add(null);
        }
        notifyDataSetChanged();
    }

    /**
     * Every call inserts another null at the front, so each setter is meant to be called once.
     */
    public void setHeaderResId(int headerResId) {
        mHeaderResId = headerResId;
        mItems.add(0, null);
        notifyDataSetChanged();
    }

    public void setFooterResId(int footerResId) {
        mFooterResId = footerResId;
        mItems.add(null);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onClick(T item, int position);
    }
}
