/*
 * Three events empty this layout and build every row again through populate: setting the adapter,
 * setting the divider layout, and the adapter's observer firing. Each row comes from getView with
 * no recycled view, so the old child views are dropped each time. The adapter and the divider
 * layout are the state that populate reads, while the click listeners are read from their fields
 * only when a row is tapped.
 */
package tm.veriloft.ertir.ui.view.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A non-scrolling list for use inside a scroll view: a vertical LinearLayout holding every row of
 * its adapter at once, with an optional divider view between rows. Rows are rebuilt whenever the
 * adapter reports a change.
 */
public class SimpleListView extends LinearLayout {

    private Adapter mAdapter;
    /**
     * A value of 0 means no divider, and populate checks for 0 before inflating one.
     */
    @LayoutRes private int mDividerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Both notifications lead to the same full rebuild, since there is no partial update.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override public void onChanged() {
            populate();
        }

        @Override public void onInvalidated() {
            populate();
        }
    };

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDividerView(@LayoutRes int layoutRes) {
        mDividerView = layoutRes;
        populate();
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering the old adapter first stops its later changes from rebuilding this view
        // once it has been replaced.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * Listeners are looked up at click time, so they may be set before or after the adapter.
     */
    private void populate() {
        removeAllViews();
        if (mAdapter == null) return;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Dividers go only between rows: for 3 rows the children are row, divider, row,
            // divider, row, which makes 5 views.
            if (i > 0 && mDividerView != 0) {
                addView(LayoutInflater.from(getContext()).inflate(mDividerView, this, false));
            }

            // The lambdas capture this copy of i and fetch the item from the adapter at tap time,
            // so they report whatever the adapter then holds at that position.
            final int position = i;
            final View row = mAdapter.getView(i, null, this);
            row.setOnClickListener(v -> {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(mAdapter.getItem(position), row, position);
            });
            row.setOnLongClickListener(v -> {
                // Returning false with no listener leaves the long press unconsumed, while true
                // marks it handled.
                if (mOnItemLongClickListener == null) return false;
                mOnItemLongClickListener.onItemLongClick(mAdapter.getItem(position), row, position);
                return true;
            });
            addView(row);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Object item, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(Object item, View view, int position);
    }
}
