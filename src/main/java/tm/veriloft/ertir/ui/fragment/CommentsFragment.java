/*
 * Shows the comments for one item selected by mFilterIdType and mFilterId. It lets the user post a
 * comment, reply to one, attach an uploaded image or a link, and act on a comment through a dialog
 * of actions. After the activity is created, init builds the list and its listeners, then either
 * fetches comments through loadItems or reuses the already loaded itemList. Each fetch carries an
 * OnLoadListener whose type picks the feedback: type 0 drives the full-page loading and retry
 * states of setPageStatus, and type 1 drives the swipe spinner. itemList and itemAdapter hold the
 * same comments in the same order, so one click position indexes both. The reply target in
 * commentReplyId is sent with each post and also decides whether the send button or the
 * cancel-reply button is shown.
 */
package tm.veriloft.ertir.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;

import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.helpers.ClickListenerHelper;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.BlogComment;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.adapter.FastScrollIndicatorAdapter;
import tm.veriloft.ertir.ui.adapter.SimpleAdapter;
import tm.veriloft.ertir.ui.view.decor.DividerItemDecoration;
import tm.veriloft.ertir.ui.view.view.EndlessRecyclerView;
import tm.veriloft.ertir.ui.view.view.SendButtonView;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.ImageCompress;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.StyleCallback;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.confusers.ConfusingTextWatcher;
import tm.veriloft.ertir.util.glide.GlideImageGetter;

@FragmentWithArgs
public class CommentsFragment extends BaseArgsFragment implements OnTitleClickedListener {

    @Bind(R.id.refresh)
    SwipeRefreshLayout refreshLayout;
    @Bind(R.id.recyclerView)
    EndlessRecyclerView recyclerView;
    @Bind(R.id.progress)
    ProgressWheel progressView;
    @Bind(R.id.retry)
    Button retryButton;
    @Bind(R.id.commentsWrapper)
    View commentsWrapper;
    @Bind(R.id.commentInput)
    EditText commentInput;
    @Bind(R.id.commentSubmit)
    SendButtonView commentSubmit;
    @Bind(R.id.replyCancel)
    View commentReplyCancel;

    /**
     * Rows shown by recyclerView, kept in the same order as itemList because the click, action and
     * delete code index both lists with the same position.
     */
    FastItemAdapter<BlogComment> itemAdapter;
    /**
     * Sent to the server together with mFilterId to choose which comments are fetched; postComment
     * only sends when this equals "blog".
     */
    @Arg
    public String mFilterIdType;
    @Arg
    public long mFilterId;
    /**
     * Comment to scroll to after the next successful load; it is reset to 0 once used and set to
     * the new comment's id after a post succeeds.
     */
    @Arg(required = false)
    public long commentId;
    /**
     * Loaded comments, kept as a field so init can refill a freshly created adapter without
     * fetching again.
     */
    private ArrayList<BlogComment> itemList = new ArrayList<>();
    /**
     * Id of the comment being replied to, or 0 when not replying; it is sent with each post and
     * read by checkSendButton.
     */
    private long commentReplyId = 0;
    /**
     * Stored in a field so the progress dialog's cancel button can reach the upload started in
     * uploadImage.
     */
    private Call<Result> photoResultCall;
    /**
     * Photo being attached: its file path is set before the camera starts, or the whole object is
     * replaced from the gallery result.
     */
    private Photo tempPhoto = new Photo();
    private GlideImageGetter imageGetter;
    private AnimatorSet runningAnimation;
    private AnimatorSet runningAnimation2;
    /**
     * Direction of the button swap in runningAnimation: 1 reveals send, 2 reveals cancel, and 0
     * means no swap is running. A repeated call with the same target does not restart the swap.
     */
    private int runningAnimationType;

