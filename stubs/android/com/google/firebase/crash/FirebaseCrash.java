/*
 * Stand-in for Firebase Crash Reporting's com.google.firebase.crash.FirebaseCrash, written from the
 * app's callers (report(Throwable) in IntentManager, PushListenerService, BaseActivity, U, ...).
 * There is no crash server here, so a report goes to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }
}
