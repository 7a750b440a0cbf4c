/*
 * Follows the app's start under Robolectric: LauncherActivity hands on to MainActivity, which
 * either finishes and sends a new user to LoginActivity or, with a stored session, shows one pager
 * page and one tab per category.
 */
package tm.veriloft.ertir;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import tm.veriloft.ertir.ui.activity.LauncherActivity;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void newUserReachesLogin() {
        Intent main = started(start(LauncherActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class, main);
        // With no session stored, MainActivity finishes during setup rather than showing its tabs.
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void storedSessionShowsTheCategoryTabs() {
        // Stores the session before launch, so MainActivity stays open.
        signIn("launch");
        MainActivity main = start(MainActivity.class, started(start(LauncherActivity.class)));

        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(19, pager.getAdapter().getCount());
        // The tab layout's first child is the strip holding one view per tab; index 18 is the last
        // of 19.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(19, strip.getChildCount());
        assertEquals(Config.getCategoryName(18), ((TextView) strip.getChildAt(18)).getText().toString());
    }
}
