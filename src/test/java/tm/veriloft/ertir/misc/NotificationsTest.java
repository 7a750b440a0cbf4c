/*
 * Tests NotificationsActivity, the history of events about the signed-in user. Other accounts
 * cause the events through act(...) on the server, and the list is read from its RecyclerView
 * rows. The tests pull to refresh, tap rows and read the Intent each tap starts, and check that
 * unread rows are bold until tapped. They also check that failed refreshes keep the shown rows and
 * that the retry after them adds no duplicates, and that an empty history shows its message and
 * the retry view.
 */
package tm.veriloft.ertir.misc;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.NotificationsActivity;
import tm.veriloft.ertir.ui.activity.SettingsActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationsTest extends AppTest {

    @Test
    public void historyFromTheDrawerListsRefreshesAndATapOpensWhatItNames() {
        User me = signIn("noted");
        User fan = account("fan");
        act(fan, "follow", me.getId());
        // The history is reached through the drawer of SettingsActivity, so the drawer item is
        // tested too.
        NotificationsActivity history = start(NotificationsActivity.class, drawer(start(SettingsActivity.class), R.id.notifications));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitUntil("the notification", () -> list.getChildCount() == 1);
        assertEquals(fan.getUsername() + " follows you now", message(list, 0).getText().toString());

        // The like and the share below bring the history to three events, with the earlier follow.
        long blog = call(ApiService.getClientJackson().postBlog(me.getToken(), 3, "Spring", "Body of it")).getResultId();
        act(fan, "like", blog);
        long pikir = act(fan, "share", blog).getResultId();
        pull(history.findViewById(R.id.refresh));
        waitUntil("the refreshed list", () -> list.getChildCount() == 3);
        // Newest first: row 0 is the share, row 1 the like and row 2 the follow, and the unread
        // share is bold.
        assertTrue(bold(message(list, 0)));
        // A share opens the shared pikir by the id that act returned.
        assertEquals(pikir, tap(history, list, 0).getLongExtra("pikirId", 0));
        // Tapping a row marks it read, so its text is no longer bold.
        assertFalse(bold(message(list, 0)));
        // A like opens the liked blog by its id.
        assertEquals(blog, tap(history, list, 1).getLongExtra("blogId", 0));
        Intent profile = tap(history, list, 2);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.getId(), profile.getLongExtra("userId", 0));
    }

    @Test
    public void aFailedRefreshStopsItsSpinnerAndTheRetryShowsEachNotificationOnce() {
        User me = signIn("noted");
        act(account("fan"), "follow", me.getId());
        NotificationsActivity history = start(NotificationsActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = history.findViewById(R.id.refresh);
        waitUntil("the notification", () -> list.getChildCount() == 1);

        // Refused by the server and then offline: neither failure may empty the list or leave its
        // spinner running.
        pullRefused(history, refresh);
        pullOffline(history, refresh);
        assertEquals(1, list.getChildCount());

        // The snackbar's action retries the load after the failures.
        snackbarAction(history);
        waitUntil("the list again", () -> refresh.getVisibility() == View.VISIBLE);
        // The adapter's count, not only the visible rows, must stay at one, so the retry did not
        // append a copy.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(UserProfileActivity.class.getName(), tap(history, list, 0).getComponent().getClassName());
    }

    @Test
    public void anEmptyHistorySaysSo() {
        signIn("quiet");
        NotificationsActivity history = start(NotificationsActivity.class);
        waitUntil("the empty message", () -> snackbar(history) != null);
        assertEquals(history.getString(R.string.notifications_error_empty), snackbar(history));
        assertEquals(View.VISIBLE, history.findViewById(R.id.retry).getVisibility());
    }

    private static TextView message(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.message);
    }

    private static boolean bold(TextView text) {
        // The style is a bit mask, so BOLD is tested with & and the row still counts as bold when
        // it is BOLD_ITALIC.
        return (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** A row tapped: the screen it opens. */
    private static Intent tap(NotificationsActivity history, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        // Running the main looper lets the click's handler start its activity before the Intent is
        // read.
        idleFor(0);
        return started(history);
    }
}
