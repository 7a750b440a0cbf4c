/*
 * Tests the main screen's category tabs against the test server, with accounts, posts and sign-ins
 * made through the BlogsAppTest helpers before MainActivity starts. Each test posts blogs into a
 * category, opens that category's tab to get its RecyclerView, then acts on it by pulling to
 * refresh, picking a filter, rebuilding the pager or long-pressing a row. It then waits for the
 * list, the retry view or the server's own blog lists to show the result. Long-press actions are
 * checked both on screen and through blogs(...) on the server, so each action has to have reached
 * the server.
 */
package tm.veriloft.ertir.blogs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's category tabs, each a BlogsFragment. */
public class MainScreenTest extends BlogsAppTest {

    @Test
    public void aTabListsItsCategoryAndAPullShowsNewBlogs() {
        User author = account("writer");
        // The author's id in each title keeps these titles apart from blogs that other accounts
        // post to the same category.
        String first = "Travel notes " + author.getId(), later = "More travel notes " + author.getId();
        post(author, 7, first);
        signIn("reader");
        MainActivity main = start(MainActivity.class);

        RecyclerView list = tab(main, 7);
        // waitUntil polls the condition, so rows that load later from the server are still found.
        waitUntil("the category's blog", () -> row(list, first) != null);
        post(author, 7, later);
        // The list sits straight inside its SwipeRefreshLayout, so its parent is the view to pull.
        pull((SwipeRefreshLayout) list.getParent());
        waitUntil("the new blog", () -> row(list, later) != null);
    }

    @Test
    public void theFollowedFilterLoadsTheNextPageAtTheEnd() {
        User me = signIn("follower");
        String oldest = "Followed blog " + me.getId() + "-0";
        // Seven followed authors with three posts each make 21 blogs, numbered 0 to 20 in the
        // order they were posted, so the one numbered 0 is the oldest.
        for (int i = 0; i < 7; i++) {
            User author = account("prolific");
            act(me, "follow", author.getId());
            for (int j = 0; j < 3; j++) post(author, 9, "Followed blog " + me.getId() + "-" + (i * 3 + j));
        }
        MainActivity main = start(MainActivity.class);
        RecyclerView list = tab(main, 9);

        filter(main, "followers");
        // With 21 blogs the first page stops at 20, and blog 0 is left for the next page.
        waitUntil("a page of 20", () -> list.getAdapter().getItemCount() == 20);
        waitUntil("the next page's blog", () -> row(list, oldest) != null);
        // One more page adds only the 21st blog, so the count must settle at 21 with no repeats.
        waitUntil("21 blogs and no more", () -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void aListWithoutBlogsShowsTheEmptyMessage() {
        User stranger = account("stranger");
        post(stranger, 3, "A stranger's blog " + stranger.getId());
        signIn("loner");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = tab(main, 3);
        // The retry view is two levels above the list, beside the refresh layout and not inside
        // it.
        View retry = ((View) list.getParent().getParent()).findViewById(R.id.retry);
        // The unfiltered tab shows the stranger's blog, so the empty state that follows comes from
        // the filter and not from an empty category.
        assertNotNull(row(list, "A stranger's blog " + stranger.getId()));

        filter(main, "friends");
        // The loner has no friends, so the friends filter leaves nothing and the retry view
        // appears.
        waitUntil("the empty list", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.blogs_error_empty), snackbar(main));
    }

    @Test
    public void theFilterListsEachEntryOnceWhenTheTabIsBuiltAgain() {
        signIn("wanderer");
        MainActivity main = start(MainActivity.class);
        RecyclerView first = tab(main, 1);
        tab(main, 4);
        // The pager lets go of the far tabs once its scroll ends, which a screen's frames bring.
        idleFor(1000);
        for (int frame = 0; frame < 2; frame++) main.findViewById(R.id.viewPager).computeScroll();
        idleFor(100);
        // A different RecyclerView for tab 1 shows that its fragment was built again.
        assertNotSame(first, tab(main, 1));

        shadowOf(main).clickMenuItem(R.id.filter);
        Spinner spinner = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Spinner.class).get(0);
        // Five entries after the rebuild means the rebuilt tab added no second copy of its filter
        // entries.
        assertEquals(5, spinner.getCount());
    }

    @Test
    public void longPressFollowsTheAuthorAndKeepsTheBlogInNotes() {
        User author = account("followed");
        String title = "Blog worth keeping " + author.getId();
        post(author, 11, title);
        User me = signIn("fan");
        RecyclerView list = tab(start(MainActivity.class), 11);

        row(list, title).performLongClick();
        // The reader is neither the author nor an admin, so the action list offers no delete.
        assertFalse(actions().contains("delete"));
        choose("authorFollow");
        // The server's copy of the author's blog carries the follow state, so the check does not
        // depend on the screen.
        waitUntil("following the author", () -> answered() && blogs(me, "user", author.getId()).get(0).isFollowing());
        row(list, title).performLongClick();
        choose("authorUnfollow");
        waitUntil("no longer following", () -> answered() && !blogs(me, "user", author.getId()).get(0).isFollowing());
        row(list, title).performLongClick();
        choose("addToNotes");
        waitUntil("the blog in my notes", () -> answered() && blogs(me, "notes", me.getId()).size() == 1);
        row(list, title).performLongClick();
        choose("removeFromNotes");
        waitUntil("my notes empty", () -> blogs(me, "notes", me.getId()).isEmpty());
    }

    @Test
    public void anAdminDeletesABlogByLongPress() {
        User author = account("removed");
        String title = "Blog against the rules " + author.getId();
        post(author, 13, title);
        // The moderator signs in with admin rights, which is what brings the delete action to
        // someone else's blog.
        admin("moderator");
        RecyclerView list = tab(start(MainActivity.class), 13);

        row(list, title).performLongClick();
        choose("delete");
        waitUntil("the row gone", () -> row(list, title) == null);
        // Besides leaving the list, the blog is gone from the author's own list on the server.
        assertTrue(blogs(author, "user", author.getId()).isEmpty());
    }

    /** The action's progress dialog is gone: the app has had the server's answer. */
    private static boolean answered() {
        // It reads whichever dialog was shown last, so it only means something once the action's
        // progress dialog has been shown.
        return !ShadowDialog.getLatestDialog().isShowing();
    }
}
