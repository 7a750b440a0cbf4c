package tm.veriloft.ertir.ui.view.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.antonyt.infiniteviewpager.InfinitePagerAdapter;

/**
 * A ViewPager as tall as its current page. The page is found through ObjectAtPositionInterface
 * when the adapter implements it (a RecyclePagerAdapter.ViewHolder or a View); otherwise the
 * tallest page is used. An InfinitePagerAdapter starts in the middle of its repeated pages, so it
 * can be swiped both ways; with an even number of repeats that page is a copy of the first one.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter) {
            setCurrentItem(adapter.getCount() / 2, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The first pass lets the pager create its pages and fixes the width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int height = 0;

            View page = getCurrentPage();
            if (page != null) {
                page.measure(childWidthSpec, unspecified);
                height = page.getMeasuredHeight();
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(childWidthSpec, unspecified);
                    height = Math.max(height, child.getMeasuredHeight());
                }
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View getCurrentPage() {
        PagerAdapter adapter = getAdapter();
        if (!(adapter instanceof ObjectAtPositionInterface) || adapter.getCount() == 0) return null;

        Object object = ((ObjectAtPositionInterface) adapter).getObjectAtPosition(getCurrentItem());
        if (object instanceof RecyclePagerAdapter.ViewHolder) {
            return ((RecyclePagerAdapter.ViewHolder) object).itemView;
        } else if (object instanceof View) {
            return (View) object;
        }
        return null;
    }
}
