/*
 * Shows one blog post in a WebView loaded from the server by id, with like, dislike, follow, notes
 * and share buttons beneath it. onActivityCreated wires the listeners and starts the first load,
 * and pull-to-refresh and the retry button reload the same URL. The page calls back into the app
 * through a JavaScript bridge named "Android". Its showActions call starts a separate API fetch of
 * the blog's status, which sets the button labels and tags, stores the author id and reveals the
 * actions panel. The follow and notes clicks read those tags, and follow reads the stored author
 * id, so the action handlers depend on that fetch having finished.
 */
package tm.veriloft.ertir.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.orhanobut.logger.Logger;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.model.Blog;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.animation.explosion.ExplosionAnimator;
import tm.veriloft.ertir.ui.animation.explosion.ExplosionField;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

@FragmentWithArgs
public class BlogViewFragment extends BaseArgsFragment {

    @Bind(R.id.refresh) SwipeRefreshLayout blogViewRefresh;
    @Bind(R.id.webView) WebView blogBodyWeb;
    @Bind(R.id.retry) Button retryButton;
    @Bind(R.id.like) Button blogViewLike;
    @Bind(R.id.dislike) Button blogViewDislike;
    @Bind(R.id.follow) Button blogViewFollow;
    @Bind(R.id.addNotes) Button blogViewAddToNotes;
    @Bind(R.id.share) Button blogViewShare;
    @Bind(R.id.actionsPanel) View actionsViews;
    @Bind(R.id.votePanel) View voteViews;

    /**
     * Filled from the fragment arguments by FragmentArgs; it identifies the blog for the page URL,
     * the status fetch and every action except follow.
     */
    @Arg
    public long mBlogId;

