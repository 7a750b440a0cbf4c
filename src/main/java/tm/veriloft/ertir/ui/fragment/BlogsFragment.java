/*
 * Shows a paged list of blogs fetched from the server, narrowed by the fragment arguments
 * mFilterIdType, mFilterId and mQuery and by a user-chosen listFilter. init builds the filter
 * choices, wires the views, and then either starts a first load or shows the cached itemList
 * again. Every fetch goes through loadItems, which reports to an OnLoadListener whose type (init,
 * refresh or load-more) decides how itemList, paging and the visible screen change. isLoading,
 * stopLoadMore and pagination are shared between those loads and the EndlessRecyclerView, which
 * asks shouldLoad before calling loadNextPage. Long-press actions are built by createActions and
 * run by actionHandler, both keyed by the item's list position.
 */
package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Bind;

import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.helpers.ClickListenerHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Blog;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.adapter.FastScrollIndicatorAdapter;
import tm.veriloft.ertir.ui.adapter.SimpleAdapter;
import tm.veriloft.ertir.ui.view.decor.DividerItemDecoration;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

/**
 * The Arg fields below are filled from the fragment arguments. mFilterIdType is dereferenced in
 * init, createActions and loadItems without a null check, so it has to be supplied even though it
 * is not marked required.
 */
@FragmentWithArgs
public class BlogsFragment extends BaseArgsFragment implements EndlessRecyclerView.Pager, OnTitleClickedListener {
    // Load types passed to OnLoadListener
    private static final int TYPE_INIT = 0;
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;
    // Page states for setPageStatus
    private static final int STATUS_LOADING = 0;
    private static final int STATUS_READY = 1;
    private static final int STATUS_ERROR = 2;

