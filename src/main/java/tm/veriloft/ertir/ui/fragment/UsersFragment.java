/*
 * Shows a paged list of users fetched from the API, picking the list by mListType and, for
 * searches, by a query. Every load goes through loadItems with a new OnLoadListener, whose type
 * (initial, pull to refresh or next page) decides which spinner shows and whether the answer
 * replaces or extends the list. The listener and the fragment share isLoading, stopLoadMore, the
 * page counter and itemList, which itemAdapter mirrors. EndlessRecyclerView asks shouldLoad before
 * it calls loadNextPage. setPageStatus switches the screen between the progress wheel, the list
 * and the retry button.
 */
package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;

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

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.adapter.FastScrollIndicatorAdapter;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;
import tm.veriloft.ertir.util.U;

@FragmentWithArgs
public class UsersFragment extends BaseArgsFragment implements EndlessRecyclerView.Pager, OnTitleClickedListener {

    /**
     * Load types: 0 = initial load, 1 = pull to refresh, 2 = next page.
     */
    public class OnLoadListener {

        /**
         * The type is fixed at construction, and each request gets its own listener, so the type
         * travels with that request's callbacks.
         */
        private int type;

        public OnLoadListener(int type) {
            this.type = type;
        }

        /**
         * Sets isLoading, so shouldLoad refuses next-page loads until this request ends.
         */
        void onStart() {
            isLoading = true;
            switch (type) {
                case 0:
                    // An initial load hides the list and shows only the full-screen progress
                    // wheel.
                    setPageStatus(0);
                    break;
                case 1:
                    refreshLayout.setRefreshing(true);
                    break;
                case 2:
                    // A next page shows the loading view inside the list rather than the
                    // pull-to-refresh spinner.
                    recyclerView.setRefreshing(true);
                    break;
            }
        }

        void onNetworkError(Throwable t) {
            t.printStackTrace();
            isLoading = false;
            recyclerView.setRefreshing(false);
            refreshLayout.setRefreshing(false);

            Snackbar snackbar = U.addNetworkError(refreshLayout);
            if (snackbar != null)
                snackbar.setAction(R.string.retry, v -> loadItems(new OnLoadListener(0)));

            // The retry screen appears only when there is nothing to show: after an initial load,
            // or after a refresh of an empty list.
            if ((type == 1 && itemList.isEmpty()) || type == 0)
                setPageStatus(2);
            if (type == 2) {
                stopLoadMore = true;
                // Pauses paging for 5*1000 ms, during which shouldLoad returns false, so reaching
                // the end of the list does not repeat the failed page at once.
                mHandler.postDelayed(() -> stopLoadMore = false, 5*1000);
            }
        }

        void onSuccess(ArrayList<User> list) {
            // A refresh (or a retry) clears only once new data has arrived, so old items stay
            // visible while it loads.
            if (type != 2)
                clearData();

            itemList.addAll(list);
            // A replacement adds the whole itemList, which after clearData holds just the new
            // users. A next page adds only the new users, because the older ones are already in
            // the adapter. For example, with 20 shown and 20 arriving, itemList holds 40 and the
            // adapter receives 20.
            itemAdapter.add(getType() != 2 ? itemList : list);

            isLoading = false;
            setPageStatus(1);
            // Runs after every success. A replacement has already reset the counter to 0 in
            // clearData, so the next-page request after a refresh asks for page 1.
            incrementPage();
        }

        void onEmptyResult() {
            isLoading = false;
            // An empty refresh keeps the items shown (but for "pending", below); its spinner stops.
            refreshLayout.setRefreshing(false);
            // Uses the same empty-screen rule as network errors. The message follows mListType and
            // falls back to the generic one for any other value.
            if ((type == 1 && itemList.isEmpty()) || type == 0) {
                setPageStatus(2);

                int message = R.string.users_error_empty;
                switch (mListType) {
                    case "pending":
                        message = R.string.users_error_empty_friends_pending;
                        break;
                    case "guests":
                        message = R.string.users_error_empty_guests;
                        break;
                    case "followers":
                        message = R.string.users_error_empty_followers;
                        break;
                    case "following":
                        message = R.string.users_error_empty_following;
                        break;
                    case "search":
                        message = R.string.users_error_empty_search;
                        break;
                }

                Snackbar snackbar = U.addError(refreshLayout, message);
                if (snackbar != null)
                    snackbar.setAction(R.string.retry, v -> loadItems(new OnLoadListener(0)));
            }
            // An empty next page ends paging. stopLoadMore stays true with no timer, so only
            // clearData lets paging start again.
            if (type == 2) {
                stopLoadMore = true;
                recyclerView.setRefreshing(false);
            }
            // For the pending list alone, an empty refresh drops the items still shown and
            // switches to the retry screen.
            if (type == 1 && mListType.equals("pending") && !itemList.isEmpty()) {
                clearData();
                setPageStatus(2);
            }
        }