    /**
     * Author id taken from the last status fetch; it stays zero until showActions has led to
     * updateBlogStatus succeeding, and only follow uses it.
     */
    private long mUserId;
    private ExplosionField mExplosionField;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        initViews();
        loadBlog();
    }

    private void initViews() {
        mExplosionField = ExplosionField.attach2Window(getActivity());

        // Refresh reloads the whole page; the spinner is turned off by onPageFinished, not here.
        blogViewRefresh.setOnRefreshListener(() -> {
            A.trackPullEvent("BlogWebView");
            loadBlog();
        });
        retryButton.setOnClickListener(view -> loadBlog());

        U.setColorScheme(blogViewRefresh);

        // JavaScript must be enabled for the page to reach the WebAppInterface methods through the
        // "Android" object.
        blogBodyWeb.getSettings().setJavaScriptEnabled(true);
        blogBodyWeb.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

        blogBodyWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        blogBodyWeb.getSettings().setDomStorageEnabled(true);

        // From Lollipop on, mixed content is blocked by default; compatibility mode lets an https
        // page load some http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            blogBodyWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        blogBodyWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This also fires for the blank page loaded by onReceivedError, so the spinner
                // stops after a failure too.
                blogViewRefresh.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every link out of the WebView, and links open through
                // IntentManager instead, so the WebView shows only the loaded blog URL or the data
                // page from onReceivedError.
                IntentManager.with(getActivity()).openUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCod, String description, String failingUrl) {
                U.addNetworkError(getView());

                U.showView(retryButton);

                // Replace the error page with an empty page in the app background colour
                String hexColor = Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.background) & 0xffffff);
                Logger.d("bg: %s", hexColor);

                // The 0xffffff mask drops the alpha byte so CSS receives RGB only; for example,
                // 0xFF303030 gives "303030" and the style becomes background:#303030.
                blogBodyWeb.loadData(String.format(Locale.ROOT, "<style>body{background:#%s}</style>", hexColor), "text/html", null);

                // With the WebView and actions panel hidden, the retry button is left; loadBlog
                // shows the WebView again but not the actions panel.
                U.hideView(blogBodyWeb);
                U.hideView(actionsViews);
            }
        });

        blogViewLike.setOnClickListener(view -> {
            A.trackClickEvent("BlogViewLike");
            like(true);
        });
        blogViewDislike.setOnClickListener(view -> {
            A.trackClickEvent("BlogViewDislike");
            like(false);
        });

        blogViewFollow.setOnClickListener(view -> {
            A.trackClickEvent("BlogViewFollow");
            // The tag holds the next action, not the current state: true means follow and false
            // means unfollow. setFollowing sets it during updateBlogStatus, before the actions
            // panel is shown.
            follow((boolean) blogViewFollow.getTag());
        });

        blogViewAddToNotes.setOnClickListener(view -> {
            A.trackClickEvent("BlogViewAddToNotes");
            // Same tag convention as follow: true means add to notes and false means remove, set
            // by setAdded.
            toNotes((boolean) blogViewAddToNotes.getTag());
        });

        blogViewShare.setOnClickListener(view -> {
            A.trackClickEvent("BlogViewShare");

            // Builds a dialog whose text field becomes the comment sent with the share; Cancel
            // closes it without a request.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);

            final AppCompatEditText input = new AppCompatEditText(getActivity());

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // These margins are raw pixels, not dp.
            layoutParams.setMargins(30, 10, 30, 0);

            input.setHint(R.string.blog_share_default);
            input.setMaxLines(4);

            layout.addView(input, layoutParams);

            alertDialogBuilder.setView(layout)
                    .setTitle(R.string.blog_share_pikirler)
                    .setMessage(R.string.blog_share_title)
                    .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden using the input's window token before the
                            // dialog goes away.
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                            // An empty field is sent as an empty string; the hint text is not
                            // substituted.
                            String pikir = input.getText().toString();

                            shareBlog(pikir);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            alertDialogBuilder.show();
        });
    }

    private void loadBlog() {
        U.hideView(retryButton);
        U.showView(blogBodyWeb);

        // Posted to the view's message queue, so the spinner is set after the view has been laid
        // out.
        blogViewRefresh.post(() -> blogViewRefresh.setRefreshing(true));

        int uiMode = getResources().getConfiguration().uiMode;
        // The night flag is true only when the night bits of uiMode equal UI_MODE_NIGHT_YES; %b
        // then writes "true" or "false" into the URL.
        boolean isNight = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        // For example, with token t and blog id 42 in day mode, the URL ends
        // "view_blog.php?token=t&blog_id=42&night=false", appended to the API base from
        // Config.serverPath.
        String fullUrl = String.format("%sview_blog.php?token=%s&blog_id=%s&night=%b", Config.serverPath(Config.API_PATH, "https://blogs.example/api/"), Hoard.getUserToken(), mBlogId, isNight);

        blogBodyWeb.loadUrl(fullUrl);
    }

    /**
     * The WebView calls these methods off the UI thread. Only showActions moves its work to the UI
     * thread; the others call IntentManager directly.
     */
    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void openImage(String image) {
            IntentManager.with(getActivity()).openExternalPhoto(image);
        }

        @JavascriptInterface
        public void showActions() {
            // getActivity can be null once the fragment is detached, and a page callback may still
            // arrive then.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> updateBlogStatus());
            }
        }

        @JavascriptInterface
        public void openProfile(int uid) {
            IntentManager.with(getActivity()).openProfile(uid);
        }

        @JavascriptInterface
        public void openCategory(int cid) {
            IntentManager.with(getActivity()).openBlogs(cid, "category", Config.getCategoryName(cid));
        }
    }

    private void updateBlogStatus() {
        // Fetches the same blog through the REST API to get the like, share, follow and notes
        // flags that drive the buttons.
        ApiService.getClientJackson().getBlog(Hoard.getUserToken(), mBlogId).enqueue(new Summon<Result>() {
            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                // ResponseHandler is given the raw response and calls its own onSuccess with the
                // parsed Result.
                new ResponseHandler<Result>(getActivity(), this, call, response) {

                    @Override
                    public void onSuccess(Result result) {
                        Blog mBlog = result.getBlog();

                        // An already voted blog hides the vote panel, and nothing in this class
                        // shows it again.
                        if (mBlog.isLiked()) {
                            U.hideView(voteViews);
                        }
                        if (!mBlog.isCanShare()) {
                            U.hideView(blogViewShare);
                        } else {
                            U.showView(blogViewShare);
                        }

                        setFollowing(mBlog.isFollowing());
                        setAdded(mBlog.isAddedToNotes());

                        // The author id is what follow sends, so following works only after this
                        // point.
                        mUserId = mBlog.getAuthorId();

                        U.showView(actionsViews);
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                U.addNetworkError(getView());
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_blog_view;
    }

    /**
     * The tag is the inverse of the state shown: following leaves tag false, so the next click
     * unfollows.
     */
    private void setFollowing(boolean isFollowing) {
        if (isFollowing) {
            blogViewFollow.setText(R.string.blog_user_unfollow);
            blogViewFollow.setTag(false);
        } else {
            blogViewFollow.setText(R.string.blog_user_follow);
            blogViewFollow.setTag(true);
        }
    }

    private void setAdded(boolean isAdd) {
        if (isAdd) {
            blogViewAddToNotes.setText(R.string.blog_notes_remove);
            blogViewAddToNotes.setTag(false);
        } else {
            blogViewAddToNotes.setText(R.string.blog_notes_add);
            blogViewAddToNotes.setTag(true);
        }
    }

    /**
     * After a successful vote, both buttons explode, and the panel is hidden only after the
     * explosion's duration so the animation is not cut off.
     */
    private void like(boolean isLike) {
        ApiHelper.doApiAction(getActivity(), isLike ? ApiHelper.ACTION_LIKE : ApiHelper.ACTION_DISLIKE, mBlogId, true, result -> {
            mExplosionField.explode(blogViewLike);
            mExplosionField.explode(blogViewDislike);

            new Handler().postDelayed(() -> U.hideView(voteViews), ExplosionAnimator.DEFAULT_DURATION);
        });
    }

    private void follow(boolean isFollow) {
        // Uses the author id, not the blog id, and then flips the label and tag to match the new
        // state.
        ApiHelper.doApiAction(getActivity(), isFollow ? ApiHelper.ACTION_FOLLOW : ApiHelper.ACTION_UNFOLLOW, mUserId, true, result -> {
            setFollowing(isFollow);
        });
    }

    private void toNotes(boolean isAdd) {
        ApiHelper.doApiAction(getActivity(), isAdd ? ApiHelper.ACTION_ADD_TO_NOTES : ApiHelper.ACTION_REMOVE_FROM_NOTES, mBlogId, true, result -> {
            setAdded(isAdd);
        });
    }

    private void shareBlog(String pikir) {
        // The comment text goes with the share request; on success the share button explodes and
        // is hidden after the animation.
        ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_SHARE, mBlogId, pikir, true, result -> {
            mExplosionField.explode(blogViewShare);

            new Handler().postDelayed(() -> U.hideView(blogViewShare), ExplosionAnimator.DEFAULT_DURATION);

            // U.addSuccess can return null, and then the snackbar has no action; otherwise the
            // action opens the new item using the result id.
            Snackbar snackbar = U.addSuccess(getView(), R.string.blog_share_success);
            if (snackbar != null) {
                snackbar.setAction(R.string.blog_share_success_view, view -> {
                    IntentManager.with(getActivity()).openPikir(result.getResultId(), null);
                });
            }
        });
    }
}
