/*
 * Shows the profile of the user whose id arrives as a fragment argument, loading it over the API
 * and filling the views from the returned User. init decides whether the viewer owns the profile,
 * wires the listeners and starts the first load. A successful response stores mUser, on which
 * later handlers such as the menu, the avatar click and avatar upload read. Friend and follow
 * buttons keep their next action in view tags, and the API callbacks rewrite both text and tag.
 * For the owner, an avatar tap can capture or pick a photo, validate or compress it, preview it in
 * a dialog and upload it, with avatarPhoto carried across those steps.
 */
package tm.veriloft.ertir.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.model.User;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.activity.ProfileEditActivity;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.ImageCompress;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.ImageUtils;

@FragmentWithArgs
public class UserProfileFragment extends BaseArgsFragment implements OnTitleClickedListener {
    /**
     * Id of the profile shown; init compares it with Hoard.getUserId() to set isOwner, and every
     * request and menu action uses it.
     */
    @Arg public long mUserId;
    @Bind(R.id.scrollView) NestedScrollView scrollView;
    @Bind(R.id.refresh) SwipeRefreshLayout refreshLayout;
    @Bind(R.id.generalWrapper) View viewGeneralWrapper;
    @Bind(R.id.info) ViewGroup infoViewInsertPoint;
    @Bind(R.id.progress) ProgressWheel progressBar;
    @Bind(R.id.retry) Button retryButton;
    @Bind(R.id.avatar) ImageView profileAvatar;
    @Bind(R.id.fullname) TextView profileFullname;
    @Bind(R.id.level) TextView profileLevel;
    @Bind(R.id.about) TextView profileAbout;
    @Bind(R.id.status) TextView profileStatus;
    @Bind(R.id.buttons) View userProfileButtons;
    @Bind(R.id.friend) Button userProfileFriend;
    @Bind(R.id.friendDecline) Button userProfileFriendDecline;
    @Bind(R.id.follow) Button userProfileFollow;
    /**
     * Request code for ProfileEditActivity, matched in onActivityResult to reload the profile once
     * editing returns RESULT_OK.
     */
    private final int RESULT_PROFILE_EDIT = 2;
    private boolean isOwner;
    /**
     * Holds the most recent profile request so onDestroy can cancel it; each loadProfile call
     * replaces it.
     */
    private Call<Result> profileResultCall;
    private User mUser;
    private LayoutInflater infoViewInflater;
    /**
     * Kept in a field so the progress dialog's cancel button can reach the running upload.
     */
    private Call<Result> photoResultCall;
    /**
     * Created up front so the camera branch can store the target file path in it before capture;
     * the camera result then reads that same object.
     */
    private Photo avatarPhoto = new Photo();

    @Override protected int getLayout() {
        return R.layout.fragment_user_profile;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here, after the activity exists, because it calls getActivity() and uses the
        // bound views.
        init();
    }

