/*
 * Shows the signed-in user's notifications, fetched in a single request for up to 50 items using
 * the stored token. A load starts from onCreate, a pull-to-refresh, the retry button or a snackbar
 * action. Each load creates an OnLoadListener, and its type decides how the start, success, empty
 * and failure outcomes change the screen. itemList and itemAdapter hold the same entries in the
 * same order, and setPageStatus switches between the loading wheel, the list and the retry button.
 * Tapping a row marks it read and opens the profile, blog or post it refers to.
 */
package tm.veriloft.ertir.ui.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.Button;

import butterknife.Bind;

import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Notification;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

public class NotificationsActivity extends BaseActivity implements OnTitleClickedListener {
    @Bind(R.id.recyclerView) EndlessRecyclerView recyclerView;
    @Bind(R.id.refresh) SwipeRefreshLayout refreshLayout;
    @Bind(R.id.progress) ProgressWheel progressView;
    @Bind(R.id.retry) Button retryButton;

    private FastItemAdapter<Notification> itemAdapter;
    /**
     * The click handler looks up rows here by adapter position, so this list must stay in step
     * with the adapter's contents and order.
     */
    private ArrayList<Notification> itemList = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_notifications;
    }

    @Override
    protected Boolean isChildActivity() {
        return true;
    }

    @Override
    protected String getActivityTag() {
        return "notificationsHistory";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        initViews();

        // With nothing loaded yet, a full-screen load runs; otherwise the new adapter is refilled
        // from itemList and no request is made.
        if (itemList.isEmpty()) {
            loadItems(new OnLoadListener(OnLoadListener.TYPE_LOAD));
        } else {
            itemAdapter.clear();
            itemAdapter.add(itemList);
        }
    }

    private void initViews() {
        itemAdapter = new FastItemAdapter<>();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setProgressView(R.layout.view_list_loading);

        // The row is marked read and redrawn before navigation. A notification type other than the
        // three listed opens nothing. An exception from tracking or navigation is caught and shown
        // as a toast, and true is returned in every case.
        itemAdapter.withOnClickListener((v, adapter, item, position) -> {
            itemList.get(position).setRead(true);
            itemAdapter.notifyItemChanged(position);
            try {
                A.trackClickEvent("NotificationsHistoryItem, type: " + item.getType());
                switch (item.getNotificationType()) {
                    case "users": IntentManager.with(this).openProfile(item.getId()); break;
                    case "blogs": IntentManager.with(this).openBlog(item.getId(), false, 0L); break;
                    case "pikirler": IntentManager.with(this).openPikir(item.getId(), null); break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                U.showCenteredToast(getApplicationContext(), R.string.error_exception);
            }

            return true;
        });

        U.setColorScheme(refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadItems(new OnLoadListener(OnLoadListener.TYPE_REFRESH)));
        retryButton.setOnClickListener(v -> loadItems(new OnLoadListener(OnLoadListener.TYPE_LOAD)));
        // Adds this activity to the inherited onTitleClickedListeners list, which is how scrollUp
        // is reached.
        onTitleClickedListeners.add(this);
    }

    private void loadItems(OnLoadListener onLoadListener) {
        String token = Hoard.getUserToken();

        // The request sends no offset, only the token and a count of 50, so every load fetches the
        // same first page.
        Call<Result> getNotificationsCall = ApiService.getClientJackson().getNotifications(token, 50);
        getNotificationsCall.enqueue(new Summon<Result>() {
            @Override
            public void onStart() {
                onLoadListener.onStart();
            }

            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                // The anonymous handler receives the raw response and dispatches it to one of the
                // three callbacks below, which forward to the load listener or report the error.
                new ResponseHandler(getActivity(), this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        onLoadListener.onSuccess(result.getNotifications());
                    }

                    @Override
                    public void onNoResultError(Result result) {
                        onLoadListener.onEmptyResult();
                    }

                    @Override
                    public void onUnknownError(Result result) {
                        U.addError(getContentView(), R.string.error);
                        refreshLayout.setRefreshing(false);
                        // The error page replaces the screen only on a first load, or on a refresh
                        // with nothing shown; a failed refresh over existing items keeps them and
                        // only adds the error message.
                        if ((onLoadListener.getType() == OnLoadListener.TYPE_REFRESH && itemList.isEmpty())
                                || onLoadListener.getType() == OnLoadListener.TYPE_LOAD)
                            setPageStatus(PAGE_ERROR);
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                onLoadListener.onNetworkError(t);
            }
        });
    }

    /**
     * These are the three screen states handled by setPageStatus.
     */
    private static final int PAGE_LOADING = 0;
    private static final int PAGE_VIEWING = 1;
    private static final int PAGE_ERROR = 2;

    /**
     * Each state shows exactly one of the progress wheel, the refresh layout or the retry button.
     * PAGE_VIEWING also stops both refresh indicators, while PAGE_ERROR stops only the list's own
     * indicator.
     */
    private void setPageStatus(int status) {
        switch (status) {
            case PAGE_LOADING:
                U.showView(progressView);
                U.hideView(refreshLayout);
                U.hideView(retryButton);
                break;
            case PAGE_VIEWING:
                U.showView(refreshLayout);
                U.hideView(progressView);
                U.hideView(retryButton);
                recyclerView.setRefreshing(false);
                refreshLayout.setRefreshing(false);
                break;
            case PAGE_ERROR:
                U.showView(retryButton);
                U.hideView(refreshLayout);
                U.hideView(progressView);
                recyclerView.setRefreshing(false);
                break;
        }
    }

    /**
     * One instance is made per request. TYPE_LOAD drives the full-screen loading state, while
     * TYPE_REFRESH uses only the swipe indicator.
     */
    public class OnLoadListener {
        private int type;

        private static final int TYPE_LOAD = 0;
        private static final int TYPE_REFRESH = 1;

        public OnLoadListener(int type) {
            this.type = type;
        }

        void onStart() {
            switch (type) {
                case TYPE_LOAD: setPageStatus(PAGE_LOADING); break;
                case TYPE_REFRESH: refreshLayout.setRefreshing(true); break;
            }
        }

        void onNetworkError(Throwable t) {
            t.printStackTrace();
            Snackbar snackbar = U.addNetworkError(refreshLayout);
            // The snackbar's retry is always a TYPE_LOAD, so retrying shows the full loading page
            // again.
            if (snackbar != null) snackbar.setAction(R.string.retry, v -> loadItems(new OnLoadListener(TYPE_LOAD)));
            refreshLayout.setRefreshing(false);
            // For example, a refresh that fails while 10 items are shown leaves them visible, but
            // a refresh that fails over an empty list, or any failed first load, switches to the
            // retry page.
            if ((type == TYPE_REFRESH && itemList.isEmpty()) || type == TYPE_LOAD) setPageStatus(PAGE_ERROR);
        }

        void onSuccess(ArrayList<Notification> items) {
            // Every load asks for the same first page, so it replaces the list rather than
            // appending to it.
            clearData();

            itemList.addAll(items);
            itemAdapter.add(itemList);

            setPageStatus(PAGE_VIEWING);
        }

        void onEmptyResult() {
            // A first load, or a refresh over an empty list, that returns nothing shows the retry
            // page along with an empty-list message that offers a retry.
            if ((type == TYPE_REFRESH && itemList.isEmpty()) || type == TYPE_LOAD) {
                setPageStatus(PAGE_ERROR);
                Snackbar snackbar = U.addError(refreshLayout, R.string.notifications_error_empty);
                if (snackbar != null) snackbar.setAction(R.string.retry, v -> loadItems(new OnLoadListener(TYPE_LOAD)));
            }
            // A refresh that returns nothing while items are shown removes them, so stale entries
            // don't stay on screen; the retry page then appears without the message.
            if (type == TYPE_REFRESH && !itemList.isEmpty()) {
                clearData();
                setPageStatus(PAGE_ERROR);
            }
        }

        public int getType() { return type; }
    }

    /**
     * The list and the adapter are always cleared together, so that positions keep matching.
     */
    private void clearData() {
        itemList.clear();
        itemAdapter.clear();
    }

    @Override
    public void scrollUp() {
        // The field is null after unbind, so a late title tap does nothing.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }
}
