/*
 * Shows a list of blogs filtered by an id and a filter type taken from the launching intent. It
 * can also show a title as the action bar subtitle. When the intent has no extras, no fragment is
 * attached.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.fragment.BlogsFragmentBuilder;
import tm.veriloft.ertir.util.U;

public class BlogsActivity extends BaseActivity {

    private long mFilterId;
    private String mFilterIdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            // getLong gives 0 when filterId is absent.
            mFilterId = data.getLong("filterId");
            mFilterIdType = data.getString("filterIdType");

            String mTitle = data.getString("title");

            if (mTitle != null && getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(mTitle);
            }

            Fragment blogsListFragment = new BlogsFragmentBuilder().filterId(mFilterId).filterIdType(mFilterIdType).build();

            U.attachFragment(this, blogsListFragment);
            setActiveActivity();
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected Boolean isChildActivity() {
        return true;
    }

    @Override
    protected String getActivityTag() {
        // The tag combines "blogs" with the filter type, giving "blogs#null" when no type was
        // supplied.
        return "blogs" + '#' + mFilterIdType;
    }
}
