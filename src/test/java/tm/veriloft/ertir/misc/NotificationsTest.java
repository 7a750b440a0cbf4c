package tm.veriloft.ertir.misc;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.BaseActivity;
import tm.veriloft.ertir.ui.activity.NotificationsActivity;
import tm.veriloft.ertir.ui.activity.SettingsActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {

    @Test
    public void historyFromTheDrawerListsRefreshesAndATapOpensWhatItNames() throws Exception {
        User me = signIn("noted");
        User fan = account("fan");
        act(fan, "follow", me.getId());
        NotificationsActivity history = start(NotificationsActivity.class, drawer(start(SettingsActivity.class), R.id.notifications));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitUntil("the notification", () -> list.getChildCount() == 1);
        assertEquals(fan.getUsername() + " follows you now", message(list, 0).getText().toString());

        long blog = ApiService.getClientJackson().postBlog(me.getToken(), 3, "Spring", "Body of it").execute().body().getResultId();
        act(fan, "like", blog);
        long pikir = act(fan, "share", blog).getResultId();
        pull(history.findViewById(R.id.refresh));
        waitUntil("the refreshed list", () -> list.getChildCount() == 3);
        assertTrue(bold(message(list, 0)));
        assertEquals(pikir, tap(history, list, 0).getLongExtra("pikirId", 0));
        assertFalse(bold(message(list, 0)));
        assertEquals(blog, tap(history, list, 1).getLongExtra("blogId", 0));
        Intent profile = tap(history, list, 2);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.getId(), profile.getLongExtra("userId", 0));
    }

    @Test
    public void anEmptyHistorySaysSo() {
        signIn("quiet");
        NotificationsActivity history = start(NotificationsActivity.class);
        waitUntil("the empty message", () -> history.findViewById(R.id.snackbar_text) != null);
        assertEquals(history.getString(R.string.notifications_error_empty),
                ((TextView) history.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(View.VISIBLE, history.findViewById(R.id.retry).getVisibility());
    }

    /** A drawer item tapped, after the drawer's closing delay: the screen it opens. */
    static Intent drawer(BaseActivity from, int item) {
        ((NavigationView) from.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return started(from);
    }

    private static TextView message(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.message);
    }

    private static boolean bold(TextView text) {
        return (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /** A row tapped: the screen it opens. */
    private static Intent tap(NotificationsActivity history, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started(history);
    }

    private static Result act(User who, String action, long value) throws IOException {
        return ApiService.getClientJackson().action(who.getToken(), action, String.valueOf(value), null).execute().body();
    }

    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
