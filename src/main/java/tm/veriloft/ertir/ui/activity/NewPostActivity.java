/*
 * Lets a signed-in user write a blog post with a title, an HTML body that can hold images and
 * links, and one of 18 categories, then sends it to the server. After each 500 ms pause in typing,
 * the title and body are autosaved through Hoard, and they are restored the next time the screen
 * opens. A plain-text share fills the body instead of the restored draft. Camera or gallery photos
 * are validated, compressed when needed and uploaded, and the returned source is inserted into the
 * body as an img tag. A successful post clears the draft, opens the new blog and closes the
 * screen.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.ListItem;
import tm.veriloft.ertir.model.Photo;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.adapter.SimpleAdapter;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.ImageCompress;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.StyleCallback;
import tm.veriloft.ertir.util.U;
import tm.veriloft.ertir.util.glide.GlideImageGetter;
import tm.veriloft.ertir.util.rx.TextViewChangedObserver;
import tm.veriloft.ertir.util.rx.TextViewTextChangeEventOnSubscribe;

public class NewPostActivity extends BaseActivity implements OnTitleClickedListener
{

    /**
     * Bound by the generated view binder. All three must be bound before init runs, because
     * initViews attaches the image getter, style callback, adapter and text watchers to them.
     */
    @Bind(R.id.title) EditText blogTitle;
    @Bind(R.id.body) EditText blogBody;
    @Bind(R.id.category) Spinner blogCategory;

    /**
     * Holds categories with ids 1 through 18 in that order, so index p always has id p + 1. The
     * spinner's adapter reads from this list.
     */
    private ArrayList<ListItem> categoryList;
    private SimpleAdapter mCategoryAdapter;

    /**
     * Images
     */

    private GlideImageGetter imageGetter;
    /**
     * Holds the photo being prepared or uploaded. Before the camera starts, its target path is
     * stored here. A gallery result replaces the whole object with one built from the returned
     * Uri.
     */
    private Photo tempPhoto = new Photo();

    /**
     * Others
     */

    private Subscription bodyAutoSaveSubscription;
    /**
     * Kept so that a successful post can stop both autosaves before the draft is cleared.
     */
    private Subscription titleAutoSaveSubscription;
    private Observable<String> titleAutoSaveObservable;

    /**
     * Kept in a field rather than a local variable, so the cancel listener reads the call when the
     * user clicks, even though the listener is built before the call is assigned.
     */
    private Call<Result> photoResultCall;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_new_post;
    }

    @Override
    protected Boolean isChildActivity() {
        return true;
    }

    @Override
    protected String getActivityTag() {
        return "newPost";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored user token, init is skipped. No category list, image getter or autosave
        // is set up, and no draft is restored.
        if (Hoard.getUserToken() != null) {
            init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == U.RESULT_GALLERY) {
                tempPhoto = new Photo(data.getData());
                preparePhoto();
            } else if (requestCode == U.RESULT_CAMERA) {
                // The camera wrote to the path already stored on tempPhoto, so that same object is
                // prepared.
                preparePhoto();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_post, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send case never sets this, whether it posts or stops at validation, so the send item
        // is also passed to the superclass handler.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.image:
                A.trackClickEvent("NewPostAddImage");

                String[] uploadTypes = {
                        getString(R.string.photo_upload_type_camera),
                        getString(R.string.photo_upload_type_gallery)
                };
                AlertDialog.Builder alertDialogBuilderImage = new AlertDialog.Builder(this, R.style.AppDialog);
                alertDialogBuilderImage.setTitle(R.string.photo_upload_type);

                // The item index follows the uploadTypes array: 0 is the camera and 1 is the
                // gallery. The action is wrapped in an Observable and handed to
                // PermissionUtil.runIfGranted.
                alertDialogBuilderImage.setItems(uploadTypes, (dialog, choose) -> PermissionUtil.runIfGranted(getActivity(), getContentView(), Observable.just(() -> {
                    if (choose == 0) {
                        File newPictureFile = U.generatePicturePath();
                        // If no picture path can be generated, nothing happens. The path is saved
                        // before the camera launches so that onActivityResult can find the file.
                        if (newPictureFile != null) {
                            tempPhoto.setFilePath(newPictureFile.getAbsolutePath());

                            U.imageCapture(NewPostActivity.this, newPictureFile);
                        }
                    } else if (choose == 1) {
                        U.imageChoose(NewPostActivity.this);
                    }
                })));

                alertDialogBuilderImage.show();

                result = true;
                break;
            case R.id.link:
                A.trackClickEvent("NewPostAddLink");
                U.createLinkAddDialog(this, blogBody, imageGetter, null);
                result = true;

                break;
            case R.id.send:
                A.trackClickEvent("NewPostSend");

                String title = blogTitle.getText().toString();
                String body = blogBody.getText().toString();
                // Splits on single spaces, so each extra space in a run adds an empty entry to the
                // count, and a body with no spaces counts as one word.
                String[] words = body.split(" ");
                // The checks run in a fixed order: title, then body, then word count. The first
                // one that fails shows its message, and the post is not sent.
                if (title.length() <= 0) {
                    U.addError(getContentView(), R.string.blog_new_error_empty_title);
                    break;
                }
                if (body.length() <= 0) {
                    U.addError(getContentView(), R.string.blog_new_error_empty_body);
                    break;
                }

                // For example, a body of 24 words separated by single spaces shows the
                // minimum-length error with 24 filled in. Twenty-five or more words pass.
                if (words.length < 25) {
                    U.addError(getContentView(), String.format(getString(R.string.blog_new_error_body_min), words.length));
                    break;
                }

                // The category id is the spinner position plus one, because the list is built from
                // id 1. pureHtmlBody has already unescaped the body once.
                postBlog(title, pureHtmlBody(true), categoryList.get(blogCategory.getSelectedItemPosition()).getId());
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * ############################################
     * ############ Initialisation stuff ##########
     * ############################################
     */

    private void init() {
        // initViews must run first, because restoring the body renders through imageGetter, and
        // initViews creates it.
        initViews();

        // Share intent
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Handle share
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Any ACTION_SEND with a type skips the draft restore. Only a non-null text/plain
            // extra fills the body, so a share of another type leaves both fields empty.
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    blogBody.setText(sharedText);
                }
            }
        } else {
            // The body is restored as HTML, so saved img tags render through imageGetter again.
            if (Hoard.getNewPostAutosaveBody() != null) {
                U.appendAndRenderHtml(blogBody, Hoard.getNewPostAutosaveBody(), imageGetter, false);
            }

            if (Hoard.getNewPostAutosaveTitle() != null) {
                blogTitle.setText(Hoard.getNewPostAutosaveTitle());
            }
        }
    }

    private void initViews() {
        imageGetter = new GlideImageGetter(this, blogBody);
        blogBody.setCustomSelectionActionModeCallback(new StyleCallback(blogBody));

        categoryList = new ArrayList<>();
        // Builds ids 1 to 18 inclusive, each named by Config.getCategoryName.
        for (int i = 1; i <= 18; i++) {
            categoryList.add(new ListItem(Config.getCategoryName(i), i));
        }
        mCategoryAdapter = new SimpleAdapter(this, categoryList);
        blogCategory.setAdapter(mCategoryAdapter);

        // Only text that stays unchanged for 500 ms is saved. Debounce emits on another scheduler,
        // so the result is moved to the main thread before it is written to Hoard.
        titleAutoSaveSubscription = Observable.create(new TextViewTextChangeEventOnSubscribe(blogTitle))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TextViewChangedObserver() {
                    @Override
                    public void onText(String string) {
                        Logger.d("textViewTextChangeEventBody = %s", string);

                        Hoard.setNewPostAutosaveTitle(string);
                    }
                });

        bodyAutoSaveSubscription = Observable.create(new TextViewTextChangeEventOnSubscribe(blogBody))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TextViewChangedObserver() {
                    @Override
                    public void onText(String string) {
                        // For example, "a<br>\nb\n" is saved as "a<br>b", and "a\nb" is saved as
                        // "a<br><br>b".
                        Logger.d("textViewTextChangeEventBody = %s", string);

                        // The body is stored as HTML rather than the raw string, so the restore
                        // step can re-render images through imageGetter. Its breaks are kept as <br>
                        // alone, as the restore turns each "\n" into one more.
                        Hoard.setNewPostAutosaveBody(pureHtmlBody(false).replace("<br>\n", "<br>").replaceAll("\n$", "").replace("\n", "<br><br>"));
                    }
                });
        // Registers this screen so that title clicks reach scrollUp.
        onTitleClickedListeners.add(this);
    }

    /**
     * ############################################
     * ############### API calls stuff ############
     * ############################################
     */

    private void postBlog(String blogTitle, String blogBody, int blogCategory) {
        // The call is created before the dialog so the dialog's cancel action can capture it.
        Call<Result> resultCall = ApiService.getClientJackson().postBlog(Hoard.getUserToken(), blogCategory, blogTitle, blogBody);

        ProgressDialog progressDialog = U.createCancellableActionLoading(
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
                // onLimitError only shows the post-limit message. The draft, the autosaves and the
                // screen stay as they are.
                new ResponseHandler(NewPostActivity.this.getActivity(), this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        // The autosaved draft is cleared only after the server accepts the post,
                        // with the autosaves ended so a pending one can't write it back.
                        // Then the new blog opens and this screen closes.
                        titleAutoSaveSubscription.unsubscribe();
                        bodyAutoSaveSubscription.unsubscribe();
                        Hoard.resetAutoSavedPost();

                        IntentManager.with(NewPostActivity.this).openBlog(result.getResultId(), true, 0);

                        NewPostActivity.this.finish();
                    }

                    @Override
                    public void onLimitError(Result result) {
                        U.addError(getContentView(), R.string.blog_new_error_limit);
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                // Cancelling from the dialog also ends up here, so the network error is shown only
                // for calls that were not cancelled.
                if (!call.isCanceled()) {
                    U.addNetworkError(getContentView());
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog that onStart showed.
                U.dismissDialog(progressDialog);
            }
        });
    }

    /**
     * ############################################
     * ############## Image upload stuff ##########
     * ############################################
     */

    private void preparePhoto() {
        // Validation picks a path. In the normal case the file is uploaded as is. In the
        // compressable case, a compressed copy is first written to a temp file with a random name,
        // and the upload runs only if compression succeeds. A failed compression shows an unknown
        // error and uploads nothing.
        U.validatePhotoForUpload(tempPhoto.getPhotoFile(), getContentView(), new U.OnPhotoValidate() {
            @Override
            public void normal() {
                uploadImage();
            }

            @Override
            public void compressable() {
                tempPhoto.setCompressedFilePath(U.getTempFile(U.randomFileName()).getAbsolutePath());

                ImageCompress imageCompress = new ImageCompress(NewPostActivity.this.getActivity(), new ImageCompress.OnImageCompressListener() {
                    @Override
                    public void onSuccess() {
                        uploadImage();
                    }

                    @Override
                    public void onError() {
                        U.addUnknownError(getContentView());
                    }
                }, tempPhoto.getCompressedPhotoFile());

                imageCompress.execute(tempPhoto.getFilePath());
            }
        });
    }

    private void uploadImage() {
        // If the file does not exist, the method ends here with no upload and no message.
        File photoFile = tempPhoto.getPhotoForUpload();
        if (photoFile.exists()) {
            RequestBody photo = RequestBody.create(ApiHelper.IMAGE_MIME_TYPE_DEFAULT, photoFile);

            DialogInterface.OnClickListener cancelListener = (dialog, which) -> photoResultCall.cancel();
            ProgressDialog progressDialog = U.createCancellableProgressActionLoading(getActivity(), cancelListener);

            // The upload client is given the dialog's setProgress as its progress callback, so the
            // dialog follows the photo upload.
            photoResultCall = ApiService.getClientJackson(progressDialog::setProgress)
                    .imageUpload(ApiHelper.partString(Hoard.getUserToken()), photo);

            photoResultCall.enqueue(new Summon<Result>() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onSuccess(Call<Result> call, Response<Result> response) {
                    new ResponseHandler(NewPostActivity.this.getActivity(), this, call, response) {
                        @Override
                        public void onSuccess(Result result) {
                            // Uses the returned string as the image source and adds a trailing
                            // newline. It is rendered through imageGetter so the picture shows
                            // inside the body.
                            U.appendAndRenderHtml(blogBody, "<img src=\"" + result.getResultString() + "\"/>\n", imageGetter, true);
                        }
                    };
                }

                @Override
                public void onFail(Call<Result> call, Throwable t) {
                    if (!call.isCanceled()) {
                        U.addNetworkError(getContentView());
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
     * ############################################
     * ############### Some weird shit ############
     * ############################################
     */

    private String escapeShits(String string) {
        // Removes the exact left-to-right paragraph tags and underline tags, and keeps all other
        // markup. For example, "<p dir=\"ltr\">Hi <u>you</u></p>" becomes "Hi you".
        return string.replace("<p dir=\"ltr\">", "")
                .replace("</p>", "")
                .replace("<u>", "")
                .replace("</u>", "");
    }

    private String pureHtmlBody(boolean duplicateNewLines) {
        // Converts the body's spans to HTML, then escapeShits strips its wrappers and
        // unescapeHtml4 turns entities such as &amp; back into characters. With duplicateNewLines,
        // each <br> becomes two, so "a<br>b" becomes "a<br><br>b". Sending passes true and
        // autosave passes false.
        String bodyDecoded = escapeShits(Html.toHtml(blogBody.getText()));
        if (duplicateNewLines) {
            return StringEscapeUtils.unescapeHtml4(bodyDecoded).replaceAll("<br>", "<br><br>");
        } else {
            return StringEscapeUtils.unescapeHtml4(bodyDecoded);
        }
    }

    @Override
    public void scrollUp() {
        // The field is null until the view binder sets it, and null again after unbind, so a title
        // click at those times does nothing.
        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Refed views
     */
    @Bind(R.id.scrollView) NestedScrollView scrollView;
}
