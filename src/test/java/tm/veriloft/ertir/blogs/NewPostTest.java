/*
 * Tests writing a blog post in NewPostActivity: sending a valid post, restoring the autosaved
 * draft, refusing invalid fields and inserting a gallery photo. Each test fills the form's
 * EditTexts through field(...), presses a menu item through the Robolectric shadow, and checks the
 * result on the server through blogs(...), in the next started Intent, in the snackbar or in the
 * reopened form. The autosave writes about half a second after an edit, so the tests wait 700 ms
 * by the wall clock before they rely on a saved draft or on its absence.
 */
package tm.veriloft.ertir.blogs;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Blog;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;
import tm.veriloft.ertir.ui.activity.NewPostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a new blog post (NewPostActivity). */
public class NewPostTest extends BlogsAppTest {

    /**
     * Twenty-five words, long enough to pass the body length check that "Too short" fails below.
     */
    private static final String WORDS = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen"
            + " fifteen sixteen seventeen eighteen nineteen twenty twenty-one twenty-two twenty-three twenty-four twenty-five";

    @Test
    public void aPostFromTheDrawerGoesToItsCategoryOpensAndLeavesNoDraft() {
        User me = signIn("poet");
        MainActivity main = start(MainActivity.class);
        // The drawer's new-post item gives the Intent that starts the form, so the post is reached
        // the way a user opens it.
        NewPostActivity post = start(NewPostActivity.class, drawer(main, R.id.new_post));

        ((Spinner) post.findViewById(R.id.category)).setSelection(5);
        field(post, R.id.title).setText("My first poem");
        field(post, R.id.body).setText(WORDS);
        shadowOf(post).clickMenuItem(R.id.send);
        // The form closes itself only after the server has accepted the post.
        waitUntil("the new blog", post::isFinishing);
        Blog blog = blogs(me, "user", me.getId()).get(0);
        assertEquals("My first poem", blog.getTitle());
        // Spinner position 5, set above, puts the blog in category 6 on the server.
        assertEquals(blog.getId(), blogs(me, "category", 6).get(0).getId());
        // After sending, the form opens the new blog in BlogViewActivity, with its id in the
        // "blogId" extra.
        Intent opened = started(post);
        assertEquals(BlogViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(blog.getId(), opened.getLongExtra("blogId", 0));

        // It was sent within the autosave's half second; once its time has passed, the next new post opens empty.
        long debounced = System.currentTimeMillis() + 700;
        // 700 ms leaves 200 ms beyond the half-second save, so a save still pending from the send
        // would have run by now.
        waitUntil("a pending save's time", () -> System.currentTimeMillis() > debounced);
        post = start(NewPostActivity.class);
        // Both fields open empty, so sending cleared the draft and no late autosave wrote it back.
        assertEquals("", field(post, R.id.title).getText().toString());
        assertEquals("", field(post, R.id.body).getText().toString());
    }

    @Test
    public void theDraftComesBackAsItWasLeftOnEachReopen() {
        signIn("drafter");
        NewPostActivity post = start(NewPostActivity.class);
        field(post, R.id.title).setText("Unfinished");
        field(post, R.id.body).setText("Half a thought\nto finish\n\nlater");
        for (int open = 1; open <= 3; open++) {
            // Each round waits out the half-second save and then for a stored body, so the draft
            // is on disk before the form closes.
            long debounced = System.currentTimeMillis() + 700;
            waitUntil("the draft saved", () -> System.currentTimeMillis() > debounced && Hoard.getNewPostAutosaveBody() != null);
            post.finish();
            // Reopening restores the draft, and the next round saves that restored text again, so
            // three rounds check that a restore and a save together leave the text unchanged.
            post = start(NewPostActivity.class);
            assertEquals("Unfinished", field(post, R.id.title).getText().toString());
            // The round number in the message shows which reopen changed the body, and the blank
            // line in the text has to survive each round.
            assertEquals("reopen " + open, "Half a thought\nto finish\n\nlater", field(post, R.id.body).getText().toString());
        }
    }

    @Test
    public void anEmptyTitleOrBodyAndAShortBodyAreRefused() {
        User me = signIn("hasty");
        NewPostActivity post = start(NewPostActivity.class);

        // The checks run in a fixed order: title first, then an empty body, then the body's
        // minimum, so each send shows only the first rule that fails.
        shadowOf(post).clickMenuItem(R.id.send);
        assertEquals(post.getString(R.string.blog_new_error_empty_title), shown(post));
        field(post, R.id.title).setText("Short");
        shadowOf(post).clickMenuItem(R.id.send);
        assertEquals(post.getString(R.string.blog_new_error_empty_body), shown(post));
        field(post, R.id.body).setText("Too short");
        shadowOf(post).clickMenuItem(R.id.send);
        // The minimum's message is formatted with 2, the value these strings expect.
        assertEquals(String.format(post.getString(R.string.blog_new_error_body_min), 2), shown(post));
        // None of the refused sends reached the server.
        assertTrue(blogs(me, "user", me.getId()).isEmpty());
    }

    @Test
    public void aPhotoFromTheGalleryGoesIntoTheBody() throws Exception {
        signIn("photographer");
        grantStorage();
        NewPostActivity post = start(NewPostActivity.class);

        shadowOf(post).clickMenuItem(R.id.image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The item clicked in the dialog before this picks from the gallery, and pickImage hands
        // back the chosen file as the picker's result.
        pickImage(post, "post.jpg");
        EditText body = field(post, R.id.body);
        // The photo is uploaded first, so the ImageSpan appears only after the server answers.
        waitUntil("the photo in the body", () -> body.getText().getSpans(0, body.length(), ImageSpan.class).length == 1);
        String source = body.getText().getSpans(0, body.length(), ImageSpan.class)[0].getSource();
        // The span's source is the uploaded copy under the test server's media path, not the local
        // file.
        assertTrue(source, source.startsWith(server.rootUrl() + "media/"));
    }

    /** The form's text field (the category spinner's row holds another view with the title's id). */
    private static EditText field(NewPostActivity post, int id) {
        // Only views inside the scroll view are searched, and get() throws if no EditText there
        // has the id.
        return views(post.findViewById(R.id.scrollView), EditText.class).stream().filter(view -> view.getId() == id).findFirst().get();
    }

    /** The message the screen shows now (in a snackbar). */
    private static String shown(NewPostActivity post) {
        // A 10 ms idle lets the snackbar posted by the send appear before it is read.
        idleFor(10);
        return snackbar(post);
    }
}
