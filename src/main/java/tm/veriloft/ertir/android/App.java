/*
 * Application subclass whose onCreate publishes the application context and a main-thread Handler
 * through static fields, then sets up the preference store, logging, analytics and the default
 * font. Remember is initialised before anything that reads Hoard, because every Hoard accessor
 * goes through Remember. onCreate then registers a preference listener and applies the stored
 * night-mode choice.
 */
package tm.veriloft.ertir.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceManager;

import com.orhanobut.logger.Logger;
import com.tumblr.remember.Remember;

import tm.veriloft.ertir.Config;
import tm.veriloft.ertir.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {

    /**
     * Null until onCreate runs, so c() returns null before that point.
     */
    public static volatile Context applicationContext = null;
    public static volatile Handler applicationHandler = null;
    private static volatile boolean applicationInited = false;

    public static SharedPreferences sharedPreferences;
    /**
     * Kept in a static field because SharedPreferences holds registered listeners only weakly;
     * without a strong reference the listener could be garbage collected and stop firing.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public static void postInitApplication() {
        if (applicationInited) {
            return;
        }

        applicationInited = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        postInitApplication();

        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initRemember();
        Logger.init("ErtirApp");

        AnalyticsTrackers.initialize(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(Config.FONT_REGULAR)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        App.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Mirrors boolean settings changed on the preference screen into the Remember store
        preferenceChangeListener = (prefs, key) -> {
            Logger.d("preferenceChangeListener, key = %s", key);
            // Only keys holding booleans are read. The ringtone key shares the "notifications"
            // prefix but stores a string, and reading it with getBoolean would throw
            // ClassCastException. For example, "notificationsVibration" is mirrored and
            // "notificationsRingtone" is not.
            if (key != null && (key.equals(Hoard.PIKIR_COMMENTS_ENABLED) || (key.startsWith(Hoard.NOTIFICATIONS) && !key.equals(Hoard.NOTIFICATIONS_RINGTONE)))) {
                Hoard.setBoolean(key, sharedPreferences.getBoolean(key, false));
            }
        };
        App.sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // A false setting defers to the system instead of forcing day mode.
        AppCompatDelegate.setDefaultNightMode(Hoard.getNightMode() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initRemember() {
        // Uses the same "<package>_preferences" file name that PreferenceManager's default
        // preferences use.
        Remember.init(getApplicationContext(), getPackageName() + "_preferences");
    }

    public static Context c() {
        return App.applicationContext;
    }
}