        public int getType() {
            return type;
        }

    }

    /**
     * UsersFragment$$ViewBinder sets these fields in bind and nulls them in unbind.
     */
    @Bind(R.id.recyclerView) EndlessRecyclerView recyclerView;
    @Bind(R.id.refresh) SwipeRefreshLayout refreshLayout;
    @Bind(R.id.progress) ProgressWheel progressView;
    @Bind(R.id.retry) Button retryButton;
    /**
     * A new adapter is made in each initViews call. It receives the same users as itemList.
     */
    FastItemAdapter<User> itemAdapter;
    @Arg public long mUserId;
    @Arg public String mListType;
    /**
     * Used only when mListType is "search", where it is sent in place of mUserId.
     */
    @Arg(required = false) public String mQuery;
    /**
     * isLoading blocks next-page loads while any request is running. stopLoadMore blocks them
     * after a failed page (for five seconds) or after an empty page (until clearData).
     */
    private boolean isLoading = false, stopLoadMore = false;
    /**
     * Zero-based number of the next page to request.
     */
    private int pagination = 0;
    /**
     * Every user received since the last clearData. A later init refills the new adapter from it
     * instead of sending a request.
     */
    private ArrayList<User> itemList = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * With no data it starts an initial load. Otherwise it copies the kept users into the adapter
     * that initViews just created.
     */
    private void init() {
        initViews();
        if (itemList.isEmpty())
            loadItems(new OnLoadListener(0));
        else {
            itemAdapter.clear();
            itemAdapter.add(itemList);
        }
    }

    /**
     * Must run before any load delivers data, since it creates the itemAdapter that the listener
     * callbacks fill.
     */
    private void initViews() {
        itemAdapter = new FastItemAdapter<>();
        FastScrollIndicatorAdapter<User> scrollAdapter = new FastScrollIndicatorAdapter<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setProgressView(R.layout.view_list_loading);
        recyclerView.setPager(this);
        // The RecyclerView gets the wrapper around itemAdapter, while items are still added to
        // itemAdapter itself.
        recyclerView.setAdapter(scrollAdapter.wrap(itemAdapter));

        DragScrollBar scrollBar = new DragScrollBar(getActivity(), recyclerView, true);
        scrollBar.setHandleColour(ContextCompat.getColor(getActivity(), R.color.primary));

        // Tapping a row opens that user's profile, and returning true marks the click as handled.
        itemAdapter.withOnClickListener((view, adapter, item, position) -> {
            IntentManager.with(getActivity()).openProfile(item.getId());
            return true;
        });
        ClickListenerHelper<User> clickListenerHelper = new ClickListenerHelper<>(itemAdapter);
        // The view holder is built through its item type as usual. The avatar view then gets its
        // own listener, which opens the user's original avatar photo.
        itemAdapter.withOnCreateViewHolderListener(new FastAdapter.OnCreateViewHolderListener() {
            @Override
            public RecyclerView.ViewHolder onPreCreateViewHolder(ViewGroup parent, int viewType) {
                return itemAdapter.getTypeInstance(viewType).getViewHolder(parent);
            }

            @Override
            public RecyclerView.ViewHolder onPostCreateViewHolder(RecyclerView.ViewHolder viewHolder) {
                clickListenerHelper.listen(viewHolder, ((User.ViewHolder) viewHolder).avatar, (view, position, item) -> {
                    IntentManager.with(getActivity()).openExternalPhoto(item.getAuthorAvatarOriginal());
                });

                return viewHolder;
            }
        });

        U.setColorScheme(refreshLayout);
        // A pull to refresh asks again for page 0 while the old items stay visible. Retry starts
        // over as an initial load.
        refreshLayout.setOnRefreshListener(() -> loadItems(new OnLoadListener(1)));
        retryButton.setOnClickListener(v -> loadItems(new OnLoadListener(0)));

        // Adds this fragment to the activity's title-click listeners; scrollUp is its callback for
        // them.
        getBaseActivity().onTitleClickedListeners.add(this);
    }

