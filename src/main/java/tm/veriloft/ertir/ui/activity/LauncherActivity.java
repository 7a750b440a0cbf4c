/*
 * Entry screen that reads the stored "launcherActivity" value, defaulting to "main", and opens
 * either the main screen or the "pikirler" screen. Any other value opens nothing, and this
 * activity never calls finish itself.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String launcherActivity = Hoard.getString("launcherActivity", "main");

        if (launcherActivity.equals("main"))
            IntentManager.with(this).openMain();
        else if (launcherActivity.equals("pikirler"))
            IntentManager.with(this).openPikirlerAll();
    }
}
