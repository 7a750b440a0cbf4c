/*
 * Robolectric tests for the settings screen and what its choices change elsewhere in the app.
 * Preferences are changed by clicking them on the preference fragment that sits in the settings
 * activity's fragment container. Their effects are then checked in other screens: the activity the
 * launcher forwards to, the pikir feed, and the notifications that PushTest's push helper makes
 * the listener service post.
 */
package tm.veriloft.ertir.misc;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.LauncherActivity;
import tm.veriloft.ertir.ui.activity.NotificationsActivity;
import tm.veriloft.ertir.ui.activity.PikirlerActivity;
import tm.veriloft.ertir.ui.activity.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.rest.ApiHelper.partString;

public class SettingsTest extends AppTest {

    @Test
    public void theChosenStartScreenOpensSyncsTheProfileAndTheFeedHidesCommentsWhenSwitchedOff() {
        User me = signIn("tuned");
        // A pikir with one comment is created first, through the API, so the feed has a row whose
        // comment count and comment area can be checked.
        long pikir = call(ApiService.getClientJackson().pikirlerPost(partString(me.getToken()), partString("with a comment"), new HashMap<>()))
                .getResultId();
        call(ApiService.getClientJackson().pikirlerComment(me.getToken(), pikir, "first comment here"));
        // Settings is reached through the navigation drawer of another screen, from its
        // preferences item.
        SettingsActivity settings = start(SettingsActivity.class, drawer(start(NotificationsActivity.class), R.id.preferences));
        PreferenceFragmentCompat screen = screen(settings);

        screen.findPreference("launcherActivity").performClick();
        // Lets the click's queued work run so the choice dialog is the latest dialog when the
        // second entry is picked from its list.
        idleFor(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The click flips the switch. The hidden comment area asserted at the end shows that it
        // ends up off.
        screen.findPreference("pikirCommentsEnabled").performClick();
        idleFor(0);

        // With the second start-screen choice picked, the launcher forwards to the pikir list with
        // the "all" filter.
        Intent first = started(start(LauncherActivity.class));
        assertEquals(PikirlerActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("all", first.getStringExtra("filterType"));
        PikirlerActivity pikirler = start(PikirlerActivity.class, first);
        TextView level = ((NavigationView) pikirler.findViewById(R.id.navigation)).getHeaderView(0).findViewById(R.id.level);
        // The drawer header's level text changes only after the profile sync. "Täze (1)" is the
        // text this test expects for the new account.
        waitUntil("the profile sync", () -> level.getText().toString().equals("Täze (1)"));
        RecyclerView feed = pikirler.findViewById(R.id.recyclerView);
        waitUntil("the feed", () -> feed.getChildCount() > 0);
        // The count still shows the one comment even though the comment area itself is hidden.
        assertEquals("1", ((TextView) feed.getChildAt(0).findViewById(R.id.commentCount)).getText().toString());
        assertEquals(View.GONE, feed.getChildAt(0).findViewById(R.id.comments).getVisibility());
    }

    @Test
    public void pushesFollowTheNotificationSwitchesAndTheChosenRingtone() {
        signIn("hushed");
        SettingsActivity settings = start(SettingsActivity.class);
        PreferenceFragmentCompat screen = screen(settings);
        // Each click flips its preference. The pushes below show that blog messages and vibration
        // end up off.
        screen.findPreference("notificationsBlogs").performClick();
        screen.findPreference("notificationsVibration").performClick();
        screen.findPreference("notificationsRingtone").performClick();
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // The picker's result carries the tone's URI, which must come back as the sound of later
        // notifications.
        shadowOf(settings).receiveResult(started(settings), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

        // A blog push posts nothing, while a comment push, under a different switch, still posts
        // with the chosen sound and without the default vibration flag.
        PushTest.push("blog", "8");
        PushTest.push("comment", "8,9");
        assertNull(PushTest.notification("blog"));
        assertEquals(tone, PushTest.notification("comment").sound);
        assertEquals(0, PushTest.notification("comment").defaults & Notification.DEFAULT_VIBRATE);
    }

    private static PreferenceFragmentCompat screen(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
