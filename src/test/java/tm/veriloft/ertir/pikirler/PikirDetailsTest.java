/*
 * Exercises PikirDetailsActivity opened by id: photo thumbnails and the full-screen pager,
 * comments with replies and refresh, an admin deleting a comment, and a pikir deleted before it
 * opens. Data is made on the server with PikirlerTest's post and comment helpers, and the screen
 * is started through open, which builds the intent with IntentManager from the launcher. An image
 * counts as loaded once its ImageView holds a GlideDrawable.
 */
package tm.veriloft.ertir.pikirler;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.PikirDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tm.veriloft.ertir.pikirler.PikirlerTest.comment;
import static tm.veriloft.ertir.pikirler.PikirlerTest.fetch;
import static tm.veriloft.ertir.pikirler.PikirlerTest.image;
import static tm.veriloft.ertir.pikirler.PikirlerTest.opened;
import static tm.veriloft.ertir.pikirler.PikirlerTest.post;
import static tm.veriloft.ertir.pikirler.PikirlerTest.text;

/**
 * Native graphics let the posted JPEGs be written and Glide decode them into real drawables.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PikirDetailsTest extends AppTest {

    @Test
    public void pikirOpenedByIdShowsItsPhotosInThePager() {
        signIn("viewer");
        // post returns the new pikir's id; one landscape and one portrait photo.
        long id = post("two photos", image("left.jpg", 200, 100), image("right.jpg", 100, 200));
        PikirDetailsActivity details = open(id);
        waitUntil("pikir", () -> ((TextView) details.findViewById(R.id.pikir)).getText().toString().equals("two photos"));
        RecyclerView strip = details.findViewById(R.id.images);
        waitUntil("thumbnails", () -> strip.getChildCount() == 2 && thumb(strip, 1).getDrawable() instanceof GlideDrawable);

        thumb(strip, 1).performClick();
        ViewPager pager = details.findViewById(R.id.pager);
        Toolbar pagerToolbar = details.findViewById(R.id.pagerToolbar);
        // idleFor advances time on every check so the pager's fade-in can end; full(pager) must
        // find the page actually in view.
        waitUntil("second photo in the pager", () -> idleFor(100) && pagerToolbar.getAlpha() == 1f && pager.getCurrentItem() == 1
                && full(pager) != null && full(pager).getDrawable() instanceof GlideDrawable);
        // The title reads as the 1-based position over the photo count.
        assertEquals("2 / 2", pagerToolbar.getTitle().toString());
    }

    @Test
    public void commentsReplyAndRefresh() {
        User me = signIn("talker");
        long id = post("say something");
        User other = account("friend");
        comment(other, id, "hello");
        PikirDetailsActivity details = open(id);
        ViewGroup comments = details.findViewById(R.id.comments);
        waitUntil("comment", () -> comments.getChildCount() == 1);
        assertEquals("hello", text(comments.getChildAt(0), R.id.comment));

        // Tapping a comment sets up a reply, so the sent text comes back prefixed with "@username,
        // ".
        comments.getChildAt(0).performClick();
        EditText input = details.findViewById(R.id.commentInput);
        input.append("hi back");
        details.findViewById(R.id.commentSubmit).performClick();
        waitUntil("my reply", () -> comments.getChildCount() == 3); // two rows and a divider
        // Comments come back oldest first, so index 1 is the reply.
        assertEquals("@" + other.getUsername() + ", hi back", fetch(me, "id", String.valueOf(id)).getComments().get(1).getText());

        comment(other, id, "again");
        pull(details.findViewById(R.id.refresh));
        // Five children are three comments with two dividers, so the newest comment is at index 4.
        waitUntil("refreshed", () -> comments.getChildCount() == 5);
        assertEquals("again", text(comments.getChildAt(4), R.id.comment));
    }

    @Test
    public void adminDeletesAComment() {
        User author = signIn("author");
        long id = post("moderate me");
        comment(author, id, "rude words");
        admin("admin");
        PikirDetailsActivity details = open(id);
        ViewGroup comments = details.findViewById(R.id.comments);
        waitUntil("comment", () -> comments.getChildCount() == 1);
        // A long press asks for confirmation in a snackbar; its action button confirms the delete.
        comments.getChildAt(0).performLongClick();
        idleFor(100);
        assertEquals(details.getString(R.string.pikir_delete_comment_confirm), snackbar(details));
        details.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // With its only comment gone, the whole comments block is hidden.
        waitUntil("comments gone", () -> details.findViewById(R.id.commentsWrapper).getVisibility() == View.GONE);
        assertTrue(fetch(author, "id", String.valueOf(id)).getComments().isEmpty());
    }

    @Test
    public void missingPikirSaysNotFound() {
        signIn("seeker");
        long id = post("here and gone");
        // The pikir is deleted with the signed-in author's token before the screen opens.
        PikirlerTest.delete(id);
        PikirDetailsActivity details = open(id);
        // For a missing pikir the screen finishes itself and reports not-found in a toast.
        waitUntil("closed", details::isFinishing);
        assertEquals(details.getString(R.string.pikirler_error_notFound), ShadowToast.getTextOfLatestToast());
    }

    private static PikirDetailsActivity open(long id) {
        return start(PikirDetailsActivity.class, opened(a -> IntentManager.with(a).openPikir(id, null)));
    }

    private static ImageView thumb(RecyclerView strip, int index) {
        return strip.getChildAt(index).findViewById(R.id.image);
    }

    private static ImageView full(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Decor children are skipped; the page whose left edge minus the scroll offset is 0 is
            // the one shown, and null comes back while none sits there, e.g. mid-scroll.
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) pager.getChildAt(i).getLayoutParams();
            if (!params.isDecor && pager.getChildAt(i).getLeft() - pager.getScrollX() == 0)
                return pager.getChildAt(i).findViewById(R.id.image);
        }
        return null;
    }
}
