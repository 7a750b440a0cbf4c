/*
 * Tests how BlogViewActivity opens links, both links in its WebView page and links listed in a
 * comment's action dialog. A page link is fed straight to the WebView's client, a comment link is
 * chosen from the dialog a comment's tap opens, and each must start an ACTION_VIEW Intent for the
 * URL. With Robolectric told to check activities, no app can take the Intent, and the app must
 * show its activity-not-found toast instead.
 */
package tm.veriloft.ertir.misc;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;
import tm.veriloft.ertir.ui.fragment.CommentsFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OpenUrlTest extends AppTest {

    @Test
    public void linksOnABlogPageAndInACommentOpenAndSayWhenNothingCan() {
        User me = signIn("linker");
        long blog = call(ApiService.getClientJackson().postBlog(me.getToken(), 2, "Links", "A page with links")).getResultId();
        // The comment's HTML anchor becomes a link action whose title joins the anchor text and
        // the URL.
        call(ApiService.getClientJackson().postComment(me.getToken(), blog, "read <a href=\"http://127.0.0.1/comment-link\">this</a> too", 0));
        BlogViewActivity view = start(BlogViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlogViewActivity.class).putExtra("blogId", blog));

        WebView page = view.findViewById(R.id.webView);
        // The client is called directly, as the WebView would call it when a link in the page is
        // followed.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/page-link");
        assertEquals("android.intent.action.VIEW http://127.0.0.1/page-link", opened(view));

        RecyclerView comments = commentsFragment(view).getView().findViewById(R.id.recyclerView);
        waitUntil("the comment", () -> comments.getChildCount() == 1);
        // Tapping a comment opens a dialog whose entries are ListItems, links among them.
        comments.getChildAt(0).performClick();
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < actions.getCount(); i++) {
            ListItem action = (ListItem) actions.getItemAtPosition(i);
            // Only "link" entries are checked and clicked, because the dialog holds other actions
            // too.
            if (action.getType().equals("link")) {
                assertEquals("this - http://127.0.0.1/comment-link", action.getTitle());
                actions.performItemClick(null, i, i);
            }
        }
        assertEquals("android.intent.action.VIEW http://127.0.0.1/comment-link", opened(view));

        // From here, starting an Intent that no activity resolves throws, as on a device with no
        // app for it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/page-link");
        // The app catches the failure and shows the activity-not-found message as a toast.
        assertEquals(view.getString(R.string.error_activityNotFound), ShadowToast.getTextOfLatestToast());
    }

    private static String opened(BlogViewActivity view) {
        idleFor(0);
        Intent intent = started(view);
        // The action and the data string are joined with a space, so one string comparison checks
        // both.
        return intent.getAction() + " " + intent.getDataString();
    }

    private static CommentsFragment commentsFragment(BlogViewActivity view) {
        for (Fragment fragment : view.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommentsFragment) return (CommentsFragment) fragment;
        }
        // Fails the test when the blog page has no comments fragment, instead of returning null.
        throw new AssertionError("no comments page");
    }
}
