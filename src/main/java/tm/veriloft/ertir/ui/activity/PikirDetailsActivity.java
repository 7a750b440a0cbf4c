/*
 * Shows one pikir with its author, date, text, photos, shared blog and comments, and lets the user
 * comment and open photos in a full-screen pager. onCreate calls init, which runs initViews
 * (listeners and pager setup), then initAnimator (the thumbnail-to-pager transition), then
 * loadIntent. loadIntent either displays a pikir passed in the intent or fetches one by id. Every
 * successful fetch replaces the shared mPikir and redraws the screen through initPikir. mPikir and
 * mPikirId are read by click listeners, the animator trackers and the comment call at the moment
 * they fire, so they always see the latest loaded pikir.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.commons.DepthPageTransformer;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.transition.SimpleViewsTracker;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.ViewsTransitionBuilder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.firebase.crash.FirebaseCrash;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Pikir;
import tm.veriloft.ertir.model.PikirComment;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.adapter.HorizontalPhotosAdapter;
import tm.veriloft.ertir.ui.adapter.PhotoPagerAdapter;
import tm.veriloft.ertir.ui.adapter.PikirCommentAdapter;
import tm.veriloft.ertir.ui.view.view.CircleImageView;
import tm.veriloft.ertir.ui.view.view.SendButtonView;
import tm.veriloft.ertir.ui.view.view.SimpleListView;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.DateUtil;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideDrawableListener;
import tm.veriloft.ertir.util.glide.ImageUtils;

/**
 * Title taps reach scrollUp through OnTitleClickedListener, animator progress reaches
 * onPositionUpdate, and thumbnail taps in the horizontal list reach onPhotoClick.
 */
public class PikirDetailsActivity extends BaseActivity implements OnTitleClickedListener, ViewPositionAnimator.PositionUpdateListener, HorizontalPhotosAdapter.OnPhotoListener {

    @Bind(R.id.appBar)              AppBarLayout appBar;
    @Bind(R.id.pikirScrollView)     NestedScrollView pikirScrollView;
    @Bind(R.id.refresh)             SwipeRefreshLayout refreshLayout;
    @Bind(R.id.progress)            ProgressWheel progressBar;
    @Bind(R.id.retry)               Button retryButton;

    @Bind(R.id.author)       TextView authorNameView;
    @Bind(R.id.date)         TextView dateView;
    @Bind(R.id.pikir)        TextView pikirView;
    @Bind(R.id.authorAvatar) CircleImageView authorAvatarView;

    @Bind(R.id.image)        ImageView photoView;
    @Bind(R.id.gif)          View gifView;
    @Bind(R.id.images)       RecyclerView photosView;

    @Bind(R.id.blog)         View      blogView;
    @Bind(R.id.blogTitle)    TextView  blogTitleView;
    @Bind(R.id.blogAuthor)   TextView  blogAuthorView;
    @Bind(R.id.blogAvatar)   ImageView blogAuthorAvatarView;

    @Bind(R.id.commentsWrapper) View commentsWrapper;
    @Bind(R.id.comments) SimpleListView commentsListView;

    @Bind(R.id.commentInputWrapper) View commentInputWrapper;
    @Bind(R.id.commentInput)        EditText commentInput;
    @Bind(R.id.commentSubmit)       SendButtonView commentSubmit;

    @Bind(R.id.pager)       ViewPager pager;
    @Bind(R.id.toolbarBack) View toolbarBack;
    @Bind(R.id.pagerToolbar) Toolbar pagerToolbar;
    @Bind(R.id.pagerBackground) View pagerBackground;

    /**
     * Animates between a thumbnail on the page and the matching page of pager. The Integer key is
     * the photo's index in mPikir.getPhotos().
     */
    private ViewsTransitionAnimator<Integer> mAnimator;
    private PhotoPagerAdapter mPagerAdapter;
    private ViewPager.OnPageChangeListener mPagerListener;
    /**
     * The status bar color read at setup on Lollipop and above, so it can be restored once the
     * pager has fully closed.
     */
    private int statusBarColor;

