package tm.veriloft.ertir.blogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.Blog;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.MainActivity;
import tm.veriloft.ertir.rest.ApiService;

import static org.robolectric.Shadows.shadowOf;

/** What the blog tests share: blogs made through the app's API, and reading the lists that show them. */
abstract class BlogsAppTest extends AppTest {

    static final String BODY = "A short body for a test blog.";

    /** A blog that the user writes through the app's API; its id. */
    static long post(User author, int cid, String title) {
        return call(ApiService.getClientJackson().postBlog(author.getToken(), cid, title, BODY)).getResultId();
    }

    /** The blogs a list of the server holds for the user now (first page). */
    static List<Blog> blogs(User user, String filterType, long value) {
        Result result = call(ApiService.getClientJackson().getBlogs(user.getToken(), filterType, String.valueOf(value), "all", 0));
        return result.getBlogs() == null ? new ArrayList<>() : result.getBlogs();
    }

    /** Taps the category's tab and waits for its list's first load. */
    static RecyclerView tab(MainActivity main, int category) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(category).performClick();
        String tag = "android:switcher:" + R.id.viewPager + ":" + category;
        waitUntil("the tab's list", () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
            return page != null && page.isMenuVisible() && page.getView() != null && page.getView().findViewById(R.id.progress).getVisibility() != View.VISIBLE;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recyclerView);
    }

    /** The long-press (or tap) dialog's entry of this action type, chosen as the user taps it. */
    static void choose(String type) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getType().equals(type)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + type + " in " + actions());
    }

    /** The action types that the last dialog offers. */
    static List<String> actions() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) types.add(((ListItem) list.getAdapter().getItem(i)).getType());
        return types;
    }

    /** Answers the gallery that the activity (or its fragment) opened with a picture the test makes. */
    static void pickImage(Activity activity, String name) {
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The row of the list that shows the text (spaces around it aside), laid out on screen; null if the list has none. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && views(holder.itemView, TextView.class).stream()
                    .anyMatch(shown -> shown.getText().toString().trim().equals(text))) return holder.itemView;
        }
        return null;
    }

    /** Picks the list filter (top, all, popular, friends, followers) in the list's filter dialog. */
    static void filter(Activity activity, String type) {
        shadowOf(activity).clickMenuItem(R.id.filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = views(dialog.getWindow().getDecorView(), Spinner.class).get(0);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ListItem) spinner.getItemAtPosition(i)).getType().equals(type)) spinner.setSelection(i);
        }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }
}
