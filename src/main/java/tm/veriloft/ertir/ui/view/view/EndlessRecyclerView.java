package tm.veriloft.ertir.ui.view.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView that asks its Pager for the next page when a LinearLayoutManager list is scrolled
 * near its end, and shows a progress row after the last item while refreshing. The adapter given
 * to setAdapter is wrapped to add that row; item positions stay the same.
 */
public class EndlessRecyclerView extends RecyclerView {

    /**
     * Pages are asked for when the last visible item is within this many items of the end.
     */
    private static final int VISIBLE_THRESHOLD = 3;

    private Pager mPager;
    @LayoutRes private int mProgressView;
    private boolean mRefreshing;
    private ProgressAdapter mProgressAdapter;
    private final Runnable mLoadCheck = this::checkLoad;

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressView(@LayoutRes int layoutResId) {
        mProgressView = layoutResId;
    }

    public void setPager(Pager pager) {
        mPager = pager;
    }

    /**
     * Shows (true) or hides (false) the progress row after the last item.
     */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) return;
        // Adapter changes are not allowed during a layout pass, so they wait for it to end.
        if (isComputingLayout()) {
            post(() -> setRefreshing(refreshing));
            return;
        }
        mRefreshing = refreshing;
        if (mProgressAdapter != null) {
            int position = mProgressAdapter.getWrappedCount();
            if (refreshing) mProgressAdapter.notifyItemInserted(position);
            else mProgressAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mProgressAdapter != null) mProgressAdapter.release();
        mProgressAdapter = adapter == null ? null : new ProgressAdapter(adapter);
        super.setAdapter(mProgressAdapter);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkLoadLater();
    }

    /**
     * The pager is called after the current scroll or layout pass, since a load usually starts by
     * changing the adapter (setRefreshing(true)).
     */
    private void checkLoadLater() {
        removeCallbacks(mLoadCheck);
        post(mLoadCheck);
    }

    /**
     * A check still queued when the list leaves the screen would call a pager whose views are gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLoadCheck);
        super.onDetachedFromWindow();
    }

    private void checkLoad() {
        if (mPager == null || mProgressAdapter == null || !(getLayoutManager() instanceof LinearLayoutManager))
            return;
        int count = mProgressAdapter.getWrappedCount();
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && lastVisible != NO_POSITION && lastVisible >= count - 1 - VISIBLE_THRESHOLD && mPager.shouldLoad()) {
            mPager.loadNextPage();
        }
    }

    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }

    /**
     * Forwards everything to the wrapped adapter and adds the progress row at the end while
     * refreshing. The wrapped adapter's notifications are passed on unchanged.
     */
    @SuppressWarnings("unchecked")
    private class ProgressAdapter extends Adapter<ViewHolder> {
        private static final int VIEW_TYPE_PROGRESS = Integer.MIN_VALUE;

        private final Adapter mAdapter;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override public void onChanged() {
                notifyDataSetChanged();
                checkLoadLater();
            }

            @Override public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
                // A short page may not fill the screen, so no scroll would ask for the next one.
                checkLoadLater();
            }

            @Override public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) notifyItemMoved(fromPosition + i, toPosition + i);
            }
        };

        ProgressAdapter(Adapter adapter) {
            mAdapter = adapter;
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        int getWrappedCount() {
            return mAdapter.getItemCount();
        }

        private boolean isProgress(ViewHolder holder) {
            return holder.getItemViewType() == VIEW_TYPE_PROGRESS;
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + (mRefreshing ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == mAdapter.getItemCount() ? VIEW_TYPE_PROGRESS : mAdapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return position == mAdapter.getItemCount() ? NO_ID : mAdapter.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PROGRESS) {
                View view = mProgressView != 0
                        ? LayoutInflater.from(parent.getContext()).inflate(mProgressView, parent, false)
                        : new View(parent.getContext());
                return new ViewHolder(view) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isProgress(holder)) mAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isProgress(holder)) mAdapter.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isProgress(holder)) mAdapter.onViewRecycled(holder);
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            return !isProgress(holder) && mAdapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!isProgress(holder)) mAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isProgress(holder)) mAdapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