    /**
     * Only RESULT_OK results are handled. A gallery result replaces avatarPhoto with the picked
     * Uri. Request U.RESULT_CAMERA reuses avatarPhoto unchanged and never reads data.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == U.RESULT_GALLERY) {
                // For a gallery pick the chosen image's Uri replaces the previous Photo, dropping
                // any path set for a camera capture.
                avatarPhoto = new Photo(data.getData());
                addAvatarPhoto();
            } else if (requestCode == U.RESULT_CAMERA) {
                // The camera wrote to the file whose path was stored in avatarPhoto before launch,
                // so no data is read.
                addAvatarPhoto();
            } else if (requestCode == RESULT_PROFILE_EDIT) {
                // Passing true reloads through the swipe-refresh spinner while the current content
                // stays on screen.
                loadProfile(true);
            }
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu follows isOwner, which is set in init.
        inflater.inflate(isOwner ? R.menu.profile_owner : R.menu.profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        IntentManager intents = IntentManager.with(getActivity());
        boolean handled;

        switch (item.getItemId()) {
            case R.id.pikirler:
                intents.openPikirler("user", String.valueOf(mUserId));
                handled = true;
                break;

            case R.id.friends:
                intents.openUsersList("friends", mUserId);
                handled = true;
                break;

            case R.id.blogs:
                // Before the profile loads mUser is null, so the blog list gets an empty username.
                intents.openUserBlogs(mUserId, mUser != null ? mUser.getUsername() : "");
                handled = true;
                break;

            case R.id.following:
                intents.openUsersList("following", mUserId);
                handled = true;
                break;

            case R.id.followers:
                intents.openUsersList("followers", mUserId);
                handled = true;
                break;

            case R.id.edit:
                Intent profileEditIntent = new Intent(getActivity(), ProfileEditActivity.class);
                startActivityForResult(profileEditIntent, RESULT_PROFILE_EDIT);
                handled = true;
                break;

            case R.id.guests:
                intents.openUsersList("guests", mUserId);
                handled = true;
                break;

            default:
                // Ids not matched above go to the base class, whose return value is passed
                // through.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override public void onDestroy() {
        if (profileResultCall != null) profileResultCall.cancel();
        super.onDestroy();
    }

    @Override public void scrollUp() {
        // Called as an OnTitleClickedListener, registered in initViews. It scrolls only when the
        // view exists and the fragment is visible.
        if (viewGeneralWrapper != null && isVisible())
            scrollView.fullScroll(NestedScrollView.FOCUS_UP);
    }

    private void init() {
        // Owner mode decides the menu, the avatar dialog and whether the friend and follow buttons
        // show.
        isOwner = mUserId == Hoard.getUserId();
        initViews();
        loadProfile(false);
    }

    private void initViews() {
        infoViewInflater = LayoutInflater.from(getActivity());

        // A pull-to-refresh reloads with refresh true, so errors keep existing content instead of
        // showing retry.
        refreshLayout.setOnRefreshListener(() -> loadProfile(true));
        U.setColorScheme(refreshLayout);

        // Avatar.
        profileAvatar.setOnClickListener((view) -> {
            // Only the owner gets the upload dialog; anyone else taps straight through to the
            // original avatar.
            if (isOwner) {
                A.trackClickEvent("UserProfileAvatar");

                String[] uploadTypes = {
                    getString(R.string.photo_upload_type_camera),
                    getString(R.string.photo_upload_type_gallery),
                    getString(R.string.photo_view)
                };

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
                alertDialogBuilder.setTitle(R.string.photo_upload_type);
                alertDialogBuilder.setItems(uploadTypes, (dialog, choose) -> {
                    // Items 0 and 1 (camera, gallery) go through PermissionUtil.runIfGranted; item
                    // 2 opens the original avatar directly.
                    if (choose < 2)
                        PermissionUtil.runIfGranted(getActivity(), viewGeneralWrapper, Observable.just(() -> {
                            if (choose == 0) {
                                // Camera.
                                File newPictureFile = U.generatePicturePath();
                                // When no file is generated, the camera is not launched and
                                // avatarPhoto keeps its old path.
                                if (newPictureFile != null) {
                                    avatarPhoto.setFilePath(newPictureFile.getAbsolutePath());
                                    U.imageCapture(this, newPictureFile);
                                }
                            } else if (choose == 1) {
                                // Gallery.
                                U.imageChoose(this);
                            }
                        }));
                    else
                        IntentManager.with(getActivity()).openExternalPhoto(mUser.getAuthorAvatarOriginal());
                });
                alertDialogBuilder.show();
            } else
                IntentManager.with(getActivity()).openExternalPhoto(mUser.getAuthorAvatarOriginal());
        });

        // Retry.
        retryButton.setOnClickListener(view -> {
            // A retry hides the button and loads with the progress wheel; onFail shows the button
            // again if this load fails too.
            U.hideView(retryButton);
            loadProfile(false);
        });

        // Friend.
        userProfileFriend.setOnClickListener(view -> {
            A.trackClickEvent("UserProfileFriend");
            // The tag holds the current friend status, an Integer from 0 to 3 written by
            // setFriendStatus, and friend maps it to the next request.
            friend((int) userProfileFriend.getTag());
        });
        userProfileFriendDecline.setOnClickListener(view -> {
            A.trackClickEvent("UserProfileFriendDecline");
            // Code 4 is handled only in friend(), where it sends a decline and resets the status
            // to 0.
            friend(4);
        });

        // Follow.
        userProfileFollow.setOnClickListener(view -> {
            A.trackClickEvent("UserProfileFollow");
            // The tag holds the action to perform rather than the current state: true means a
            // click follows.
            follow((boolean) userProfileFollow.getTag());
        });

        // Registering here lets title clicks reach scrollUp.
        getBaseActivity().onTitleClickedListeners.add(this);
    }

    private void initUserView() {
        // Reads mUser without a null check; it is called only from the profile load's success
        // path, after mUser is assigned.
        ImageUtils.avatarThumb(this, Photo.avatarThumbMedium(mUser.getAuthorAvatarPath()), profileAvatar);

        profileFullname.setText(mUser.getFullname());
        // The marquee scrolls only when the text is single-line, scrolls horizontally and is
        // selected, so these calls go together.
        profileFullname.setSingleLine();
        profileFullname.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        profileFullname.setHorizontallyScrolling(true);
        profileFullname.setFocusableInTouchMode(true);
        profileFullname.setSelected(true);

        // Formats R.string.user_level with two arguments, the ball value first and then the level.
        profileLevel.setText(getString(R.string.user_level, mUser.getBall(), mUser.getLevel()));
        // Gender and about text are joined with ". ", so gender "X" and about "Y" display as "X.
        // Y".
        profileAbout.setText(String.format("%s. %s", mUser.getGender(), mUser.getAbout()));

        if (mUser.isOnline()) {
            profileStatus.setText(R.string.user_online);
            profileStatus.setTextColor(getResources().getColor(R.color.sea_green));
        } else {
            profileStatus.setText(R.string.user_offline);
            profileStatus.setTextColor(getResources().getColor(R.color.dark_red));
        }

        if (getBaseActivity().getSupportActionBar() != null)
            getBaseActivity().getSupportActionBar().setTitle(mUser.getUsername());
        // The owner cannot friend or follow themselves, so the button row is hidden.
        if (isOwner) U.hideView(userProfileButtons);

        // These calls reset button text and tags from server state, overwriting any change made
        // locally since the last load.
        setFriendStatus(mUser.getFriendStatus());
        setFollowing(mUser.isFollowing());
        addInfoViews();

        // The content is shown only once it is filled, so the wrapper stays hidden until the first
        // successful load.
        U.showView(viewGeneralWrapper);
    }

    private void loadProfile(boolean refresh) {
        // Each call builds a new request; only the last one stays reachable through
        // profileResultCall for cancellation.
        profileResultCall = ApiService.getClientJackson().getUser(Hoard.getUserToken(), mUserId);
        profileResultCall.enqueue(new Summon<Result>() {
            @Override public void onStart() {
                // A refresh uses the swipe spinner and the first load uses the progress wheel;
                // onFinish undoes the same one.
                if (refresh)
                    refreshLayout.setRefreshing(true);
                else
                    U.showView(progressBar);
            }

            @Override public void onSuccess(Call<Result> call, Response<Result> response) {
                // The response is ignored once the fragment is no longer added, so initUserView
                // never touches views of a detached fragment.
                if (isAdded()) {
                    new ResponseHandler(getActivity(), this, call, response) {
                        @Override public void onSuccess(Result result) {
                            mUser = result.getUser();
                            initUserView();
                        }
                    };
                }
            }

            @Override public void onFail(Call<Result> call, Throwable t) {
                U.addNetworkError(getView());
                // The condition reduces to !refresh || mUser == null. A failed refresh over loaded
                // data keeps the content without retry, while a failed first load, or a refresh
                // before any success, shows retry.
                if ((refresh && mUser == null) || !refresh) U.showView(retryButton);
            }

            @Override public void onFinish() {
                if (refresh)
                    refreshLayout.setRefreshing(false);
                else
                    U.hideView(progressBar);
            }
        });
    }

    private void addInfoViews() {
        // Clearing first keeps a refresh from stacking a second copy of every row.
        infoViewInsertPoint.removeAllViews();

        // Info.
        if (!mUser.getBirthDate().equals(""))
            addInfoView(R.string.user_info_birthdate, mUser.getBirthDate());
        if (!mUser.getCity().equals(""))
            addInfoView(R.string.user_info_city, mUser.getCity());
        if (!mUser.getCityNow().equals(""))
            addInfoView(R.string.user_info_cityNow, mUser.getCityNow());
        // A school row appears when any of its three parts is non-empty; school "A", city "" and
        // years "2000" give "A/ (2000)".
        if (!mUser.getSchool().equals("") || !mUser.getSchoolCity().equals("") || !mUser.getSchoolYears().equals("")) {
            String school = mUser.getSchool() + "/" + mUser.getSchoolCity() + " (" + mUser.getSchoolYears() + ")";
            addInfoView(R.string.user_info_school, school);
        }
        if (!mUser.getLanguages().equals(""))
            addInfoView(R.string.user_info_languages, mUser.getLanguages());
        if (!mUser.getHobby().equals(""))
            addInfoView(R.string.user_info_hobby, mUser.getHobby());
        if (!mUser.getBooks().equals(""))
            addInfoView(R.string.user_info_books, mUser.getBooks());
        if (!mUser.getMusic().equals(""))
            addInfoView(R.string.user_info_music, mUser.getMusic());
        if (!mUser.getFilms().equals(""))
            addInfoView(R.string.user_info_films, mUser.getFilms());
        if (!mUser.getEmail().equals(""))
            addInfoView(R.string.user_info_email, mUser.getEmail());
    }

    private void addInfoView(@StringRes int whatStringRes, String content) {
        View infoView = infoViewInflater.inflate(R.layout.layout_user_info, null);
        ((TextView) infoView.findViewById(R.id.title)).setText(getResources().getString(whatStringRes).toUpperCase());
        ((TextView) infoView.findViewById(R.id.text)).setText(content);
        // Inserting at index 0 puts each new row on top, so rows end up in reverse order: email
        // first, birth date last.
        infoViewInsertPoint.addView(infoView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // 0: add, 1: remove, 2: accept (can also decline), 3: pending.
    private void setFriendStatus(int friendStatus) {
        // The numbers match the comment above; any other value leaves the text and tag as they
        // were, and the decline button hidden.
        if (friendStatus == 0) {
            userProfileFriend.setText(R.string.user_friends_add);
            userProfileFriend.setTag(0);
        } else if (friendStatus == 1) {
            userProfileFriend.setText(R.string.user_friends_remove);
            userProfileFriend.setTag(1);
        } else if (friendStatus == 2) {
            userProfileFriend.setText(R.string.user_friends_accept);
            userProfileFriend.setTag(2);
        } else if (friendStatus == 3) {
            userProfileFriend.setText(R.string.user_friends_pending);
            userProfileFriend.setTag(3);
        }

        if (friendStatus == 2)
            U.showView(userProfileFriendDecline);
        else
            U.hideView(userProfileFriendDecline);
    }

    private void setFollowing(boolean following) {
        // The tag stores the opposite of the current state, so a click sends the reverse action:
        // when following, the tag is false and a click unfollows.
        if (following) {
            userProfileFollow.setText(R.string.blog_user_unfollow);
            userProfileFollow.setTag(false);
        } else {
            userProfileFollow.setText(R.string.blog_user_follow);
            userProfileFollow.setTag(true);
        }
    }

    /**
     * Maps the current status (or 4 for decline) to a request and the status to show afterwards: 0
     * becomes 3 through add, 1 becomes 0 through delete, 2 becomes 1 through accept, and 4 becomes
     * 0 through decline. Status 3 keeps 3 and leaves action null.
     */
    private void friend(int friendStatus) {
        String action = null;
        int nextFriendStatus = 0;

        switch (friendStatus) {
            case 0:
                nextFriendStatus = 3;
                action = ApiHelper.ACTION_FRIEND_ADD;
                break;

            case 1:
                nextFriendStatus = 0;
                action = ApiHelper.ACTION_FRIEND_DELETE;
                break;

            case 2:
                nextFriendStatus = 1;
                action = ApiHelper.ACTION_FRIEND_ACCEPT;
                break;

            case 3:
                nextFriendStatus = 3;
                break;

            // Decline.
            case 4:
                nextFriendStatus = 0;
                action = ApiHelper.ACTION_FRIEND_DECLINE;
                break;
        }

        // The lambda needs an effectively final copy, because nextFriendStatus is reassigned in
        // the switch.
        final int nextFriendStatusFinal = nextFriendStatus;
        // Button state changes only inside the callback handed to doApiAction, not before the
        // request is made.
        ApiHelper.doApiAction(getActivity(), action, mUserId, result -> setFriendStatus(nextFriendStatusFinal));
    }

