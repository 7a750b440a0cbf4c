/*
 * Stand-in for MaterialScrollBar's com.turingtechnologies.materialscrollbar.DragScrollBar, written from
 * the app's callers (BlogsFragment, CommentsFragment, UsersFragment). A handle drawn over the list's
 * end edge that follows the RecyclerView's scroll position and scrolls the list when dragged.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class DragScrollBar extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final boolean lightOnTouch;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int handleColour = Color.GRAY;
    private boolean dragging;
    private float dragOffset;

    /**
     * @param lightOnTouch the handle is drawn faint and only lights up while it is dragged
     */
    public DragScrollBar(Context context, RecyclerView recyclerView, boolean lightOnTouch) {
        this.recyclerView = recyclerView;
        this.lightOnTouch = lightOnTouch;
        this.density = context.getResources().getDisplayMetrics().density;
        recyclerView.addItemDecoration(this);
        recyclerView.addOnItemTouchListener(this);
    }

    public void setHandleColour(int colour) {
        handleColour = colour;
        recyclerView.invalidate();
    }

    private int scrollable() {
        return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    }

    private float handleHeight() {
        return Math.min(48 * density, recyclerView.getHeight());
    }

    private float track() {
        return recyclerView.getHeight() - handleHeight();
    }

    private float handleTop() {
        return scrollable() <= 0 ? 0 : track() * recyclerView.computeVerticalScrollOffset() / scrollable();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (scrollable() <= 0) return;
        handlePaint.setColor(handleColour);
        handlePaint.setAlpha(!lightOnTouch || dragging ? 255 : 110);
        float handleWidth = (dragging ? 8 : 4) * density, top = handleTop();
        canvas.drawRect(parent.getWidth() - handleWidth, top, parent.getWidth(), top + handleHeight(), handlePaint);
    }

    /**
     * A press on the handle (24 dp wide at the end edge) starts a drag; other touches go to the list.
     * The list asks again with the drag's first move, which is handled here too.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || scrollable() <= 0) {
            if (dragging) onTouchEvent(rv, event);
            return dragging;
        }
        float top = handleTop(), slop = 8 * density;
        if (event.getX() < rv.getWidth() - 24 * density || event.getY() < top - slop || event.getY() > top + handleHeight() + slop) return false;
        dragging = true;
        dragOffset = event.getY() - top;
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.invalidate();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (track() <= 0) return;
                float top = Math.max(0, Math.min(track(), event.getY() - dragOffset));
                rv.scrollBy(0, Math.round(top / track() * scrollable()) - rv.computeVerticalScrollOffset());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                rv.invalidate();
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