    private void loadItems(OnLoadListener onLoadListener) {
        // Everything except a next page asks for page 0; the page counter starts over only when
        // the answer replaces the list (clearData), so a failed refresh keeps paging where it was.
        ApiService.getClientJackson()
                .getUsers(Hoard.getUserToken(),
                        mListType,
                        mListType.equals("search") ? mQuery : String.valueOf(mUserId),
                        onLoadListener.getType() != 2 ? 0 : getPage())
               .enqueue(new Summon<Result>() {
                   @Override
                   public void onStart() {
                       onLoadListener.onStart();
                   }

                   @Override
                   public void onSuccess(Call<Result> call, Response<Result> response) {
                       // An answer for a removed fragment finds its views gone.
                       if (!isAdded()) return;
                       // The ResponseHandler gets the call and response, and its three overrides
                       // send each outcome to the listener or handle it here.
                       new ResponseHandler(UsersFragment.this.getActivity(), this, call, response) {
                           @Override
                           public void onSuccess(Result result) {
                               onLoadListener.onSuccess(result.getUsers());
                           }

                           @Override
                           public void onNoResultError(Result result) {
                               onLoadListener.onEmptyResult();
                           }

                           @Override
                           public void onUnknownError(Result result) {
                               // An unknown error shows a generic message with no retry action.
                               // The spinners stop, and the retry screen follows the same
                               // empty-list rule as the other failures.
                               U.addError(UsersFragment.this.getView(), R.string.error);
                               isLoading = false;
                               recyclerView.setRefreshing(false);
                               refreshLayout.setRefreshing(false);
                               if ((onLoadListener.getType() == 1 && itemList.isEmpty()) || onLoadListener.getType() == 0)
                                   setPageStatus(2);
                           }
                       };
                   }

                   @Override
                   public void onFail(Call<Result> call, Throwable t) {
                       if (isAdded()) onLoadListener.onNetworkError(t);
                   }
               });
    }

    private int getPage() {
        return pagination;
    }

    private void setPage(int p) {
        pagination = p;
    }

    /**
     * Called only from OnLoadListener.onSuccess, after the users are added.
     */
    private void incrementPage() {
        setPage(pagination + 1);
    }

    /**
     * Status: 0 = loading, 1 = content, 2 = retry.
     */
    private void setPageStatus(int status) {

        // After each status exactly one of the list, progress wheel and retry button is visible.
        // Status 2 leaves the pull-to-refresh spinner to its callers, and each caller stops it
        // before calling.
        switch (status) {
            case 0:
                U.hideView(refreshLayout);
                U.showView(progressView);
                U.hideView(retryButton);
                break;
            case 1:
                U.showView(refreshLayout);
                U.hideView(progressView);
                U.hideView(retryButton);
                recyclerView.setRefreshing(false);
                refreshLayout.setRefreshing(false);
                break;
            case 2:
                U.hideView(refreshLayout);
                U.hideView(progressView);
                U.showView(retryButton);
                recyclerView.setRefreshing(false);
                break;
        }
    }

    /**
     * Returns to the state before any page: page 0, paging allowed, and no users in itemList or
     * the adapter.
     */
    private void clearData() {
        setPage(0);
        stopLoadMore = false;
        itemList.clear();
        itemAdapter.clear();
    }

    @Override
    public boolean shouldLoad() {
        // The list checks this before calling loadNextPage.
        return !isLoading && !stopLoadMore;
    }

    @Override
    public void loadNextPage() {
        loadItems(new OnLoadListener(2));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    @Override
    public void scrollUp() {
        // recyclerView is null once the views are unbound.
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

}
