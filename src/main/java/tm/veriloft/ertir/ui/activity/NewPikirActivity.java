/*
 * Screen for writing a pikir from text plus photos and uploading both in one multipart request.
 * Photos come from share intents, a bottom-sheet picker, the camera or the gallery. Every source
 * ends in addImage, which queues one AddImageAction per photo on mActionQueue. Each action
 * validates the photo, compresses it if needed and adds it to itemAdapter, then lets the queue go
 * on. itemAdapter is the shared list that the horizontal drag-sortable RecyclerView shows and that
 * postPikir reads in order, with at most 20 photos. init runs only when a user token is stored.
 */
package tm.veriloft.ertir.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.helpers.ClickListenerHelper;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.android.IntentManager;
import tm.veriloft.ertir.interfaces.OnTitleClickedListener;
import tm.veriloft.ertir.model.NewPikirPhoto;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ApiService;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.rest.Summon;
import tm.veriloft.ertir.ui.widget.SimpleHorizontalDragCallback;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.ActionQueue;
import tm.veriloft.ertir.util.ImageCompress;
import tm.veriloft.ertir.util.PermissionUtil;
import tm.veriloft.ertir.util.U;

/**
 * ItemTouchCallback routes drag moves to itemTouchOnMove. OnTitleClickedListener routes title taps
 * to scrollUp once initViews has registered this activity.
 */
public class NewPikirActivity extends BaseActivity implements ItemTouchCallback, OnTitleClickedListener {