    /**
     * Sent to the server as text, except when mFilterIdType is search.
     */
    @Arg(required = false) public long mFilterId;
    /**
     * Chooses the list kind sent with each request and also shapes the filter entries, the
     * long-press actions and the empty message; the code checks for user, search and notes.
     */
    @Arg(required = false) public String mFilterIdType;
    /**
     * Read only when mFilterIdType is search.
     */
    @Arg(required = false) public String mQuery;
    @Bind(R.id.refresh) SwipeRefreshLayout refreshLayout;
    @Bind(R.id.recyclerView) EndlessRecyclerView recyclerView;
    @Bind(R.id.progress) ProgressWheel progressView;
    @Bind(R.id.retry) Button retryButton;
    /**
     * Replaced by each initViews call. It must stay index-aligned with itemList, because the
     * click, long-press and delete handlers use one position for both.
     */
    FastItemAdapter<Blog> itemAdapter;
    /**
     * Type key of the chosen filter entry, sent with every request. It is top by default, and init
     * switches it to all for user, search and notes lists.
     */
    private String listFilter = "top";
    private SimpleAdapter filterAdapter;
    /**
     * True from a request's start until its answer is handled; while set, shouldLoad refuses
     * further load-more calls.
     */
    private boolean isLoading = false;
    /**
     * Set after an empty load-more page, which marks the end of the list, or for five seconds
     * after a failed one. Reset by clearData.
     */
    private boolean stopLoadMore = false;
    /**
     * Page number a load-more asks for. After a successful page-0 load it is 1, and each later
     * page raises it by one.
     */
    private int pagination = 0;
    private ArrayList<ListItem> filterList = new ArrayList<>();
    /**
     * Kept across view rebuilds, so init can refill the new adapter without sending a request.
     */
    private ArrayList<Blog> itemList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the filter menu item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because init needs the bound views and the activity, through getActivity and
        // getBaseActivity.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            openFilter();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        // init runs again each time the pager rebuilds this tab's view, so the entries start over.
        filterList.clear();
        // User, search and notes lists put all first and default to it; other lists start with
        // top.
        if (mFilterIdType.equals("user") || mFilterIdType.equals("search") || mFilterIdType.equals("notes")) {
            filterList.add(new ListItem("\u00c4hlisi", "all", R.drawable.ic_blog_dark));
            filterList.add(new ListItem("Halananlar", "top", R.drawable.ic_thumb_up_dark));
            listFilter = "all";
        } else {
            filterList.add(new ListItem("Halananlar", "top", R.drawable.ic_thumb_up_dark));
            filterList.add(new ListItem("\u00c4hlisi", "all", R.drawable.ic_blog_dark));
        }
        filterList.add(new ListItem("Jedelli", "popular", R.drawable.ic_whatshot_dark));
        // A user's own list offers no friends or followers filters, and createActions leaves out
        // the author-blogs action for it.
        if (!mFilterIdType.equals("user")) {
            filterList.add(new ListItem("Dostlarym", "friends", R.drawable.ic_timeline_dark));
            filterList.add(new ListItem("Yzarla\u00fdanlarym", "followers", R.drawable.ic_people_outline_dark));
        }
        filterAdapter = new SimpleAdapter(getActivity(), filterList);
        initViews();
        // An empty itemList means a first visit or a cleared list, so a request is sent. Otherwise
        // the fresh adapter from initViews is filled from the cached items.
        if (itemList.isEmpty()) {
            loadItems(new OnLoadListener(TYPE_INIT));
        } else {
            itemAdapter.clear();
            itemAdapter.add(itemList);
        }
    }

    private void initViews() {
        // A new adapter on every call, so the list stays empty until init fills it.
        itemAdapter = new FastItemAdapter<>();
        FastScrollIndicatorAdapter<Blog> fastScrollIndicatorAdapter = new FastScrollIndicatorAdapter<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setProgressView(R.layout.view_list_loading);
        // The recycler view calls shouldLoad and loadNextPage on this fragment to page endlessly.
        recyclerView.setPager(this);
        recyclerView.setAdapter(fastScrollIndicatorAdapter.wrap(itemAdapter));
        DragScrollBar materialScrollBar = new DragScrollBar(getActivity(), recyclerView, true);
        materialScrollBar.setHandleColour(ContextCompat.getColor(getActivity(), R.color.primary));

        itemAdapter.withOnClickListener((v, adapter, item, position) -> {
            // The position comes from the adapter. If itemList is shorter, the read mark is
            // skipped and the blog still opens.
            try {
                itemList.get(position).setRead(true);
                itemAdapter.notifyItemChanged(position);
            } catch (IndexOutOfBoundsException ignore) {
                ignore.printStackTrace();
            }
            IntentManager.with(getActivity()).openBlog(item.getId(), false, 0L);
            return true;
        });

        itemAdapter.withOnLongClickListener((v, adapter, item, position) -> {
            // createActions returns null for a position past the end of itemList; the long press
            // is then left unconsumed.
            final ArrayList<ListItem> actionsArray = createActions(position);
            if (U.isEmpty(actionsArray)) {
                return false;
            } else {
                SimpleAdapter actionsAdapter = new SimpleAdapter(getActivity(), actionsArray);
                AlertDialog.Builder actionsDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                // The chosen row is looked up by index in the same list the dialog shows, and it
                // is paired with the position captured at long press.
                actionsDialogBuilder.setAdapter(actionsAdapter, (dialogInterface, which) -> actionHandler(actionsArray.get(which), position));
                actionsDialogBuilder.show();
                return true;
            }
        });


        ClickListenerHelper<Blog> clickListenerHelper = new ClickListenerHelper<>(itemAdapter);
        itemAdapter.withOnCreateViewHolderListener(new FastAdapter.OnCreateViewHolderListener() {
            @Override
            public RecyclerView.ViewHolder onPreCreateViewHolder(ViewGroup parent, int viewType) {
                return itemAdapter.getTypeInstance(viewType).getViewHolder(parent);
            }

            @Override
            public RecyclerView.ViewHolder onPostCreateViewHolder(RecyclerView.ViewHolder viewHolder) {
                // A tap on the avatar opens the author's profile instead of the blog. The cast
                // assumes every holder this adapter creates is a Blog.ViewHolder.
                clickListenerHelper.listen(viewHolder, ((Blog.ViewHolder) viewHolder).avatar, (v, position, item) -> IntentManager.with(getActivity()).openProfile(item.getAuthorId()));
                return viewHolder;
            }
        });
        U.setColorScheme(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadItems(new OnLoadListener(TYPE_REFRESH)));
        // Retry runs an init load, which brings back the full-screen progress wheel.
        retryButton.setOnClickListener(v -> loadItems(new OnLoadListener(TYPE_INIT)));

        getBaseActivity().onTitleClickedListeners.add(this);

    }

    private void openFilter() {
        Spinner filterSpinner = new Spinner(getActivity());
        filterSpinner.setAdapter(filterAdapter);
        // Finds the current entry through a ListItem built from the type key alone, so this
        // depends on ListItem equality matching by type; a miss yields -1.
        filterSpinner.setSelection(filterList.indexOf(new ListItem(listFilter)));
        Runnable filterIt = () -> {
            final String newListFilter = filterList.get(filterSpinner.getSelectedItemPosition()).getType();
            // Picking the filter already in use does nothing. A different one clears the list and
            // paging, then starts an init load.
            if (!listFilter.equals(newListFilter)) {
                listFilter = newListFilter;
                A.trackSelectedEvent("BlogListFilter, listFilter: " + listFilter);
                clearData();
                loadItems(new OnLoadListener(TYPE_INIT));
            }
        };
        // The filter is applied only when the dialog's button callback runs filterIt.
        U.createFilterDialog(getActivity(), (dialog, which) -> filterIt.run(), filterSpinner);
    }

    @Nullable
    private ArrayList<ListItem> createActions(int position) {
        ArrayList<ListItem> actionsArray = null;
        // Leaves the result null when the position is past the end of itemList, which the
        // long-press handler treats as having no actions.
        if (itemList != null && position < itemList.size()) {
            Blog item = itemList.get(position);
            String authorName = itemList.get(position).getAuthorName();
            actionsArray = new ArrayList<>();
            actionsArray.add(new ListItem(getString(R.string.user_profileOf, authorName), "authorProfile"));
            if (!mFilterIdType.equals("user")) {
                actionsArray.add(new ListItem(getString(R.string.user_blogsOf, authorName), "authorBlogs"));
            }
            if (item.isFollowing()) {
                actionsArray.add(new ListItem(getString(R.string.user_unfollow, authorName), "authorUnfollow"));
            } else {
                actionsArray.add(new ListItem(getString(R.string.user_follow, authorName), "authorFollow"));
            }
            if (item.isAddedToNotes()) {
                actionsArray.add(new ListItem(getString(R.string.blog_notes_remove), "removeFromNotes"));
            } else {
                actionsArray.add(new ListItem(getString(R.string.blog_notes_add), "addToNotes"));
            }
            // Delete is offered only when Config.isAdmin accepts the stored user id.
            if (Config.isAdmin(Hoard.getUserId())) {
                actionsArray.add(new ListItem(getString(R.string.delete), "delete"));
            }
        }
        return actionsArray;
    }

    /**
     * The API callbacks change the blog that the dialog opened for, wherever a refresh or another
     * delete has moved it since. Delete removes the entry from both itemList and itemAdapter so
     * they stay aligned.
     */
    private void actionHandler(ListItem action, int position) {
        A.trackLongClickEvent("BlogList, action: " + action.getType());
        Blog item = itemList.get(position);
        IntentManager intents = IntentManager.with(getActivity());
        switch (action.getType()) {
            case "authorProfile":
                intents.openProfile(item.getAuthorId());
                break;
            case "authorBlogs":
                intents.openUserBlogs(item.getAuthorId(), item.getAuthorName());
                break;
            case "authorFollow":
                // The follow flag changes in the callback. createActions reads it, so the next
                // long press offers the opposite action.
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_FOLLOW, item.getAuthorId(), true, (Result result) -> item.setFollowing(true));
                break;
            case "authorUnfollow":
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_UNFOLLOW, item.getAuthorId(), true, (Result result) -> item.setFollowing(false));
                break;
            case "addToNotes":
                // The notes flag is updated the same way, so the next menu switches between add
                // and remove.
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_ADD_TO_NOTES, item.getId(), true, (Result result) -> item.setAddedToNotes(true));
                break;
            case "removeFromNotes":
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_REMOVE_FROM_NOTES, item.getId(), true, (Result result) -> item.setAddedToNotes(false));
                break;
            case "delete":
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_BLOG_DELETE, item.getId(), true, (Result result) -> {
                    // The blog is looked up again because its index may have shifted. If it is
                    // already gone, the lists are left as they are but still redrawn.
                    int index = itemList.indexOf(item);
                    if (index >= 0) {
                        itemList.remove(index);
                        itemAdapter.remove(index);
                    }
                    itemAdapter.notifyDataSetChanged();
                });
                break;
        }
    }

    /**
     * Any load other than load-more asks for page 0; the page counter starts over only when its
     * answer replaces the list (clearData), so a failed refresh keeps paging where it was. A search
     * sends mQuery where other lists send mFilterId as text.
     */
    private void loadItems(final OnLoadListener onLoadListener) {
        // Sends the token, the list kind, the query or id text, the filter key and the page
        // number. With pagination at 2, a load-more asks for page 2 while a refresh asks for page
        // 0.
        ApiService.getClientJackson()
                .getBlogs(Hoard.getUserToken(), mFilterIdType, mFilterIdType.equals("search") ? mQuery : String.valueOf(mFilterId), listFilter,
                        onLoadListener.getType() != TYPE_LOAD_MORE ? 0 : getPage())
                .enqueue(new Summon<Result>() {
                    @Override
                    public void onStart() {
                        onLoadListener.onStart();
                    }

                    @Override
                    public void onSuccess(Call<Result> call, Response<Result> response) {
                        // An answer for a removed fragment finds its views gone.
                        if (!isAdded()) return;
                        // The handler's outcome methods below route success, an empty result and
                        // unknown errors to the listener or the fragment.
                        new ResponseHandler(BlogsFragment.this.getActivity(), this, call, response) {
                            @Override
                            public void onSuccess(Result result) {
                                onLoadListener.onSuccess(result.getBlogs());
                            }

                            @Override
                            public void onNoResultError(Result result) {
                                onLoadListener.onEmptyResult();
                            }

                            @Override
                            public void onUnknownError(Result result) {
                                // An unknown error resets loading and both spinners here instead
                                // of through OnLoadListener. The retry screen replaces the list
                                // only for an init load or for a refresh of an empty list.
                                U.addError(BlogsFragment.this.getView(), R.string.error);
                                isLoading = false;
                                recyclerView.setRefreshing(false);
                                refreshLayout.setRefreshing(false);
                                if ((onLoadListener.getType() == TYPE_REFRESH && itemList.isEmpty()) || (onLoadListener.getType() == TYPE_INIT)) {
                                    setPageStatus(STATUS_ERROR);
                                }
                            }
                        };

                    }

                    @Override
                    public void onFail(Call<Result> call, Throwable t) {
                        // A network failure reaches the listener only while the fragment is still
                        // attached; otherwise the views it touches may be gone.
                        if (isAdded()) onLoadListener.onNetworkError(t);
                    }
                });
    }

    private int getPage() {
        return pagination;
    }

    private void setPage(int _pagination) {
        pagination = _pagination;
    }

    /**
     * Called once after each successful load. Because clearData sets the counter to 0 first, a
     * page-0 load leaves it at 1.
     */
    private void incrementPage() {
        setPage(pagination + 1);
    }

    /**
     * Switches between three screens: the progress wheel, the list, and the retry button. Ready
     * and error also stop both spinners.
     */
    private void setPageStatus(int _status) {
        switch (_status) {
            case STATUS_LOADING:
                U.showView(progressView);
                U.hideView(refreshLayout);
                U.hideView(retryButton);
                break;
            case STATUS_READY:
                U.showView(refreshLayout);
                U.hideView(progressView);
                U.hideView(retryButton);
                recyclerView.setRefreshing(false);
                refreshLayout.setRefreshing(false);
                break;
            // Error hides the list, so any cached items are hidden behind the retry button.
            case STATUS_ERROR:
                U.showView(retryButton);
                U.hideView(refreshLayout);
                U.hideView(progressView);
                recyclerView.setRefreshing(false);
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Resets paging and the end-of-list flag together with both lists, which keeps itemList and
     * itemAdapter aligned at zero items.
     */
    private void clearData() {
        setPage(0);
        stopLoadMore = false;
        itemList.clear();
        itemAdapter.clear();
    }

    @Override
    public boolean shouldLoad() {
        // Load-more is allowed only while no request is running and neither the end of the list
        // nor a failure pause has been reached.
        return !isLoading && !stopLoadMore;
    }

    @Override
    public void loadNextPage() {
        loadItems(new OnLoadListener(TYPE_LOAD_MORE));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    public void scrollUp() {
        // Null before binding and after unbind, so the call is skipped then.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Ties one request to its load type. Each load creates a new listener, whose methods update
     * the fragment's shared flags, lists and views.
     */
    public class OnLoadListener {
        private int type;

        public OnLoadListener(int _type) {
            super();
            type = _type;
        }

        void onStart() {
            // Set as soon as the request starts, so the recycler view stops asking for more pages
            // until the answer arrives.
            isLoading = true;
            switch (type) {
                case TYPE_INIT:
                    setPageStatus(STATUS_LOADING);
                    break;
                case TYPE_REFRESH:
                    refreshLayout.setRefreshing(true);
                    break;
                case TYPE_LOAD_MORE:
                    recyclerView.setRefreshing(true);
                    break;
            }
        }

        void onNetworkError(Throwable t) {
            t.printStackTrace();
            isLoading = false;
            recyclerView.setRefreshing(false);
            refreshLayout.setRefreshing(false);
            // The snackbar may be null; when shown, its retry action starts an init load.
            Snackbar snackbar = U.addNetworkError(refreshLayout);
            if (snackbar != null) {
                snackbar.setAction(R.string.retry, (View view) -> loadItems(new OnLoadListener(TYPE_INIT)));
            }
            // The retry screen appears only when nothing is left to show: an init load, or a
            // refresh while itemList is empty.
            if ((type == TYPE_REFRESH && itemList.isEmpty()) || (type == TYPE_INIT)) {
                setPageStatus(STATUS_ERROR);
            }
            if (type == TYPE_LOAD_MORE) {
                stopLoadMore = true;
                // A failed load-more pauses paging for 5000 ms, after which scrolling may trigger
                // it again.
                mHandler.postDelayed(() -> stopLoadMore = false, 5000);
            }
        }

        /**
         * Old data is cleared only on a successful refresh or retry. Init and refresh hand the
         * whole itemList to the adapter, while load-more appends just the new page. With 20 items
         * shown and 20 more loaded, itemList holds 40 and the adapter receives only the new 20.
         */
        void onSuccess(ArrayList<Blog> blogs) {
            if (type != TYPE_LOAD_MORE) {
                clearData();
            }
            itemList.addAll(blogs);
            // getType() returns the same value as type here.
            itemAdapter.add(getType() != TYPE_LOAD_MORE ? itemList : blogs);
            isLoading = false;
            setPageStatus(STATUS_READY);
            // Incremented after the items are added, so the next load-more asks for the following
            // page.
            incrementPage();
        }

        /**
         * An empty load-more marks the end of the list, and stopLoadMore stays set until
         * clearData. An empty refresh empties the list shown. The empty message depends on
         * mFilterIdType, with a default for other types.
         */
        void onEmptyResult() {
            isLoading = false;
            if (type == TYPE_REFRESH || type == TYPE_INIT) {
                clearData();
                // The list is cleared and the retry button shown, with the message below in a
                // snackbar.
                setPageStatus(STATUS_ERROR);
                int emptyMessage = R.string.blogs_error_empty;
                switch (mFilterIdType) {
                    case "user":
                        emptyMessage = R.string.blogs_error_empty_user;
                        break;
                    case "notes":
                        emptyMessage = R.string.blogs_error_empty_notes;
                        break;
                    case "search":
                        emptyMessage = R.string.blogs_error_empty_search;
                        break;
                }
                Snackbar snackbar = U.addError(refreshLayout, emptyMessage);
                if (snackbar != null) {
                    snackbar.setAction(R.string.retry, (View view) -> loadItems(new OnLoadListener(TYPE_INIT)));
                }
            }
            if (type == TYPE_LOAD_MORE) {
                stopLoadMore = true;
                // Only the bottom spinner is stopped; setPageStatus is not called for load-more,
                // so the list stays visible.
                recyclerView.setRefreshing(false);
            }
        }

        public int getType() {
            return type;
        }
    }
}