    @Override
    protected int getLayout() {
        return R.layout.fragment_comments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the image and link menu entries
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init uses both the bound views and the host activity, and both are reachable from this
        // callback.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.comments, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.image:
                A.trackClickEvent("CommentListAddImage");
                // Index 0 of this array is the camera and index 1 is the gallery; the click
                // handler below branches on the same indexes.
                final String[] uploadTypes = {getString(R.string.photo_upload_type_camera), getString(R.string.photo_upload_type_gallery)};
                AlertDialog.Builder alertDialogBuilderImage = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                alertDialogBuilderImage.setTitle(R.string.photo_upload_type);
                // The chosen action is handed to PermissionUtil.runIfGranted instead of being run
                // directly.
                alertDialogBuilderImage.setItems(uploadTypes, (dialog, choose) -> PermissionUtil.runIfGranted(getActivity(), getView(), Observable.just(() -> {
                    if (choose == 0) {
                        // If no picture path can be made, the camera is not started and tempPhoto
                        // keeps its previous path.
                        File newPictureFile = U.generatePicturePath();
                        if (newPictureFile != null) {
                            // The path must be stored before capture starts, because the camera
                            // branch of onActivityResult reuses tempPhoto and reads nothing from
                            // the result data.
                            tempPhoto.setFilePath(newPictureFile.getAbsolutePath());
                            U.imageCapture(CommentsFragment.this, newPictureFile);
                        }
                    } else if (choose == 1) {
                        U.imageChoose(CommentsFragment.this);
                    }
                })));
                alertDialogBuilderImage.show();
                return true;
            case R.id.link:
                A.trackClickEvent("CommentListAddLink");
                // Once a link is added, the input area is shown again and focused so the user can
                // go on typing.
                U.createLinkAddDialog(getActivity(), commentInput, imageGetter, () -> {
                    U.showView(commentsWrapper);
                    commentInput.requestFocus();
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks fall through, and tempPhoto is left as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == U.RESULT_GALLERY) {
                // The gallery returns the picked image's Uri in data, so tempPhoto is rebuilt from
                // it; the camera branch below relies on the path stored before capture.
                tempPhoto = new Photo(data.getData());
                preparePhoto();
            } else if (requestCode == U.RESULT_CAMERA) {
                preparePhoto();
            }
        }
    }

    private void init() {
        // The getter is tied to commentInput so that images in the HTML are rendered inside it;
        // the link dialog and the upload success handler reuse it.
        imageGetter = new GlideImageGetter(getActivity(), commentInput);
        initViews();

        // An empty list means nothing has been fetched yet, so a type 0 load shows the full-page
        // progress. Otherwise the comments kept from before are put into the new adapter without a
        // network call.
        if (itemList.isEmpty()) {
            loadItems(new OnLoadListener(0));
        } else {
            itemAdapter.clear();
            itemAdapter.add(itemList);
        }
    }