    @Bind(R.id.content) BottomSheetLayout bottomSheetLayout;
    @Bind(R.id.scrollView) NestedScrollView scrollView;
    @Bind(R.id.body) EditText pikirInput;
    @Bind(R.id.images) RecyclerView recyclerView;
    private SimpleHorizontalDragCallback touchCallback;
    FastItemAdapter<NewPikirPhoto> itemAdapter;
    private ItemTouchHelper touchHelper;
    /**
     * Created in init and runs AddImageAction items. Each action ends with
     * notifyActionDoneThenTryToPopNext on every outcome path, success or error.
     */
    private ActionQueue mActionQueue;
    /**
     * cameraTempFile is set just before the camera is launched, and onActivityResult reads it
     * back. tempFile is overwritten by each compression.
     */
    private File cameraTempFile, tempFile;
    /**
     * The upload in flight, kept so the progress dialog's cancel button can cancel it.
     */
    private Call<Result> resultCall;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_new_pikir;
    }

    @Override
    protected Boolean isChildActivity() {
        return true;
    }

    @Override
    protected String getActivityTag() {
        return "newPikir";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a token, views, adapter and queue are left unconfigured.
        if (Hoard.getUserToken() != null) {
            init();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker sheet, and only otherwise leaves the screen.
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored. A camera result uses the path stored before
        // capture, registers it with the gallery and then adds it.
        if (resultCode == RESULT_OK) {
            if (requestCode == U.RESULT_GALLERY) {
                addImage(intent.getData());
            } else if (requestCode == U.RESULT_CAMERA) {
                U.addMediaToGallery(this, cameraTempFile.getAbsolutePath());
                addImage(cameraTempFile);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_pikir, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two handled items; any other item falls back to the base class
        // result.
        boolean toReturn = true;
        switch (item.getItemId()) {
            case R.id.image:
                showImageAddSheet();
                break;
            case R.id.send:
                postPikir();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    private void init() {
        initViews();
        mActionQueue = new ActionQueue();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Share intents: text/plain fills the input, a single image is added directly, and
        // multiple images go through handleImages, which trims them to the limit. Other types are
        // ignored.
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    pikirInput.setText(sharedText);
                }
            } else if (type.startsWith("image/")) {
                if (Intent.ACTION_SEND.equals(action)) {
                    Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) {
                        addImage(imageUri);
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    handleImages(imageUris);
                }
            }
        }
    }

    private void initViews() {
        itemAdapter = new FastItemAdapter<>();
        // Horizontal, not reversed, so photos read left to right in upload order.
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemAdapter);
        // Tapping a photo opens its uri in an external viewer with a read grant, and returning
        // true consumes the click.
        itemAdapter.withOnClickListener((view, adapter, item, position) -> {
            A.trackClickEvent("NewPikirImageOpen");
            Intent openFile = new Intent();
            openFile.setDataAndType(item.getUri(), "image/*");
            openFile.setAction(Intent.ACTION_VIEW);
            openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(openFile);
            return true;
        });

        final ClickListenerHelper<NewPikirPhoto> clickListenerHelper = new ClickListenerHelper<>(itemAdapter);
        // Pre-create builds the holder from the item type. Post-create hooks a click on that
        // holder's imageDelete view, which removes the item at the clicked position.
        itemAdapter.withOnCreateViewHolderListener(new FastAdapter.OnCreateViewHolderListener() {
            @Override
            public RecyclerView.ViewHolder onPreCreateViewHolder(ViewGroup parent, int viewType) {
                return itemAdapter.getTypeInstance(viewType).getViewHolder(parent);
            }

            @Override
            public RecyclerView.ViewHolder onPostCreateViewHolder(RecyclerView.ViewHolder viewHolder) {
                clickListenerHelper.listen((NewPikirPhoto.ViewHolder) viewHolder, ((NewPikirPhoto.ViewHolder) viewHolder).imageDelete, (view, position, item) -> {
                    A.trackClickEvent("NewPikirImageDelete");
                    itemAdapter.remove(position);
                });
                return viewHolder;
            }
        });
        // The helper reports drags back to itemTouchOnMove through this activity.
        touchCallback = new SimpleHorizontalDragCallback(NewPikirActivity.this);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        onTitleClickedListeners.add(this);
    }

    private void showImageAddSheet() {
        // The 20-photo limit is checked here, in handleImages, and again in doneSuccess. The last
        // check exists because queued photos finish later.
        if (itemAdapter.getAdapterItems().size() >= 20) {
            U.addError(getContentView(), R.string.pikir_new_error_photos_limit);
        } else {
            U.hideKeyboard(pikirInput);
            // The sheet is built and shown only after PermissionUtil grants the needed permission.
            PermissionUtil.runIfGranted(NewPikirActivity.this, bottomSheetLayout, Observable.just(() -> {
                // The picker offers camera and gallery tiles plus at most 60 image tiles, whose
                // thumbnails Glide loads center-cropped.
                ImagePickerSheetView sheetView = new ImagePickerSheetView.Builder(getActivity())
                        .setMaxItems(60)
                        .setShowCameraOption(true)
                        .setShowPickerOption(true)
                        .setImageProvider((imageView, imageUri, size) ->
                                Glide.with(getActivity())
                                        .load(imageUri)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(imageView))
                        .setOnTileSelectedListener(selectedTile -> {
                            // The sheet is dismissed before the tile is handled. The camera path
                            // gets a new file per capture, stored before the intent starts so
                            // onActivityResult can find it.
                            bottomSheetLayout.dismissSheet();
                            if (selectedTile.isCameraTile()) {
                                A.trackClickEvent("NewPikirAddCameraImage");
                                PermissionUtil.runIfGranted(getActivity(), getContentView(), Observable.just(() -> {
                                    cameraTempFile = U.generatePicturePath();
                                    U.imageCapture(getActivity(), cameraTempFile);
                                }));
                            } else if (selectedTile.isPickerTile()) {
                                A.trackClickEvent("NewPikirAddGalleryImage");
                                U.imageChoose(getActivity());
                            } else if (selectedTile.isImageTile()) {
                                addImage(selectedTile.getImageUri());
                            }
                        })
                        .setTitle(R.string.photo_upload_type)
                        .create();
                bottomSheetLayout.showWithSheetView(sheetView);
            }));
        }
    }

    /**
     * Every add path lands here. Photos are queued in list order, one action each, after a
     * permission check.
     */
    private void addImage(ArrayList<NewPikirPhoto> photos) {
        PermissionUtil.runIfGranted(NewPikirActivity.this, getContentView(), Observable.just(() -> {
            for (NewPikirPhoto photo : photos) {
                mActionQueue.add(new AddImageAction(photo));
            }
        }));
    }

    private void addImage(Uri uri) {
        ArrayList<NewPikirPhoto> photos = new ArrayList<>();
        photos.add(new NewPikirPhoto(this, uri));
        addImage(photos);
    }

    private void addImage(File photoFile) {
        ArrayList<NewPikirPhoto> photos = new ArrayList<>();
        photos.add(new NewPikirPhoto(this, photoFile));
        addImage(photos);
    }

    private void postPikir() {
        A.trackClickEvent("NewPikirPost");
        String pikirText = pikirInput.getText().toString();
        // Posting needs at least one photo or non-blank text, so "   " with no photos is rejected.
        if (itemAdapter.getAdapterItems().size() == 0 && pikirText.trim().length() < 1) {
            U.addError(getContentView(), R.string.pikir_new_error_empty);
        } else {
            boolean hasImages = false;
            HashMap<String, RequestBody> requestBodyMap = new HashMap<>();
            // Photos whose upload file no longer exists are skipped. The index keeps list order,
            // so a skipped photo leaves a gap such as image_0 then image_2.
            for (int i = 0; i < itemAdapter.getAdapterItems().size(); i++) {
                NewPikirPhoto newPikirPhoto = itemAdapter.getAdapterItems().get(i);
                File uploadFile = newPikirPhoto.getPhotoForUpload();
                if (uploadFile.exists()) {
                    // For i = 0 and file a.jpg the key becomes image_0"; filename="a.jpg, which
                    // closes the name quote and opens the filename one.
                    RequestBody requestFile = RequestBody.create(ApiHelper.IMAGE_MIME_TYPE_DEFAULT, uploadFile);
                    // the part name also carries the file name for the multipart header
                    requestBodyMap.put(String.format(Locale.US, "image_%s\"; filename=\"%s", i, uploadFile.getName()), requestFile);
                    hasImages = true;
                }
            }
            // Cancelling cancels resultCall; onFail then sees isCanceled and shows no network
            // error.
            DialogInterface.OnClickListener cancelListener = (dialogInterface, i) -> resultCall.cancel();
            ProgressDialog progressDialog;
            // With images, a dialog with a progress bar is used, fed by the client's progress
            // callback through setProgress.
            if (hasImages) {
                progressDialog = U.createCancellableProgressActionLoading(this, cancelListener);
            } else {
                progressDialog = U.createCancellableActionLoading(this, cancelListener);
            }
            // Token and text are sent as string parts next to the image map.
            resultCall = ApiService.getClientJackson(progressDialog::setProgress).pikirlerPost(
                    ApiHelper.partString(Hoard.getUserToken()),
                    ApiHelper.partString(pikirText),
                    requestBodyMap
            );
            // onStart shows the dialog and onFinish dismisses it, so it closes on success and
            // failure alike.
            resultCall.enqueue(new Summon<Result>() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onSuccess(Call<Result> call, final Response<Result> response) {
                    new ResponseHandler(NewPikirActivity.this.getActivity(), this, call, response) {
                        @Override
                        public void onSuccess(Result body) {
                            // On success, temp files are cleared on a background thread, the pikir
                            // list opens with clear-top, and this screen finishes.
                            new Thread(() -> U.clearTempFiles()).start();
                            IntentManager.with(NewPikirActivity.this).openPikirlerAllWithClearTop();
                            NewPikirActivity.this.finish();
                        }

                        @Override
                        public void onUnknownError(Result body) {
                            U.addUnknownError(NewPikirActivity.this.getContentView());
                        }
                    };
                }

                @Override
                public void onFail(Call<Result> call, Throwable error) {
                    // A user-cancelled call fails silently.
                    if (!call.isCanceled()) {
                        U.addNetworkError(NewPikirActivity.this.getContentView());
                    }
                }

                @Override
                public void onFinish() {
                    U.dismissDialog(progressDialog);
                }
            });
        }
    }

    private void handleImages(ArrayList<Uri> imageUris) {
        if (imageUris != null) {
            // Example: 5 photos held and 18 shared gives 23, at least 21, so the loop removes
            // indices 17, 16 and 15, leaving 15 for a total of 20. The count covers only photos
            // already added, not ones still queued.
            if (imageUris.size() + itemAdapter.getAdapterItems().size() >= 21) {
                U.showCenteredToast(this, R.string.pikir_new_error_photos_limit);
                for (int i = imageUris.size() - 1; i >= 20 - itemAdapter.getAdapterItems().size(); i--) {
                    imageUris.remove(i);
                }
            }
            for (int i = 0; i < imageUris.size(); i++) {
                // Null entries in the shared list are skipped.
                if (imageUris.get(i) != null) {
                    addImage(imageUris.get(i));
                }
            }
        }
    }

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        // Swaps the two entries in the backing list, then tells the adapter about the move so the
        // views follow.
        Collections.swap(itemAdapter.getAdapterItems(), oldPosition, newPosition);
        itemAdapter.notifyAdapterItemMoved(oldPosition, newPosition);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes temp files, including compressed copies, when the screen is destroyed.
        U.clearTempFiles();
        super.onDestroy();
    }

    @Override
    public void scrollUp() {
        // Jumps the form back to the top when the title is tapped.
        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Processes one photo inside the queue. U.validatePhotoForUpload reports one of four outcomes.
     * normal adds the photo as is, and compressable adds it after writing a compressed copy.
     * tooBig and notFound drop it. Every outcome reaches doneSuccess or doneError.
     */
    public class AddImageAction extends ActionQueue.Action<NewPikirPhoto> {

        public AddImageAction(NewPikirPhoto item) {
            super(item);
        }

        @Override
        public void onAction() {
            final File photoFile = getItem().getPhotoFile();
            U.validatePhotoForUpload(photoFile, getContentView(), new U.OnPhotoValidate() {
                @Override
                public void normal() {
                    doneSuccess();
                }

                @Override
                public void compressable() {
                    // A fresh random temp file is the compression target. On success its path is
                    // recorded on the photo through setCompressedFilePath.
                    tempFile = U.getTempFile(U.randomFileName());
                    new ImageCompress(NewPikirActivity.this, new ImageCompress.OnImageCompressListener() {
                        @Override
                        public void onSuccess() {
                            getItem().setCompressedFilePath(tempFile.getAbsolutePath());
                            doneSuccess();
                        }

                        @Override
                        public void onError() {
                            U.addUnknownError(getContentView());
                            AddImageAction.this.doneError();
                        }
                    }, tempFile).execute(photoFile.getAbsolutePath());
                }

                @Override
                public void tooBig() {
                    doneError();
                }

                @Override
                public void notFound() {
                    doneError();
                }
            });
        }

        public void doneSuccess() {
            // The limit is checked again when the action completes, since the list may have filled
            // while this photo waited in the queue.
            if (itemAdapter.getAdapterItems().size() >= 20) {
                U.addError(getContentView(), R.string.pikir_new_error_photos_limit);
            } else {
                itemAdapter.add(getItem());
            }
            // Always runs, even when the photo was refused, so the queue never stalls.
            mActionQueue.notifyActionDoneThenTryToPopNext();
        }

        public void doneError() {
            mActionQueue.notifyActionDoneThenTryToPopNext();
        }
    }
}
