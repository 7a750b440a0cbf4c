/*
 * Exercises a blog's screen through the object its WebView gives the page script and through the
 * action panel. It checks the URL loaded, the screens opened from the page, likes, follows, notes,
 * sharing as a pikir and the share link. Blogs and accounts are made through the API, and results
 * are read back from the server as well as from the views. The open and page helpers build the
 * starting intent and fetch the script object, and CommentsTest and BlogsActivityTest reuse both.
 */
package tm.veriloft.ertir.blogs;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Pikir;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;
import tm.veriloft.ertir.ui.activity.ExternalPhotoActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;
import tm.veriloft.ertir.ui.fragment.BlogViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A blog's screen: its page (a WebView whose script calls the app), the actions, the share link (its comments tab: CommentsTest). */
public class BlogViewTest extends BlogsAppTest {

    @Test
    public void aTappedBlogsPageLoadsFromTheServerAndOpensItsImagesAndAuthor() {
        User author = account("author");
        long blog = post(author, 4, "A page with a picture " + author.getId());
        User me = signIn("visitor");
        MainActivity main = start(MainActivity.class);
        // The tap starts from the list in the main screen's category tab 4, and the intent it
        // started then opens the blog screen.
        row(tab(main, 4), "A page with a picture " + author.getId()).performClick();
        BlogViewActivity view = start(BlogViewActivity.class, started(main));
        WebView web = view.findViewById(R.id.webView);
        // The page URL carries the viewer's token, the blog id, and night=false, as no night mode
        // was set here.
        assertEquals(server.baseUrl() + "view_blog.php?token=" + me.getToken() + "&blog_id=" + blog + "&night=false",
                shadowOf(web).getLastLoadedUrl());

        // Calling the interface methods directly does what the page's script would do when an
        // image or the author is tapped.
        page(view).openImage(server.rootUrl() + "media/picture.jpg");
        Intent photo = started(view);
        assertEquals(ExternalPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.rootUrl() + "media/picture.jpg", photo.getDataString());
        // openProfile takes an int, so the long id is cast; the extra is read back as a long.
        page(view).openProfile((int) author.getId());
        Intent profile = started(view);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author.getId(), profile.getLongExtra("userId", 0));
    }

    @Test
    public void shownActionsLikeFollowTheAuthorAndKeepTheBlogInNotes() {
        User author = account("liked");
        long blog = post(author, 4, "A blog to like");
        User me = signIn("admirer");
        BlogViewActivity view = open(blog, 0);

        page(view).showActions();
        waitUntil("the actions", () -> view.findViewById(R.id.actionsPanel).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.like).performClick();
        // The like and the follow are checked on the server, through the first blog in the
        // author's list, rather than on the buttons.
        waitUntil("the like", () -> blogs(me, "user", author.getId()).get(0).getLikeCount() == 1);
        view.findViewById(R.id.follow).performClick();
        waitUntil("following the author", () -> blogs(me, "user", author.getId()).get(0).isFollowing());
        view.findViewById(R.id.addNotes).performClick();
        // Notes are checked twice: the server's notes list holds one blog, and the button now
        // offers removal.
        waitUntil("the blog in my notes", () -> blogs(me, "notes", me.getId()).size() == 1
                && view.getString(R.string.blog_notes_remove).equals(((TextView) view.findViewById(R.id.addNotes)).getText().toString()));
        // After 1100 ms of idle time the vote panel must be gone and the follow button must offer
        // unfollowing.
        idleFor(1100);
        assertEquals(View.GONE, view.findViewById(R.id.votePanel).getVisibility());
        assertEquals(view.getString(R.string.blog_user_unfollow), ((TextView) view.findViewById(R.id.follow)).getText().toString());
    }

    @Test
    public void shareToPikirlerPostsThePikirWithTheText() {
        User author = account("shared");
        long blog = post(author, 4, "A blog to share");
        User me = signIn("sharer");
        BlogViewActivity view = open(blog, 0);
        page(view).showActions();
        // The share button is looked up inside the actions panel, because the share id is also
        // used by the menu item in the last test.
        View share = view.findViewById(R.id.actionsPanel).findViewById(R.id.share);
        waitUntil("the share button", share::isShown);

        share.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText holds the text posted with the pikir.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("Read this one");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the success message", () -> view.getString(R.string.blog_share_success).equals(snackbar(view)));
        // The user's first listed pikir must be the one just shared, with the typed text and this
        // blog's id.
        Pikir pikir = call(ApiService.getClientJackson().pikirlerGet(me.getToken(), "user", me.getId())).getPikirler().get(0);
        assertEquals("Read this one", pikir.getText());
        assertEquals(blog, pikir.getSharedBlogId());
        // The snackbar's action is found by its id anywhere in the window; tapping it must open
        // the shared pikir by its id.
        views(view.getWindow().getDecorView(), View.class).stream().filter(v -> v.getId() == R.id.snackbar_action).findFirst().get().performClick();
        assertEquals(pikir.getId(), started(view).getLongExtra("pikirId", 0));
    }

    @Test
    public void theShareLinkEndsWithTheBlogsId() {
        long blog = post(account("linked"), 4, "A blog to link to");
        signIn("reader");
        BlogViewActivity view = open(blog, 0);
        shadowOf(view).clickMenuItem(R.id.share);
        Intent chooser = started(view);
        // The share goes through a chooser, so the text sits in the wrapped intent under
        // EXTRA_INTENT.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("view=" + blog));
    }

    /** The blog's screen as IntentManager.openBlog starts it. */
    static BlogViewActivity open(long blog, long comment) {
        // Every caller in these tests passes 0 as the comment id.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BlogViewActivity.class);
        intent.putExtra("blogId", blog);
        intent.putExtra("commentId", comment);
        return start(BlogViewActivity.class, intent);
    }

    /** The object that the page's script reaches as "Android". */
    static BlogViewFragment.WebAppInterface page(BlogViewActivity view) {
        // Robolectric's WebView shadow keeps the objects added as JavaScript interfaces by name,
        // so the cast reaches the app's own interface object.
        return (BlogViewFragment.WebAppInterface) shadowOf((WebView) view.findViewById(R.id.webView)).getJavascriptInterface("Android");
    }
}
