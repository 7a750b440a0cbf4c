package tm.veriloft.ertir.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;

/**
 * Long-press drag to the left or right in a horizontal list; swiping is off. Each step of a drag
 * is reported as itemTouchOnMove(from, to).
 */
public class SimpleHorizontalDragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchCallback mCallback;

    public SimpleHorizontalDragCallback(ItemTouchCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return mCallback.itemTouchOnMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled in getMovementFlags, so this is never called.
    }
}
