/*
 * Stand-in for RxPermissions' com.tbruyelle.rxpermissions.RxPermissions, written from the app's callers
 * (util/PermissionUtil). Each emission of the trigger is answered with whether every asked permission
 * is granted: at once when the platform already reports them so, else after the user answers the
 * platform's question, which PermissionRequestActivity puts.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {

    /** The answers still awaited, by the request number that their activity carries. */
    private static final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
    private static int lastRequest;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context.getApplicationContext());
    }

    public Observable<Boolean> request(Observable<?> trigger, String... permissions) {
        return trigger.concatMap(ignored -> allGranted(permissions) ? Observable.just(true) : ask(permissions));
    }

    private Observable<Boolean> ask(String... permissions) {
        AsyncSubject<Boolean> answer = AsyncSubject.create();
        pending.put(++lastRequest, answer);
        context.startActivity(new Intent(context, PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.EXTRA_REQUEST, lastRequest)
                .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return answer;
    }

    /** Hands the user's answer to the request's subscriber. */
    static void answer(int request, boolean granted) {
        AsyncSubject<Boolean> answer = pending.get(request);
        if (answer != null) {
            pending.remove(request);
            answer.onNext(granted);
            answer.onCompleted();
        }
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
