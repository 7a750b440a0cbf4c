/*
 * Hosts a search screen that shows user or blog results as a fragment, chosen by a type spinner.
 * onCreate calls init, which first parses a deep link from the intent into a type and a query,
 * then builds the spinner and search view. It runs the search at once when the link's type matches
 * a spinner entry, and otherwise opens the search box with the keyboard. A link, a text submit, a
 * suggestion click and a spinner change all end in search, which stores the shared current query,
 * records it in history and swaps in the matching results fragment.
 */
package tm.veriloft.ertir.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;

import java.util.ArrayList;
import java.util.List;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.ui.adapter.SimpleAdapter;
import tm.veriloft.ertir.ui.fragment.BlogsFragmentBuilder;
import tm.veriloft.ertir.ui.fragment.UsersFragmentBuilder;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

public class SearchActivity extends BaseActivity {

    @Bind(R.id.searchView) SearchView mSearchView;
    @Bind(R.id.searchType) Spinner searchTypeSpinner;

    /**
     * The current query, shared by every search path; a spinner change re-runs it under the new
     * type, and it stays null until a link or a search sets it.
     */
    private String mSearchQuery;
    private Uri uri;
    private String type;
    private String username;
    private List<SearchItem> mSuggestionsList;
    private SearchHistoryTable searchHistoryTable;
    private ArrayList<ListItem> searchTypeArray = new ArrayList<>();
    private SimpleAdapter searchTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override public void onBackPressed() {
        if (mSearchView.isSearchOpen()) {
            mSearchView.close(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 4000 is used; the first recognized phrase, if
        // non-empty, is put into the search view with its submit flag set.
        if (requestCode == 4000 && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String searchWrd = results.get(0);
                if (!U.isEmpty(searchWrd)) mSearchView.setQuery(searchWrd, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.search:
                openSearchView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected int getLayoutResourceId() {
        return R.layout.activity_search;
    }

    @Override protected Boolean isChildActivity() {
        return true;
    }

    @Override protected String getActivityTag() {
        return "search";
    }

    private void init() {
        resolveIntent();
        initViews();

        boolean success = false;
        if (uri != null && type != null) {
            // Matching depends on ListItem equality against a one-argument item; a type with no
            // matching entry gives -1 and falls back to opening the search box.
            int searchType = searchTypeArray.indexOf(new ListItem(type));
            if (searchType >= 0) {
                searchTypeSpinner.setSelection(searchType);
                search(mSearchQuery, getSelectedType());
                success = true;
            }
        }

        if (!success) {
            openSearchView();
            U.keyboard(mToolbar, true);
        }
    }

    // Deep link layout: scheme://host/<type>/<query>
    private void resolveIntent() {
        uri = getIntent().getData();
        if (uri != null && uri.toString().split("/").length > 4) {
            type = uri.toString().split("/")[3];
            if (type.equals("user")) {
                username = uri.toString().split("/")[4];
                // Drops a leading '@', so "@name" searches for "name".
                mSearchQuery = (username.startsWith("@")) ? username.substring(1, username.length()) : username;
            } else if (type.equals("blog")) {
                mSearchQuery = uri.toString().split("/")[4];
            }
        }
    }

    private void initViews() {
        // search_result_types
        searchTypeArray.add(new ListItem(getString(R.string.users_title), "user"));
        searchTypeArray.add(new ListItem(getString(R.string.blog_blogs), "blog"));
        searchTypeAdapter = new SimpleAdapter(SearchActivity.this, searchTypeArray);
        searchTypeSpinner.setAdapter(searchTypeAdapter);
        // Restores the last chosen position, which the listener below saves on each selection.
        searchTypeSpinner.setSelection(Hoard.getSearchType());
        searchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no query yet, search ignores the null and only the position is saved.
                search(mSearchQuery, searchTypeArray.get(position).getType());
                Hoard.setSearchType(position);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchHistoryTable = new SearchHistoryTable(this);
        mSuggestionsList = new ArrayList<>();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                search(query, getSelectedType());
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        List<SearchItem> lastSuggestions = new ArrayList<>();
        SearchAdapter mSearchAdapter = new SearchAdapter(this, mSuggestionsList);
        // The clicked row's displayed text becomes the query, rather than an entry read from
        // mSuggestionsList.
        mSearchAdapter.setOnItemClickListener((view, position) -> {
            mSearchView.close(false);
            TextView textView = ButterKnife.findById(view, R.id.textView_item_text);
            search(textView.getText().toString(), getSelectedType());
        });
        mSearchView.setAdapter(mSearchAdapter);
    }

    private void openSearchView() {
        // Empties the list the suggestion adapter was built on before the box is shown.
        mSuggestionsList.clear();
        mSearchView.open(true);
    }

    private void search(String query, String type) {
        if (query != null) {
            mSearchQuery = query;
            setTitle(mSearchQuery);
            if (mSearchView.isSearchOpen()) mSearchView.close(false);
            // Each search, including a repeat of the same text, is added to the search history
            // table.
            searchHistoryTable.addItem(new SearchItem(mSearchQuery));

            // A type other than "user" or "blog" attaches no fragment but is still recorded and
            // tracked.
            switch (type) {
                case "user":
                    U.attachFragment(SearchActivity.this,
                                     new UsersFragmentBuilder("search", 0L).query(query).build());
                    break;
                case "blog":
                    U.attachFragment(this, new BlogsFragmentBuilder().query(query).filterIdType("search").build());
                    break;
            }
            A.trackUIEvent("Search - " + type, query);
        }
    }

    private String getSelectedType() {
        // Maps the spinner position back to its type string; this relies on the spinner showing
        // searchTypeArray's entries in their order.
        return searchTypeArray.get(searchTypeSpinner.getSelectedItemPosition()).getType();
    }
}