    private void initViews() {
        itemAdapter = new FastItemAdapter<>();
        final FastScrollIndicatorAdapter<BlogComment> fastScrollIndicatorAdapter = new FastScrollIndicatorAdapter<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is wrapped to feed the fast-scroll indicator, and the DragScrollBar on the
        // next line attaches itself to the same recyclerView.
        recyclerView.setAdapter(fastScrollIndicatorAdapter.wrap(itemAdapter));
        final DragScrollBar materialScrollBar = new DragScrollBar(getActivity(), recyclerView, true);
        materialScrollBar.setHandleColour(ContextCompat.getColor(getActivity(), R.color.primary));

        // A tap opens a dialog of actions built for that row; the same position is handed on to
        // actionHandler so that the action works on the tapped comment.
        itemAdapter.withOnClickListener((view, adapter, item, position) -> {
            final ArrayList<ListItem> actionsArray = createActions(position);
            SimpleAdapter actionsAdapter = new SimpleAdapter(getActivity(), actionsArray);
            AlertDialog.Builder actionsDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
            // i indexes actionsArray, the same list the dialog's adapter shows, so the tapped
            // entry and the handled action always match.
            actionsDialogBuilder.setAdapter(actionsAdapter, (dialogInterface, i) -> actionHandler(actionsArray.get(i), position));
            actionsDialogBuilder.show();
            return true;
        });
        ClickListenerHelper<BlogComment> clickListenerHelper = new ClickListenerHelper<>(itemAdapter);
        //noinspection unchecked
        itemAdapter.withOnCreateViewHolderListener(new FastAdapter.OnCreateViewHolderListener() {
            @Override
            public RecyclerView.ViewHolder onPreCreateViewHolder(ViewGroup parent, int viewType) {
                // Holders are created normally from the item type; only the post-create step below
                // adds behaviour.
                return itemAdapter.getTypeInstance(viewType).getViewHolder(parent);
            }

            @Override
            public RecyclerView.ViewHolder onPostCreateViewHolder(RecyclerView.ViewHolder viewHolder) {
                // tapping the avatar opens the author's profile
                clickListenerHelper.listen(viewHolder, ((BlogComment.ViewHolder) viewHolder).avatar, (view, position, item) -> IntentManager.with(getActivity()).openProfile(item.getAuthorId()));
                return viewHolder;
            }
        });

        U.setColorScheme(refreshLayout);
        // A pull refresh uses type 1 so that the current list stays on screen, while the retry
        // button uses type 0 and shows the full-page progress.
        refreshLayout.setOnRefreshListener(() -> loadItems(new OnLoadListener(1)));
        retryButton.setOnClickListener(view -> loadItems(new OnLoadListener(0)));
        commentInput.setCustomSelectionActionModeCallback(new StyleCallback(commentInput));
        // The listener below consumes taps on the input area, and turning off the click sound
        // keeps those consumed taps silent.
        commentsWrapper.setSoundEffectsEnabled(false);
        // swallow clicks so they don't reach the list below
        commentsWrapper.setOnClickListener(view -> {
        });

        commentSubmit.setOnClickListener(view -> {
            String commentBody = commentInput.getText().toString();
            // Text that is empty or only whitespace sends nothing and shows nothing.
            if (U.notEmptyTrimmed(commentBody)) {
                // Words are counted by splitting on single spaces: "hello" gives 1 and shows the
                // minimum-words toast, "hello world" gives 2 and is sent, and "a  b" with two
                // spaces gives 3.
                final String[] words = commentBody.split(" ");
                if (words.length < 2) {
                    U.showCenteredToast(getActivity(), String.format(getActivity().getString(R.string.comment_new_error_min), words.length));
                } else {
                    // The styled text is converted to HTML so that formatting survives, and the
                    // paragraph and underline tags added by that conversion are stripped.
                    commentBody = Html.toHtml(commentInput.getText())
                            .replace("<p dir=\"ltr\">", "")
                            .replace("</p>", "")
                            .replace("<u>", "")
                            .replace("</u>", "");
                    // HTML entities from the conversion are turned back into plain characters
                    // before posting; a commentReplyId of 0 posts a top-level comment.
                    postComment(StringEscapeUtils.unescapeHtml4(commentBody), commentReplyId);
                }
            }
        });
        commentInput.addTextChangedListener(new ConfusingTextWatcher() {
            @Override
            public void onChange(String string) {
                // Every edit re-checks the buttons; for example, typing the first character while
                // replying swaps the cancel button back to send.
                checkSendButton(true);
                // The edit is also forwarded to commentSubmit's own textWatcher.
                commentSubmit.textWatcher.onChange(string);
            }
        });
        commentReplyCancel.setOnClickListener(view -> {
            A.trackClickEvent("CommentListReplyCancel");
            cancelReply();
        });
        // Registering here makes a tap on the activity title call scrollUp.
        getBaseActivity().onTitleClickedListeners.add(this);
    }

