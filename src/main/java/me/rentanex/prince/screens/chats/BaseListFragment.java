/*
 * Base for the swipe-to-refresh list tabs: it finds the refresh layout, the recycler and the
 * empty-state view, and reloads by calling update() on resume, on tab selection and on a pull.
 * Subclasses override update() and call super first, so the empty view is hidden and the spinner
 * shown. They then load their data, stop the spinner in their result callback, and install the
 * adapter through setAdapter() so the next update can clear it.
 */
package me.rentanex.prince.screens.chats;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.rentanex.prince.R;
import me.rentanex.prince.screens.base.BaseFragment;
import me.rentanex.prince.screens.base.BaseRecyclerAdapter;

public abstract class BaseListFragment extends BaseFragment {

    private SwipeRefreshLayout lSwipeRefresh;
    private RecyclerView vRecycler;
    private BaseRecyclerAdapter mAdapter;
    private View vNoItems;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.lSwipeRefresh);
        // Measured before it is first laid out, so that a refresh started now shows its spinner.
        lSwipeRefresh.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);
        lSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseListFragment.this.onRefresh();
            }
        });

        vRecycler = (RecyclerView) view.findViewById(R.id.vRecycler);
        // Rows never change the recycler's own size, which lets it skip a full relayout when items
        // change.
        vRecycler.setHasFixedSize(true);
        vRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        vNoItems = view.findViewById(R.id.vNoItems);
    }

    /**
     * Subclasses override this to fill in the empty-state texts before calling super.
     */
    protected void showNoItemsView() {
        vNoItems.setVisibility(View.VISIBLE);
    }

    protected void hideNoItemsView() {
        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
        vNoItems.setVisibility(View.INVISIBLE);
    }

    /**
     * A pull reloads through update(), which subclasses override to load.
     */
    protected void onRefresh() {
        // Cleared first because update() turns the spinner back on, and it stays on until the
        // subclass's load ends.
        lSwipeRefresh.setRefreshing(false);
        update();
    }

    /**
     * Touches the views found in onViewCreated, so it must not run before that.
     */
    protected void update() {
        hideNoItemsView();
        lSwipeRefresh.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onSelected() {
        super.onSelected();
        update();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return lSwipeRefresh;
    }

    public RecyclerView getRecyclerView() {
        return vRecycler;
    }

    public BaseRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Only stores the adapter so a later update can clear it; the subclass sets it on the recycler
     * itself.
     */
    public void setAdapter(BaseRecyclerAdapter adapter) {
        mAdapter = adapter;
    }

}
