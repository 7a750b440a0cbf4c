/*
 * Static facade over the Remember key-value store: typed set/get wrappers, a getter and setter
 * with its default for each named key, grouped setters for login and profile data, and the logout
 * flow. Every accessor reads or writes through Remember, so Remember.init in App.onCreate must run
 * before any of them. logOut unregisters the device with the server when a token is stored, then
 * clears the whole store and restarts the app at the login screen.
 */
package tm.veriloft.ertir.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.IntentCompat;

import com.orhanobut.logger.Logger;
import com.tumblr.remember.Remember;

import tm.veriloft.ertir.model.Result;
import tm.veriloft.ertir.rest.ApiHelper;
import tm.veriloft.ertir.rest.ResponseHandler;
import tm.veriloft.ertir.ui.activity.LoginActivity;
import tm.veriloft.ertir.util.U;

public class Hoard {

    /**
     * Each value is the key under which data is stored; changing a value leaves data written under
     * the old key unreachable.
     */
    public static String USER_TOKEN = "authToken";
    public static String USER_NAME = "username";
    public static String USER_ID = "userId";
    public static String USER_AVATAR = "userAvatar";
    public static String USER_BALL = "userBall";
    public static String USER_LEVEL = "userLevel";
    public static String PIKIR_SWITCH_TYPE = "pikirSwitchType";
    public static String PIKIR_COMMENTS_ENABLED = "pikirCommentsEnabled";
    public static String SEARCH_TYPE = "searchType";
    public static String NEW_POST_AUTOSAVE_TITLE = "newPostAutosaveTitle";
    public static String NEW_POST_AUTOSAVE_BODY = "newPostAutosaveBody";
    public static String GCM_SENT = "gcmSent";
    public static String NIGHT_MODE = "nightMode";
    /**
     * App's preference listener mirrors keys built from this prefix as booleans, except
     * NOTIFICATIONS_RINGTONE, which it excludes by exact match.
     */
    public static String NOTIFICATIONS = "notifications";
    public static String NOTIFICATIONS_RINGTONE = NOTIFICATIONS + "Ringtone";
    public static String NOTIFICATIONS_RINGTONE_DEFAULT = "content://settings/system/notification_sound";
    public static String NOTIFICATIONS_VIBRATION = NOTIFICATIONS + "Vibration";
    public static String NOTIFICATIONS_PIKIRLER = NOTIFICATIONS + "Pikirler";
    public static String NOTIFICATIONS_COMMENTS = NOTIFICATIONS + "Comments";
    public static String NOTIFICATIONS_BLOGS = NOTIFICATIONS + "Blogs";
    public static String RE_LOGIN = "re_login";
    public static String USER_LEVEL_DEFAULT = "Täzeje";
    public static boolean PIKIR_COMMENTS_ENABLED_DEFAULT = true;

    /**
     * Null is not stored; the key is removed instead. The next getString then returns the caller's
     * default, which is null for the autosave getters and USER_LEVEL_DEFAULT for getUserLevel.
     */
    public static void setString(String key, String value) {
        if (value == null) {
            removeKey(key);
        } else {
            Remember.putString(key, value);
        }
    }

    public static String getString(String key, String defaultValue) {
        return Remember.getString(key, defaultValue);
    }

