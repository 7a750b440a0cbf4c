/*
 * Stand-in for InfiniteViewPager's com.antonyt.infiniteviewpager.InfinitePagerAdapter, written from the
 * app's callers (PikirCommentInfiniteAdapterWrapper, set on the comment pager in PikirlerAdapter).
 * A PagerAdapter over another one: it reports many repeats of the wrapped pages, so the pager can be
 * swiped on past the last page, and hands each page to the wrapped adapter at position % its count.
 */
package com.antonyt.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * How many times the wrapped pages repeat; kept small enough that the pager's pixel offsets fit an int.
     */
    private static final int REPEATS = 1000;

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * A single page (or none) is not repeated.
     */
    @Override
    public int getCount() {
        int realCount = adapter.getCount();
        return realCount > 1 ? realCount * REPEATS : realCount;
    }

    private int realPosition(int position) {
        return position % adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, realPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, realPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }
}
