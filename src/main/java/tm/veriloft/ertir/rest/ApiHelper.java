/*
 * Wraps the Retrofit endpoints with helpers that build requests, URL builders for media and
 * avatars, and upload size checks. The action helpers follow one pattern. They build the call with
 * the stored user token and create a progress dialog. They then enqueue a Summon whose onStart
 * shows the dialog, whose onSuccess hands the response to a ResponseHandler that forwards the
 * Result to an optional listener, whose onFail shows a network error and whose onFinish dismisses
 * the dialog. The many doApiAction overloads fill in defaults and funnel into the single version
 * that takes a Context.
 */
package tm.veriloft.ertir.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.android.Hoard;
import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.util.U;

public class ApiHelper {

    /**
     * True only for a 2xx HTTP status with a decoded body. A reply carrying an error code still
     * counts, so callers inspect the Result itself.
     */
    public static boolean isSuccess(Response<Result> response) {
        return response.isSuccessful() && response.body() != null;
    }

    public static RequestBody partString(String partString) {
        return RequestBody.create(
                MediaType.parse("multipart/form-data"), partString);
    }

    /**
     * Returns without sending anything when context is null or U.isDestroyed reports the activity
     * destroyed. A context that is not an Activity gets no dialog and no error message, and
     * progressDialog stays null for it. That is why every later use of the dialog is guarded by
     * isActivity.
     */
    public static void doApiAction(Context context, String action_type, String value,
                                   @Nullable String extra_value, boolean cancellable,
                                   @Nullable final ResponseHandler.OnSuccessListener onSuccessListener) {
        if (context == null) return;
        final boolean isActivity = context instanceof Activity;
        if (isActivity && U.isDestroyed((Activity) context)) return;
        final ProgressDialog progressDialog;
        // The call is built before the dialog so that the cancellable dialog's button listener can
        // capture it and cancel the request.
        final Call<Result> resultCall = ApiService.getClientJackson()
                .action(Hoard.getUserToken(), action_type, value, extra_value);
        if (!isActivity) {
            progressDialog = null;
        } else {
            if (cancellable) {
                progressDialog = U.createCancellableActionLoading(context, (dialog, which) -> resultCall.cancel());
            } else {
                progressDialog = U.createActionLoading(context);
            }
        }
        final Summon<Result> responseSummon = new Summon<Result>() {
            @Override
            public void onStart() {
                if (isActivity) progressDialog.show();
            }

            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                // Only the onSuccess override of this ResponseHandler subclass reaches the
                // caller's listener, and a null listener is simply skipped.
                new ResponseHandler(context, this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(result);
                        }
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                // No network error is shown for a cancelled call, and no view is touched once the
                // activity is gone.
                if (!call.isCanceled() && isActivity && U.notDestroyed((Activity) context)) {
                    U.addNetworkError(((Activity) context).findViewById(android.R.id.content));
                }
            }

            @Override
            public void onFinish() {
                // The dialog is dismissed only while it is still showing and its activity is still
                // alive.
                if (isActivity && progressDialog.isShowing() && U.notDestroyed((Activity) context)) {
                    U.dismissDialog(progressDialog);
                }
            }
        };
        resultCall.enqueue(responseSummon);
    }

    /**
     * The overloads below fill in null for extra_value, false for cancellable, or String.valueOf
     * for a numeric value. For example, doApiAction(activity, ACTION_LIKE, 42L, listener) ends up
     * sending action type like with value "42", no extra_value, and no cancel option.
     */
    public static void doApiAction(Activity activity, String action_type, String value, boolean cancellable,
                                   @Nullable ResponseHandler.OnSuccessListener onSuccessListener) {
        doApiAction(activity, action_type, value, null, cancellable, onSuccessListener);
    }

    public static void doApiAction(Activity activity, String action_type, long value, String extra_value,
                                   boolean cancellable,
                                   @Nullable ResponseHandler.OnSuccessListener onSuccessListener) {
        doApiAction(activity, action_type, String.valueOf(value), extra_value, cancellable, onSuccessListener);
    }

    public static void doApiAction(Activity activity, String action_type, long value, boolean cancellable,
                                   @Nullable ResponseHandler.OnSuccessListener onSuccessListener) {
        doApiAction(activity, action_type, value, null, cancellable, onSuccessListener);
    }

    public static void doApiAction(Activity activity, String action_type, String value,
                                   @Nullable ResponseHandler.OnSuccessListener onSuccessListener) {
        doApiAction(activity, action_type, value, null, false, onSuccessListener);
    }

    public static void doApiAction(Activity activity, String action_type, long value, String extra_value,
                                   @Nullable ResponseHandler.OnSuccessListener onSuccessListener) {
        doApiAction(activity, action_type, String.valueOf(value), extra_value, false, onSuccessListener);
    }

    /**
     * This passes through the long, String, boolean overload, which turns blog_id into text before
     * reaching the main version.
     */
    public static void doApiAction(Activity activity, String action_type, long blog_id,
                                   @Nullable ResponseHandler.OnSuccessListener onSuccessListener) {
        doApiAction(activity, action_type, blog_id, null, false, onSuccessListener);
    }

    /**
     * Follows the same flow as a non-cancellable doApiAction for an Activity, deleting the pikir
     * with this id through pikirlerDelete. Its callbacks use the dialog and activity directly,
     * without the isActivity, showing and destroyed checks made there.
     */
    public static void deletePikir(final Activity activity, long id, final ResponseHandler.OnSuccessListener onSuccessListener) {
        final ProgressDialog progressDialog = U.createActionLoading(activity);
        final Call<Result> resultCall = ApiService.getClientJackson()
                .pikirlerDelete(Hoard.getUserToken(), id);
        final Summon<Result> responseSummon = new Summon<Result>() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                new ResponseHandler(activity, this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(result);
                        }
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                // Uses the Activity overload of addNetworkError rather than passing a content
                // view.
                U.addNetworkError(activity);
            }

            @Override
            public void onFinish() {
                U.dismissDialog(progressDialog);
            }
        };
        resultCall.enqueue(responseSummon);
    }

    public static String getMediaUrl(String fileName) {
        return getMediaUrl(fileName, 0, 0);
    }

    /**
     * Negative sizes are clamped to 0. When both sizes are 0 the file name is appended directly,
     * and otherwise a thumb.php query is built. For example, width 200 and height -5 give
     * thumb.php?w=200&h=0&src= followed by the file name.
     */
    public static String getMediaUrl(String fileName, int width, int height) {
        if (width < 0) width = 0;
        if (height < 0) height = 0;
        return (width == 0 && height == 0) ?
                Config.serverPath("media/", "https://media.app.example/") + fileName :
                Config.serverPath("media/", "https://media.app.example/") +
                        String.format("thumb.php?w=%s&h=%s&src=%s", width, height, fileName);
    }

    /**
     * Same size rules as getMediaUrl, built under the avatars path instead.
     */
    public static String getAvatarUrl(String fileName, int width, int height) {
        if (width < 0) width = 0;
        if (height < 0) height = 0;
        return (width == 0 && height == 0) ?
                Config.serverPath("avatars/", "https://app.example/avatars/") + fileName :
                Config.serverPath("avatars/", "https://app.example/avatars/") +
                        String.format("thumb.php?w=%s&h=%s&src=%s", width, height, fileName);
    }

    public static String getAvatarUrl(String fileName) {
        return getAvatarUrl(fileName, 0, 0);
    }

    /**
     * Compares whole kilobytes, rounded down, against Config.MAX_IMAGE_UPLOAD_SIZE. A file that
     * does not exist is never uploadable.
     */
    public static boolean isPhotoSizeUploadable(File photo) {
        return photo.exists() && (Integer.parseInt(String.valueOf(photo.length() / 1024)) < Config.MAX_IMAGE_UPLOAD_SIZE);
    }

    /**
     * The limit here is fixed at 1024 KB. 1,048,575 bytes is 1023 KB and passes, while 1,048,576
     * bytes is 1024 KB and fails.
     */
    public static boolean isPhotoSizeNormal(File photo) {
        return photo.exists() && Integer.parseInt(String.valueOf(photo.length() / 1024)) < 1024;
    }

    /**
     * Mirrors deletePikir for a pikir comment, calling pikirlerDeleteComment with the same dialog
     * and error handling.
     */
    public static void deletePikirComment(final Activity activity, long id, final ResponseHandler.OnSuccessListener onSuccessListener) {
        final ProgressDialog progressDialog = U.createActionLoading(activity);
        final Call<Result> resultCall = ApiService.getClientJackson()
                .pikirlerDeleteComment(Hoard.getUserToken(), id);
        final Summon<Result> responseSummon = new Summon<Result>() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onSuccess(Call<Result> call, Response<Result> response) {
                new ResponseHandler(activity, this, call, response) {
                    @Override
                    public void onSuccess(Result result) {
                        if (onSuccessListener != null) {
                            onSuccessListener.onSuccess(result);
                        }
                    }
                };
            }

            @Override
            public void onFail(Call<Result> call, Throwable t) {
                U.addNetworkError(activity);
            }

            @Override
            public void onFinish() {
                U.dismissDialog(progressDialog);
            }
        };
        resultCall.enqueue(responseSummon);
    }

    /**
     * Generic binary media type offered for image RequestBody parts.
     */
    public static MediaType IMAGE_MIME_TYPE_DEFAULT = MediaType.parse("application/octet-stream");
    /**
     * These strings are sent as action_type through doApiAction to the action endpoint.
     */
    public static String ACTION_LIKE = "like";
    public static String ACTION_DISLIKE = "dislike";
    public static String ACTION_ADD_TO_NOTES = "addToNotes";
    public static String ACTION_REMOVE_FROM_NOTES = "removeFromNotes";
    public static String ACTION_FOLLOW = "follow";
    public static String ACTION_UNFOLLOW = "unfollow";
    public static String ACTION_SHARE = "share";
    public static String ACTION_FRIEND_ADD = "addFriend";
    public static String ACTION_FRIEND_DELETE = "deleteFriend";
    public static String ACTION_FRIEND_ACCEPT = "approveFriend";
    public static String ACTION_FRIEND_DECLINE = "declineFriend";
    public static String ACTION_COMMENT_LIKE = "likeComment";
    public static String ACTION_COMMENT_DISLIKE = "dislikeComment";
    public static String ACTION_COMMENT_SUPER = "setSuper";
    public static String ACTION_BLOG_DELETE = "delete_blog";
    public static String ACTION_COMMENT_DELETE = "delete_comment";
    public static String ACTION_REGISTER_DEVICE = "registerDevice";
    public static String ACTION_UNREGISTER_DEVICE = "unregisterDevice";
}
