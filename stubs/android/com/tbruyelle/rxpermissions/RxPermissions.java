/*
 * Stand-in for RxPermissions' com.tbruyelle.rxpermissions.RxPermissions, written from the app's callers
 * (util/PermissionUtil). Each emission of the trigger is answered with whether the platform reports
 * every asked permission as granted; no system dialog is shown from here.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context.getApplicationContext());
    }

    public Observable<Boolean> request(Observable<?> trigger, String... permissions) {
        return trigger.map(ignored -> allGranted(permissions));
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
