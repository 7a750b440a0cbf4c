/*
 * Shows a list of users, either online users or a user's friends, chosen by the "listType" and
 * "userId" intent extras. The list type sets the action-bar title; the activity then attaches a
 * user-list fragment built from both extras, or finishes when no list type is given.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.ui.fragment.UsersFragmentBuilder;
import tm.veriloft.ertir.util.U;

public class UsersActivity extends BaseActivity {
    private long mUserId = 1;
    private String mListType = "friends";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, nothing is attached and the activity stays open with its
        // defaults, user 1 and "friends".
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // Bundle.getLong gives 0 when the key is absent, overwriting the default of 1.
            mUserId = data.getLong("userId");
            mListType = data.getString("listType");

            if (getSupportActionBar() != null && mListType != null) {
                if (mListType.equals("online")) {
                    getSupportActionBar().setTitle(R.string.navigation_online);
                } else if (mListType.equals("friends")) {
                    // Viewing one's own friends uses the owner title; any other user id uses the
                    // general friends title.
                    int title =
                            (Hoard.getUserId() == mUserId) ? R.string.user_tab_owner_friends : R.string.user_tab_friends;
                    getSupportActionBar().setTitle(title);
                }
            }

            if (mListType != null) {
                Fragment userListFragment = new UsersFragmentBuilder(mListType, mUserId).build();
                U.attachFragment(this, userListFragment);
                setActiveActivity();
            } else {
                finish();
            }
        }
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.activity_fragment;
    }

    @Override protected Boolean isChildActivity() {
        return true;
    }

    @Override protected String getActivityTag() {
        // The list type doubles as the tag, so it is null when the extras lacked it, even though
        // finish is called in that case.
        return mListType;
    }

}
