/*
 * Drives the user-list screens from accounts set up through the test base: each test signs in,
 * builds followers, friends or requests with act calls, starts UsersActivity or FriendsActivity
 * and then reads the rows its RecyclerView has laid out. Rows are read by username through the
 * static row helper, which yields "" for a position not laid out, so wait conditions can just
 * compare strings. The tests cover the first and next page, pull-to-refresh, refreshes that fail
 * or come back empty, the empty message for each list type, the action bar titles and the two tabs
 * of the friends screen.
 */
package tm.veriloft.ertir.people;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.FriendsActivity;
import tm.veriloft.ertir.ui.activity.UsersActivity;
import tm.veriloft.ertir.ui.fragment.UsersFragment;

import static org.junit.Assert.assertEquals;
import static tm.veriloft.ertir.people.ProfileTest.users;

/** The user lists: paging, refresh, the empty messages, the titles, and the friends screen. */
public class UsersTest extends AppTest {

    @Test
    public void aListLoadsTheNextPageAtTheEndAndRefreshes() {
        User me = signIn("popular");
        List<User> followers = new ArrayList<>();
        // Twenty-one followers is one more than the 20-row first page checked below, so the last
        // of them can only arrive with a second page.
        for (int i = 0; i < 21; i++) {
            followers.add(account("follower"));
            act(followers.get(i), "follow", me.getId());
        }
        UsersActivity list = start(UsersActivity.class, users("followers", me.getId()));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitUntil("the first page", () -> rows.getAdapter().getItemCount() == 20);
        // The follower made last, index 20, is expected in row 0, so the list is ordered newest
        // first.
        assertEquals(followers.get(20).getUsername(), row(rows, 0));

        // Scrolling to 19 reaches the end of the first page; row 20 is only laid out once the next
        // page has arrived, which is why the condition keeps scrolling there and expects the
        // oldest follower, index 0.
        rows.scrollToPosition(19);
        waitUntil("the next page", () -> {
            rows.scrollToPosition(20);
            return row(rows, 20).equals(followers.get(0).getUsername());
        });

        User late = account("late");
        act(late, "follow", me.getId());
        // The refresh replaces both loaded pages with one fresh page: the late follower goes on
        // top and the count falls back from 21 to 20.
        pull(list.findViewById(R.id.refresh));
        waitUntil("the refreshed list", () -> row(rows, 0).equals(late.getUsername()));
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void failedRefreshesStopTheirSpinnerPagingGoesOnAndTheRetryShowsTheListOnce() {
        User me = signIn("retry");
        List<User> followers = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            followers.add(account("fan"));
            act(followers.get(i), "follow", me.getId());
        }
        UsersActivity list = start(UsersActivity.class, users("followers", me.getId()));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh);
        // The condition passed in scrolls to the last row and expects the oldest follower at
        // position 20, showing that paging still appends after the failed refreshes.
        failedRefreshesThenRetry(list, rows, () -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return row(rows, 20).equals(followers.get(0).getUsername());
        });

        // A refresh that finds nobody keeps the followers shown and stops its spinner.
        for (User follower : followers) act(follower, "unfollow", me.getId());
        pull(refresh);
        // The spinner stopping is the only sign here that the empty answer has arrived.
        waitUntil("the empty answer", () -> !refresh.isRefreshing());
        assertEquals(followers.get(20).getUsername(), row(rows, 0));
    }

    @Test
    public void eachEmptyListSaysWhatItLacks() {
        User me = signIn("lonely");
        // Each pair is a list type and the name of the string resource expected as its empty
        // message; names are resolved at runtime with getIdentifier, which gives 0 for an unknown
        // name, so getString then throws.
        String[][] messages = {{"friends", "users_error_empty"}, {"pending", "users_error_empty_friends_pending"},
                {"following", "users_error_empty_following"}, {"followers", "users_error_empty_followers"},
                {"guests", "users_error_empty_guests"}};
        for (String[] type : messages) {
            UsersActivity list = start(UsersActivity.class, users(type[0], me.getId()));
            String wanted = list.getString(list.getResources().getIdentifier(type[1], "string", list.getPackageName()));
            waitUntil(wanted, () -> wanted.equals(snackbar(list)));
            // Along with the message, each empty list must show its retry view.
            assertEquals(View.VISIBLE, list.findViewById(R.id.retry).getVisibility());
        }
    }

    @Test
    public void onlineAndFriendsListsAreTitledByType() {
        User me = signIn("online");
        User friend = account("friend");
        // A friendship needs both the request and the approval by the other side.
        act(friend, "addFriend", me.getId());
        act(me, "approveFriend", friend.getId());

        UsersActivity online = start(UsersActivity.class, users("online", me.getId()));
        // The online list holds at least the signed-in user, who is expected in row 0.
        waitUntil("me online", () -> row(online.findViewById(R.id.recyclerView), 0).equals(me.getUsername()));
        assertEquals(online.getString(R.string.navigation_online), online.getSupportActionBar().getTitle());
        // The friends title depends on whose list it is: the user's own id gives the owner title,
        // another user's id gives the plain one.
        UsersActivity mine = start(UsersActivity.class, users("friends", me.getId()));
        assertEquals(mine.getString(R.string.user_tab_owner_friends), mine.getSupportActionBar().getTitle());
        UsersActivity theirs = start(UsersActivity.class, users("friends", friend.getId()));
        assertEquals(theirs.getString(R.string.user_tab_friends), theirs.getSupportActionBar().getTitle());
        waitUntil("their friend", () -> row(theirs.findViewById(R.id.recyclerView), 0).equals(me.getUsername()));
    }

    @Test
    public void friendsScreenShowsFriendsAndPendingRequestsInTabs() {
        User me = signIn("social");
        User friend = account("pal");
        User asker = account("stranger");
        act(friend, "addFriend", me.getId());
        act(me, "approveFriend", friend.getId());
        act(asker, "addFriend", me.getId());

        FriendsActivity screen = start(FriendsActivity.class);
        // The first child of the tabs view is taken as the strip of tab views; its child 1 is the
        // second tab, the pending requests.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(screen.getString(R.string.friends_pending), ((TextView) strip.getChildAt(1)).getText().toString());
        List<RecyclerView> tabs = new ArrayList<>();
        // Each tab's RecyclerView is taken from the fragments in the order the manager returns
        // them; index 0 is then used as the friends tab and index 1 as the pending tab.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UsersFragment) tabs.add(fragment.getView().findViewById(R.id.recyclerView));
        }
        waitUntil("the friend", () -> row(tabs.get(0), 0).equals(friend.getUsername()));
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        waitUntil("the request", () -> row(tabs.get(1), 0).equals(asker.getUsername()));

        act(me, "declineFriend", asker.getId());
        // The tab list's parent is taken as that tab's SwipeRefreshLayout and pulled.
        pull((SwipeRefreshLayout) tabs.get(1).getParent());
        waitUntil("the emptied requests", () -> tabs.get(1).getAdapter().getItemCount() == 0);
        // Once the pending list is empty, its whole refresh layout is hidden.
        assertEquals(View.GONE, ((View) tabs.get(1).getParent()).getVisibility());
    }

    /** The user name shown at the position, or "" while that row is not laid out. */
    static String row(RecyclerView rows, int position) {
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        // A laid-out row without a title view also yields "".
        TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
        return title == null ? "" : title.getText().toString();
    }
}
