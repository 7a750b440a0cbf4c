/*
 * Robolectric tests of the search screen, covering three ways a search starts: typing in the
 * search view, opening a mention link, and a voice recognizer's result. Each check waits until the
 * fragment in the screen's container is the expected user or blog search, then reads its first row
 * with UsersTest's row helper. The action bar title must equal the query. The first test also
 * checks that the chosen search type and the past queries carry over into the next start of the
 * screen.
 */
package tm.veriloft.ertir.people;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import tm.veriloft.ertir.AppTest;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.ui.activity.SearchActivity;
import tm.veriloft.ertir.ui.fragment.BlogsFragment;
import tm.veriloft.ertir.ui.fragment.UsersFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tm.veriloft.ertir.people.UsersTest.row;

/** Search for users or blogs: the type spinner, a typed query, the history, a mention link, a voice result. */
public class SearchTest extends AppTest {

    @Test
    public void typedQueryFindsTheUserAndTheTypeIsKeptWithTheHistoryAsSuggestions() {
        signIn("searcher");
        User hidden = account("hidden");
        SearchActivity search = start(SearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchView).getVisibility());
        EditText field = views(search.findViewById(R.id.searchView), EditText.class).get(0);
        field.setText(hidden.getUsername());
        // Submitting through the editor's search action runs the query as a typed search would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(search, hidden.getUsername());

        ((Spinner) search.findViewById(R.id.searchType)).setSelection(1, false);
        // Position 1 of the type spinner, set without animation, switches the container to the
        // blog search.
        waitUntil("the blog search", () -> shown(search) instanceof BlogsFragment);
        // The screen is finished so the next start shows only what outlives it.
        search.finish();

        SearchActivity again = start(SearchActivity.class);
        // The blog type chosen before is selected again on the new start.
        assertEquals(1, ((Spinner) again.findViewById(R.id.searchType)).getSelectedItemPosition());
        RecyclerView suggestions = views(again.findViewById(R.id.searchView), RecyclerView.class).get(0);
        // The one query typed earlier comes back as a single suggestion row.
        waitUntil("the history", () -> suggestions.getChildCount() == 1);
        suggestions.getChildAt(0).performClick();
        waitUntil("the blog search", () -> shown(again) instanceof BlogsFragment);
        // The suggestion's query becomes the title of the new search.
        assertEquals(hidden.getUsername(), again.getSupportActionBar().getTitle());
    }

    @Test
    public void mentionLinkSearchesTheUser() {
        signIn("reader");
        User mentioned = account("mentioned");
        // The username carries an @ prefix in the link, but the first row and the title checked
        // below hold it without the @.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ertir://search/user/@" + mentioned.getUsername()));
        // The link must resolve to the search screen through the package manager, not only open
        // when the screen is named directly.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SearchActivity.class.getName(), target.activityInfo.name);
        SearchActivity search = start(SearchActivity.class, link);
        shows(search, mentioned.getUsername());
        // When opened from a link, the screen hides the search view.
        assertEquals(View.GONE, search.findViewById(R.id.searchView).getVisibility());
    }

    @Test
    public void voiceResultIsSearched() {
        signIn("talker");
        User spoken = account("spoken");
        // A recognizer activity is registered for the speech intent so that the intent resolves to
        // an activity.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        SearchActivity search = start(SearchActivity.class);
        // The first image button inside the search view is tapped to start voice input.
        views(search.findViewById(R.id.searchView), ImageButton.class).get(0).performClick();
        Intent voice = started(search);
        // The recognizer's answer is a list of results, here only the username, and the screen
        // searches for it.
        shadowOf(search).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(spoken.getUsername()))));
        shows(search, spoken.getUsername());
    }

    /** Waits until the user search shows the user first, titled with the query. */
    private static void shows(SearchActivity search, String username) {
        // The fragment is looked up again on each poll, since it and its view may be replaced
        // while the search runs.
        waitUntil(username, () -> shown(search) instanceof UsersFragment && shown(search).getView() != null
                && row(shown(search).getView().findViewById(R.id.recyclerView), 0).equals(username));
        assertEquals(username, search.getSupportActionBar().getTitle());
    }

    private static Fragment shown(SearchActivity search) {
        // The result is whichever fragment currently sits in the fragment container.
        return search.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
