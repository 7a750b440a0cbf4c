/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceIDListenerService, written from
 * the app's callers (android/gcm/InstanceIdListenerService): every start of the service means the
 * tokens have to be refreshed, so the stored ones are dropped and getToken makes new ones.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public abstract void onTokenRefresh();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InstanceID.forgetTokens(this);
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