    public static void setLong(String key, long value) {
        Remember.putLong(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return Remember.getLong(key, defaultValue);
    }

    public static void setInteger(String key, int value) {
        Remember.putInt(key, value);
    }

    public static int getInteger(String key, int defaultValue) {
        return Remember.getInt(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        Remember.putBoolean(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return Remember.getBoolean(key, defaultValue);
    }

    public static void removeKey(String key) {
        Remember.remove(key);
    }


    /**
     * A null result means no login is stored, and logOut uses this to skip the server call.
     */
    public static String getUserToken() {
        return getString(USER_TOKEN, null);
    }

    public static void setUserToken(String value) {
        setString(USER_TOKEN, value);
    }

    public static String getUserName() {
        return getString(USER_NAME, null);
    }

    public static void setUserName(String value) {
        setString(USER_NAME, value);
    }

    public static long getUserId() {
        return getLong(USER_ID, -1);
    }

    public static void setUserId(long value) {
        setLong(USER_ID, value);
    }

    public static String getUserAvatar() {
        return getString(USER_AVATAR, null);
    }

    public static void setUserAvatar(String value) {
        setString(USER_AVATAR, value);
    }

    public static int getUserBall() {
        return getInteger(USER_BALL, 0);
    }

    public static void setUserBall(int value) {
        setInteger(USER_BALL, value);
    }

    public static String getUserLevel() {
        return getString(USER_LEVEL, USER_LEVEL_DEFAULT);
    }

    public static void setUserLevel(String value) {
        setString(USER_LEVEL, value);
    }

    public static int getPikirSwitchType() {
        return getInteger(PIKIR_SWITCH_TYPE, 0);
    }

    public static void setPikirSwitchType(int value) {
        setInteger(PIKIR_SWITCH_TYPE, value);
    }

    /**
     * Defaults to true when the key is absent. App's listener overwrites the key whenever the
     * matching preference-screen value changes.
     */
    public static boolean getPikirCommentsEnabled() {
        return getBoolean(PIKIR_COMMENTS_ENABLED, PIKIR_COMMENTS_ENABLED_DEFAULT);
    }

    public static void setPikirCommentsEnabled(boolean value) {
        setBoolean(PIKIR_COMMENTS_ENABLED, value);
    }

    public static int getSearchType() {
        return getInteger(SEARCH_TYPE, 0);
    }

    public static void setSearchType(int value) {
        setInteger(SEARCH_TYPE, value);
    }

    public static String getNewPostAutosaveTitle() {
        return getString(NEW_POST_AUTOSAVE_TITLE, null);
    }

    public static void setNewPostAutosaveTitle(String value) {
        setString(NEW_POST_AUTOSAVE_TITLE, value);
    }

    public static String getNewPostAutosaveBody() {
        return getString(NEW_POST_AUTOSAVE_BODY, null);
    }

    public static void setNewPostAutosaveBody(String value) {
        setString(NEW_POST_AUTOSAVE_BODY, value);
    }

    public static boolean getGcmSent() {
        return getBoolean(GCM_SENT, false);
    }

    public static void setGcmSent(boolean value) {
        setBoolean(GCM_SENT, value);
    }

    public static void setGcmSent() {
        setGcmSent(true);
    }

    public static boolean getNightMode() {
        return getBoolean(NIGHT_MODE, false);
    }

    public static void setNightMode(boolean value) {
        setBoolean(NIGHT_MODE, value);
    }


    /**
     * Remember.clear removes every key, including the token and all settings, and passes a Boolean
     * success flag to onSuccess when done.
     */
    public static void destroy(Remember.Callback onSuccess) {
        Remember.clear(onSuccess);
    }

    /**
     * Stores only the login credentials; a null token or name removes that key through setString.
     */
    public static void setUserDetails(String authToken, String username, long userId) {
        setUserToken(authToken);
        setUserName(username);
        setUserId(userId);
    }

    /**
     * Updates profile fields without touching the token. A null avatar or level removes that key,
     * so getUserLevel then falls back to USER_LEVEL_DEFAULT.
     */
    public static void setUserDetails(String username, long userId, String avatar, int userBall, String userLevel) {
        setUserName(username);
        setUserId(userId);
        setUserAvatar(avatar);
        setUserBall(userBall);
        setUserLevel(userLevel);
    }


    public static void resetAutoSavedPost() {
        setNewPostAutosaveTitle(null);
        setNewPostAutosaveBody(null);
    }

    /**
     * With a null context, nothing is unregistered or cleared; the call only logs and returns.
     */
    public static void logOut(Context context, boolean reLogin) {
        if (context == null) {
            Logger.e("#logOut and context is null");
            return;
        }
        // Clears stored data, then restarts the task at the login screen
        ResponseHandler.OnSuccessListener onSuccessListener = (Result result) ->
                destroy((Boolean success) -> {
                    // Skips navigation when the context is an Activity that is already destroyed;
                    // the store has been cleared either way.
                    if (!(context instanceof Activity) || !U.isDestroyed((Activity) context)) {

                        // Written after the clear so that destroy does not erase it.
                        Hoard.setBoolean(RE_LOGIN, reLogin);

                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        ComponentName cn = loginIntent.getComponent();
                        // makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and
                        // FLAG_ACTIVITY_CLEAR_TASK, so the back stack is dropped and LoginActivity
                        // becomes the root of the task.
                        Intent mainIntent = Intent.makeRestartActivityTask(cn);
                        context.startActivity(mainIntent);

                        // Finishes the calling Activity so it does not stay behind the restarted
                        // task; a non-Activity context is skipped.
                        if (context instanceof Activity) ((Activity) context).finish();
                    }
                });

        // Without a stored token, the unregister request is skipped and cleanup runs at once with
        // a null result. Otherwise the token is sent with ACTION_UNREGISTER_DEVICE, and cleanup is
        // handed to that request as its success listener.
        if (getUserToken() == null) {
            onSuccessListener.onSuccess(null);
        } else {
            ApiHelper.doApiAction(context, ApiHelper.ACTION_UNREGISTER_DEVICE, getUserToken(), null, false, onSuccessListener);
        }

    }

}
