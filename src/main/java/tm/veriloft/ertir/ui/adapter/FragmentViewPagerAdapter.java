/*
 * Backs a ViewPager by reading the count, fragment and title for each position straight from one
 * list of PagerFragment entries.
 */
package tm.veriloft.ertir.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import tm.veriloft.ertir.model.PagerFragment;

/**
 * One page per PagerFragment, in list order, titled with its title.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<PagerFragment> pagerFragments;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ArrayList<PagerFragment> pagerFragments) {
        super(fragmentManager);
        // Keeps the caller's list itself, not a copy, so later changes to it show up in getCount
        // and getPageTitle.
        this.pagerFragments = pagerFragments;
    }

    @Override
    public int getCount() {
        return pagerFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet.
        return pagerFragments.get(position).getFragment();
    }

    @Override
    public String getPageTitle(int position) {
        return pagerFragments.get(position).getTitle();
    }
}