    private void follow(boolean follow) {
        // The callback sets the state to the value just sent; a click with tag true follows, after
        // which the button offers unfollow and its tag becomes false.
        ApiHelper.doApiAction(getActivity(), follow ? ApiHelper.ACTION_FOLLOW : ApiHelper.ACTION_UNFOLLOW, mUserId, result -> setFollowing(follow));
    }

    private void addAvatarPhoto() {
        // Validation picks the path: normal uploads the file as it is, while compressable first
        // writes a compressed copy and confirms only if that succeeds.
        U.validatePhotoForUpload(avatarPhoto.getPhotoFile(), viewGeneralWrapper, new U.OnPhotoValidate() {
            public void normal() {
                confirmAvatarUpload();
            }

            public void compressable() {
                // The compressed target path is set on avatarPhoto before ImageCompress runs,
                // because the compressor writes to getCompressedPhotoFile().
                avatarPhoto.setCompressedFilePath(U.getTempFile(U.randomFileName()).getAbsolutePath());

                new ImageCompress(getActivity(), new ImageCompress.OnImageCompressListener() {
                    @Override public void onSuccess() {
                        confirmAvatarUpload();
                    }

                    @Override public void onError() {
                        U.addUnknownError(getView());
                    }
                }, avatarPhoto.getCompressedPhotoFile()).execute(avatarPhoto.getFilePath());
            }
        });
    }

