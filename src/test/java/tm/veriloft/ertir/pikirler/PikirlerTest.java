/*
 * Tests the pikir feed, PikirlerActivity, and holds static helpers the other pikir tests import.
 * The feed is reached from the drawer, from a user filter through feed, or from links; tests check
 * paging, refresh, photos and comment previews in rows, the photo pager and back handling, a
 * result handed back from details, deletion by the author, and hashtag and mention links. The
 * helpers post, delete, comment on and fetch pikirler straight through the REST client, so server
 * state is set up and checked apart from the UI, while image and pictures write JPEGs to the
 * public Pictures folder.
 */
package tm.veriloft.ertir.pikirler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.Pikir;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.LauncherActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;
import tm.veriloft.ertir.ui.activity.PikirDetailsActivity;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.ui.activity.PikirlerActivity;
import tm.veriloft.ertir.ui.activity.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.rest.ApiHelper.partString;

/**
 * Native graphics let Bitmap write real JPEGs and Glide decode them into drawables.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PikirlerTest extends AppTest {

    @Test
    public void drawerOpensTheWholeFeedOnce() {
        signIn("drawer");
        MainActivity main = start(MainActivity.class);
        // drawer returns the intent started by choosing that menu item.
        Intent intent = drawer(main, R.id.pikirler);
        assertEquals(PikirlerActivity.class.getName(), intent.getComponent().getClassName());
        PikirlerActivity feed = start(PikirlerActivity.class, intent);
        assertTrue(((NavigationView) feed.findViewById(R.id.navigation)).getMenu().findItem(R.id.pikirler).isChecked());
        // From the feed itself, choosing the already-checked item starts nothing.
        assertNull(drawer(feed, R.id.pikirler));
    }

    @Test
    public void userFeedLoadsTheNextPageAndRefreshes() {
        User me = signIn("pages");
        // Twenty-one posts are one more than a 20-row page; the newest, "pikir 20", comes first.
        for (int i = 0; i < 21; i++) post("pikir " + i);
        PikirlerActivity feed = feed(me);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 20);
        assertEquals("pikir 20", text(list.getChildAt(0), R.id.pikir));
        list.scrollToPosition(19);
        // Reaching row 19 loads the 21st item.
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 21);

        post("pikir 21");
        // The refresh brings the count back to one page of 20 with the newest post on top.
        list.scrollToPosition(0);
        pull(feed.findViewById(R.id.refresh));
        waitUntil("refresh", () -> list.getAdapter().getItemCount() == 20 && text(list.getChildAt(0), R.id.pikir).equals("pikir 21"));
    }

    @Test
    public void rowShowsItsPhotoAndCommentsAndOpensThePhotoPager() {
        User me = signIn("photos");
        long id = post("with photo", image("feed.jpg", 300, 200));
        User other = account("commenter");
        comment(other, id, "nice one");
        PikirlerActivity feed = feed(me);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitUntil("row", () -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        ImageView photo = row.findViewById(R.id.image);
        waitUntil("thumbnail from the server", () -> photo.getDrawable() instanceof GlideDrawable);
        ViewPager comments = row.findViewById(R.id.comments);
        // The comment preview shows "username: text" and must be laid out with a height.
        assertEquals(other.getUsername() + ": nice one", ((TextView) comments.getChildAt(0)).getText().toString());
        assertTrue(comments.getHeight() > 0);

        photo.performClick();
        ViewPager pager = feed.findViewById(R.id.pager);
        Toolbar pagerToolbar = feed.findViewById(R.id.pagerToolbar);
        waitUntil("photo in the pager", () -> idleFor(100) && pagerToolbar.getAlpha() == 1f && pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof GlideDrawable);
        assertEquals("1 / 1", pagerToolbar.getTitle().toString());
        // The first back closes the photo pager by emptying its adapter and leaves the screen
        // open; only the second back finishes it.
        feed.onBackPressed();
        waitUntil("pager closed", () -> idleFor(100) && pager.getAdapter().getCount() == 0);
        assertFalse(feed.isFinishing());
        feed.onBackPressed();
        assertTrue(feed.isFinishing());
    }

    @Test
    public void detailsHandBackTheUpdatedPikir() {
        User me = signIn("details");
        long id = post("talk to me");
        PikirlerActivity feed = feed(me);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitUntil("row", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Opening a row starts details for a result with PIKIR_DETAILS_RESULT as the request code.
        ShadowActivity.IntentForResult forResult = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(IntentManager.PIKIR_DETAILS_RESULT, forResult.requestCode);
        Intent opened = forResult.intent;

        // The comment is added after the row was opened but before details loads, so the reloaded
        // pikir has one comment.
        comment(account("replier"), id, "a reply");
        PikirDetailsActivity details = start(PikirDetailsActivity.class, opened);
        waitUntil("reload", () -> shadowOf(details).getResultIntent() != null);
        // The result intent of details is fed back to the feed, which then shows the row's comment
        // count as "1".
        shadowOf(feed).receiveResult(opened, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        waitUntil("row updated", () -> text(list.getChildAt(0), R.id.commentCount).equals("1"));
    }

    @Test
    public void authorDeletesOwnPikirByLongPress() {
        User me = signIn("deleter");
        long id = post("delete me");
        post("keep me");
        PikirlerActivity feed = feed(me);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitUntil("rows", () -> list.getChildCount() == 2);
        // Newest first, row 1 is "delete me"; the positive button of the dialog confirms.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("row removed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("keep me", text(list.getChildAt(0), R.id.pikir));
        assertNull(fetch(me, "id", String.valueOf(id)));
    }

    @Test
    public void hashtagOpensTheTagFeedAndMentionTheUserSearch() {
        User me = signIn("tagger");
        // Building the tag from the user id keeps the tag feed to this one post, which the
        // single-row check relies on.
        String tag = "tag" + me.getId();
        post("see #" + tag + " and @" + me.getUsername());
        PikirlerActivity feed = feed(me);
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitUntil("row", () -> list.getChildCount() > 0);
        TextView text = list.getChildAt(0).findViewById(R.id.pikir);

        Intent tagLink = click(feed, text, "#" + tag);
        PikirlerActivity tagFeed = start(PikirlerActivity.class, tagLink);
        assertEquals("#" + tag, tagFeed.getSupportActionBar().getTitle().toString());
        RecyclerView tagList = tagFeed.findViewById(R.id.recyclerView);
        waitUntil("tag row", () -> tagList.getChildCount() == 1);

        Intent mention = click(feed, text, "@" + me.getUsername());
        assertEquals(SearchActivity.class.getName(), mention.getComponent().getClassName());
    }

    @Test
    public void aTagLinkWithoutASessionHandsOnToLogin() {
        // No signIn here, so the tag link is handed on to LoginActivity.
        PikirlerActivity feed = start(PikirlerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("ertir://pikirler/tag/news")));
        assertEquals(LoginActivity.class.getName(), started(feed).getComponent().getClassName());
    }

    // ---- helpers, also used by the other pikir tests

    /** Clicks the link over the given text and returns the intent it started, resolved to its activity. */
    private static Intent click(Activity activity, TextView view, String linkText) {
        Spanned spanned = (Spanned) view.getText();
        // A link matches only when the text it covers equals linkText exactly.
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(linkText)) {
                // URLSpan.onClick starts an ACTION_VIEW intent for its URL, which started reads
                // back.
                span.onClick(view);
                Intent intent = started(activity);
                // Resolving through the package manager fills in the component, so callers can
                // check or start the intent.
                intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName());
                return intent;
            }
        }
        throw new AssertionError("no link " + linkText + " in " + spanned);
    }

    /** The user's own feed, as the profile menu opens it. */
    private static PikirlerActivity feed(User user) {
        return start(PikirlerActivity.class, opened(a -> IntentManager.with(a).openPikirler("user", String.valueOf(user.getId()))));
    }

    /** The intent that the opener starts from a running screen (the launcher's). */
    static Intent opened(Consumer<Activity> opener) {
        // The first started call takes whatever the launcher started on creation, so the second
        // returns only what the opener started.
        LauncherActivity launcher = start(LauncherActivity.class);
        started(launcher);
        opener.accept(launcher);
        return started(launcher);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A picture in the phone's Pictures folder. */
    static File image(String name, int width, int height) {
        File file = new File(pictures(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour makes a small JPEG.
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    static File pictures() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs ensures the folder exists; its result is ignored, as it is false when the folder
        // is already there.
        pictures.mkdirs();
        return pictures;
    }

    /** Posts a pikir as the signed-in user, as another client would. */
    static long post(String text, File... photos) {
        HashMap<String, RequestBody> images = new HashMap<>();
        for (int i = 0; i < photos.length; i++)
            images.put("image_" + i + "\"; filename=\"" + photos[i].getName(), RequestBody.create(MediaType.parse("image/jpeg"), photos[i]));
        // The signed-in user's token is used, and the result id is the new pikir's id.
        return call(ApiService.getClientJackson().pikirlerPost(partString(Hoard.getUserToken()), partString(text), images)).getResultId();
    }

    static void delete(long pikirId) {
        // The delete is made with the signed-in user's token.
        call(ApiService.getClientJackson().pikirlerDelete(Hoard.getUserToken(), pikirId));
    }

    static void comment(User user, long pikirId, String text) {
        // The given user's token is used, so a comment's author can differ from the signed-in
        // user.
        call(ApiService.getClientJackson().pikirlerComment(user.getToken(), pikirId, text));
    }

    /** What the server now holds: the first pikir of a filter, or null. */
    static Pikir fetch(User user, String filterType, String filterValue) {
        List<Pikir> pikirler = call(ApiService.getClientJackson().pikirlerGet(user.getToken(), filterType, filterValue, "all", "0", 0)).getPikirler();
        // A null or empty list gives null, which the delete test relies on.
        return pikirler == null || pikirler.isEmpty() ? null : pikirler.get(0);
    }
}
