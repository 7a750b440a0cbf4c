/*
 * Shows the settings screen by attaching a new settings fragment into the single-fragment layout
 * after the base activity's onCreate; the activity is a child activity tagged "preferences".
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.ui.fragment.SettingsFragment;
import tm.veriloft.ertir.util.U;

public class SettingsActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment preferencesFragment = new SettingsFragment();
        U.attachFragment(this, preferencesFragment);
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.activity_fragment;
    }

    @Override protected Boolean isChildActivity() {
        return true;
    }

    @Override protected String getActivityTag() {
        return "preferences";
    }

}
