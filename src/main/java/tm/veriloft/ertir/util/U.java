/*
 * Static helpers for an Android client that cover view visibility, fragments, dialogs, toasts,
 * snackbars, keyboard, screen metrics, camera and gallery capture, temp files and HTML/link
 * rendering in text views. State shared across calls is limited to the screen density, read once
 * when the class loads and used by dp and px, and the cached photo pager format string. Many
 * helpers fall back to App.c() when given a null Context. Every snackbar helper funnels into the
 * four-argument addSnack, and every camera capture goes through getFileFromUri to turn a file into
 * a FileProvider content Uri. validatePhotoForUpload routes a picked or captured file to one of
 * four callbacks using ApiHelper size checks.
 */
package tm.veriloft.ertir.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.App;
import tm.veriloft.ertir.rest.ApiHelper;

/**
 * Common utilities
 */
@SuppressWarnings( {"WeakerAccess", "unused"})
public class U {

    // Values for the messageType argument of addSnack: 0 keeps the default snackbar text color, 1
    // paints it green and 2 paints it red_light; any other positive value enters the coloring
    // branch but changes nothing.
    public static final int SNACK_DEFAULT = 0;
    public static final int SNACK_SUCCESS = 1;
    public static final int SNACK_ERROR = 2;
    // Display density, read once in the static block when the class first loads; if
    // App.applicationContext is still null then, it stays 1 and dp/px treat dp values as raw
    // pixels.
    public static float density = 1;
    static {
        density = App.applicationContext != null ? App.applicationContext.getResources().getDisplayMetrics().density : 1;
    }

    /********************************
     *            DEBUG             *
     ********************************/
    public static void debugToast(View v){
        // A null view is ignored; a TextView shows its current text, and any other view shows its
        // numeric id.
        if (v == null) return;
        String text;
        if (v instanceof TextView) text = ((TextView) v).getText().toString();
        else text = String.valueOf(v.getId());
        showCenteredToast(v.getContext(), text);
    }

    /********************************
     *             VIEWS            *
     ********************************/

    public static void hideView(View v) {
        // Null views are ignored, and a view that is already GONE is left untouched.
        if (v != null && v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }

    public static void showView(View v) {
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    // The child must be non-null and its parent must be a View, because the parent is cast before
    // hideView's null check runs.
    public static void hideParentView(View child) {
        hideView((View) child.getParent());
    }

    public static void showParentView(View child) {
        showView((View) child.getParent());
    }

    // Only a VISIBLE view is hidden; an INVISIBLE view keeps its state instead of becoming GONE.
    public static void hideViewIfVisible(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) hideView(view);
    }

    // Anything not VISIBLE, including INVISIBLE, counts as hidden, so INVISIBLE turns VISIBLE and
    // VISIBLE turns GONE.
    public static void toggleView(View view) {
        if (view != null) {
            view(view, view.getVisibility() != View.VISIBLE);
        }
    }

    public static void view(View view, boolean show) {
        if (show) showView(view);
        else hideView(view);
    }

    // Applies the same show/hide decision to each view; null entries fall through to
    // showView/hideView, which ignore them.
    public static void view(boolean show, View... views) {
        for (View v : views) {
            view(v, show);
        }
    }

    // Nothing happens unless the host's layout contains the container id. replace drops any
    // fragment already in that container, and commitAllowingStateLoss lets the commit run even
    // after the host has saved its state, at the cost of losing the change if the state is
    // restored.
    public static void attachFragment(AppCompatActivity host, Fragment fragment, @IdRes int container) {
        if (host.findViewById(container) != null) {
            FragmentTransaction fragmentTransaction = host.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(container, fragment).commitAllowingStateLoss();
        }
    }

    // Uses the fragmentContainer id, so the host layout must define a view with that id or the
    // call does nothing.
    public static void attachFragment(AppCompatActivity host, Fragment fragment) {
        attachFragment(host, fragment, R.id.fragmentContainer);
    }

    public static void setColorScheme(SwipeRefreshLayout swipeRefreshLayout) {
        // The spinner cycles through these four colors in the listed order while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.blue, R.color.red, R.color.yellow);
    }

    public static Drawable imagePlaceholder(Context c) {
        // A new flat color drawable is built on every call, so callers never share one drawable
        // instance.
        return new ColorDrawable(ContextCompat.getColor(c, R.color.image_placeholder));
    }

    public static Drawable imagePlaceholder() {
        // Resolves the color through App.c(), for callers that have no Context at hand.
        return imagePlaceholder(App.c());
    }

    /********************************
     *             STYLE            *
     ********************************/

    public static void changeStatusBarColor(Activity a, @ColorRes int color) {
        changeStatusBarColor(a, color, false);
    }

    // Does nothing below Lollipop or when the activity is null. With forceColorValue false, color
    // is a resource id resolved through the activity's resources; with true, it must already be a
    // packed ARGB value and is passed through unchanged.
    public static void changeStatusBarColor(Activity a, @ColorRes int color, boolean forceColorValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && a != null) {
            Window window = a.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(!forceColorValue ? a.getResources().getColor(color) : color);
        }
    }