    private void confirmAvatarUpload() {
        A.trackClickEvent("UserProfileAvatarUpload");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
        ImageView avatarPreview = new ImageView(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        avatarPreview.setLayoutParams(layoutParams);
        avatarPreview.setPadding(0, U.dp(16), 0, 0);

        alertDialogBuilder.setView(avatarPreview)
                .setTitle(R.string.photo_upload_avatar_confirm)
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> uploadAvatar())
                .setNegativeButton(R.string.no, null);
        alertDialogBuilder.show();

        int[] screenSize = U.getScreenSize(getActivity());
        // Side of the square preview: the smaller of screen width minus two U.dp(8) margins and
        // screen height. On a 1080x1920 screen where U.dp(8) is 24, that gives min(1032, 1920) =
        // 1032.
        int size = (int) (Math.min(screenSize[0] - (U.dp(8) * 2), screenSize[1]) * 1.0F);

        // Loaded into the dialog after it is shown. The preview is not written to Glide's disk
        // cache.
        Glide.with(getActivity())
                .load(avatarPhoto.getPhotoForUpload())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .override(size, size)
                .into(avatarPreview);
    }

    private void uploadAvatar() {
        File photoFile = avatarPhoto.getPhotoForUpload();

        // If the file to upload does not exist, the method returns without any request or message.
        if (photoFile.exists()) {
            RequestBody photo = RequestBody.create(ApiHelper.IMAGE_MIME_TYPE_DEFAULT, photoFile);

            // The listener reads photoResultCall at click time; the field is assigned below,
            // before onStart shows the dialog.
            DialogInterface.OnClickListener cancelListener = (dialog, which) -> photoResultCall.cancel();
            ProgressDialog progressDialog = U.createCancellableProgressActionLoading(getActivity(), cancelListener);
            // This client reports upload progress, which is fed straight into the progress dialog.
            photoResultCall = ApiService.getClientJackson(progress -> progressDialog.setProgress(progress)).uploadAvatar(ApiHelper.partString(Hoard.getUserToken()), photo);
            photoResultCall.enqueue(new Summon<Result>() {
                @Override public void onStart() {
                    progressDialog.show();
                }

                @Override public void onSuccess(Call<Result> call, Response<Result> response) {
                    new ResponseHandler(getActivity(), this, call, response) {
                        @Override public void onSuccess(Result result) {
                            // The result string is the new avatar path. It updates the shown
                            // thumbnail, the value stored in Hoard and the activity's user info,
                            // but only once a profile has loaded.
                            if (mUser != null) {
                                mUser.setAuthorAvatarPath(result.getResultString());
                                ImageUtils.avatarThumb(UserProfileFragment.this, Photo.avatarThumbMedium(mUser.getAuthorAvatarPath()), profileAvatar);
                                Hoard.setUserAvatar(mUser.getAuthorAvatarPath());
                                if (getBaseActivity() != null) getBaseActivity().setUserInfo();
                            }
                        }
                    };
                }

                @Override public void onFail(Call<Result> call, Throwable t) {
                    // A cancel from the progress dialog also ends here, so the network error is
                    // shown only for failures the user did not start.
                    if (!call.isCanceled()) U.addNetworkError(getView());
                }

                @Override public void onFinish() {
                    // onFinish dismisses the dialog after both success and failure.
                    U.dismissDialog(progressDialog);
                }
            });
        }
    }
}
