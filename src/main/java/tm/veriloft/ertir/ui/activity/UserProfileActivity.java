/*
 * Opens a user's profile by reading the "userId" extra and attaching a profile fragment for that
 * id into the single-fragment layout.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.ui.fragment.UserProfileFragmentBuilder;
import tm.veriloft.ertir.util.U;

public class UserProfileActivity extends BaseActivity {
    private long mUserId;
    private boolean isOwner;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras mUserId stays 0, and the profile fragment is still built for id 0.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mUserId = data.getLong("userId");
            isOwner = (mUserId == Hoard.getUserId());
        }
        U.attachFragment(this, new UserProfileFragmentBuilder(mUserId).build());
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.activity_fragment;
    }

    @Override protected Boolean isChildActivity() {
        return true;
    }

    @Override protected String getActivityTag() {
        // Including the id gives each user's profile its own tag.
        return "userProfile_" + mUserId;
    }

}