    /********************************
     *            ACTIONS           *
     ********************************/

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        // Null entries are skipped, so callers can pass views that may be absent from the current
        // layout.
        for (View v : views) {
            if (v != null) v.setOnClickListener(listener);
        }
    }

    /**
     * "ScrollView containing a RecyclerView" can be painful for scrolling with touch.
     * One possible workaround is to set RecyclerView height manually.
     * Another possible is adding this listener.
     *
     * @param recyclerView RecyclerView instance
     */
    public static void recyclerViewInsideScrollView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // The listener intercepts nothing itself; it only changes how the outer scrolling
            // parent reacts to the gesture.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            // On each move event, asks the direct parent not to intercept the rest
                            // of the gesture, so the RecyclerView keeps the scroll. Returning
                            // false leaves normal RecyclerView touch handling in place.
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) { }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
            });
        }
    }

    /********************************
     *          DIMENSIONS          *
     ********************************/

    public static int getToolbarHeight(Context context) {
        // Reads the actionBarSize attribute from the context's theme; getDimension returns the 0
        // default when the theme does not define it, and the result is truncated to whole pixels.
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.actionBarSize});
        int toolbarHeight = (int) styledAttributes.getDimension(0, 0);
        // TypedArray instances are pooled, so it must be recycled once the value has been read.
        styledAttributes.recycle();

        return toolbarHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; a lookup that finds nothing
        // returns 0 and leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getDimensionInPixels(Context ctx, @DimenRes int dimenId) {
        // A null context falls back to App.c(). The float pixel size is truncated, so 12.75px
        // becomes 12.
        return (int) (ctx == null ? App.c() : ctx).getResources().getDimension(dimenId);
    }

    public static int dp(float value) {
        // Rounds up so small nonzero sizes never collapse to 0 pixels. Example with density 1.5:
        // dp(15) = ceil(22.5) = 23; with density 2, dp(15) = 30.
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    public static int dp(double value) {
        return value == 0 ? 0 : (int) Math.ceil(density * value);
    }

    public static double px(int value) {
        // Inverse of dp, also rounded up. Example with density 1.5: px(45) = ceil(30.0) = 30.0;
        // px(46) = ceil(30.67) = 31.0.
        return value == 0 ? 0 : Math.ceil(value / density);
    }

    /**
     * Calculate random integer.
     *
     * @param min Min val
     * @param max Max val
     * @return Randomized value between $min and $max
     */
    public static int randInteger(int min, int max) {
        // Both bounds are inclusive. Example: min 1, max 6 gives nextInt(6), which is 0 to 5, and
        // adding 1 yields 1 to 6. A new SecureRandom is built on every call.
        SecureRandom rand = new SecureRandom();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Generate random integer between 1 and 1000000
     *
     * @return randomized value between 1 and 1000000
     */
    public static int randInteger() {
        return randInteger(1, 1000000);
    }

    public static int calculateProportionalHeight(int newWidth, int originalWitdth, int originalHeight) {
        // -1 as maxHeight means no cap on the result.
        return calculateProportionalHeight(newWidth, originalWitdth, originalHeight, -1);
    }

    // Scales the height by the same factor as the width, and caps it only when maxHeight is
    // positive. Example: newWidth 300 for a 600x400 original gives ratio 0.5 and height 200; with
    // maxHeight 150 the result is 150.
    public static int calculateProportionalHeight(int newWidth, int originalWitdth, int originalHeight, int maxHeight) {
        float ratio = (float) newWidth / originalWitdth;
        int newHeight = (int) (originalHeight * ratio);

        return maxHeight > 0 ? (newHeight > maxHeight ? maxHeight : newHeight) : newHeight;
    }

    public static int calculateProportionalWidth(int newHeight, int originalWidth, int originalHeigth) {
        // -1 disables the upper bound, and the next overload disables the lower one the same way.
        return calculateProportionalWidth(newHeight, originalWidth, originalHeigth, -1);
    }

    public static int calculateProportionalWidth(int newHeight, int originalWidth, int originalHeigth, int maxWidth) {
        return calculateProportionalWidth(newHeight, originalWidth, originalHeigth, maxWidth, -1);
    }

    // The upper bound is checked first, then the lower one, and a bound of 0 or below is ignored.
    // Example: newHeight 100 for a 400x200 original gives ratio 0.5 and width 200; maxWidth 150
    // returns 150, while minWidth 250 with no max returns 250.
    public static int calculateProportionalWidth(int newHeight, int originalWidth, int originalHeigth, int maxWidth, int minWidth) {
        float ratio = (float) newHeight / originalHeigth;
        int newWidth = (int) (originalWidth * ratio);

        return maxWidth > 0 && newWidth > maxWidth ?
                maxWidth :
                (minWidth > 0 && newWidth < minWidth ? minWidth : newWidth);
    }

    /********************************
     *            CHECKS            *
     ********************************/

    public static boolean isEmpty(String data) {
        // TextUtils treats both null and a zero-length string as empty.
        return TextUtils.isEmpty(data);
    }

    public static boolean isEmptyTrimmed(String data) {
        // Null and whitespace-only strings count as empty, because getTrimmedString maps them to
        // "".
        return isEmpty(getTrimmedString(data));
    }

    /**
     * @param data String array to check
     * @return Check result
     */
    public static boolean notEmpty(String... data) {
        // Stops at the first null or empty entry and returns false. It returns true only when
        // every argument is non-empty, and false when called with no arguments at all.
        boolean result = false;

        for (String datum : data) {
            result = notEmpty(datum);
            if (!result) break;
        }

        return result;
    }

    public static boolean notEmpty(String data) {
        return !isEmpty(data);
    }

    public static boolean notEmptyTrimmed(String data) {
        return !isEmpty(getTrimmedString(data));
    }

    public static boolean isEmpty(Collection<?> array) {
        return array != null && array.isEmpty();
    }

    public static boolean notEmpty(Collection<?> array) {
        return !isEmpty(array);
    }

    public static String getTrimmedString(String data) {
        // Null becomes "" so callers can chain string checks without a null test.
        if (data == null) return "";

        data = data.trim();
        if (data.length() == 0) return data;

        while (data.startsWith("\n")) data = data.substring(1);
        while (data.endsWith("\n")) data = data.substring(0, data.length() - 1);

        return data;
    }

    public static String randomFileName() {
        // Returns a random UUID string with no extension; callers append one if they need it.
        return UUID.randomUUID().toString();
    }

    public static boolean above(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /********************************
     *          KEYBOARD            *
     ********************************/

    public static void keyboard(View view, boolean show) {
        // Routes to showKeyboard or hideKeyboard; both ignore a null view.
        if (show) showKeyboard(view);
        else hideKeyboard(view);
    }

    public static void showKeyboard(View view) {
        // Sends an implicit show request for this view and then a forced toggle through the same
        // input method service.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            // Uses the view's window token, so the view must be attached to a window. Nothing is
            // sent when the input method manager reports it is not active.
            InputMethodManager imm = ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm.isActive()) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /********************************
     *            INTENTS           *
     ********************************/

    /**
     * Copies text to clipboard
     *
     * @param context The application context
     * @param link    The input text
     */
    public static void copyToClipboard(Context context, String link) {
        try {
            // The clip is labelled "Link". Any failure is printed and swallowed, and the
            // confirmation toast shows only after the clip has been set.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Link", link);
            clipboard.setPrimaryClip(clip);
            showCenteredToast(context, R.string.photo_link_copied);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************
     *            TOASTS            *
     ********************************/

    public static void showCenteredToast(String text) {
        showCenteredToast(App.c(), text);
    }

    public static void showCenteredToast(Context context, String text) {
        if (context != null) {
            // LENGTH_LONG toast centered on screen; null or empty text is shown as the literal
            // word null rather than as a blank toast. A null context shows nothing.
            Toast toast = Toast.makeText(context, text == null || text.equals("") ? "null" : text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showCenteredToast(@StringRes int strId) {
        showCenteredToast(App.c(), strId);
    }

    public static void showCenteredToast(Context context, @StringRes int strId) {
        // A null context falls back to App.c() before the string id is resolved.
        if (context == null) context = App.c();
        showCenteredToast(context, context.getString(strId));
    }

    /********************************
     *             UTILS            *
     ********************************/

    /**
     * @param context Target Context
     * @return the screen size with an int array. [0] = screen width, [1] = screen height
     */
    public static int[] getScreenSize(Context context) {
        // A null context falls back to App.c(). Display.getSize reports the default display size
        // in pixels for the current rotation, so width and height swap when the device turns.
        WindowManager wm = (WindowManager) (context == null ? App.c() : context).getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return new int[]{width, height};
    }

    public static int getScreenWidth(Context c) {
        return getScreenSize(c)[0];
    }

    // Request codes passed to startActivityForResult by imageChoose and imageCapture; callers
    // compare them in onActivityResult to tell a gallery pick from a camera shot.
    public static int RESULT_GALLERY = 234;
    public static final int RESULT_CAMERA = 132;

    /********************************
     *          MEDIA UTILS         *
     ********************************/

    /**
     * Starts an activity to select an image from device gallery
     *
     * @param fragment The fragment instance that started image select operation
     */
    public static void imageChoose(Fragment fragment) {
        // Opens a picker over external-storage images; the chosen image's Uri comes back in the
        // result Intent under RESULT_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, RESULT_GALLERY);
    }

    /**
     * Starts an activity to capture an image with device camera and save it to a predefined temp file
     *
     * @param fragment The fragment instance that started image capture operation
     */
    public static void imageCapture(Fragment fragment) {
        // Every capture through this overload writes to the same cache file from getTempFile, so a
        // new shot replaces the previous one.
        imageCapture(fragment, getTempFile());
    }

    /**
     * Starts an activity to capture an image with device camera and save it to file that gotten from {@link #getFileFromUri(Context, File)}
     *
     * @param fragment The fragment instance that started image capture operation
     * @param file     Target file to save the image to
     */
    public static void imageCapture(Fragment fragment, File file) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is handed to the camera app as a FileProvider content Uri in
        // EXTRA_OUTPUT, so the full image is written to that file rather than returned in the
        // result Intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileFromUri(fragment.getContext(), file));
        fragment.startActivityForResult(cameraIntent, RESULT_CAMERA);
    }

    /**
     * Starts an activity to select an image from device gallery
     *
     * @param activity The activity instance that started image select operation
     */
    public static void imageChoose(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, RESULT_GALLERY);
    }

    /**
     * Starts an activity to capture an image with device camera and save it to a predefined temp file
     *
     * @param activity The activity instance that started image capture operation
     */
    public static void imageCapture(Activity activity) {
        imageCapture(activity, getTempFile());
    }

    /********************************
     *             dialogs          *
     ********************************/

    /**
     * Create a simple ProgressDialog action loading indicator.
     *
     * @param context Target context to use theme.
     * @return ProgressDialog instance
     */
    public static ProgressDialog createActionLoading(Context context) {
        // Neither the back key nor a touch outside dismisses it. The dialog is only built, not
        // shown, so the caller must call show() and later dismissDialog.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        return progressDialog;
    }

    /**
     * Create a simple ProgressDialog action loading indicator.
     *
     * @param context Target context to use theme.
     * @return ProgressDialog instance
     */
    public static ProgressDialog createProgressActionLoading(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Horizontal bar style with the loading text as title instead of message, so the caller
        // can report numeric progress.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.loading);
        return progressDialog;
    }

    public static ProgressDialog createCancellableActionLoading(Context context, DialogInterface.OnClickListener clickListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back-key cancellation is allowed here, unlike createActionLoading, and the negative
        // button calls clickListener, which may be null.
        progressDialog.setCancelable(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), clickListener);
        progressDialog.setMessage(context.getString(R.string.loading));
        return progressDialog;
    }

    public static ProgressDialog createCancellableProgressActionLoading(Context context, DialogInterface.OnClickListener clickListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), clickListener);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.loading);
        return progressDialog;
    }

    public static void applicationError(Activity activity) {
        // A null activity shows nothing; a NullPointerException thrown while showing the toast is
        // printed rather than propagated.
        if (activity != null) {
            try {
                U.showCenteredToast(activity, R.string.error_exception);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed. From API 17 the real destroyed state is used; older
        // devices only offer isFinishing, which already turns true while the activity is being
        // closed.
        if (activity == null) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing();
    }

    public static boolean notDestroyed(Activity activity) {
        return !isDestroyed(activity);
    }

    public static boolean isDestroyed(Context context) {
        // Only Activity contexts can count as destroyed; null and any non-Activity context return
        // false, unlike the Activity overload, which returns true for null.
        return context != null && context instanceof Activity && isDestroyed((Activity) context);
    }

    public static void shareTextIntent(Activity activity, String text) {
        // The localized share text is used both as the mail-style subject and as the chooser
        // title. The activity must be non-null.
        String shareTitle = activity.getResources().getString(R.string.share);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sharingIntent, shareTitle));
    }

    public static void dismissDialog(ProgressDialog alertDialog) {
        try {
            // Null and already-hidden dialogs are skipped. Any exception from dismiss, such as one
            // thrown when the window is gone, is printed and reported to FirebaseCrash, never
            // rethrown.
            if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        } catch (IllegalArgumentException e) {
            FirebaseCrash.report(e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    /**
     * Queries the maximum texture size through a temporary EGL context.
     */
    public static int getMaxTextureSize() {
        // A GL query only works with a current context, so this builds a throwaway display,
        // config, 64x64 pbuffer surface and GLES 1 context, reads GL_MAX_TEXTURE_SIZE, then tears
        // all of them down in reverse order.
        EGL10 egl = (EGL10) EGLContext.getEGL();

        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        // Initializes the default display; the reported major and minor EGL versions are written
        // into vers and not used further.
        egl.eglInitialize(dpy, vers);

        int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        // Asks for at most one RGB config that supports pbuffer surfaces; when none matches, the
        // display is terminated and the fallback of 2048 is returned without creating any surface
        // or context.
        egl.eglChooseConfig(dpy, configAttr, configs, 1, numConfig);
        if (numConfig[0] == 0) {
            egl.eglTerminate(dpy);
            return 2048; // guess default
        }

        EGLConfig config = configs[0];
        int[] surfAttr = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface surf = egl.eglCreatePbufferSurface(dpy, config, surfAttr);

        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        int[] ctxAttrib = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        // Client version 1 matches the GLES10 call used for the query.
        EGLContext ctx = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);

        egl.eglMakeCurrent(dpy, surf, surf, ctx);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // The context is unbound before the surface and context are destroyed, then the display is
        // terminated.
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(dpy, surf);
        egl.eglDestroyContext(dpy, ctx);
        egl.eglTerminate(dpy);

        // The result is never below 2048, so a failed query that leaves maxSize[0] at 0 still
        // yields 2048.
        return Math.max(maxSize[0], 2048); // To more than guessed number.
    }

    public static Snackbar addSnack(View parent, @StringRes int textId, String text, int messageType) {
        try {
            // Nothing is built when parent is null or when there is neither a positive resource id
            // nor a non-null text; those cases return null.
            if (parent != null && (text != null || textId > 0)) {
                Snackbar snack = null;
                // A positive textId takes precedence over text. Example: addSnack(v, -1, "Saved",
                // SNACK_SUCCESS) skips the resource branch, makes a snackbar from "Saved" and
                // colors it green.
                if (textId > 0) snack = Snackbar.make(parent, textId, Snackbar.LENGTH_LONG);
                else if (text != null) snack = Snackbar.make(parent, text, Snackbar.LENGTH_LONG);
                if (snack != null) {
                    if (messageType > 0) {
                        View snackbarView = snack.getView();
                        // Reaches into the snackbar's own layout for its message TextView, so this
                        // relies on the design library's snackbar_text id.
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        if (messageType == SNACK_SUCCESS) textView.setTextColor(parent.getContext().getResources().getColor(R.color.green));
                        if (messageType == SNACK_ERROR) textView.setTextColor(parent.getContext().getResources().getColor(R.color.red_light));
                    }

                    snack.show();
                }

                return snack;
            }
        } catch (Exception e) {
            // If building or showing the snackbar throws, the same message is shown as a centered
            // toast through App.c(), and null is returned.
            if (text != null || textId > 0) {
                if (textId > 0) showCenteredToast(textId);
                else if (text != null) showCenteredToast(text);
            }
        }

        return null;
    }

    public static Snackbar addSnack(View parent, @StringRes int textId, int messageType) {
        return addSnack(parent, textId, null, messageType);
    }

    public static Snackbar addSnack(View parent, String text, int messageType) {
        // -1 marks the absent resource id, so the String branch of addSnack is used.
        return addSnack(parent, -1, text, messageType);
    }

    public static Snackbar addError(View parent, @StringRes int errorId) {
        return addSnack(parent, errorId, null, SNACK_ERROR);
    }

    public static Snackbar addError(View parent, String text) {
        return addSnack(parent, -1, text, SNACK_ERROR);
    }

    public static Snackbar addSuccess(View parent, @StringRes int textId) {
        return addSnack(parent, textId, null, SNACK_SUCCESS);
    }

    public static Snackbar addSuccess(View parent, String text) {
        return addSnack(parent, -1, text, SNACK_SUCCESS);
    }

    public static Snackbar addNetworkError(View parent) {
        return addSnack(parent, R.string.error_network, SNACK_ERROR);
    }

    public static Snackbar addNetworkError(Activity activity) {
        // Anchors the snackbar on the activity's content root, for callers without a specific
        // view.
        return activity == null ? null : addSnack(activity.findViewById(Window.ID_ANDROID_CONTENT), R.string.error_network, SNACK_ERROR);
    }

    public static Snackbar addUnknownError(View parent) {
        return addSnack(parent, R.string.error, SNACK_ERROR);
    }

    public static File getCacheFolder() {
        return App.c().getCacheDir();
    }

    public static File getTempFile() {
        // Always the same fixed file in the cache directory, so repeated calls return the same
        // path.
        return new File(getCacheFolder(), Config.TEMP_IMAGE_FILE);
    }

    public static File getTempFile(String filename) {
        File tempImagesDirectory = new File(getCacheFolder(), Config.TEMP_IMAGES_FOLDER);
        // Creates the temp-images folder on first use; the returned file itself is not created.
        if (!tempImagesDirectory.exists()) tempImagesDirectory.mkdirs();
        return new File(tempImagesDirectory, filename);
    }

    public static void clearTempFiles() {
        File tempImagesDirectory = new File(getCacheFolder(), Config.TEMP_IMAGES_FOLDER);
        if (tempImagesDirectory.isDirectory()) {
            // Deletes only the entries directly inside the temp-images folder; failed deletions
            // are logged and skipped, and the folder itself remains.
            String[] children = tempImagesDirectory.list();
            for (String child : children) {
                if (!new File(tempImagesDirectory, child).delete()) {
                    Logger.d("Deleting %s/%s failed, for magical reasons", tempImagesDirectory, child);
                }
            }
        }
    }

    /**
     * U.getRealPathFromUri Gets the real path of file from given uri
     *
     * @param c          Application context
     * @param contentUri The target uri of that file
     * @return The real path of given uri file
     */
    public static String getRealPathFromUri(Context c, Uri contentUri) {
        // Queries every column of the Uri and reads the DATA column of the first row. When the
        // resolver returns no cursor, the Uri's own path is used instead.
        Cursor cursor = c.getContentResolver().query(contentUri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
            } finally {
                // The cursor is closed in finally, so it is released even when reading the column
                // throws.
                cursor.close();
            }
        }
        return path;
    }

    public static Uri getFileFromUri(Context c, File file) {
        if (isDestroyed(c)) return Uri.parse("null");
        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared in the manifest, and the file must sit under one of that provider's configured
        // paths.
        return FileProvider.getUriForFile(c, c.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * Starts an activity to capture an image with device camera and save it to given file object
     *
     * @param activity The activity instance that started image capture operation
     * @param file     Target file to save the image to
     */
    public static void imageCapture(Activity activity, File file) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileFromUri(activity, file));
        activity.startActivityForResult(cameraIntent, RESULT_CAMERA);
    }

    public static boolean copyFile(File src, File dest) throws IOException {
        // The destination is created if absent; opening a FileOutputStream on it then truncates
        // any existing content before the copy.
        if (!dest.exists()) dest.createNewFile();

        FileChannel srcChannel = null, dstChannel = null;
        try {
            srcChannel = new FileInputStream(src).getChannel();
            dstChannel = new FileOutputStream(dest).getChannel();
            // Copies the whole source from position 0 in one transfer. Errors while opening or
            // transferring are printed and reported as false rather than thrown.
            dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both channels are closed in finally; an IOException from closing still propagates to
            // the caller.
            if (srcChannel != null) srcChannel.close();
            if (dstChannel != null) dstChannel.close();
        }

        return true;
    }

    /**
     * Adds a media (image, video, etc) to gallery (internal or external storage based)
     *
     * @param c    App context
     * @param path The path of image file
     */
    public static void addMediaToGallery(Context c, String path) {
        // The scanner reads the file's path, so it gets a file Uri. A null path does nothing.
        if (path != null) addMediaToGallery(Uri.fromFile(new File(path)));
    }

    public static void addMediaToGallery(Uri outputUri) {
        if (outputUri != null) {
            // Asks the media scanner to index the file so it appears in gallery apps; the
            // broadcast uses the application context, so no Activity is needed.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(outputUri);
            App.applicationContext.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Generates a path for picture file.
     *
     * @return Generated path. If failed, returns null.
     */
    public static File generatePicturePath() {
        // Builds a name from IMG_, the current time in yyyyMMdd_HHmmss form and .jpg, so two calls
        // within the same second give the same path. Only the path is produced; the file is not
        // created. Returns null when the album directory is unavailable or an exception occurs.
        File result = null;
        try {
            File albumDir = getAlbumDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            if (albumDir != null) result = new File(albumDir, "IMG_" + timeStamp + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The album is a named subfolder of the public Pictures directory on external storage.
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Config.PUBLIC_IMAGES_FOLDER_NAME);
            // mkdirs returns false both on failure and when the folder already exists, so
            // existence is checked before treating it as an error.
            if (!storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    Logger.e("Failed to create album directory");
                    return null;
                }
            }
        } else {
            // With external storage unavailable, storageDir stays null and generatePicturePath
            // returns null.
            Logger.e("External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    public static boolean isNull(Object... suspiciousOnes) {
        // True as soon as any argument is null; with no arguments it returns false.
        for (Object o : suspiciousOnes) if (o == null) return true;
        return false;
    }

    /**
     * Shows dialog to collect some filters from the user.
     * Consider using {@link DialogInterface.OnClickListener} instance as a parameter to set on negative button.
     *
     * @param activity Activity context
     * @param listener Listener to trigger when an action occurs
     * @param spinners Spinners to include in dialog
     * @return Created dialog instance
     */
    public static AlertDialog createFilterDialog(Activity activity, DialogInterface.OnClickListener listener, Spinner... spinners) {
        // Padding of 15dp converted to pixels with the shared density.
        int paddingDp = dp(15);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

        // The spinners are stacked vertically in the order given; each must not already have a
        // parent, since addView rejects a view that is attached elsewhere.
        for (Spinner spinner : spinners) layout.addView(spinner);

        // The dialog is shown before it is returned, and listener is attached to the negative
        // button.
        return new AlertDialog.Builder(activity, R.style.AppDialog)
                .setView(layout)
                .setTitle(R.string.filter_title)
                .setNegativeButton(R.string.filter_title, listener)
                .show();
    }

    public static void hashtifyAndMentionify(TextView tv) {
        // Both patterns are case-insensitive and need one or more # or @ followed by letters,
        // digits, hyphen, underscore or the listed extra letters; mentions also allow dots. Each
        // match ends at a word boundary.
        Pattern hashtagMatcher = Pattern.compile("(?i)[#]+[A-Za-z0-9-_\u00e4\u00e7\u00fd\u015f\u0148\u00f6\u00fc\u0430-\u044f]+\\b");
        Pattern mentionMatcher = Pattern.compile("(?i)[@]+[A-Za-z0-9-_\u00e4\u00e7\u00fd\u015f\u0148\u00f6\u00fc\\.\u0430-\u044f]+\\b");

        String hashtagActivity = "ertir://pikirler/tag/";
        String mentionActivity = "ertir://search/user/";

        // Web URLs are linked first; the later calls add hashtag and mention links to the same
        // text.
        Linkify.addLinks(tv, Linkify.WEB_URLS);

        // Linkify prefixes the matched text with the scheme string, so #news becomes a link to the
        // tag prefix followed by #news, and @name a link to the user-search prefix followed by
        // @name.
        Linkify.addLinks(tv, hashtagMatcher, hashtagActivity);
        Linkify.addLinks(tv, mentionMatcher, mentionActivity);
    }

    public static void createLinkAddDialog(Activity activity, final EditText view, final Html.ImageGetter imageGetter, final Runnable afterAdd) {
        // Returns without a dialog if the activity, target EditText or image getter is null;
        // afterAdd may be null.
        if (isNull(activity, view, imageGetter)) return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppDialog);

        final EditText inputTitle = new AppCompatEditText(activity);
        final EditText inputUrl = new AppCompatEditText(activity);
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These margins are raw pixels, not scaled by density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(30, 10, 30, 0);
        inputTitle.setHint(R.string.links_add_name);
        inputTitle.setSingleLine();
        inputUrl.setHint(R.string.links_add_url);
        inputUrl.setSingleLine();

        layout.addView(inputTitle, params);
        layout.addView(inputUrl, params);

        alertDialogBuilder.setView(layout);
        alertDialogBuilder.setTitle(R.string.links_add)
                .setPositiveButton(R.string.links_add, (arg0, arg1) -> {
                    String title = inputTitle.getText().toString();
                    String url = inputUrl.getText().toString();

                    // Both fields need at least two non-whitespace characters; otherwise nothing
                    // is inserted and the dialog just closes.
                    if (TextUtils.getTrimmedLength(title) > 1 && TextUtils.getTrimmedLength(url) > 1) {
                        // Title and URL are placed into the anchor markup as typed, then rendered
                        // and appended to the editor followed by a newline.
                        appendAndRenderHtml(view, "<a href=\"" + url + "\" target=\"_blank\">" + title + "</a>", imageGetter, true);
                    }

                    // The keyboard is hidden and afterAdd runs whether or not a link was inserted.
                    hideKeyboard(inputUrl);

                    if (afterAdd != null) afterAdd.run();
                })
                .setNegativeButton(R.string.cancel, null);

        alertDialogBuilder.show();
    }

    public static void appendAndRenderHtml(EditText view, String data, Html.ImageGetter imageGetter, boolean appendNewline) {
        if (!isNull(view, data, imageGetter)) {
            // Html.fromHtml collapses plain newlines, so each one is turned into a <br> first to
            // keep line breaks.
            data = data.replaceAll("\n", "<br>");
            Spanned spanned = Html.fromHtml(data, imageGetter, null);
            view.append(spanned);
            if (appendNewline) view.append("\n");

            // Moves the cursor to the end so further typing continues after the inserted content.
            view.setSelection(view.getText().length());
        }
    }

    private static String photosPagerString = null;

    public static String getPhotosPagerTitle(Resources resources, int currentPage, int totalPageCount) {
        // The format string is fetched on the first call only, from whichever Resources is passed
        // then; later calls reuse it and ignore their resources argument.
        if (photosPagerString == null) photosPagerString = resources.getString(R.string.photos_pager);
        // The current page and total count fill the format's placeholders in that order.
        return String.format(photosPagerString, currentPage, totalPageCount);
    }

    // Callback with empty default methods, so callers override only the outcomes they care about.
    public static class OnPhotoValidate {
        public void normal(){}
        public void compressable(){}
        public void tooBig(){}
        public void notFound(){}
    }

    public static void validatePhotoForUpload(File photo, @NonNull View messageContainer, OnPhotoValidate callback) {
        // The photo and callback must be non-null. Checks run in order: missing file, then normal
        // size, then a size that ApiHelper counts as uploadable after compression, and otherwise
        // too big.
        if (photo.exists()) {
            if (ApiHelper.isPhotoSizeNormal(photo)) {
                callback.normal();
            } else if (ApiHelper.isPhotoSizeUploadable(photo)) {
                callback.compressable();
            } else {
                // Error outcomes show a snackbar on messageContainer before calling back; the
                // normal and compressable paths show nothing.
                addError(messageContainer, R.string.photo_upload_error_size);
                callback.tooBig();
            }
        } else {
            addError(messageContainer, R.string.photo_upload_error_notFound);
            callback.notFound();
        }
    }
}
