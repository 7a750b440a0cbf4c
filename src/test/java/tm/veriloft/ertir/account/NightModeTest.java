/*
 * Checks night mode from the drawer switch, through Hoard, into the theme of the next main screen,
 * and that category tab text stays readable on the night background. Calling the application's
 * onCreate again makes it read the stored night mode anew, as it would at a restart. The second
 * test sets Hoard directly instead of using the switch.
 */
package tm.veriloft.ertir.account;

import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.App;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NightModeTest extends AppTest {

    @Test
    public void theDrawerSwitchIsStoredAndAppliedOnTheNextStart() {
        signIn("night");
        MainActivity main = start(MainActivity.class);
        NavigationView navigation = main.findViewById(R.id.navigation);
        ((SwitchCompat) navigation.getMenu().findItem(R.id.nightMode).getActionView()).setChecked(true);
        // Flipping the switch must store the choice at once, before any restart.
        assertTrue(Hoard.getNightMode());

        // Resetting the default to follow the system first means the night mode seen next can only
        // come from what onCreate reads back.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        MainActivity next = start(MainActivity.class);
        // The night bits of uiMode must say yes, and the rebuilt drawer switch must show as
        // checked.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        NavigationView nextNavigation = next.findViewById(R.id.navigation);
        assertTrue(((SwitchCompat) nextNavigation.getMenu().findItem(R.id.nightMode).getActionView()).isChecked());
    }

    @Test
    public void theCategoryTabsReadOnTheNightBackground() {
        signIn("owl");
        Hoard.setNightMode(true);
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        MainActivity main = start(MainActivity.class);
        TextView tab = (TextView) ((SmartTabLayout) main.findViewById(R.id.tabs)).getTabAt(0);
        // 4.5 is the WCAG minimum contrast ratio for normal text, here between the first tab's
        // text colour and the background colour.
        assertTrue(ColorUtils.calculateContrast(tab.getCurrentTextColor(), main.getResources().getColor(R.color.background)) >= 4.5);
    }
}
