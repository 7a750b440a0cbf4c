/*
 * Centralizes screen navigation around one wrapped Context. Most public methods build an explicit
 * Intent for one activity, fill in the extras that screen reads, and start it. openUrl instead
 * hands a URL to any app that can view it, and startGcmRegisterService starts a service rather
 * than an activity. Instances come only from with() or the Builder, which rejects a null Context,
 * and they keep no other state, so callers can create one per use. The extra keys are plain string
 * literals that PushListenerService also uses when it builds notification intents, so renaming a
 * key means changing both places.
 */
package tm.veriloft.ertir.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.google.firebase.crash.FirebaseCrash;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.gcm.RegistrationIntentService;
import tm.veriloft.ertir.model.Pikir;
import tm.veriloft.ertir.ui.activity.BlogViewActivity;
import tm.veriloft.ertir.ui.activity.BlogsActivity;
import tm.veriloft.ertir.ui.activity.ExternalPhotoActivity;
import tm.veriloft.ertir.ui.activity.ForgotPasswordActivity;
import tm.veriloft.ertir.ui.activity.FriendsActivity;
import tm.veriloft.ertir.ui.activity.MainActivity;
import tm.veriloft.ertir.ui.activity.NewPikirActivity;
import tm.veriloft.ertir.ui.activity.NewPostActivity;
import tm.veriloft.ertir.ui.activity.NotificationsActivity;
import tm.veriloft.ertir.ui.activity.PikirDetailsActivity;
import tm.veriloft.ertir.ui.activity.PikirlerActivity;
import tm.veriloft.ertir.ui.activity.RegisterActivity;
import tm.veriloft.ertir.ui.activity.SearchActivity;
import tm.veriloft.ertir.ui.activity.SettingsActivity;
import tm.veriloft.ertir.ui.activity.UserProfileActivity;
import tm.veriloft.ertir.ui.activity.UsersActivity;
import tm.veriloft.ertir.util.A;
import tm.veriloft.ertir.util.U;

public class IntentManager {

    /**
     * Request code that openPikirForActivityResult passes to startActivityForResult, so the
     * caller's onActivityResult can recognise the reply. It is a non-final static, so reassigning
     * it changes the code used by every later call.
     */
    public static int PIKIR_DETAILS_RESULT = 234;

    /**
     * Every Intent is created with this Context and started from it. It must be an Activity for
     * openPikirForActivityResult.
     */
    private Context mContext;

    private IntentManager(Context context) {
        mContext = context;
    }

    /**
     * Shortcut for new Builder(context).build(). A null context makes the Builder throw
     * IllegalArgumentException.
     */
    public static IntentManager with(Context context) {
        return new Builder(context).build();
    }

    public void openMain() {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        // setFlags replaces any earlier flags. CLEAR_TOP finishes the activities above an existing
        // MainActivity in the task, so the back stack returns to main instead of growing.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(mainIntent);
    }

    public void openProfile(long userId) {
        Intent viewUserIntent = new Intent(mContext, UserProfileActivity.class);
        viewUserIntent.putExtra("userId", userId);
        open(viewUserIntent);
    }

    /**
     * commentId is always sent. Comment notifications in PushListenerService send the same two
     * extras to BlogViewActivity, taking both ids from the push payload.
     */
    public void openBlog(long blogId, boolean clear, long commentId) {
        Intent viewBlogIntent = new Intent(mContext, BlogViewActivity.class);
        // When clear is true, an existing BlogViewActivity and everything above it in the task are
        // cleared before this one starts.
        if (clear) viewBlogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewBlogIntent.putExtra("blogId", blogId);
        viewBlogIntent.putExtra("commentId", commentId);
        open(viewBlogIntent);
    }

    public void openBlogs(long filterId, String filterIdType, String title) {
        Intent userBlogsIntent = new Intent(mContext, BlogsActivity.class);
        userBlogsIntent.putExtra("filterId", filterId);
        userBlogsIntent.putExtra("filterIdType", filterIdType);
        // A null title is left out instead of being stored under the key, so the receiver can use
        // the key's absence to detect a missing title.
        if (title != null) {
            userBlogsIntent.putExtra("title", title);
        }
        open(userBlogsIntent);
    }

    public void openBlogs(long filterId, String filterIdType) {
        openBlogs(filterId, filterIdType, null);
    }

    public void openUserBlogs(long userId, String title) {
        // Filters blogs by author: filterIdType is fixed to "user" and filterId carries the user
        // id.
        openBlogs(userId, "user", title);
    }

    public void openUsersList(String listType, long userId) {
        Intent userListIntent = new Intent(mContext, UsersActivity.class);
        userListIntent.putExtra("listType", listType);
        userListIntent.putExtra("userId", userId);
        open(userListIntent);
    }

