/*
 * Stand-in for Flipboard's com.flipboard.bottomsheet.BottomSheetLayout, written from the app's callers
 * (NewPikirActivity and its layout). A FrameLayout around the screen's content that shows one sheet
 * view at its bottom over a dimmed backdrop; a tap on the backdrop dismisses the sheet.
 */
package com.flipboard.bottomsheet;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /**
     * Shows sheetView at the bottom, replacing a sheet already shown. The sheet takes at most two
     * thirds of this layout's height.
     */
    public void showWithSheetView(View sheetView) {
        if (isSheetShowing()) dismissSheet();
        float elevation = 16 * getResources().getDisplayMetrics().density;

        dimView = new View(getContext());
        dimView.setBackgroundColor(0x80000000);
        dimView.setOnClickListener(v -> dismissSheet());
        ViewCompat.setElevation(dimView, elevation);
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.topMargin = getHeight() / 3;
        ViewCompat.setElevation(sheetView, elevation);
        // Taps on the sheet's empty parts must not reach the backdrop or the content
        sheetView.setClickable(true);
        addView(sheetView, params);
        this.sheetView = sheetView;
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
        if (dimView != null) {
            removeView(dimView);
            dimView = null;
        }
    }
}