    /**
     * Entries are added in a fixed order: profile, blogs and reply, then like and dislike only for
     * a comment not yet liked, set-super when allowed, one entry per link, one per photo, and
     * delete for admins. For example, a liked comment with one link, no photos and a non-admin
     * user gets 4 entries.
     */
    private ArrayList<ListItem> createActions(int position) {
        final BlogComment item = itemList.get(position);
        final String authorName = itemList.get(position).getAuthorName();
        ArrayList<ListItem> actionsArray = new ArrayList<>();

        actionsArray.add(new ListItem(getString(R.string.user_profileOf, authorName), "authorProfile"));
        actionsArray.add(new ListItem(getString(R.string.user_blogsOf, authorName), "authorBlogs"));
        actionsArray.add(new ListItem(getString(R.string.comment_reply), "commentReply"));
        // An already liked comment gets neither option, so a comment can be liked or disliked only
        // once from this dialog.
        if (!item.isLiked()) {
            actionsArray.add(new ListItem(getString(R.string.blog_like), "commentLike"));
            actionsArray.add(new ListItem(getString(R.string.blog_dislike), "commentDislike"));
        }
        if (item.isCanMarkSuper()) {
            actionsArray.add(new ListItem(getString(R.string.comment_set_super), "commentSetSuper"));
        }
        final ArrayList<ListItem> links = item.getLinks();
        if (!links.isEmpty()) {
            for (ListItem link : links) {
                // The link's href (its value) is passed as the value, and actionHandler opens that
                // value as a URL.
                actionsArray.add(new ListItem(String.format(Locale.US, "%s - %s", link.getTitle(), link.getValue()), "link", link.getValue()));
            }
        }
        final ArrayList<Photo> photos = item.getPhotos();
        if (!photos.isEmpty()) {
            for (int i = 0; i < photos.size(); i++) {
                // A photo entry carries the image path as its title, and actionHandler opens that
                // title.
                actionsArray.add(new ListItem(photos.get(i).getImagePath(), "image"));
            }
        }
        // The delete entry is offered only when Config.isAdmin accepts the stored user id.
        if (Config.isAdmin(Hoard.getUserId())) {
            actionsArray.add(new ListItem(getString(R.string.delete), "delete"));
        }
        return actionsArray;
    }

