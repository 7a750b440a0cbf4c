/*
 * Shows one blog post and its comments as two swipeable tabs and offers a share action for the
 * post. onCreate runs init, which reads the blog and comment ids from the launching intent. It
 * then builds the post and comments fragments and wires them into the pager and tab strip bound
 * from the layout. Any exception is sent to crash reporting instead of crashing the screen. The
 * stored blog id is reused later by the share menu item.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;

import com.google.firebase.crash.FirebaseCrash;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.PagerFragment;
import tm.veriloft.ertir.ui.adapter.FragmentViewPagerAdapter;
import tm.veriloft.ertir.ui.fragment.BlogViewFragmentBuilder;
import tm.veriloft.ertir.ui.fragment.CommentsFragmentBuilder;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

public class BlogViewActivity extends BaseActivity {
    private ArrayList<PagerFragment> fragmentsArrayList = new ArrayList<>();

    @Bind(R.id.viewPager)
    ViewPager pager;
    @Bind(R.id.tabs)
    SmartTabLayout tabs;

    /**
     * Both ids stay 0 when the intent has no extras, and getLong also gives 0 for a missing key.
     */
    private long mBlogId;
    private long mCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Exception e) {
            FirebaseCrash.report(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_blog, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.share) {
            A.trackClickEvent("BlogShareClick");
            // The blog id is substituted for %s in the shared link, so blog 42 produces a link
            // ending in view=42.
            U.shareTextIntent(this, String.format("\u015eu mowzugy okamagy maslahat ber\u00fd\u00e4rin : http://m.blogs.example/index.php?q=blog&view=%s", mBlogId));

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }


    private void init() throws Exception {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mBlogId = data.getLong("blogId");
            mCommentId = data.getLong("commentId");
        }

        Fragment blogViewFragment = new BlogViewFragmentBuilder(mBlogId).build();
        Fragment commentListFragment = new CommentsFragmentBuilder(mBlogId, "blog").commentId(mCommentId).build();

        // The order of these adds fixes the tab indexes: 0 is the post and 1 the comments, which
        // setCurrentItem(1) relies on.
        fragmentsArrayList.add(new PagerFragment(getString(R.string.blog_title), blogViewFragment));
        fragmentsArrayList.add(new PagerFragment(getString(R.string.blog_comments), commentListFragment));


        try {
            pager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentsArrayList));
            // A nonzero comment id means the screen was opened for a specific comment, so the
            // comments tab opens first.
            if (mCommentId != 0) {
                pager.setCurrentItem(1);
            }
            // With a limit of two, both tabs stay loaded while the user swipes between them.
            pager.setOffscreenPageLimit(2);
            tabs.setViewPager(pager);

        } catch (Exception e) {
            FirebaseCrash.report(e);
            // If pager setup throws, the error is reported and the activity is recreated, which
            // runs onCreate and init again.
            recreate();
        }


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
        return "viewBlog";
    }
}
