/*
 * Stand-in for MaterialScrollBar's com.turingtechnologies.materialscrollbar.DragScrollBar, written from
 * the app's callers (BlogsFragment, CommentsFragment, UsersFragment). A handle at the list's end edge
 * that follows the RecyclerView's scroll position and scrolls the list when dragged. It is added to
 * the RecyclerView's parent when that parent can hold another child beside the list (a FrameLayout or
 * RelativeLayout that is not a scroll view); elsewhere no handle shows.
 */
package com.turingtechnologies.materialscrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

@SuppressLint("ViewConstructor")
public class DragScrollBar extends View {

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
        super(context);
        this.recyclerView = recyclerView;
        this.lightOnTouch = lightOnTouch;
        this.density = context.getResources().getDisplayMetrics().density;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });

        int width = Math.round(24 * density);
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof FrameLayout && !(parent instanceof ScrollView)
                && !(parent instanceof HorizontalScrollView) && !(parent instanceof NestedScrollView)) {
            ((ViewGroup) parent).addView(this, new FrameLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            if (recyclerView.getId() != View.NO_ID) {
                params.addRule(RelativeLayout.ALIGN_TOP, recyclerView.getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, recyclerView.getId());
                params.addRule(RelativeLayout.ALIGN_RIGHT, recyclerView.getId());
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            ((ViewGroup) parent).addView(this, params);
        }
    }

    public void setHandleColour(int colour) {
        handleColour = colour;
        invalidate();
    }

    private boolean scrollable() {
        return recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    private float handleHeight() {
        return Math.min(48 * density, getHeight());
    }

    private float handleTop() {
        int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float track = getHeight() - handleHeight();
        return scrollable <= 0 ? 0 : track * recyclerView.computeVerticalScrollOffset() / scrollable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView.getVisibility() != VISIBLE || !scrollable()) return;
        boolean lit = !lightOnTouch || dragging;
        handlePaint.setColor(handleColour);
        handlePaint.setAlpha(lit ? 255 : 110);
        float handleWidth = (dragging ? 8 : 4) * density;
        float top = handleTop();
        canvas.drawRect(getWidth() - handleWidth, top, getWidth(), top + handleHeight(), handlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (recyclerView.getVisibility() != VISIBLE || !scrollable()) return false;
                float top = handleTop();
                float slop = 8 * density;
                // Touches beside the handle fall through to the list under this view
                if (event.getY() < top - slop || event.getY() > top + handleHeight() + slop) return false;
                dragging = true;
                dragOffset = event.getY() - top;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) return false;
                float track = getHeight() - handleHeight();
                if (track <= 0) return true;
                float top = Math.max(0, Math.min(track, event.getY() - dragOffset));
                int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                int target = Math.round(top / track * scrollable);
                recyclerView.scrollBy(0, target - recyclerView.computeVerticalScrollOffset());
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }
}
