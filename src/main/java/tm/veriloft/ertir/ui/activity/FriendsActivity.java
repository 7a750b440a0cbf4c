/*
 * Friends screen with two tabs, accepted friends and pending requests. Each tab is a users
 * fragment built from a list type string and the logged-in user's id. pager and tabs are used
 * right after super.onCreate, so BaseActivity must already have inflated getLayoutResourceId's
 * layout and bound them there.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.Bind;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.PagerFragment;
import tm.veriloft.ertir.ui.adapter.FragmentViewPagerAdapter;
import tm.veriloft.ertir.ui.fragment.UsersFragmentBuilder;

public class FriendsActivity extends BaseActivity {

    private ArrayList<PagerFragment> fragmentsArrayList = new ArrayList<PagerFragment>();
    @Bind(R.id.viewPager)
    ViewPager pager;
    @Bind(R.id.tabs)
    SmartTabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long myUserId = Hoard.getUserId();
        Fragment friendsListFragment = new UsersFragmentBuilder("friends", myUserId).build();
        Fragment pendingFriendsListFragment = new UsersFragmentBuilder("pending", myUserId).build();

        // List order is tab order: friends first, pending second.
        fragmentsArrayList.add(new PagerFragment(getString(R.string.navigation_friends), friendsListFragment));
        fragmentsArrayList.add(new PagerFragment(getString(R.string.friends_pending), pendingFriendsListFragment));

        // The tab strip is linked only after the adapter is set, so it can read the pages and
        // their titles.
        pager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentsArrayList));
        tabs.setViewPager(pager);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_fragments;
    }

    @Override
    protected Boolean isChildActivity() {
        return true;
    }

    @Override
    protected String getActivityTag() {
        return "friends";
    }

}
