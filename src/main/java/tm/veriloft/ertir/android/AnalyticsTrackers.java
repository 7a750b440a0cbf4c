package tm.veriloft.ertir.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

import tm.veriloft.ertir.Config;

/**
 * One analytics Tracker per Target, created by initialize, which App.onCreate calls before any
 * screen or event can use getInstance.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new EnumMap<>(Target.class);

    /**
     * A second call (a new Application in the same process) replaces the trackers.
     */
    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context.getApplicationContext());
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return sInstance;
    }

    private AnalyticsTrackers(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        for (Target target : Target.values()) {
            mTrackers.put(target, analytics.newTracker(Config.ANALYTICS_TRACKER_ID));
        }
    }

    public synchronized Tracker get(Target target) {
        return mTrackers.get(target);
    }
}