    public void openFriends() {
        Intent friendsList = new Intent(mContext, FriendsActivity.class);
        open(friendsList);
    }

    public void newPost() {
        Intent newBlogIntent = new Intent(mContext, NewPostActivity.class);
        open(newBlogIntent);
    }

    public void search() {
        Intent searchIntent = new Intent(mContext, SearchActivity.class);
        mContext.startActivity(searchIntent);
    }

    public void openRegister() {
        Intent registerIntent = new Intent(mContext, RegisterActivity.class);
        open(registerIntent);
    }

    public void openForgetPassword() {
        Intent forgetPasswordIntent = new Intent(mContext, ForgotPasswordActivity.class);
        open(forgetPasswordIntent);
    }

    public void openPikirler(String fitlerType, String fitlerValue) {
        Intent pikirlerIntent = new Intent(mContext, PikirlerActivity.class);
        pikirlerIntent.putExtra("filterType", fitlerType);
        pikirlerIntent.putExtra("filterValue", fitlerValue);
        open(pikirlerIntent);
    }

    public void openPikirlerAll() {
        // Setting both filter fields to "all" requests the unfiltered list.
        openPikirler("all", "all");
    }

    /**
     * Sends the same extras as openPikirlerAll and adds CLEAR_TOP, so an existing pikirler screen
     * is reused and whatever sits above it is dropped.
     */
    public void openPikirlerAllWithClearTop() {
        Intent pikirlerIntent = new Intent(mContext, PikirlerActivity.class);
        pikirlerIntent.putExtra("filterValue", "all");
        pikirlerIntent.putExtra("filterType", "all");
        pikirlerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open(pikirlerIntent);
    }

    /**
     * Returns the intent without starting it, so a caller can start it normally, start it for a
     * result, or wrap it in a PendingIntent as the push service does. For example, pikirId 0 with
     * a pikir sends only the object, pikirId 42 with null sends only the id, and 0 with null sends
     * neither extra.
     */
    public Intent buildPikirIntent(long pikirId, Pikir pikir) {
        Intent pikirIntent = new Intent(mContext, PikirDetailsActivity.class);
        if (pikirId > 0) pikirIntent.putExtra("pikirId", pikirId);
        if (pikir != null) pikirIntent.putExtra("pikir", pikir);

        return pikirIntent;
    }

    public void openPikir(long pikirId, @Nullable Pikir pikir) {
        Intent pikirIntent = buildPikirIntent(pikirId, pikir);

        open(pikirIntent);
    }

    /**
     * mContext must be an Activity here, or the cast throws ClassCastException. The reply arrives
     * with request code PIKIR_DETAILS_RESULT.
     */
    public void openPikirForActivityResult(long pikirId, @Nullable Pikir pikir) {
        Intent pikirIntent = buildPikirIntent(pikirId, pikir);

        ((Activity) mContext).startActivityForResult(pikirIntent, PIKIR_DETAILS_RESULT);
    }

    public void newPikir() {
        Intent newPikir = new Intent(mContext, NewPikirActivity.class);
        open(newPikir);
    }

    public void openPreferences() {
        Intent preferences = new Intent(mContext, SettingsActivity.class);
        open(preferences);
    }

    public void openNotifications() {
        Intent notifications = new Intent(mContext, NotificationsActivity.class);
        open(notifications);
    }

    public void openExternalPhoto(String url) {
        // The open is tracked before the Intent is even built, so it is recorded even if starting
        // the activity fails.
        A.trackExternalPhotoOpen(url);

        Intent intent = new Intent(mContext, ExternalPhotoActivity.class);
        // The URL travels as the Intent's data URI, not as an extra.
        intent.setData(Uri.parse(url));
        open(intent);
    }

    public void openUrl(String url) {
        // Input that U.isEmpty treats as empty is ignored, with no tracking and no message.
        if (!U.isEmpty(url)) {
            A.trackUrlOpen(url);

            try {
                // This is an implicit ACTION_VIEW intent, so the system picks an app for the URI.
                // startActivity throws ActivityNotFoundException when no app can handle it, and
                // the catch turns that into a crash report and a toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                open(intent);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
                U.showCenteredToast(mContext, R.string.error_activityNotFound);
            }
        }
    }

    /**
     * InstanceIdListenerService calls this on token refresh to fetch a new GCM token and register
     * it with the server.
     */
    public void startGcmRegisterService() {
        Intent intent = new Intent(mContext, RegistrationIntentService.class);
        mContext.startService(intent);
    }

    /**
     * Most launches in this class go through this method. search and openPikirForActivityResult
     * call the Context directly instead.
     */
    private void open(Intent intent) {
        mContext.startActivity(intent);
    }


    /**
     * The Builder only validates the Context, and each call to build creates a fresh
     * IntentManager.
     */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public IntentManager build() {
            return new IntentManager(context);
        }
    }
}
