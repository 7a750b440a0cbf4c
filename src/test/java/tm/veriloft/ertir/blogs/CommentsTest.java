/*
 * Tests a blog's comments tab on the live API. It covers refreshing, posting with its two-word
 * minimum, replies, rating and choosing the best comment, deletion by an admin, inserted images
 * and links, and bold or italic markup. Comments are posted and read back through the two comment
 * helpers: one posts text and the other returns the comment at an index. The comments helper opens
 * the screen by tapping the second tab and waiting out the first load. Most checks compare what
 * the list shows with the text or flags stored on the server.
 */
package tm.veriloft.ertir.blogs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.BlogComment;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A blog's comments tab (CommentsFragment). */
public class CommentsTest extends BlogsAppTest {

    @Test
    public void theListRefreshesAndAPostNeedsTwoWords() {
        User author = account("blogger");
        long blog = post(author, 5, "A blog to discuss");
        // Posted before the screen opens, so the first load already has it.
        comment(author, blog, "Welcome to my blog");
        signIn("guest");
        BlogViewActivity view = comments(blog);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        waitUntil("the comment", () -> row(list, "Welcome to my blog") != null);

        // Posted after the first load, so only a pull to refresh can bring it in.
        comment(author, blog, "Anyone here?");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pull(refresh);
        waitUntil("the new comment", () -> row(list, "Anyone here?") != null);
        // Failed refreshes stop their spinner; the snackbar's retry shows each comment once.
        pullRefused(view, refresh);
        pullOffline(view, refresh);
        snackbarAction(view);
        // A count of exactly two, the two posted comments, shows that the retry did not add a
        // second copy.
        waitUntil("the list again, once", () -> refresh.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        send(view, "Hello");
        // A one-word text shows the minimum-words toast with 1 formatted in.
        assertEquals(String.format(view.getString(R.string.comment_new_error_min), 1), ShadowToast.getTextOfLatestToast());
        send(view, "Hello there");
        waitUntil("my comment", () -> row(list, "Hello there") != null);
        // Index 2 comes after the author's two comments, so "Hello" was never stored.
        assertEquals("Hello there", comment(author, blog, 2).getText());
    }

    @Test
    public void aReplyGoesUnderTheCommentAndCanBeCancelled() {
        User author = account("asker");
        long blog = post(author, 5, "A question");
        comment(author, blog, "What do you think?");
        signIn("answerer");
        BlogViewActivity view = comments(blog);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        EditText input = view.findViewById(R.id.commentInput);

        tap(list, "What do you think?");
        choose("commentReply");
        // A short idle lets the reply hint be set before it is read.
        idleFor(200);
        // The hint names the user being replied to; replyCancel must bring back the normal hint.
        assertEquals(author.getUsername() + " " + view.getString(R.string.comment_new_reptyTo), input.getHint().toString());
        view.findViewById(R.id.replyCancel).performClick();
        assertEquals(view.getString(R.string.comment_new_hint), input.getHint().toString());
        tap(list, "What do you think?");
        choose("commentReply");
        send(view, "I agree completely");
        waitUntil("the reply", () -> row(list, "I agree completely") != null);
        // The reply sits at index 1, after its parent at 0, and the server marks it as a child.
        assertTrue(comment(author, blog, 1).isChild());
    }

    @Test
    public void theBlogsAuthorRatesCommentsAndSetsTheBest() {
        User me = signIn("owner");
        long blog = post(me, 5, "My blog");
        comment(account("clever"), blog, "A clever remark");
        comment(account("dull"), blog, "A dull remark");
        RecyclerView list = comments(blog).findViewById(R.id.recyclerView);

        tap(list, "A clever remark");
        choose("commentLike");
        // Index 0 is the clever remark and 1 the dull one, in the order they were posted; a
        // dislike brings the count to -1.
        waitUntil("the like", () -> comment(me, blog, 0).getLikeCount() == 1);
        tap(list, "A dull remark");
        choose("commentDislike");
        waitUntil("the dislike", () -> comment(me, blog, 1).getLikeCount() == -1);
        tap(list, "A clever remark");
        // Once the clever remark is liked, its dialog no longer offers a like, but it still offers
        // setting it as the best comment.
        assertFalse(actions().contains("commentLike"));
        choose("commentSetSuper");
        waitUntil("the best comment", () -> comment(me, blog, 0).isSuper());
    }

    @Test
    public void anAdminDeletesAComment() {
        User author = account("rude");
        long blog = post(author, 5, "A heated blog");
        comment(author, blog, "A rude remark");
        // The viewer signs in through admin, and the dialog must offer "delete" for a comment
        // written by someone else.
        admin("keeper");
        RecyclerView list = comments(blog).findViewById(R.id.recyclerView);

        tap(list, "A rude remark");
        choose("delete");
        waitUntil("the row gone", () -> row(list, "A rude remark") == null);
        // With its only comment deleted, the blog's comments come back as null rather than as an
        // empty list.
        assertEquals(null, call(ApiService.getClientJackson().getComments(author.getToken(), "blog", blog)).getComments());
    }

    @Test
    public void anUploadedImageAndALinkGoIntoTheComment() throws Exception {
        User author = account("pictured");
        long blog = post(author, 5, "A blog to illustrate");
        signIn("illustrator");
        grantStorage();
        BlogViewActivity view = comments(blog);

        shadowOf(view).clickMenuItem(R.id.image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pickImage(view, "comment.jpg");
        EditText input = view.findViewById(R.id.commentInput);
        // The input gains text once the image is in; the submitted body below shows it as an img
        // tag.
        waitUntil("the image in the comment", () -> input.getText().length() > 0);
        shadowOf(view).clickMenuItem(R.id.link);
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = views(link.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("Example site");
        fields.get(1).setText("https://example.org/page");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the link insertion settle before submitting.
        idleFor(10);
        view.findViewById(R.id.commentSubmit).performClick();

        waitUntil("the comment on the server", () -> call(ApiService.getClientJackson().getComments(author.getToken(), "blog", blog)).getComments() != null);
        String body = comment(author, blog, 0).getText();
        // The body must hold an img tag pointing into the server's media folder, and after it the
        // link as an a tag; (?s) lets .* match across line breaks.
        assertTrue(body, body.matches("(?s)<img src=\"" + server.rootUrl() + "media/[^\"]+\">.*<a href=\"https://example.org/page\">Example site</a>.*"));
    }

    @Test
    public void boldAndItalicStyleTheSelectedWords() {
        User author = account("styled");
        long blog = post(author, 5, "A blog about style");
        signIn("stylist");
        BlogViewActivity view = comments(blog);
        EditText input = view.findViewById(R.id.commentInput);

        input.setText("plain bold slanted");
        // In "plain bold slanted", positions 6 to 10 select "bold" and 11 to 18 select "slanted".
        input.setSelection(6, 10);
        // The custom selection callback is called directly with a menu item carrying the style's
        // id, as the text selection toolbar would.
        input.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.bold));
        input.setSelection(11, 18);
        input.getCustomSelectionActionModeCallback().onActionItemClicked(null, new RoboMenuItem(R.id.italic));
        view.findViewById(R.id.commentSubmit).performClick();
        waitUntil("the comment on the server", () -> call(ApiService.getClientJackson().getComments(author.getToken(), "blog", blog)).getComments() != null);
        // Each style must wrap exactly its selection in b or i tags and leave the rest plain.
        assertEquals("plain <b>bold</b> <i>slanted</i>", comment(author, blog, 0).getText());
    }

    /** The blog's screen, on its comments tab (as the user taps it), with the first load done. */
    private static BlogViewActivity comments(long blog) {
        BlogViewActivity view = BlogViewTest.open(blog, 0);
        ((ViewGroup) ((ViewGroup) view.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The comments are ready to read once the progress view is no longer visible.
        waitUntil("the comments", () -> view.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        return view;
    }

    private static void send(BlogViewActivity view, String text) {
        ((EditText) view.findViewById(R.id.commentInput)).setText(text);
        view.findViewById(R.id.commentSubmit).performClick();
    }

    private static void tap(RecyclerView list, String text) {
        row(list, text).performClick();
    }

    private static void comment(User user, long blog, String text) {
        call(ApiService.getClientJackson().postComment(user.getToken(), blog, text, 0));
    }

    /** The blog's comment at this place, as the server gives it to the user now. */
    private static BlogComment comment(User user, long blog, int index) {
        // Fetches the whole list on every call and takes one index, so callers wait until that
        // many comments exist.
        return call(ApiService.getClientJackson().getComments(user.getToken(), "blog", blog)).getComments().get(index);
    }
}