    /**
     * The type strings in this switch must match those set in createActions; an unknown type does
     * nothing.
     */
    private void actionHandler(ListItem action, int position) {
        A.trackLongClickEvent("CommentListLongAction, action: " + action.getType());
        final BlogComment item = itemList.get(position);
        final IntentManager intents = IntentManager.with(getActivity());
        switch (action.getType()) {
            case "authorProfile":
                intents.openProfile(item.getAuthorId());
                break;
            case "authorBlogs":
                intents.openUserBlogs(item.getAuthorId(), item.getAuthorName());
                break;
            case "commentLike":
                // The callback runs only after the server accepts the action, and it updates the
                // comment at the position captured when the row was tapped.
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_COMMENT_LIKE, item.getId(), true, result -> {
                    itemList.get(position).setLiked(true);
                    itemList.get(position).incrementLike();
                    itemAdapter.notifyItemChanged(position);
                });
                break;
            case "commentDislike":
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_COMMENT_DISLIKE, item.getId(), true, result -> {
                    // Disliking also sets liked to true, so neither option is offered again for
                    // this comment; the count is lowered through discrementLike.
                    itemList.get(position).setLiked(true);
                    itemList.get(position).discrementLike();
                    itemAdapter.notifyItemChanged(position);
                });
                break;
            case "commentSetSuper":
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_COMMENT_SUPER, item.getId(), true, result -> {
                    // canMarkSuper is cleared on every comment, so the set-super option disappears
                    // everywhere; the whole list is then refreshed because many rows changed.
                    for (int i = 0; i < itemList.size(); i++) {
                        itemList.get(i).setCanMarkSuper(false);
                    }
                    itemList.get(position).setSuper(true);
                    itemAdapter.notifyDataSetChanged();
                });
                break;
            case "commentReply":
                replyTo(item.getId(), item.getAuthorName());
                break;
            case "link":
                intents.openUrl(action.getValue());
                break;
            case "image":
                // Image entries store their path in the title rather than in the value.
                intents.openExternalPhoto(action.getTitle());
                break;
            case "delete":
                ApiHelper.doApiAction(getActivity(), ApiHelper.ACTION_COMMENT_DELETE, item.getId(), true, result -> {
                    // The comment is removed from both lists so their positions stay aligned for
                    // later clicks; notifyDataSetChanged rebinds the rows that moved up.
                    itemList.remove(position);
                    itemAdapter.remove(position);
                    itemAdapter.notifyDataSetChanged();
                });
                break;
        }
    }

    /**
     * Focuses the input, shows a hint naming the author and stores the reply target; with an empty
     * input, checkSendButton then swaps in the cancel-reply button.
     */
    private void replyTo(long commentId, String username) {
        A.trackClickEvent("CommentListReplyTo");
        commentInput.requestFocus();
        commentInput.setHint(username + " " + getActivity().getString(R.string.comment_new_reptyTo));
        commentReplyId = commentId;

        checkSendButton(true);
    }

    /**
     * Restores the normal hint and clears the reply target; checkSendButton then brings the send
     * button back if the cancel button is showing.
     */
    private void cancelReply() {
        commentInput.setHint(R.string.comment_new_hint);
        commentReplyId = 0;

        checkSendButton(true);
    }

    // Swaps the send button for the reply-cancel button while replying with an empty message, and back otherwise
    private void checkSendButton(boolean animated) {
        // Whitespace-only input counts as empty here.
        String message = U.getTrimmedString(commentInput.getText().toString());

        // Example: replying to comment 42 with an empty input takes this branch and reveals
        // cancel; typing "hi" or having commentReplyId at 0 takes the other branch.
        if (commentReplyId > 0 && message.length() == 0) {
            // Without animation, both buttons jump straight to their final scale, alpha and
            // visibility.
            if (!animated) {
                ViewCompat.setScaleX(commentSubmit, 0.1f);
                ViewCompat.setScaleY(commentSubmit, 0.1f);
                ViewCompat.setAlpha(commentSubmit, 0f);
                ViewCompat.setScaleX(commentReplyCancel, 1f);
                ViewCompat.setScaleY(commentReplyCancel, 1f);
                ViewCompat.setAlpha(commentReplyCancel, 1f);
                commentSubmit.setVisibility(View.GONE);
                commentSubmit.clearAnimation();
                commentReplyCancel.setVisibility(View.VISIBLE);
            } else if (runningAnimationType != 2) {
                // Any swap still in progress is cancelled first, so only one set animates the two
                // buttons.
                if (runningAnimation != null) {
                    runningAnimation.cancel();
                    runningAnimation = null;
                }
                if (runningAnimation2 != null) {
                    runningAnimation2.cancel();
                    runningAnimation2 = null;
                }
                // The cancel button must be visible before it grows, or its fade-in would not be
                // seen.
                commentReplyCancel.setVisibility(View.VISIBLE);
                runningAnimation = new AnimatorSet();
                runningAnimationType = 2;
                runningAnimation.playTogether(
                        ObjectAnimator.ofFloat(commentSubmit, "scaleX", 0.1f),
                        ObjectAnimator.ofFloat(commentSubmit, "scaleY", 0.1f),
                        ObjectAnimator.ofFloat(commentSubmit, "alpha", 0.0f),
                        ObjectAnimator.ofFloat(commentReplyCancel, "scaleX", 1.0f),
                        ObjectAnimator.ofFloat(commentReplyCancel, "scaleY", 1.0f),
                        ObjectAnimator.ofFloat(commentReplyCancel, "alpha", 1.0f));
                runningAnimation.setDuration(150);
                runningAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The identity check makes this handler act only while its set is still
                        // the current one.
                        if (runningAnimation.equals(animation)) {
                            commentSubmit.setVisibility(View.GONE);
                            commentSubmit.clearAnimation();
                            commentReplyCancel.setVisibility(View.VISIBLE);
                            runningAnimation = null;
                            // Type 0 lets the next call start a swap in either direction.
                            runningAnimationType = 0;
                        }
                    }
                });
                runningAnimation.start();
            }
        } else if (commentReplyCancel.getVisibility() == View.VISIBLE) {
            if (!animated) {
                ViewCompat.setScaleX(commentReplyCancel, 0.1f);
                ViewCompat.setScaleY(commentReplyCancel, 0.1f);
                ViewCompat.setAlpha(commentReplyCancel, 0f);
                ViewCompat.setScaleX(commentSubmit, 1f);
                ViewCompat.setScaleY(commentSubmit, 1f);
                ViewCompat.setAlpha(commentSubmit, 1f);
                commentSubmit.setVisibility(View.VISIBLE);
                commentReplyCancel.setVisibility(View.GONE);
                commentReplyCancel.clearAnimation();
            } else if (runningAnimationType != 1) {
                if (runningAnimation != null) {
                    runningAnimation.cancel();
                    runningAnimation = null;
                }
                if (runningAnimation2 != null) {
                    runningAnimation2.cancel();
                    runningAnimation2 = null;
                }
                // The send button is made visible first so that its grow-in can be seen.
                commentSubmit.setVisibility(View.VISIBLE);
                runningAnimation = new AnimatorSet();
                runningAnimationType = 1;
                runningAnimation.playTogether(
                        ObjectAnimator.ofFloat(commentReplyCancel, "scaleX", 0.1f),
                        ObjectAnimator.ofFloat(commentReplyCancel, "scaleY", 0.1f),
                        ObjectAnimator.ofFloat(commentReplyCancel, "alpha", 0.0f),
                        ObjectAnimator.ofFloat(commentSubmit, "scaleX", 1.0f),
                        ObjectAnimator.ofFloat(commentSubmit, "scaleY", 1.0f),
                        ObjectAnimator.ofFloat(commentSubmit, "alpha", 1.0f));
                runningAnimation.setDuration(150);
                runningAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (runningAnimation.equals(animation)) {
                            commentSubmit.setVisibility(View.VISIBLE);
                            commentReplyCancel.setVisibility(View.GONE);
                            commentReplyCancel.clearAnimation();
                            runningAnimation = null;
                            runningAnimationType = 0;
                        }
                    }
                });
                runningAnimation.start();
            }
        }
    }

    /**
     * Scans from the end and scrolls at every match; if the id is not in the list, nothing
     * scrolls.
     */
    private void scrollToComment(long commentId) {
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final BlogComment item = itemList.get(i);
            if (item.getId() == commentId) {
                recyclerView.scrollToPosition(i);
            }
        }
    }

    private void postComment(String commentBody, long replyId) {
        // Comments are posted only when the filter type is "blog"; for any other type the tap does
        // nothing.
        if (mFilterIdType.equals("blog")) {
            final Call<Result> call = ApiService.getClientJackson().postComment(Hoard.getUserToken(), mFilterId, commentBody, replyId);
            // Cancelling the dialog cancels the request, and onFail then skips the network error.
            final ProgressDialog progressDialog = U.createCancellableActionLoading(getActivity(), (dialog, which) -> call.cancel());
            call.enqueue(new Summon<Result>() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onSuccess(Call<Result> call, Response<Result> response) {
                    new ResponseHandler(getActivity(), this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            commentInput.setText("");
                            // The new comment's id is stored so the reload below scrolls to it in
                            // OnLoadListener.onSuccess.
                            commentId = result.getResult().getCommentId();
                            // A type 1 reload keeps the current list visible with the swipe
                            // spinner instead of the full-page progress.
                            loadItems(new OnLoadListener(1));
                            // The reply target is cleared only after a successful post, so a
                            // failed post keeps it for another try.
                            cancelReply();
                        }

                        @Override
                        public void onLimitError(Result result) {
                            U.showCenteredToast(getActivity(), R.string.comment_new_error_limit);
                        }
                    };
                }

                @Override
                public void onFail(Call<Result> call, Throwable t) {
                    if (!call.isCanceled()) {
                        U.addNetworkError(getView());
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish dismisses the dialog whatever the outcome.
                    U.dismissDialog(progressDialog);
                }
            });
        }
    }

    /**
     * Photos that pass validation are uploaded as they are, while compressable ones are first
     * compressed into a new temporary file.
     */
    private void preparePhoto() {
        U.validatePhotoForUpload(tempPhoto.getPhotoFile(), refreshLayout, new U.OnPhotoValidate() {
            @Override
            public void normal() {
                uploadImage();
            }

            @Override
            public void compressable() {
                // A random temporary file receives the compressed image, and compression reads
                // from the original file path given to execute.
                tempPhoto.setCompressedFilePath(U.getTempFile(U.randomFileName()).getAbsolutePath());
                new ImageCompress(getActivity(), new ImageCompress.OnImageCompressListener() {
                    @Override
                    public void onSuccess() {
                        uploadImage();
                    }

                    @Override
                    public void onError() {
                        U.addUnknownError(getView());
                    }
                }, tempPhoto.getCompressedPhotoFile()).execute(tempPhoto.getFilePath());
            }
        });
    }

    /**
     * Nothing happens if the file to upload is missing.
     */
    private void uploadImage() {
        final File photoFile = tempPhoto.getPhotoForUpload();
        if (photoFile.exists()) {
            final RequestBody photo = RequestBody.create(ApiHelper.IMAGE_MIME_TYPE_DEFAULT, photoFile);
            // The lambda reads photoResultCall when the cancel button is clicked, by which time it
            // holds the call assigned below.
            DialogInterface.OnClickListener cancelListener = (dialog, which) -> photoResultCall.cancel();
            final ProgressDialog progressDialog = U.createCancellableProgressActionLoading(getActivity(), cancelListener);
            // The client's progress callback drives the dialog's progress bar during the upload.
            photoResultCall = ApiService.getClientJackson(progressDialog::setProgress).imageUpload(ApiHelper.partString(Hoard.getUserToken()), photo);
            photoResultCall.enqueue(new Summon<Result>() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onSuccess(Call<Result> call, Response<Result> response) {
                    new ResponseHandler(getActivity(), this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            // The returned image URL is appended as an img tag and rendered in the
                            // input through imageGetter, so the image becomes part of the comment
                            // text.
                            U.appendAndRenderHtml(commentInput, "<img src=\"" + result.getResultString() + "\"/>\n", imageGetter, true);
                            commentInput.requestFocus();
                        }
                    };
                }

                @Override
                public void onFail(Call<Result> call, Throwable t) {
                    if (!call.isCanceled()) {
                        U.addNetworkError(getView());
                    }
                }

                @Override
                public void onFinish() {
                    U.dismissDialog(progressDialog);
                }
            });
        }
    }

    /**
     * Fetches all comments for the filter in one request; the outcome is passed to onLoadListener,
     * whose type decides how it is shown.
     */
    private void loadItems(final OnLoadListener onLoadListener) {
        ApiService.getClientJackson().getComments(Hoard.getUserToken(), mFilterIdType, mFilterId).enqueue(new Summon<Result>() {
            @Override
            public void onStart() {
                onLoadListener.onStart();
            }

            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                new ResponseHandler(getActivity(), this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        onLoadListener.onSuccess(result.getComments());
                    }

                    @Override
                    public void onNoResultError(Result result) {
                        onLoadListener.onEmptyResult();
                    }

                    @Override
                    public void onUnknownError(Result result) {
                        // An unknown error shows a snackbar and stops the spinner, and it uses the
                        // same retry-page rule as the other failures.
                        U.addError(getView(), R.string.error);
                        refreshLayout.setRefreshing(false);
                        // The retry page appears after a failed initial load, or after a failed
                        // refresh when nothing is listed; a failed refresh over existing comments
                        // leaves them visible.
                        if ((onLoadListener.getType() == 1 && itemList.isEmpty()) || (onLoadListener.getType() == 0)) {
                            setPageStatus(2);
                        }
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                onLoadListener.onNetworkError(t);
            }
        });
    }

    // 0 - loading, 1 - content, 2 - retry
    private void setPageStatus(int status) {
        // Exactly one of progress, list and retry button ends up visible, and the list and retry
        // states also stop the swipe spinner.
        switch (status) {
            case 0:
                U.showView(progressView);
                U.hideView(refreshLayout);
                U.hideView(retryButton);
                break;
            case 1:
                U.showView(refreshLayout);
                U.hideView(progressView);
                U.hideView(retryButton);
                refreshLayout.setRefreshing(false);
                break;
            case 2:
                U.showView(retryButton);
                U.hideView(refreshLayout);
                U.hideView(progressView);
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Clearing both together keeps the list and adapter positions in step.
     */
    private void clearData() {
        itemList.clear();
        itemAdapter.clear();
    }


    @Override
    public void scrollUp() {
        // recyclerView is null after the views are unbound, and then the call is ignored.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    // type 0 - initial load, 1 - refresh
    public class OnLoadListener {

        /**
         * Chosen by the caller: 0 for the first load or a retry, 1 for a pull refresh or a reload
         * after posting.
         */
        private int type = 0;

        public OnLoadListener(int type) {
            this.type = type;
        }

        void onStart() {
            switch (type) {
                case 0:
                    setPageStatus(0);
                    break;
                case 1:
                    // The spinner is started through post, so it runs from the view's message
                    // queue rather than at once.
                    refreshLayout.post(() -> refreshLayout.setRefreshing(true));
                    break;
            }
        }

        void onNetworkError(Throwable t) {
            t.printStackTrace();
            refreshLayout.setRefreshing(false);
            // The snackbar's retry starts a type 0 load, which shows the full-page progress.
            final Snackbar snackbar = U.addNetworkError(refreshLayout);
            if (snackbar != null) {
                snackbar.setAction(R.string.retry, view -> loadItems(new OnLoadListener(0)));
            }
            // For example, a refresh (type 1) that fails over 10 listed comments keeps them on
            // screen, while the same failure with an empty list shows the retry page.
            if ((type == 1 && itemList.isEmpty()) || (type == 0)) {
                setPageStatus(2);
            }
        }

        void onSuccess(ArrayList<BlogComment> newList) {
            // Every load (a refresh, or the retry after a failed one) replaces the list instead of
            // appending to it.
            clearData();
            itemList.addAll(newList);
            // After clearData, itemList holds exactly newList's comments, so both branches add the
            // same items.
            itemAdapter.add(getType() != 2 ? itemList : newList);
            setPageStatus(1);
            // A pending commentId is used once and then reset, so later refreshes do not scroll
            // again.
            if (commentId > 0) {
                scrollToComment(commentId);
                commentId = 0;
            }
        }

        void onEmptyResult() {
            refreshLayout.setRefreshing(false);
            // An empty answer follows the same retry-page rule as a network error, and the retry
            // snackbar is shown only when that page appears.
            if ((type == 1 && itemList.isEmpty()) || (type == 0)) {
                setPageStatus(2);
                final Snackbar snackbar = U.addError(refreshLayout, R.string.comments_error_empty);
                if (snackbar != null) {
                    snackbar.setAction(R.string.retry, view -> loadItems(new OnLoadListener(0)));
                }
            }
        }

        public int getType() {
            return type;
        }
    }

}
