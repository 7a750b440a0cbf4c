/*
 * Opens BlogsActivity in each of the ways the app does: a long press on a blog in a main tab, a
 * direct intent for notes, the drawer's notes item, and a category link from a blog page. Each
 * test then checks which blogs that list shows. Titles include an account id so that each row's
 * text belongs to this run's accounts. Lists and rows are read with the helpers from BlogsAppTest.
 */
package tm.veriloft.ertir.blogs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;
import tm.veriloft.ertir.ui.activity.BlogsActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** BlogsActivity: one list of blogs (a user's, my notes, a category), opened from elsewhere in the app. */
public class BlogsActivityTest extends BlogsAppTest {

    @Test
    public void aUsersBlogsFromTheListsLongPress() {
        User author = account("essayist"), other = account("other");
        String first = "First essay " + author.getId(), second = "Second essay " + author.getId();
        post(author, 15, first);
        post(author, 15, second);
        // A blog by another author in the same category must not show up in the author's list.
        post(other, 15, "Someone else's essay " + other.getId());
        signIn("essays");
        MainActivity main = start(MainActivity.class);
        RecyclerView tab = tab(main, 15);

        // The long press opens a dialog whose "authorBlogs" entry starts BlogsActivity for that
        // blog's author.
        row(tab, second).performLongClick();
        choose("authorBlogs");
        BlogsActivity blogs = start(BlogsActivity.class, started(main));
        RecyclerView list = blogs.findViewById(R.id.recyclerView);
        waitUntil("the author's blogs", () -> row(list, first) != null && row(list, second) != null);
        assertNull(row(list, "Someone else's essay " + other.getId()));
    }

    @Test
    public void failedRefreshesStopTheirSpinnerPagingGoesOnAndTheRetryShowsTheListOnce() {
        User me = signIn("keeper");
        String oldest = "Kept essay 0 of " + me.getId();
        // Seven authors with three blogs each make 21 notes, numbered 0 to 20; the final check
        // needs all 21 rows and note 0, so every page must have loaded.
        for (int i = 0; i < 7; i++) {
            User author = account("essayist");
            for (int j = 0; j < 3; j++) act(me, "addToNotes", post(author, 15, "Kept essay " + (i * 3 + j) + " of " + me.getId()));
        }
        // "notes" as filterIdType, with the user's id, asks for that user's notes, the same filter
        // the blogs() helper sends.
        BlogsActivity blogs = start(BlogsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlogsActivity.class)
                .putExtra("filterId", me.getId()).putExtra("filterIdType", "notes"));
        RecyclerView list = blogs.findViewById(R.id.recyclerView);
        // The condition is what the retry must end with: the full list, each note once.
        failedRefreshesThenRetry(blogs, list, () -> row(list, oldest) != null && list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void myNotesFromTheDrawer() {
        User author = account("noted");
        String title = "Worth a note " + author.getId();
        long blog = post(author, 15, title);
        post(author, 15, "Not worth a note " + author.getId());
        User me = signIn("collector");
        act(me, "addToNotes", blog);
        MainActivity main = start(MainActivity.class);

        // The drawer item's intent opens the same activity for the signed-in user's notes.
        BlogsActivity notes = start(BlogsActivity.class, drawer(main, R.id.my_notes));
        RecyclerView list = notes.findViewById(R.id.recyclerView);
        waitUntil("the noted blog", () -> row(list, title) != null);
        assertNull(row(list, "Not worth a note " + author.getId()));
        // Opened from the drawer, the list also gets the notes subtitle on its toolbar.
        assertEquals(notes.getString(R.string.navigation_notes), ((Toolbar) notes.findViewById(R.id.toolbar)).getSubtitle());
    }

    @Test
    public void aCategoryFromABlogPage() {
        User author = account("traveller");
        String title = "A trip " + author.getId();
        long blog = post(author, 16, title);
        signIn("armchair");
        BlogViewActivity view = BlogViewTest.open(blog, 0);

        // The category id passed to the page object is 16, the same cid the blog was posted in, so
        // its list must include that blog.
        BlogViewTest.page(view).openCategory(16);
        BlogsActivity category = start(BlogsActivity.class, started(view));
        RecyclerView list = category.findViewById(R.id.recyclerView);
        waitUntil("the category's blog", () -> row(list, title) != null);
    }
}