    /**
     * Screen dimensions. Index 0 is used as the width when sizing a single photo.
     */
    private int[] screenSize;

    /**
     * The pikir on screen. It is null until one arrives in the intent or from the server, and it
     * is replaced on every successful load.
     */
    Pikir mPikir;
    /**
     * Id used by every fetch. A value above zero marks a pikir that can be loaded or retried.
     */
    private long mPikirId;
    private HorizontalPhotosAdapter photosAdapter;


    /**
     * Any exception from init is reported to Firebase Crash and the activity is recreated, which
     * runs onCreate and init again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Exception e) {
            FirebaseCrash.report(e);
            recreate();
        }
    }

    /**
     * While the animator is not leaving, back runs the animated exit of the full-screen pager
     * instead of closing. Once it is leaving, back falls through to the default behavior.
     */
    @Override
    public void onBackPressed() {
        if (!mAnimator.isLeaving())
            mAnimator.exit(true);
        else
            super.onBackPressed();
    }


    private void onCreateOptionsMenuFullMode(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_pager, menu);
    }


    /**
     * Acts on the photo at the pager's current item. A null photo does nothing, but the item still
     * counts as handled. Ids other than copy and save return false, so the toolbar treats them as
     * unhandled.
     */
    final boolean onOptionsItemSelectedFullMode(MenuItem item) {
        boolean handled = true;
        Photo photo = mPagerAdapter.getPhoto(pager.getCurrentItem());
        switch (item.getItemId()) {
            case R.id.copy:
                if (photo != null) U.copyToClipboard(this, photo.getImageFullUrl());
                break;
            case R.id.save:
                if (photo != null)
                    PermissionUtil.downloadImage(this, Observable.just(photo.getImageFullUrl()));
                break;
            default: handled = false; break;
        }
        return handled;
    }


    /**
     * The order matters. initAnimator needs photosView, pager and mPagerAdapter, which initViews
     * prepares, and loadIntent may call initPikir, which fills the bound views.
     */
    private void init() throws Exception {
        initViews();
        initAnimator();
        loadIntent(getIntent());
    }


    /**
     * If refreshLayout was not bound, the activity finishes and none of the listeners or the pager
     * are set up.
     */
    private void initViews() throws Exception {
        screenSize = U.getScreenSize(this);

        if (refreshLayout == null) {
            finish();
        } else {
            // A pull reloads with the swipe spinner as the indicator, while the current content
            // stays on screen.
            refreshLayout.setOnRefreshListener(() -> {
                A.trackPullEvent("PikirDetailsOnRefresh");
                loadPikir(true, false);
            });

            // With a known id, retry reloads with the progress wheel. Without one, the screen
            // closes through pikirNotFound.
            retryButton.setOnClickListener(view -> {
                if (mPikirId > 0) loadPikir(false, false);
                else pikirNotFound();
            });

            // The raw text is passed on, and comment() itself ignores blank input.
            commentSubmit.setOnClickListener(view -> {
                final String comment = commentInput.getText().toString();
                comment(comment);
            });

            U.setColorScheme(refreshLayout);

            commentsListView.setDividerView(R.layout.layout_divider);

            // Tapping a comment prefixes the input with a mention of its author, so input "hi" on
            // a comment by user1 becomes "@user1, hi", and the cursor moves to the end.
            commentsListView.setOnItemClickListener((item, view, position) -> {
                A.trackClickEvent("PikirDetailsReply");
                commentInput.setText(String.format(
                        "@%s, %s",
                        mPikir.getComments().get(position).getAuthorName(),
                        commentInput.getText().toString())
                );
                commentInput.setSelection(commentInput.getText().length());
            });

            photosView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // Deleting comments by long press is offered only when Config.isAdmin accepts the
            // stored user id. If no snackbar is returned, the long press does nothing.
            if (Config.isAdmin(Hoard.getUserId())) {
                commentsListView.setOnItemLongClickListener((item, view, position) -> {
                    Snackbar snackbar = U.addError(commentsListView, R.string.pikir_delete_comment_confirm);
                    if (snackbar != null) {
                        snackbar.setAction(R.string.yes, v -> {
                            // The comment is picked by position only when "yes" is tapped, from
                            // whatever mPikir holds at that moment. After deletion the pikir is
                            // reloaded with the swipe spinner.
                            PikirComment pikirComment = mPikir.getComments().get(position);
                            ApiHelper.deletePikirComment(getActivity(), pikirComment.getId(), result -> {
                                U.addSuccess(commentsListView, R.string.pikir_delete_comment_success);
                                loadPikir(true, false);
                            });
                        });
                    }
                });
            }

            commentSubmit.setEditText(commentInput);

            initPager();

            // Saved here so onPositionUpdate can restore it after the pager's dark status bar.
            if (U.above(Build.VERSION_CODES.LOLLIPOP))
                statusBarColor = getWindow().getStatusBarColor();

            // Registers for title taps, which call scrollUp.
            onTitleClickedListeners.add(this);
        }
    }


    /**
     * Each page change updates the title and the photosView tag. The toolbar's back icon goes
     * through onBackPressed, so it plays the exit animation rather than closing the screen.
     */
    private void initPager() {
        mPagerAdapter = new PhotoPagerAdapter(this, pager);
        mPagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                onPhotoInPagerSelected(position);
            }
        };

        pager.setAdapter(mPagerAdapter);
        pager.addOnPageChangeListener(mPagerListener);
        pager.setPageTransformer(true, new DepthPageTransformer());
        pagerToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        pagerToolbar.setNavigationOnClickListener(view -> onBackPressed());

        onCreateOptionsMenuFullMode(pagerToolbar.getMenu());
        pagerToolbar.setOnMenuItemClickListener(item -> onOptionsItemSelectedFullMode(item));
    }


    /**
     * The source tracker returns photoView for any position when the pikir has a single photo.
     * Otherwise it returns the thumbnail of the list item at that position, or null when that item
     * is not laid out. The target tracker returns the image of the pager page at that position, or
     * null if the page has no holder.
     */
    private void initAnimator() {
        mAnimator = new ViewsTransitionBuilder<Integer>()
                .fromRecyclerView(photosView, new SimpleViewsTracker() {
                    @Override public View getViewForPosition(int position) {
                        ImageView photoView;
                        if (mPikir.isSinglePhoto()) {
                            photoView = PikirDetailsActivity.this.photoView;
                        } else {
                            RecyclerView.ViewHolder holder = photosView.findViewHolderForLayoutPosition(position);
                            photoView = holder == null ? null : HorizontalPhotosAdapter.getImage(holder);
                        }
                        return photoView;
                    }
                })
                .intoViewPager(pager, new SimpleViewsTracker() {
                    @Override public View getViewForPosition(int position) {
                        RecyclePagerAdapter.ViewHolder holder = mPagerAdapter.getViewHolder(position);
                        return holder == null ? null : PhotoPagerAdapter.getImage(holder);
                    }
                })
                .build();
        mAnimator.addPositionUpdateListener(this);
        // Once both ends of the transition are known, an empty pager image borrows the thumbnail's
        // drawable, but only if that thumbnail finished loading. This way the zoom does not start
        // from a blank image.
        mAnimator.setReadyListener(id -> {
            ImageView from = (ImageView) mAnimator.getFromView();
            ImageView to = (ImageView) mAnimator.getToView();

            boolean thumbLoaded = mPikir.getPhotos().get(id).isThumbnailLoaded();
            if (to.getDrawable() == null && thumbLoaded) {
                to.setImageDrawable(from.getDrawable());
            }
        });
    }


    /**
     * Keeps the toolbar title and the tag on photosView, stored under the R.id.pager key, in step
     * with the page the user swiped to.
     */
    private void onPhotoInPagerSelected(int position) {
        setPagerTitle(position);
        photosView.setTag(R.id.pager, position);
    }


    /**
     * Does nothing until initPager has created the adapter. Otherwise it loads all photos of the
     * pikir into the pager, activates it and animates into imagePosition.
     */
    @Override
    public void onPhotoClick(Photo photo, int imagePosition, ImageView image) {
        if (mPagerAdapter == null) return;

        mPagerAdapter.setPhotos(mPikir.getPhotos());

        pager.setTag(R.id.pager, imagePosition);
        mPagerAdapter.setActivated(true);
        mAnimator.enter(imagePosition, true);
        setPagerTitle(imagePosition);
    }


    /**
     * state runs from 0 (pager closed) to 1 (pager fully open). At 0.75, the background alpha is
     * (int)(255 × 0.75) = 191, the app bar alpha is sqrt(0.25) = 0.5, and both toolbars are at
     * 0.75.
     */
    @Override
    public void onPositionUpdate(float state, boolean isLeaving) {
        pagerBackground.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        pagerBackground.getBackground().setAlpha((int) (0xFF * state));

        appBar.setVisibility(state == 1f ? View.INVISIBLE : View.VISIBLE);
        appBar.setAlpha((float) Math.sqrt(1.0 - state)); // Appear quickly, disappear slowly

        pagerToolbar.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);
        pagerToolbar.setAlpha(state);

        toolbarBack.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);
        toolbarBack.setAlpha(state);

        // The adapter is deactivated and the saved color restored only when a leaving animation
        // reaches 0. Every other update sets the dark color.
        if (isLeaving && state == 0) {
            mPagerAdapter.setActivated(false);
            if (U.above(Build.VERSION_CODES.LOLLIPOP))
                U.changeStatusBarColor(this, statusBarColor, true);
        } else {
            if (U.above(Build.VERSION_CODES.LOLLIPOP))
                U.changeStatusBarColor(this, R.color.window_background_dark);
        }
    }
    

    /**
     * Redraws every section from mPikir. It does nothing while mPikir is null, and it runs both
     * for a pikir from the intent and after each load.
     */
    final void initPikir() {
        if (mPikir != null) {
            ImageUtils.avatarThumb(this, Photo.avatarThumb(mPikir.getAuthorAvatarPath()), authorAvatarView);
            authorNameView.setText(mPikir.getAuthorName());
            dateView.setText(DateUtil.getTimeAgo(new Date(mPikir.getTimestamp())));
            // Only whitespace-only text hides the view. A null text takes the else branch and is
            // set as is.
            if (mPikir.getText() != null && mPikir.getText().trim().length() == 0) {
                U.hideView(pikirView);
            } else {
                pikirView.setText(mPikir.getText());
                U.showView(pikirView);
                U.hashtifyAndMentionify(pikirView);
            }

            // The listener reads mPikir when clicked, so it opens the author of the latest loaded
            // pikir.
            View.OnClickListener openProfileListener = v -> IntentManager.with(this).openProfile(mPikir.getAuthorId());
            U.setOnClickListener(openProfileListener, authorAvatarView, authorNameView, dateView);

            // A single photo uses photoView. More than one photo fills the horizontal list with a
            // new adapter on each redraw.
            if (mPikir.photosAvailable()) {
                photos(true);
                if (mPikir.isSinglePhoto()) {
                    togglePhotos(true);
                    final Photo photo = mPikir.getSinglePhoto();
                    photo.limitSize(false);

                    U.view(gifView, photo.isGif());

                    // The loaded flag set here is what the animator's ready listener checks before
                    // borrowing the thumbnail drawable.
                    ImageUtils.loadPhotoThumb(getActivity(), photo, photoView, new GlideDrawableListener() {
                        @Override
                        public void onSuccess(GlideDrawable resource, String url) {
                            if (mPikir != null)
                                mPikir.getSinglePhoto().setThumbnailLoaded(true);
                        }

                        @Override
                        public void onFail(Exception e, String url) {
                            try {
                                mPikir.getSinglePhoto().setThumbnailLoaded(false);
                            } catch (Exception er) {
                                FirebaseCrash.report(er);
                            }
                        }
                    });

                    // The photo's height is scaled from its own width and height to the full
                    // screen width, so the frame is sized before the image arrives.
                    int calculatedHeight = U.calculateProportionalHeight(screenSize[0], photo.getWidth(), photo.getHeight());

                    photoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, calculatedHeight));
                    photoView.setOnClickListener(v -> {
                        A.trackClickEvent("PikirDetailsImage");
                        // A single photo always opens the pager at index 0.
                        onPhotoClick(mPikir.getSinglePhoto(), 0, photoView);
                    });
                } else if (mPikir.getPhotos().size() > 1) {
                    togglePhotos(false);
                    photosAdapter = new HorizontalPhotosAdapter(this, mPikir.getPhotos(), this);
                    photosView.setAdapter(photosAdapter);
                }
            } else {
                photos(false);
            }
            
            // The shared blog card opens that blog when tapped, using the id from the pikir on
            // screen.
            if (mPikir.hasSharedBlog()) {
                U.showView(blogView);

                ImageUtils.avatarThumb(this, Photo.avatarThumb(mPikir.getSharedBlogAuthorAvatar()), blogAuthorAvatarView);
                blogTitleView.setText(mPikir.getSharedBlogTitle());
                blogAuthorView.setText(mPikir.getSharedBlogAuthor());
                blogView.setOnClickListener(v -> {
                    A.trackClickEvent("PikirDetailsBlog");
                    IntentManager.with(this).openBlog(mPikir.getSharedBlogId(), false, 0);
                }); 
            } else {
                U.hideView(blogView);
            }
            
            if (mPikir.commentsAvailable()) {
                U.showView(commentsWrapper);
                commentsListView.setAdapter(new PikirCommentAdapter(this, mPikir.getComments()));
            } else {
                U.hideView(commentsWrapper);
            }

            // The input is shown or hidden through its parent, so the whole input area follows
            // isCommentable.
            if (mPikir.isCommentable()) {
                U.showParentView(commentInput);
            } else {
                U.hideParentView(commentInput);
            }

            // Undoes the hiding done in loadIntent when a pikir is fetched only by id.
            U.showView(refreshLayout);
        }
    }
    
    
    /**
     * A pikir passed in the intent is shown at once, its id replaces the extra, and it is
     * refreshed silently. Failing that, an id above zero hides the content and loads with the
     * progress wheel. Otherwise the screen closes. This also runs for each new intent.
     */
    private void loadIntent(Intent intent) {
        final Bundle data = intent.getExtras();
        if (data != null) {
            mPikirId = data.getLong("pikirId");
            mPikir = intent.getParcelableExtra("pikir");

            if (mPikir != null) {
                initPikir();
                mPikirId = mPikir.getId();
                loadPikir(true, true);
            } else if (mPikirId > 0) {
                U.hideView(refreshLayout);
                loadPikir(false, false);
            } else pikirNotFound();
        } else pikirNotFound();
    }


    /**
     * refresh picks the swipe spinner over the progress wheel. isHiddenRefreshing suppresses both
     * indicators and the retry button. The server is queried by "id" with mPikirId.
     */
    private void loadPikir(boolean refresh, boolean isHiddenRefreshing) {
        final Call<Result> resultCall = ApiService.getClientJackson().pikirlerGet(Hoard.getUserToken(), "id", mPikirId);
        resultCall.enqueue(new Summon<Result>() {

            @Override
            public void onStart() {
                U.hideView(retryButton);
                if (!isHiddenRefreshing) {
                    if (refresh)
                        refreshLayout.post(() -> refreshLayout.setRefreshing(true));
                    else U.showView(progressBar);
                }
            }


            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                new ResponseHandler(PikirDetailsActivity.this.getActivity(), this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        try {
                            // Only the first returned pikir is used. If the list is empty, get(0)
                            // throws, the exception is caught, and the screen keeps its current
                            // content, with the error and, as after a failed load, the retry button.
                            mPikir = result.getPikirler().get(0);
                            initPikir();
                            U.hideViewIfVisible(retryButton);

                            // Hands the freshly loaded pikir back to the caller with RESULT_OK.
                            Intent intentResult = new Intent();
                            intentResult.putExtra("pikir", mPikir);
                            setResult(RESULT_OK, intentResult);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            U.addUnknownError(PikirDetailsActivity.this.getContentView());
                            // Retry appears for a visible load when it used the progress wheel, or
                            // when it was a refresh with nothing displayed. A failed pull-refresh
                            // over a shown pikir keeps its content and shows no retry button.
                            if (!isHiddenRefreshing && (refresh && mPikir == null || !refresh)) U.showView(retryButton);
                        }
                    }

                    @Override
                    public void onNoResultError(Result result) {
                        // The server found no result, so the screen closes with the not-found
                        // message.
                        pikirNotFound();
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                // A network failure follows the same retry rule as a failed response.
                U.addNetworkError(PikirDetailsActivity.this.getContentView());
                if (!isHiddenRefreshing)
                    if (refresh && mPikir == null || !refresh)
                        U.showView(retryButton);
            }

            @Override
            public void onFinish() {
                // Hides whichever indicator onStart showed, again skipping hidden refreshes.
                if (!isHiddenRefreshing) {
                    if (refresh) refreshLayout.setRefreshing(false);
                    else U.hideView(progressBar);
                }
            }
        });
    }

    
    /**
     * Does nothing without a loaded pikir or with blank text. Cancelling the dialog cancels the
     * call, and onFail then stays silent. On success, the input is cleared, the keyboard is hidden
     * and the pikir is reloaded with the spinner.
     */
    private void comment(String comment) {
        if (mPikir != null && U.notEmptyTrimmed(comment)) {
            A.trackClickEvent("PikirDetailsComment");
            final Call<Result> resultCall = ApiService.getClientJackson().pikirlerComment(Hoard.getUserToken(), mPikir.getId(), comment);
            final ProgressDialog progressDialog = U.createCancellableActionLoading(
                    this,
                    (dialog, which) -> resultCall.cancel()
            );

            resultCall.enqueue(new Summon<Result>() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onSuccess(Call<Result> call, Response<Result> response) {
                    new ResponseHandler(PikirDetailsActivity.this.getActivity(), this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            commentInput.setText("");
                            U.keyboard(commentInput, false);
                            loadPikir(true, false);
                        }

                        @Override
                        public void onUnknownError(Result result) {
                            U.addUnknownError(PikirDetailsActivity.this.getContentView());
                        }
                    };
                }

                @Override
                public void onFail(Call<Result> call, Throwable t) {
                    if (!call.isCanceled())
                        U.addNetworkError(PikirDetailsActivity.this.getContentView());
                }

                @Override
                public void onFinish() {
                    U.dismissDialog(progressDialog);
                }
            });
        }
    }


    /**
     * Shows a centered toast and closes the activity. Every path that lacks a usable pikir ends
     * here.
     */
    final void pikirNotFound() {
        U.showCenteredToast(this, R.string.pikirler_error_notFound);
        finish();
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_pikir_details;
    }


    @Override
    protected Boolean isChildActivity() {
        return true;
    }


    @Override
    protected String getActivityTag() {
        return "pikirDetails";
    }


    /**
     * Scrolls the page back to the top on a title tap, skipped while the scroll view is unbound.
     */
    @Override
    public void scrollUp() {
        if (pikirScrollView != null)
            pikirScrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }


    /**
     * Positions are zero-based, so position 0 of 3 photos passes 1 and 3 to the title formatter.
     */
    private void setPagerTitle(int position) {
        pagerToolbar.setTitle(U.getPhotosPagerTitle(getResources(), position + 1, mPagerAdapter.getCount()));
    }


    /**
     * Shows or hides the parent container of photosView.
     */
    public void photos(boolean show) {
        U.view((View) photosView.getParent(), show);
    }


    /**
     * Shows exactly one of photoView and photosView: the single image or the horizontal list.
     */
    public void togglePhotos(boolean single) {
        U.view(photoView, single);
        U.view(photosView, !single);
    }


    /**
     * A new intent delivered to this instance goes through loadIntent again and replaces the pikir
     * on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntent(intent);
    }
}
