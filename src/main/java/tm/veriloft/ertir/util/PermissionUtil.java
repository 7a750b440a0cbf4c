/*
 * Gates storage work behind runtime storage permissions using RxPermissions. Each value emitted by
 * the caller's observable triggers a permission request, and zip pairs that value with the answer.
 * runIfGranted runs a Runnable when permission is granted; otherwise it logs the denial and shows
 * a storage error. downloadImage starts DownloadImageTask when permission is granted. The task
 * fetches the image through Glide in the background, copies it to external storage, adds it to the
 * gallery, and then posts a notification with view and share actions on the main thread.
 */
package tm.veriloft.ertir.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.crash.FirebaseCrash;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.Arrays;

import rx.Observable;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.util.glide.ImageUtils;

public class PermissionUtil {
    /**
     * A shared static field, rebuilt by init at the start of each public entry point before it is
     * used.
     */
    private static String[] permissions;

    private static void init() {
        // READ_EXTERNAL_STORAGE exists only from API 16 (Jelly Bean), so older devices ask for
        // write permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    /**
     * On denial, the error goes through U.addError on rootView when one is given; otherwise it
     * appears as a centered toast.
     */
    public static void runIfGranted(Activity activity, View rootView, Observable<Runnable> observable) {
        PermissionUtil.init();
        // Each emission triggers a permission request, and its Runnable is paired with that
        // request's answer, so it runs once, on a grant.
        Observable.zip(observable, RxPermissions.getInstance(activity).request(observable, permissions), Pair::create)
                .subscribe(grant -> {
                    if (grant.second) {
                        // The exception is caught here because the subscription has no error
                        // handler, so a throw from the Runnable would otherwise become an
                        // unhandled Rx error.
                        try {
                            grant.first.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        A.trackErrorEvent("Permissions", Arrays.toString(permissions) + " not granted");
                        if (rootView != null) {
                            U.addError(rootView, R.string.error_permission_storage);
                        } else {
                            U.showCenteredToast(activity, R.string.error_permission_storage);
                        }
                    }
                });
    }

    /**
     * Emits image URLs. On denial the event is only tracked; no message is shown to the user,
     * unlike runIfGranted.
     */
    public static void downloadImage(Activity activity, Observable<String> observable) {
        PermissionUtil.init();
        Observable.zip(observable, RxPermissions.getInstance(activity).request(observable, permissions), Pair::create)
                .subscribe(grant -> {
                    if (grant.second) {
                        try {
                            A.trackUIEvent("ViewImageDownload", grant.first);
                            // A new task is started for each granted URL, and it holds the
                            // activity as its context until it finishes.
                            new PermissionUtil.DownloadImageTask(activity).execute(grant.first);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        A.trackErrorEvent("Permissions", Arrays.toString(permissions) + " not granted");
                    }
                });
    }

    /**
     * Only the first URL passed to execute is used. A null result means the download failed and no
     * notification is posted.
     */
    public static class DownloadImageTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public DownloadImageTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, so the toast appears whether or not the
            // download later succeeds.
            U.showCenteredToast(R.string.photo_downloading);
        }

        @Override
        protected File doInBackground(String... params) {
            final String url = params[0];
            File result = null;

            try {
                Uri uri = Uri.parse(url);
                // A URL ending in "/img/a.jpg" gives "a.jpg", and any query string is dropped. A
                // URL with no path gives null, which fails when the File is created and is caught
                // below.
                String fileName = uri.getLastPathSegment();

                String folder = Config.PUBLIC_IMAGES_FOLDER_NAME;
                String fullPath = String.format("%s/%s", folder, fileName);
                // Integer.MIN_VALUE is Glide's original-size marker. get() blocks, which is
                // acceptable here because this runs on the background thread.
                File tmp = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                File appFolder = new File(Environment.getExternalStorageDirectory(), folder + "/");
                // If the app folder already exists or can be created, the image goes there. Only
                // when mkdirs fails does it fall back to the public Pictures directory.
                if (!appFolder.exists() && !appFolder.mkdirs()) {
                    appFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    result = new File(appFolder, fileName);// Public folder
                    Logger.e("DownloadingImage. Couldn't mkdir.. Downloading to public folder.");
                } else {
                    // fullPath under the storage root is the same location as fileName inside
                    // appFolder.
                    result = new File(Environment.getExternalStorageDirectory(), fullPath);// App folder.
                }

                U.copyFile(tmp, result);

                U.addMediaToGallery(context, result.getAbsolutePath());

            } catch (Exception e) {
                // Any failure along the way, whether in parsing, download, copy or gallery insert,
                // ends with a null result and therefore no notification.
                Logger.e(e, "Downloading image failed: %s", url);
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                showNotification(context, result);
            }
        }

        private void showNotification(final Context context, final File result) {
            if (context == null || result == null) {
                return;
            }
            try {
                final Uri imageUri = U.getFileFromUri(context, result);

                // If the file cannot be decoded as a bitmap, neither a notification nor the
                // success toast is shown.
                Bitmap bitmap = BitmapFactory.decodeFile(result.getAbsolutePath());
                if (bitmap != null) {
                    // Shrink large bitmaps before showing them in the notification.
                    if (bitmap.getWidth() > 700 || bitmap.getHeight() > 700) {
                        // For example, 1200x800 exceeds 700 on one side and is resized with
                        // ImageUtils.resize(bitmap, 600, 400), while a 700x700 image is kept as it
                        // is.
                        bitmap = ImageUtils.resize(bitmap, 600, 400);
                    }

                /* Intent to view image */
                    Intent launchIntent = new Intent();
                    launchIntent.setDataAndType(imageUri, "image/*");
                    launchIntent.setAction(Intent.ACTION_VIEW);

                /* Intent to share image */
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.photo_share));

                /* Uri as extra */
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                /* PendingIntent */
                    PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
                    // Both PendingIntents use request code 0, but their intents differ in action,
                    // so they stay two separate PendingIntents.
                    PendingIntent pendingShareIntent = PendingIntent.getActivity(context, 0, shareIntent, 0);

                    // Tapping the notification opens the image viewer, and auto-cancel then
                    // dismisses the notification.
                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setContentTitle(context.getString(R.string.photo_download_success))
                            .setSubText(result.getName())
                            .setLargeIcon(bitmap)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                            .setSmallIcon(R.drawable.notifications)
                            .setColor(context.getResources().getColor(R.color.primary))
                            .setContentIntent(pendingLaunchIntent)
                            .setAutoCancel(true);

                    mBuilder.addAction(R.drawable.ic_launch_white_18dp, context.getString(R.string.photo_view), pendingLaunchIntent);
                    mBuilder.addAction(R.drawable.ic_share_white_18dp, context.getString(R.string.share), pendingShareIntent);

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The ID is the file name's hash, so downloading a file with the same name
                    // again replaces the earlier notification instead of adding another.
                    mNotificationManager.notify(result.getName().hashCode(), mBuilder.build());

                    U.showCenteredToast(context, R.string.photo_download_success);
                }
            } catch (Exception e) {
                // Failures while building or posting the notification are sent to Firebase crash
                // reporting and are not rethrown.
                FirebaseCrash.report(e);
            }
        }
    }
}
